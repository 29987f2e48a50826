/*
 * Saves and restores game progress in MIDP record stores. syncSlot keeps one 2700-byte record per
 * slot in the store "table<slot>": the player's floor, stats, keys and story flags from
 * DungeonGame, followed by all 22 floor tables of MapData.floors. syncSettings keeps the three
 * slot timestamps and GameMidlet.soundOn as four records in "setsss". Each method writes when
 * asked to save or when its store has no records yet, and otherwise reads the records back into
 * those static fields. The static store field is shared by both methods, which open and close it
 * within each call.
 */
import javax.microedition.rms.RecordStore;

public final class SaveStore 
{
    public static RecordStore store=null;
    // Layout: byte 0 floor, bytes 1-20 five little-endian ints, bytes 21-33 keys and flags, then 22 maps of 11x11 tiles
    public byte[] buffer;
    /**
     * Holds one save time per slot, indexed by slot 0-2. syncSlot sets an entry on save, but only
     * syncSettings persists the entries, so it must run afterwards for the time to survive a
     * restart.
     */
    public static long[] timestamps= {0, 0, 0 };
    
    public SaveStore()
    {
        // 34 header bytes plus 22 tables of 121 bytes need 2696 bytes, which fits within this
        // 2700.
        buffer=new byte[2700];
        store=null;
    }
    
    private static long bytesToLong(byte[] bytes)
  {
    long l = 0L;
    // bytes[7] is shifted in first, so bytes[0] ends up least significant; this reverses
    // longToBytes.
    for (byte b = 0; b < 8; b++) l = l << 8 | bytes[(7 - b)] & 0xFF;
    return l;
  }
    
    // Writes the value little-endian into four bytes starting at the given offset
    private final void writeInt(byte start, int value)
    {
        for (int j=start; j < start+4; j++) 
        {
            // The value 300 at offset 1 gives buffer[1] = 0x2C, buffer[2] = 0x01, and zeros at
            // offsets 3 and 4.
            buffer[j]=(byte)(value >> 8*(j-start) & 0xFF);
        }
    }
    
    private static byte[] longToBytes(long value)
  {
    byte[] arrayOfByte = new byte[8];
    // Byte b holds bits 8b to 8b+7, least significant first.
    for (byte b = 0; b < arrayOfByte.length; b++) arrayOfByte[b] = (byte)(value >> b * 8 & 0xFF);
    return arrayOfByte;

  }
    
    private final void loadTable(byte tableNo)
    {
        // Tables follow the 34-byte header at 121 bytes each, in row order; table 2 starts at 34 +
        // 2 * 121 = 276.
        int start=tableNo * 121 + 34;
        for(byte i=0;i<11;i++)
        {
            for(byte j=0;j<11;j++)
            {
                MapData.floors[tableNo][i][j]=buffer[start+i*11+j];
            }
        }
    }  
    
    private final void saveTable(byte tableNo)
    {
        int start=tableNo * 121 + 34;
        for(byte i=0;i<11;i++)
        {
            for(byte j=0;j<11;j++)
            {   
                buffer[start+i*11+j]=MapData.floors[tableNo][i][j];
            }
        }
    }   
    
    public final void syncSlot(boolean save, byte slotIndex)
    {
    try
    {
        store=RecordStore.openRecordStore("table"+slotIndex,true);
        if(save)
        {
            // The time is kept only in memory here.
            timestamps[slotIndex]=System.currentTimeMillis();
        }
        // openRecordStore creates the store if it is absent, and an empty store is written with
        // the current state rather than read.
        if ((store.getNumRecords() == 0) || (save)) 
        {
            byte i;
        
        buffer[0]=DungeonGame.floor;
        // Five ints sit at offsets 1, 5, 9, 13 and 17, each four bytes little-endian.
        writeInt((byte)1,DungeonGame.hp);
        writeInt((byte)5,DungeonGame.attack);
        writeInt((byte)9,DungeonGame.defense);
        writeInt((byte)13,DungeonGame.gold);
        writeInt((byte)17,DungeonGame.experience);
        buffer[21]=DungeonGame.level;
        buffer[22]=DungeonGame.yellowKeys;
        buffer[23]=DungeonGame.redKeys;
        buffer[24]=DungeonGame.blueKeys;
        buffer[25]=((DungeonGame.hasHolyEmblem) ? (byte)1:(byte)0);
        buffer[26]=((DungeonGame.entranceCleared) ? (byte)1:(byte)0);
        buffer[27]=((DungeonGame.statsBoosted) ? (byte)1:(byte)0);
        buffer[28]=((DungeonGame.dialogShown) ? (byte)1:(byte)0);
        buffer[29]=((DungeonGame.hiddenFloorOpened) ? (byte)1:(byte)0);
        buffer[30]=((DungeonGame.swordGiven) ? (byte)1:(byte)0);
        buffer[31]=((DungeonGame.oldManMet) ? (byte)1:(byte)0);
        buffer[32]=((DungeonGame.merchantDone) ? (byte)1:(byte)0);
        buffer[33]=((DungeonGame.merchantMet) ? (byte)1:(byte)0);
        // Tables 0-21 fill bytes 34 to 2695.
        for(i=0;i<22;i++)
        {
            saveTable(i);
        }
        if(store.getNumRecords()==0)
        {
            System.out.println("addNewRecord");
            // In a new store the first added record gets id 1, which setRecord and getRecord use
            // afterwards.
            store.addRecord(buffer, 0, 2700);
        } 
        else 
        {
           System.out.println("setRecord");
           store.setRecord(1, buffer, 0, 2700);
        }
        store.closeRecordStore();
        }
        else
        {
            byte i;
            // The returned array replaces the buffer, so its length is whatever was stored.
            buffer=store.getRecord(1);
            DungeonGame.floor=buffer[0];
            // Each int is rebuilt from its top byte down, and the top byte keeps only its low four
            // bits, so a value comes back unchanged only in the range 0 to 268435455.
            DungeonGame.hp=buffer[4]&0xF;
            DungeonGame.hp=(DungeonGame.hp<<8)|buffer[3]&0xFF;
            DungeonGame.hp=(DungeonGame.hp<<8)|buffer[2]&0xFF;
            DungeonGame.hp=(DungeonGame.hp<<8)|buffer[1]&0xFF;
            DungeonGame.attack=buffer[8]&0xF;
            DungeonGame.attack=(DungeonGame.attack<<8)|buffer[7]&0xFF;
            DungeonGame.attack=(DungeonGame.attack<<8)|buffer[6]&0xFF;
            DungeonGame.attack=(DungeonGame.attack<<8)|buffer[5]&0xFF;
            DungeonGame.defense=buffer[12]&0xF;
            DungeonGame.defense=(DungeonGame.defense<<8)|buffer[11]&0xFF;
            DungeonGame.defense=(DungeonGame.defense<<8)|buffer[10]&0xFF;
            DungeonGame.defense=(DungeonGame.defense<<8)|buffer[9]&0xFF;
            DungeonGame.gold=buffer[16]&0xF;
            DungeonGame.gold=(DungeonGame.gold<<8)|buffer[15]&0xFF;
            DungeonGame.gold=(DungeonGame.gold<<8)|buffer[14]&0xFF;
            DungeonGame.gold=(DungeonGame.gold<<8)|buffer[13]&0xFF;
            DungeonGame.experience=buffer[20]&0xF;
            DungeonGame.experience=(DungeonGame.experience<<8)|buffer[19]&0xFF;
            DungeonGame.experience=(DungeonGame.experience<<8)|buffer[18]&0xFF;
            DungeonGame.experience=(DungeonGame.experience<<8)|buffer[17]&0xFF;
            DungeonGame.level=buffer[21];
            DungeonGame.yellowKeys=buffer[22];
            DungeonGame.redKeys=buffer[23];
            DungeonGame.blueKeys=buffer[24];
            // A flag is true only for the byte 1 that the save branch writes.
            DungeonGame.hasHolyEmblem=buffer[25]==1;
            DungeonGame.entranceCleared=buffer[26]==1;
            DungeonGame.statsBoosted=buffer[27]==1;
            DungeonGame.dialogShown=buffer[28]==1;
            DungeonGame.hiddenFloorOpened=buffer[29]==1;
            DungeonGame.swordGiven=buffer[30]==1;
            DungeonGame.oldManMet=buffer[31]==1;
            DungeonGame.merchantDone=buffer[32]==1;
            DungeonGame.merchantMet=buffer[33]==1;
        for(i=0;i<22;i++)
        {
            loadTable(i);
        }
        store.closeRecordStore();
        }
    }
    catch(Exception e) 
        {
        }
    }
    
    public static final void syncSettings(boolean save)
    {
    try
    {
    store=RecordStore.openRecordStore("setsss",true);
    // Records 1-3 hold the slot timestamps as 8-byte little-endian longs, and record 4 holds the
    // sound flag. A new store gets them added in that order, so ids 1-4 match the reads below.
    if ((store.getNumRecords() == 0) || (save))
    { 
        byte[] tmpArrayOfByte;
        int i = 0;
      for (; i < 3; i++) 
      {
        tmpArrayOfByte = longToBytes(timestamps[i]);
        // With fewer than three records they are added; otherwise records 1-3 are overwritten in
        // place.
        if (store.getNumRecords() < 3)
        {
            store.addRecord(tmpArrayOfByte, 0, tmpArrayOfByte.length);
        }
        else
        {
            store.setRecord((i + 1), tmpArrayOfByte, 0, tmpArrayOfByte.length);
        }
      }
      tmpArrayOfByte = new byte[1];
      tmpArrayOfByte[0] = ((GameMidlet.soundOn) ? (byte)1 : (byte)0);
      if (store.getNumRecords() < 4)
      {
          store.addRecord(tmpArrayOfByte, 0, tmpArrayOfByte.length);
      }
      else
      {
          store.setRecord(4, tmpArrayOfByte, 0, tmpArrayOfByte.length);
      }
    }
    else
    {
    int i = 0; byte[] tmpArrayOfByte;
      for (; i < 3; i++) 
      {
        tmpArrayOfByte = store.getRecord(i + 1);
        timestamps[i] = bytesToLong(tmpArrayOfByte);
      }
      tmpArrayOfByte = store.getRecord(4);
      // Only the byte 1 turns sound on.
      GameMidlet.soundOn = tmpArrayOfByte[0] == 1;
    }
    store.closeRecordStore();
     }catch(Exception e){e.printStackTrace();}
    }

}

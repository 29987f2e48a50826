/**
 * Holds the hero's state for a floor-based tower game and resolves what happens when the hero
 * tries to step onto a cell of the current 11x11 floor grid. Each move method checks the
 * neighbouring cell: a 0 cell moves the hero, and any other code stops the held movement and goes
 * to onTileEvent, which handles items, keys, doors, stairs, NPC dialogue and monsters by tile
 * code. Most player stats and story flags are static, so they are shared by all instances and
 * carry over between floors, while map, row and column describe the floor last given to setFloor.
 * Messages are queued into GameState.effects through GameCanvas.splitText, and GameState.flag is
 * set to a mode number after each event. Stair tiles only change floor and set floorChanged and
 * descending; onTileEvent never calls setFloor itself.
 */
public final class TowerExplorer {

    /**
     * Set after the first floor-4 conversation, which also clears MapData.tiles[2][6][1]; later
     * visits take the hammer-related branches instead.
     */
    static boolean swordsmanTalked = false;
     /**
      * Current floor number. Stair tiles 15 and 16 change it, and setFloor and several tile cases
      * read it to choose per-floor behaviour.
      */
     static byte floor;
     static byte level;
     static int hp;
     static int gold;
     static byte yellowKeys;
     static byte redKeys;
     static byte blueKeys;
     static int exp;
     /**
      * Highest floor reached by going up. Only the up-stairs case raises it, and the constructor
      * resets it to 0.
      */
     static byte maxFloor;
    /**
     * Hero grid position. The move methods keep row and column within 0..10.
     */
    int row;
    int column;
    /**
     * Grid of the current floor, indexed [row][column]. setFloor stores the array reference it
     * receives, so writing 0 into a cell (picked item, opened door, beaten monster) changes that
     * same array, including a MapData.tiles entry when one is passed.
     */
    byte[][] map;
    /**
     * Monster descriptor picked by getMonster for the latest encounter. fight reads count, index
     * and offset from it.
     */
    Slots monster;
     static int attack;
     static int defense;
    boolean flag;
    /**
     * Set true by both stair tiles. Nothing in this class sets it back to false.
     */
    boolean floorChanged;
    boolean magicCompass;
    /**
     * The four first* flags start true. The first pickup of each kind shows its message and clears
     * the flag; later pickups still grant the bonus but show no text.
     */
    boolean firstBigPotion;
    boolean firstSmallPotion;
    boolean firstBlueGem;
    boolean firstRedGem;
    /**
     * Read by the floor-21 dialogue to choose its stage. The constructor sets both to false, and
     * no code in this class sets them true.
     */
    boolean prisonerFreed;
    boolean guardFreed;
    /**
     * Loaded from the monster's count when an encounter begins.
     */
    public int currentMonsterHp;
    boolean inBattle;
    /**
     * Code of the cell the hero last tried to enter, read before the walkability check.
     */
    public int currentTile;
    //战斗时使用属性
    //本回合怪物会对于我方造成的伤害
    int temp;
    static boolean hasHolyBadge = false;
    static boolean cleared = false;
    static boolean powerUp = false;
    static boolean secretFloorOpened = false;
    static boolean holySwordGiven = false;
    static boolean metOldMan = false;
    static boolean shieldBought = false;
static boolean metMerchant = false;
    /**
     * Records which choice screen was opened together with GameState.flag = 8: 3 or 11 for the
     * tile-30 shops, 65 or 66 for the NPC offers.
     */
    int pendingChoice;

    /**
     * Tile code of the last NPC or boss conversation (62, 64, 65, 66 or 67); -1 means none yet.
     */
    public byte dialogState;

    /**
     * Builds a fresh run. It resets the shared static stats, keys, level, maxFloor and cleared as
     * well as the instance fields, so a new instance restarts progress for everyone. Other static
     * story flags such as swordsmanTalked and hasHolyBadge keep their values. The final setFloor
     * call runs with descending false and places the hero on floor 1 at row 9, column 5.
     */
    public TowerExplorer() {
        firstSmallPotion = true;
        firstBigPotion = true;
        firstRedGem = true;
        firstBlueGem = true;
        floorChanged = false;
        inBattle = false;
        guardFreed = false;
        prisonerFreed = false;
        currentMonsterHp = 0;
        currentTile = 0;
   temp=0;
   hitDamage = 0;
        magicCompass = false;
        dialogState = -1;
     hp = 1000;
     attack = 10;
     defense = 10;
     gold = 0;
     exp = 0;
     yellowKeys = 1;
     redKeys = 1;
     blueKeys = 1;
     level = 0;
     maxFloor = 0;
     cleared = false;
     descending = false;

        setFloor((byte) 1, MapData.tiles[1]);
    }



    /**
     * Maps monster tile codes 33 through 62 to their TileType descriptors. Code 56 has a separate
     * descriptor on floor 20 only. Any other code returns null. onTileEvent calls it only for
     * codes 33..62, and every one of those has a case.
     */
    final Slots getMonster(int i) {
        switch (i) {
            case 33:
                return TileType.TILE_33;
            case 34:
                return TileType.TILE_34;
            case 35:
                return TileType.TILE_35;
            case 36:
                return TileType.TILE_36;
            case 37:
                return TileType.TILE_37;
            case 38:
                return TileType.TILE_38;
            case 39:
                return TileType.TILE_39;
            case 40:
                return TileType.TILE_40;
            case 41:
                return TileType.TILE_41;
            case 42:
                return TileType.TILE_42;
            case 43:
                return TileType.TILE_43;
            case 44:
                return TileType.TILE_44;
            case 45:
                return TileType.TILE_45;
            case 46:
                return TileType.TILE_46;
            case 47:
                return TileType.TILE_47;
            case 48:
                return TileType.TILE_48;
            case 49:
                return TileType.TILE_49;
            case 50:
                return TileType.TILE_50;
            case 51:
                return TileType.TILE_51;
            case 52:
                return TileType.TILE_52;
            case 53:
                return TileType.TILE_53;
            case 54:
                return TileType.TILE_54;
            case 55:
                return TileType.TILE_55;
            case 56:
                if (floor != 20) {
                    return TileType.TILE_56;
                }
                return TileType.TILE_56_ALT;
            case 57:
                return TileType.TILE_57;
            case 58:
                return TileType.TILE_58;
            case 59:
                return TileType.TILE_59;
            case 60:
                return TileType.TILE_60;
            case 61:
                return TileType.TILE_61;
            case 62:
                return TileType.TILE_62;
            default:
                return null;
        }
    }

    //-----------------------主地图道具---------------------------------

        public final void onTileEvent(int tile, int tileRow, int tileCol) {
        // Resolves a blocked step onto (tileRow, tileCol) holding the given tile code. Setting
        // that cell to 0 marks the object as used, and the hero stays in place until the next
        // move. Most cases queue text and set GameState.flag to 6; shop and trainer cases set 8
        // and pendingChoice instead, and fight may overwrite the flag. Codes with no case and
        // outside 33..62 do nothing, so such a cell acts as a wall.
        switch (tile) {
         case 2:
                // The message appears only on the first small potion. The +200 hp below is applied
                // on every pickup.
                if (firstSmallPotion) {
                    GameCanvas.splitText(GameState.effects,"小血瓶，生命加+200",150);
                GameState.flag=6;firstSmallPotion = false;
                }
                hp += 200;
                map[tileRow][tileCol] = 0;
                break;
            case 3:
                if (firstBigPotion) {
                  GameCanvas.splitText(GameState.effects,"大血瓶，生命+500",150);
                GameState.flag=6;  firstBigPotion = false;
                }
                hp += 500;
                map[tileRow][tileCol] = 0;
                break;
            case 4:
                // The key message shows only while fewer than two keys of that colour are held
                // before the pickup. For example, holding 1 shows it and holding 2 stays silent,
                // but the count always rises.
                if(redKeys<2) {
GameCanvas.splitText(GameState.effects,"红色的钥匙，可开启红色的门。",150);
GameState.flag=6;
            }redKeys++;
                map[tileRow][tileCol] = 0;
                break;
            case 5:
                if(blueKeys<2) {
GameCanvas.splitText(GameState.effects,"蓝色的钥匙，可开启蓝色的门。",150);GameState.flag=6
                    ;}blueKeys++;
                map[tileRow][tileCol] = 0;
                break;
            case 6:
                if(yellowKeys<2) {GameCanvas.splitText(GameState.effects,"黄色的钥匙，可开启黄色的门。",150);
GameState.flag=6;}yellowKeys++;
                map[tileRow][tileCol] = 0;
                break;
            case 7:
                if (firstRedGem) {
GameCanvas.splitText(GameState.effects,"红钻石，攻击+3",150);GameState.flag=6;
                   firstRedGem = false;
                }
                attack += 3;
                map[tileRow][tileCol] = 0;
                break;
            case 8:
                if (firstBlueGem) {
GameCanvas.splitText(GameState.effects,"蓝钻石，防御+3",150);GameState.flag=6;  firstBlueGem = false;
                }
                defense += 3;
                map[tileRow][tileCol] = 0;
                break;
            case 9:
                // Clears any queued text first, so this message replaces earlier ones instead of
                // being added after them.
                if (!(GameState.effects.isEmpty())) {
                    GameState.effects.removeAllElements();
                }
         GameCanvas.splitText(GameState.effects,"“神明十字架”：可以将自身的所有能力得到提升。",150);
                // Integer division drops remainders. From hp 1000, attack 10 and defense 10 the
                // stats become 1333, 13 and 13.
                hp += (hp / 3);
                attack += (attack / 3);
                defense += (defense / 3);
                GameState.flag=6;powerUp = true;
                map[tileRow][tileCol] = 0;
                break;
            case 10:
                GameCanvas.splitText(GameState.effects,"“魔力罗盘”：按2键可以让你在已经走过的楼层间自由上下！",150);
              GameState.flag=6;magicCompass = true;
                map[tileRow][tileCol] = 0;
                break;
            case 12:
// Doors use up one key of their colour and open. With no key the door stays and only a warning is
// queued.
if(redKeys>0) {redKeys--;
                map[tileRow][tileCol] = 0;}
else {
   GameCanvas.splitText(GameState.effects,"您需要“红钥匙”！",150);
                GameState.flag=6;}
                break;
            case 13:
if(yellowKeys>0) {yellowKeys--;
                map[tileRow][tileCol] = 0;}else {
    GameCanvas.splitText(GameState.effects,"您需要“黄钥匙”！",150);
                GameState.flag=6;}
                break;
            case 14:if(blueKeys>0) {blueKeys--;
                map[tileRow][tileCol] = 0;}
else{
    GameCanvas.splitText(GameState.effects,"您需要“蓝钥匙”！",150);
                GameState.flag=6;}
                break;
            case 15:
                // Only the floor number and direction flags change here. The map and position stay
                // as they are until setFloor runs with the new floor.
                floor--;
                floorChanged = true;
                descending = true;
                break;
            case 16:
                floor++;
                // Keeps maxFloor as the highest floor entered by going up. Going down never lowers
                // it.
                if (maxFloor < floor) {
                    maxFloor = floor;
                }
                floorChanged = true;
                descending = false;
                break;
            case 17:
                // Tile 17 is removed on contact with no stat change or message.
                map[tileRow][tileCol] = 0;
                break;
            case 18:
   GameCanvas.splitText(GameState.effects,"得到“圣光徽”，按1键可以查看怪物属性。",150);
                GameState.flag=6; hasHolyBadge = true;
                map[tileRow][tileCol] = 0;
                break;
            case 19:
                GameCanvas.splitText(GameState.effects,"“钢剑”：攻击+40",150);
              GameState.flag=6;attack += 40;
                map[tileRow][tileCol] = 0;
                break;
            case 20:
                GameCanvas.splitText(GameState.effects,"“钢盾”：防御：+30",150);
              GameState.flag=6;defense += 30;
                map[tileRow][tileCol] = 0;
                break;
            case 21:
                GameCanvas.splitText(GameState.effects,"遗失的“铁剑”：攻击+10",150);
              GameState.flag=6;attack += 10;
                map[tileRow][tileCol] = 0;
                break;
            case 22:
                // Tile 22 gives +10 defense on floor 5 and +120 on floor 15. On any other floor
                // the cell is still cleared but gives no bonus.
                if (floor == 5) {
                    GameCanvas.splitText(GameState.effects,"遗失的“铁盾”：防御：+10",150);
                  GameState.flag=6;defense += 10;
                } else if (floor == 15) {
                    GameCanvas.splitText(GameState.effects,"“圣光盾”：防御：+120",150);
                  GameState.flag=6;defense += 120;
                }
                map[tileRow][tileCol] = 0;
                break;
            case 23:
                GameCanvas.splitText(GameState.effects,"“光芒神盾”：防御：+190",150);
              GameState.flag=6;defense += 190;
                map[tileRow][tileCol] = 0;
                break;
            case 24:
GameCanvas.splitText(GameState.effects,"“星光神剑”：攻击+150",150);
          GameState.flag=6;attack += 150;
                map[tileRow][tileCol] = 0;
                break;
            case 25:if (!(GameState.effects.isEmpty()))
                {GameState.effects.removeAllElements();}
GameCanvas.splitText(GameState.effects,"“地狱神榔”：把它交给第四层的阿剑，阿剑会用它打开第十八层的隐藏地面！",150);
       GameState.flag=6;secretFloorOpened = true;
                map[tileRow][tileCol] = 0;
                break;
            case 26:
                // Tile 26 acts only on floors 6 and 13, granting one or three levels with matching
                // hp, attack and defense. On other floors the cell stays and blocks the hero.
                switch (floor) {
                    case 6:
                        GameCanvas.splitText(GameState.effects,"“小飞羽”：提升一个等级！",150);
                      GameState.flag=6;
                        hp += 1000;
                        attack += 7;
                        defense += 7;
                        level++;
                        map[tileRow][tileCol] = 0;
                        break;

                    case 13:
                        GameCanvas.splitText(GameState.effects,"“大飞羽”：提升三个等级！",150);
                     GameState.flag=6;
                        hp += 3000;
                        attack += 21;
                        defense += 21;
                        level += 3;
                        map[tileRow][tileCol] = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                if (!(GameState.effects.isEmpty())) {GameState.effects.removeAllElements();}
                GameCanvas.splitText(GameState.effects,"“大金币”：金钱+300",150);
              GameState.flag=6;gold += 300;
                map[tileRow][tileCol] = 0;

                break;
            case 28:
                if (!(GameState.effects.isEmpty())) {GameState.effects.removeAllElements();}
                GameCanvas.splitText(GameState.effects,"“圣水瓶”：生命加倍！",150);
              // Doubles current hp, so 1500 becomes 3000.
              GameState.flag=6;hp *= 2;
                map[tileRow][tileCol] = 0;
                break;
            case 29:
                // Unlike single keys, the key box always shows its message and adds one key of
                // each colour.
                yellowKeys++;
                redKeys++;
                blueKeys++;
           GameCanvas.splitText(GameState.effects,"钥匙盒，各种颜色钥匙各得到一把。",150);
                GameState.flag=6;map[tileRow][tileCol] = 0;
                break;
            case 30:
                // Opens a choice screen on floors 3 and 11, recording the floor in pendingChoice.
                // On other floors tile 30 does nothing and blocks.
                switch (floor) {
                    //有25个金币提升的能力。
                    case 3:pendingChoice=3;
                        if (!(GameState.effects.isEmpty())) {GameState.effects.removeAllElements();}
                  GameCanvas.splitText(GameState.effects,"如果有25个金币就可以增加以下能力：",150);
                       GameState.flag=8;
                        break;
                    //100 个金币
                    case 11:
                        if (!(GameState.effects.isEmpty())) {
                            GameState.effects.removeAllElements();
                        } GameCanvas.splitText(GameState.effects,"如果有100个金币就可以增加以下能力：",150);
                        pendingChoice = 11;
                     GameState.flag=8;
                        break;
                    default:
                        break;
                }

                break;
            case 64:
                switch (floor) {
                    case 4:if (!(GameState.effects.isEmpty())) {GameState.effects.removeAllElements();}
                        // First talk runs the introduction and edits the floor-2 data in MapData
                        // directly. Because setFloor keeps references, that change shows whenever
                        // floor 2 is loaded from MapData.tiles. With secretFloorOpened set, two
                        // cells of floor 18 are cleared the same way.
                        if (!swordsmanTalked) {
                            swordsmanDialog();
                            swordsmanTalked = true;
                            MapData.tiles[2][6][1] = 0;
                        } else if (!secretFloorOpened) {
                       GameCanvas.splitText(GameState.effects,"B阿剑：你找到嵌了红宝石的铁榔头了吗？",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：还，还没有。",150);
                        } else {
                           GameCanvas.splitText(GameState.effects,"A勇士：快看我找到了什么！！！",150);
                                  GameCanvas.splitText(GameState.effects,"B阿剑：太好了，这东西果然是在这里。好吧，我这就去帮你修好第十八层的路面。",150);
                            MapData.tiles[18][9][5] = 0;
                            MapData.tiles[18][8][5] = 0;
                        }
                       dialogState = 64;
                    GameState.flag=6;break;
                    case 21:if(!GameState.effects.isEmpty()) {GameState.effects.removeAllElements();}

                        // The floor-21 talk has three stages chosen by guardFreed and then
                        // prisonerFreed. Only the last stage clears cells [7][4] and [7][6] of
                        // this floor and removes the NPC itself.
                        if (!guardFreed) {
                         GameCanvas.splitText(GameState.effects,"A勇士：阿剑，你可以帮我打开旁边那神秘的门吗？",150);
                          GameCanvas.splitText(GameState.effects,"B阿剑：如果你可以让旁边的恶魔解开我身上的定身咒语，我就可以帮你打开门。",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：好，你等一下。",150);
                        } else if(!prisonerFreed){GameCanvas.splitText(GameState.effects,"A阿剑：先解救公主！！！",150);
                            GameCanvas.splitText(GameState.effects,"B勇士：好的！",150);
                        }else{
                            GameCanvas.splitText(GameState.effects,"A阿剑：别急，我马上打开那个门！！！",150);
                            map[7][4] = 0;
                            map[7][6] = 0;
                            map[tileRow][tileCol]=0;
                        }
                        dialogState = 64;GameState.flag=6;break;
                    default:
                        break;
                }
                break;
            case 65:
                switch (floor) {
                    case 2:
                        // The dialogue only queues text. The +70 attack is granted here, and
                        // clearing the cell makes the reward a one-time event.
                        hermitDialog();
             dialogState = 65;
                 attack += 70;
                    GameState.flag=6;

                        map[tileRow][tileCol] = 0;
                        break;
                    // The floor-5 and floor-13 trainers open the choice screen with pendingChoice
                    // 65.
                    case 5:pendingChoice=65;
                              if(!GameState.effects.isEmpty()) {GameState.effects.removeAllElements();}
                        GameCanvas.splitText(GameState.effects,"勇士，只要你有足够的经验我就让你变的更强大：",150);
                       GameState.flag=8;
                        break;
                    case 13:pendingChoice=65;
                        if (!(GameState.effects.isEmpty())) {GameState.effects.removeAllElements();}
                        GameCanvas.splitText(GameState.effects,"勇士，只要你有足够的经验我就让你变的更强大：",150);
                     GameState.flag=8;
                        break;
                // The floor-15 trade swaps 500 exp for +120 attack once, guarded by
                // holySwordGiven. metOldMan is set after the first talk whether or not the trade
                // happened, so later talks use the shorter prompt. Example: exp 620 becomes 120
                // and attack rises by 120.
                case 15:if (!(GameState.effects.isEmpty())) {
                    GameState.effects.removeAllElements();
                } if (!holySwordGiven) {  // 之前没给过剑
                        if(!metOldMan) { //第一次遇到？
                    GameCanvas.splitText(GameState.effects,"B神秘老人：勇士，你终于来到这里了。我将给你一个非常好的宝物，它可以是你的攻击提升很多，但这必须要用你的500点经验值来进行交换，考虑一下吧。",150);
                if (exp >= 500) {
                    GameCanvas.splitText(GameState.effects,"A勇士：好吧，那就将那把剑给我吧。",150);
                   GameCanvas.splitText(GameState.effects,"B神秘老人：那好吧，这把剑就给你了。",150);
                  GameCanvas.splitText(GameState.effects,"A获得：“圣光剑”：攻击+120",150);
                    exp -= 500;
                    attack+=120;
                    holySwordGiven=true;
                }else{
                    GameCanvas.splitText(GameState.effects,"A勇士：我还没有这么多经验，下次再来索取吧。",150);
                }
                    metOldMan = true;}
                        else{GameCanvas.splitText(GameState.effects,"B神秘老人：你有500点经验了吗？",150);
if(exp>=500){GameCanvas.splitText(GameState.effects,"A勇士：是的，能把那把剑给我吗？",150);
GameCanvas.splitText(GameState.effects,"B神秘老人：好吧，那就给你吧。去救公主吧",150);
GameCanvas.splitText(GameState.effects,"A获得：“圣光剑”：攻击+120",150);
exp-=500;attack+=120;
    map[tileRow][tileCol] = 0;
holySwordGiven=true;}
else{GameCanvas.splitText(GameState.effects,"勇士：我还没有这么多经验，下次再来索取吧。",150);}}}
else{GameCanvas.splitText(GameState.effects,"赶快救公主出去！",150);}
                    dialogState = 65;
GameState.flag=6;
break;default:
break;}

break;
                case 66:
                    switch (floor) {
                        // rescueMerchant only queues text. The +85 defense is applied here, and
                        // clearing the cell makes it happen once.
                        case 2:  rescueMerchant();
                	    dialogState = 66;
                	   GameState.flag=6;
                	   defense += 85;
                            map[tileRow][tileCol] = 0;
                            break;
                        // The floor-5 and floor-12 merchants open the choice screen with
                        // pendingChoice 66.
                        case 5:pendingChoice=66;
                            if(!GameState.effects.isEmpty()) {GameState.effects.removeAllElements();}
                            GameCanvas.splitText(GameState.effects,"勇士，相信你一定有特殊的需要，只要你有金币我就可以帮你：",150);
                           GameState.flag=8;
                            break;
                        case 12:pendingChoice=66;
                            if (!(GameState.effects.isEmpty())) {
                                GameState.effects.removeAllElements();
                            }    GameCanvas.splitText(GameState.effects,"勇士，相信你一定有特殊的需要，只要你有钥匙我就可以帮你：",150);
                            GameState.flag=8;break;
                  // The floor-15 sale swaps 800 gold for +120 defense once, guarded by
                  // shieldBought, with metMerchant switching to the shorter follow-up prompt.
                  // Example: gold 950 becomes 150.
                  case 15:
                if (!(GameState.effects.isEmpty())) {
                    GameState.effects.removeAllElements();
                } if (!shieldBought) {  // 之前没给过盾
                    if(!metMerchant) { //第一次遇到？
               GameCanvas.splitText(GameState.effects,"B商人：啊哈，欢迎你的到来，我这里有一件对你来说非常好的宝物，只要你出的起钱，我就卖给你。",150);
               GameCanvas.splitText(GameState.effects,"A勇士：什么宝物？要多少钱？",150);
               GameCanvas.splitText(GameState.effects,"B商人：是目前在这里买得到最好得盾牌，防御可以增加不少，而你只要出800个金币就可以买下了。怎么样？你有800个金币吗？",150);
                if (gold >= 800) {
                GameCanvas.splitText(GameState.effects,"A勇士：我有800个金币。",150);
                GameCanvas.splitText(GameState.effects,"B商人：好!成交。",150);
                    GameCanvas.splitText(GameState.effects,"A获得：“圣光盾”防御+120”：攻击+120",150);
                    gold -= 800;
                    defense+=120;
                    shieldBought=true;
                }else{GameCanvas.splitText(GameState.effects,"A勇士：我还没有这么多钱，下次再来买吧。",150);}
            metMerchant = true;}
                    else{GameCanvas.splitText(GameState.effects,"B神秘老人：你有800个金币了吗？",150);
                        if(gold>=800){GameCanvas.splitText(GameState.effects,"A勇士：是的，能把那把盾牌给我吗？",150);
                            GameCanvas.splitText(GameState.effects,"B神秘老人：好吧，那就给你吧。去救公主吧",150);
                            GameCanvas.splitText(GameState.effects,"A获得：“圣光盾”防御+120",150);
                            gold-=800;defense+=120;map[tileRow][tileCol] = 0;
                            shieldBought=true;}
                        else{GameCanvas.splitText(GameState.effects,"A勇士：我还没有这么多钱，下次再来买吧。",150);}}}
                    else{GameCanvas.splitText(GameState.effects,"赶快救公主出去！",150);}
                    dialogState = 66;
                    GameState.flag=6;break;default:break;
                    }
                break;
        case 67:
                    switch (floor) {
                        // After the floor-18 dialogue, cell [10][10] is set to 16, the up-stairs
                        // code handled above, so a staircase appears at that spot.
                        case 18:  rescuePrince();
                	    dialogState = 67;
                    GameState.flag=6;
                    map[10][10] = 16;
                      break;
                        case 21:  if (!(GameState.effects.isEmpty())) {
                                      GameState.effects.removeAllElements();
                                  }
                            GameCanvas.splitText(GameState.effects,"A公主：你终于来了，快杀死大恶魔。",150);
                            GameCanvas.splitText(GameState.effects,"B勇士：好，公主，你等着。",150);
                	    dialogState = 67;
                           GameState.flag=6;
                        break;
                        default:
                            break;
                    }
                    break;
                default:
                // Codes 33..62 are monsters, and 63 is excluded by the upper bound. For the boss
                // code 62 a scripted exchange is queued first and dialogState becomes 62. The flag
                // is then set to 6 before fight, which may replace it.
                if (tile >= 33 && tile < 63) {
                    monster = getMonster(tile);
                    currentMonsterHp = monster.count;
                    if (monster == TileType.TILE_62) {
                 GameCanvas.splitText(GameState.effects,"A勇士：大魔王，我来了！",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：好，你能来到这里，还真是不简单！",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：要打败你的些废物手下简直易如反掌！",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：我和那些家伙不一样。",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：那阿剑是怎么回事？",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：是我叫零法师放的定身咒语。",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：快叫他们解开咒语！",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：很遗憾，他们被你打死了。",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：那你亲自解开咒语！",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：不关我的事。",150);
                        GameCanvas.splitText(GameState.effects,"A勇士：你去死吧！",150);
                        GameCanvas.splitText(GameState.effects,"B魔王：那你就受死吧！",150);
                        dialogState = 62;
                    }
                  GameState.flag=6;
                    fight(monster,tileRow,tileCol);
                }
                break;
    }
}

    /**
     * Decides whether a battle can start and sets it up. It computes temp (damage taken per round)
     * and hitDamage (damage dealt per round), refuses with flag 20 when the hero cannot hurt the
     * monster, and refuses with flag 19 when the estimated damage taken exceeds hp. Otherwise it
     * rolls InputState.roll, resets battleTick, sets flag 7 and removes the monster cell at once.
     */
    final void fight(Slots target, int tileRow, int tileCol) {
        inBattle = true;
        temp=target.index-defense;
        hitDamage=attack-target.offset;
        // This check must come first. It keeps hitDamage at 1 or more, which the division in the
        // next branch needs.
        if (attack <= target.offset) {
            if (!(GameState.effects.isEmpty())) {
                GameState.effects.removeAllElements();
            }
            GameCanvas.splitText(GameState.effects,"您战斗力太低，怪物拒绝战斗。",150);
           GameState.flag=20;
     } else if ((target.count / hitDamage) * temp > hp) {
            if (!(GameState.effects.isEmpty())) {
                GameState.effects.removeAllElements();
            }
            GameCanvas.splitText(GameState.effects,"您生命太低，怪物拒绝战斗,请加血。",150);
           GameState.flag=19;
         }else {
                // Draws again until roll is at least 20. A roll already at 20 or more is kept
                // unchanged.
                while (InputState.roll < 20) {
                    InputState.roll = (byte) GameCanvas.nextRandom(GameState.random,30);
                }
                InputState.battleTick = 0;
        GameState.flag=7;
        map[tileRow][tileCol]= 0;
         }
         }

     /**
      * Moves one row down when the target cell is 0. The row < 10 bound keeps row + 1 inside the
      * grid. A blocked or edge step stops both movement flags; a blocked step also runs
      * onTileEvent on the target, and the hero does not step in even if that clears the cell.
      */
     public final void moveDown() {
        if (row < 10) {
                currentTile = map[row + 1][column];
                if (map[row + 1][column] == 0) {
                    row++;
                } else {
                    InputState.moving = false;
                    InputState.moveHeld = false;
                    onTileEvent(currentTile, row + 1, column);
                }
         } else {InputState.moving = false;InputState.moveHeld = false;}
    }

     /**
      * Same pattern as moveDown for the column to the left, bounded by column > 0.
      */
     public final void moveLeft() {
         if (column > 0) {
                currentTile = map[row][column - 1];
                if (map[row][column - 1] == 0) {
                    column--;
                } else {
                    InputState.moving = false;
                    InputState.moveHeld = false;
                    onTileEvent(currentTile, row, column - 1);
                }
         } else {InputState.moving = false;InputState.moveHeld = false;}
        }

    /**
     * Same pattern as moveDown for the column to the right, bounded by column < 10.
     */
    public final void moveRight() {
            if (column < 10) {
                    currentTile = map[row][column + 1];
                    if (map[row][column + 1] == 0) {
                        column++;
                    } else {
                        InputState.moving = false;
                        InputState.moveHeld = false;
                        onTileEvent(currentTile, row, column + 1);
                    }
            } else {InputState.moving = false;InputState.moveHeld = false;}
        }

     /**
      * Moves up using isWalkable. With row > 0 already checked, that gives the same result as
      * testing the cell for 0 directly.
      */
     public final void moveUp() {
        if (row > 0) {currentTile = map[row - 1][column];
            if (isWalkable(row - 1, column)) {
                row-- ;
            } else {
                InputState.moving = false;
                InputState.moveHeld = false;
                onTileEvent(currentTile, row - 1, column);
            }
        } else {InputState.moving = false;InputState.moveHeld = false;}
    }

                /**
                 * True only when (row, column) lies within 0..10 on both axes and the cell holds
                 * 0. Out-of-range coordinates return false instead of indexing the array.
                 */
                public final boolean isWalkable(int row, int column) {
        boolean b = false;
        if (row >= 0 && row <= 10) {
            if (column >= 0 && column <= 10) {
               if(map[row][column] == 0) {
                       b = true;
                   } else {
                       b = false;
                   }
            } else {
                b = false;
            }
        } else {
            b = false;
        }
        return b;
    }

         /**
          * Set by the stair tiles (true for down, false for up) and read by setFloor to choose the
          * arrival point on the new floor.
          */
         boolean descending;

     /**
      * Makes the given grid current and places the hero by floor number and direction. For
      * example, arriving on floor 3 going up gives row 10, column 1, and going down gives row 9,
      * column 10. On floor 21 going down, and on floors with no case, row and column keep their
      * previous values.
      */
     public final void setFloor(byte newFloor, byte[][] map) {
        floor = newFloor;
        this.map = map;
        switch (floor) {
                case 0:
                            column = 5;
                            if (!descending) {
                                row = 9;
                            } else {
                                row = 1;
                            }
                    break;
                case 1:
                            if (!descending) {
                                column = 5;
                                row = 9;
                            } else {
                                column = 1;
                                row = 0;
                            }
                    break;
                case 2:
                            if (!descending) {
                                column = 0;
                                row = 1;
                            } else {
                                column = 0;
                                row = 9;
                            }
                    break;
                case 3:
                            if (!descending) {
                                column = 1;
                                row = 10;
                            } else {
                                column = 10;
                                row = 9;
                            }
                    break;
                case 4:
                            row = 9;
                            if (!descending) {
                                column = 10;
                            } else {
                                column = 0;
                            }
                    break;
                case 5:
                            row = 9;
                            if (!descending) {
                                column = 0;
                            } else {
                                column = 9;
                            }
                    break;
                case 6:
                            row = 9;
                            if (!descending) {
                                column = 9;
                            } else {
                                column = 4;
                            }
                    break;
                case 7:
                            if (!descending) {
                                column = 5;
                                row = 10;
                            } else {
                                row = 0;
                                column = 1;
                            }
                    break;
                case 8:
                            if (!descending) {
                                column = 0;
                                row = 1;
                            } else {
                                column = 7;
                                row = 4;
                            }
                    break;
                case 9:
                            if (!descending) {
                                column = 6;
                                row = 3;
                            } else {
                                column = 6;
                                row = 7;
                            }
                    break;
                case 10:
                            if (!descending) {
                                column = 4;
                                row = 6;
                            } else {
                                column = 0;
                                row = 9;
                            }
                    break;
                case 11:
                            row = 10;
                            if (!descending) {
                                column = 1;
                            } else {
                                column = 9;
                            }
                    break;
                case 12:
                            row = 10;
                            if (!descending) {
                                column = 9;
                            } else {
                                column = 1;
                            }
                    break;
                case 13:
                            row = 10;
                            if (!descending) {
                                column = 1;
                            } else {
                                column = 4;
                            }
                    break;
                case 14:
                            if (!descending) {
                                row = 9;
                                column = 5;
                            } else {
                                column = 5;
                                row = 0;
                            }
                    break;
                case 15:
                            row = 0;
                            if (!descending) {
                                column = 3;
                            } else {
                                column = 7;
                            }
                    break;
                case 16:
                            if (!descending) {
                                row = 0;
                                column = 5;
                            } else {
                                row = 6;
                                column = 5;
                            }
                    break;
                case 17:
                            if (!descending) {
                                column = 5;
                                row = 8;
                            } else {
                                row = 10;
                                column = 1;
                            }
                    break;
                case 18:
                            if (!descending) {
                                row = 10;
                                column = 1;
                            } else {
                                row = 10;
                                column = 9;
                            }
                    break;
                case 19:
                            if (!descending) {
                                row = 10;
                                column = 9;
                            } else {
                                column = 5;
                                row = 4;
                            }
                    break;
                case 20:
                            column = 5;
                            if (!descending) {
                                row = 4;
                            } else {
                                row = 6;}
                    break;
                case 21:
                            if (!descending) {
                                row = 5;
                                column = 5;
                            }
                    break;
default:
     break;
    }
    }

    //本回合对于敌方造成的伤害等于攻击力减去怪物防御力
    int hitDamage;


    /**
     * Queues the rescued merchant's lines after clearing earlier text. The caller applies the
     * defense bonus and removes the tile.
     */
    private final void rescueMerchant() {
        if (!(GameState.effects.isEmpty())) {
            GameState.effects.removeAllElements();
        }
    GameCanvas.splitText(GameState.effects,"A勇士：你已经得救了。", 150);
      GameCanvas.splitText(GameState.effects,"B商人：哦，是嘛。真是太感谢你了。我是个商人，不知道为什么被抓到这里来了。", 150);
      GameCanvas.splitText(GameState.effects,"A勇士：快走吧，现在您已经自由了。", 150);
      GameCanvas.splitText(GameState.effects,"B商人：哦，对对对，我已经自由了。那这个东西就给你吧，本来我是准备卖钱的。相信它对你一定很有帮助。", 150);
    GameCanvas.splitText(GameState.effects,"A获得：黄金盾：防御+85", 150);
    }

    /**
     * Queues the floor-18 rescue conversation. The caller places the staircase and sets the
     * dialogue state.
     */
    private final void rescuePrince(){
        if (!(GameState.effects.isEmpty())) {
            GameState.effects.removeAllElements();
        }
        GameCanvas.splitText(GameState.effects,"A勇士：公主，你得救了。", 150);
        GameCanvas.splitText(GameState.effects,"B公主：啊，你是来救我的吗？", 150);
        GameCanvas.splitText(GameState.effects,"A勇士：是啊，公主，我是奉国王的命令来救你的，请你快随我出去吧。", 150);
        GameCanvas.splitText(GameState.effects,"B公主：不，我还不想走。", 150);
        GameCanvas.splitText(GameState.effects,"A勇士：为什么？这里面到处都是恶魔。", 150);
        GameCanvas.splitText(GameState.effects,"B公主：正式因为这里到处都是恶魔，所以才不可以就这样出去，我要看着那个大恶魔被杀死。勇士，如果你能够将那个大恶魔杀死，我就和你一起出去。", 150);
        GameCanvas.splitText(GameState.effects,"A勇士：大恶魔？我已经杀死了一个魔王。", 150);
        GameCanvas.splitText(GameState.effects,"B公主：大恶魔在这座塔的最顶层，你杀死的可能是一个小队长之类的恶魔。", 150);
        GameCanvas.splitText(GameState.effects,"A勇士：好，那你等着，等我杀了那个大恶魔再来这里找你。", 150);
        GameCanvas.splitText(GameState.effects,"B公主：大恶魔比你刚才杀死的那个厉害多了，而且它还会变身，变身后的魔王它的攻击力和防御力提升至少一半以上，你要小心，请一定要杀死大魔王。", 150);
    }

    /**
     * Queues the first floor-4 conversation. The caller clears the floor-2 door cell and sets
     * swordsmanTalked.
     */
    private final void swordsmanDialog() {
        if (!(GameState.effects.isEmpty())) {
            GameState.effects.removeAllElements();
        }
        GameCanvas.splitText(GameState.effects,"A勇士：你已经得救了。", 150);
        GameCanvas.splitText(GameState.effects,"B阿剑：啊，那真是太好了，我又可以在这里面寻宝了。哦，还没有自我介绍，我叫阿剑，是这附近有名的寻宝猎人，什么金银财宝我样样都得到过。不过这次运气可不是太好，刚进来就被抓了，现在你帮我打开了门，那我就帮你做一件事吧。", 150);
    GameCanvas.splitText(GameState.effects,"A勇士：快走吧，外面还有很多的怪物，我可能顾不上你。", 150);
    GameCanvas.splitText(GameState.effects,"B阿剑：不，不，不会有事的。快说吧，叫我做什么？", 150);
    GameCanvas.splitText(GameState.effects,"A勇士：你会开门吗？", 150);
    GameCanvas.splitText(GameState.effects,"B阿剑：那当然。", 150);
    GameCanvas.splitText(GameState.effects,"A勇士：那就请你帮我打开第二层的门吧？", 150);
    GameCanvas.splitText(GameState.effects,"B阿剑：那个简单。而且，如果你能帮我找到一把嵌了红宝石的铁榔头的话，我还能帮你打通第十八层的路。", 150);
    GameCanvas.splitText(GameState.effects,"A勇士：嵌了红宝石的铁锒头？好吧，我帮你找找。", 150);
    GameCanvas.splitText(GameState.effects,"B阿剑：非常地感谢。一会我便会将第二层的门打开。如果你找到那个铁榔头的话，还是来这里找我。", 150);

    }

    /**
     * Queues the floor-2 rescue conversation. The caller adds the +70 attack and removes the tile.
     */
    private final void hermitDialog() {
        if (!(GameState.effects.isEmpty())) {
            GameState.effects.removeAllElements();
        }
        GameCanvas.splitText(GameState.effects,"A勇士：你已经得救了。", 150);
        GameCanvas.splitText(GameState.effects,"B神灵老人：哦，我的孩子，真是太感谢你了。这个地方又脏又坏，我真的是快呆不下去了。", 150);
    GameCanvas.splitText(GameState.effects,"A勇士：快走吧，我还要去就被关在这里的公主。", 150);
    GameCanvas.splitText(GameState.effects,"B神灵老人：哦，原来你就来救公主的，为了表示对你的感谢，这个东西就送给你吧，这还是我年轻的时候用过的。拿着它去解救公主吧。", 150);
    GameCanvas.splitText(GameState.effects,"A获得：青锋剑：攻击+70", 150);
    }

    /**
     * Resets only floor, hp, attack, defense and the three key counts to their starting values.
     * Gold, exp, level, maxFloor, story flags, the map and the position are left as they are, and
     * setFloor is not called.
     */
    public final void resetGame() {
   floor = 0;
            hp = 1000;
           attack = 10;
           defense = 10;
           redKeys = 1;
           yellowKeys = 1;
           blueKeys = 1;
    }


}

/*
 * Checks the numbers behind play through Phone and SaveStore. They cover the fight refusal
 * threshold and per-hit damage, door and key counts, and each trader's prices with their
 * short-of-money results. They also cover cursor wrap-around in the game's lists and the byte
 * layout of a save slot, read back with syncSlot(false, ...).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on: fights, keys and doors, prices, wrap-arounds and the save layout. */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void aFightIsRefusedOnlyWhenTheLossEstimateIsAboveHp() {
		DungeonGame p = Phone.newGame();
		// monster 33: hp 30, attack 19, defense 5; the hero: attack 10, defense 10.
		// estimate: (19 - 10) * (30 / (10 - 5)) = 54
		DungeonGame.hp = 53;
		Phone.bump(33);
		assertEquals(19, GameConfig.state);
		Phone.key(Phone.SOFT_RIGHT);
		DungeonGame.hp = 54;
		Phone.walk(Phone.UP);
		assertEquals(7, GameConfig.state);
		// enemyDamage is monster attack minus hero defense, 19 - 10 = 9; playerDamage is hero
		// attack minus monster defense, 10 - 5 = 5.
		assertEquals(9, p.enemyDamage);
		assertEquals(5, p.playerDamage);
		Phone.key(Phone.FIRE);
		Phone.untilWalking(3000);
		assertEquals(0, p.map[8][5]);
	}

	@Test
	public void doorsSpendTheirOwnColourAndKeyHintsStopAtTwoKeys() {
		DungeonGame p = Phone.newGame();
		// A new game holds one key of each colour: tile 12 takes the red one and tile 14 the blue
		// one.
		Phone.bump(12);
		assertEquals(0, DungeonGame.redKeys);
		assertEquals(1, DungeonGame.blueKeys);
		assertEquals(0, p.map[8][5]);
		Phone.bump(14);
		assertEquals(0, DungeonGame.blueKeys);
		assertEquals(1, DungeonGame.yellowKeys);
		Phone.bump(12);
		assertEquals(6, GameConfig.state);
		assertEquals("您需要“红钥匙”！", GameConfig.events.lastElement());
		Phone.close();
		// Tile 29 adds one key of each colour.
		Phone.bump(29);
		assertEquals(1, DungeonGame.redKeys);
		assertEquals(1, DungeonGame.blueKeys);
		assertEquals(2, DungeonGame.yellowKeys);
		Phone.close();
		GameConfig.events.removeAllElements();
		// With two yellow keys already in hand, tile 6 adds a third without any event, so the
		// state stays 18.
		Phone.bump(6);
		assertEquals(3, DungeonGame.yellowKeys);
		assertEquals(18, GameConfig.state);
		assertTrue(GameConfig.events.isEmpty());
	}

	static void trader(int floor, int tile) {
		Phone.newGame();
		Phone.jump(floor);
		Phone.trade(tile);
		assertEquals(8, GameConfig.state);
	}

	@Test
	public void pricesAndTheirShortOfMoneyBranches() {
		trader(11, 30);
		// The floor 11 shop's third row costs 100 gold for 20 defense; with 0 gold left the same
		// row gives state 21 and defense stays 30.
		DungeonGame.gold = 100;
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(0, DungeonGame.gold);
		assertEquals(30, DungeonGame.defense);
		Phone.key(Phone.FIRE);
		assertEquals(21, GameConfig.state);
		assertEquals(30, DungeonGame.defense);

		trader(13, 65);
		// The floor 13 trainer needs 270 exp: 269 is refused with a message, while 270 buys three
		// levels, hp 1000 to 4000 (1000 each) and attack 10 to 31 (7 each).
		DungeonGame.experience = 269;
		Phone.key(Phone.FIRE);
		assertEquals(269, DungeonGame.experience);
		assertEquals(0, DungeonGame.level);
		assertEquals("对不起，您经验不足。", Phone.field(Phone.play(), "message"));
		DungeonGame.experience = 270;
		Phone.key(Phone.FIRE);
		assertEquals(3, DungeonGame.level);
		assertEquals(4000, DungeonGame.hp);
		assertEquals(31, DungeonGame.attack);

		trader(12, 66);
		// The floor 12 merchant's second row takes a blue key for 35 gold; with no blue key left
		// it shows a message and gold stays 35.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(0, DungeonGame.blueKeys);
		assertEquals(35, DungeonGame.gold);
		Phone.key(Phone.FIRE);
		assertEquals("您没有足够钥匙。", Phone.field(Phone.play(), "message"));
		assertEquals(35, DungeonGame.gold);
	}

	@Test
	public void cursorsWrapAround() {
		DungeonGame p = Phone.newGame();
		p.magicCompassOn = true;
		Phone.key('3');
		GameScreen s = Phone.play();
		// Each triple is start cursor, key, expected cursor. They match floors 0 to 21 in columns
		// of eight (0-7, 8-15, 16-21). Left and right move one column and wrap, a move onto a
		// missing cell such as 22 goes one column further, and up from 0 or down from 21 wraps
		// through the whole list.
		int[][] moves = { { 14, Phone.RIGHT, 6 }, { 15, Phone.RIGHT, 7 }, { 16, Phone.RIGHT, 0 },
				{ 3, Phone.LEFT, 19 }, { 6, Phone.LEFT, 14 }, { 7, Phone.LEFT, 15 }, { 0, Phone.UP, 21 }, { 21, Phone.DOWN, 0 } };
		for (int[] m : moves) {
			s.levelCursor = (byte) m[0];
			Phone.key(m[1]);
			assertEquals(m[2], s.levelCursor);
		}
		Phone.key(Phone.SOFT_RIGHT);
		// SOFT_RIGHT closes the floor list and SOFT_LEFT opens the pause menu, whose four rows
		// wrap both ways.
		Phone.key(Phone.SOFT_LEFT);
		Phone.key(Phone.UP);
		assertEquals(3, s.menuCursor);
		Phone.key(Phone.DOWN);
		assertEquals(0, s.menuCursor);
		Phone.key(Phone.DOWN);
		// Row 1 opens the three save slots, which wrap from 0 to 2 and back.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		assertEquals(2, ((Byte) Phone.field(s, "saveSlot")).byteValue());
		Phone.key(Phone.DOWN);
		assertEquals(0, ((Byte) Phone.field(s, "saveSlot")).byteValue());
		Phone.title();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		GameMenu menu = GameMenu.getInstance(null);
		// The title's load list wraps recordIndex over three slots as well.
		menu.recordIndex = 0;
		Phone.key(Phone.LEFT);
		assertEquals(2, menu.recordIndex);
		Phone.key(Phone.RIGHT);
		assertEquals(0, menu.recordIndex);
		Phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void theSaveLayoutHoldsStatsKeysFlagsAndFloorsAndReadsBack() throws Exception {
		DungeonGame p = Phone.newGame();
		// Multi-byte values are written low byte first: hp 0x01020304 lands in bytes 1 to 4 as 4,
		// 3, 2, 1, and gold 300 as 44, 1, since 300 = 1 × 256 + 44.
		DungeonGame.hp = 0x01020304;
		DungeonGame.gold = 300;
		DungeonGame.redKeys = 7;
		DungeonGame.hasHolyEmblem = true;
		DungeonGame.swordGiven = true;
		p.map[0][1] = 0;
		new SaveStore().syncSlot(true, (byte) 0);
		RecordStore store = RecordStore.openRecordStore("table0", false);
		byte[] r = store.getRecord(1);
		store.closeRecordStore();
		// Byte 0 is the floor, 1 here.
		assertEquals(1, r[0]);
		assertEquals(4, r[1]);
		assertEquals(3, r[2]);
		assertEquals(2, r[3]);
		assertEquals(1, r[4]);
		assertEquals(44, r[13]);
		assertEquals(1, r[14]);
		// Byte 23 is the red key count; bytes 25 and 30 hold 1 with hasHolyEmblem and swordGiven
		// both set.
		assertEquals(7, r[23]);
		assertEquals(1, r[25]);
		assertEquals(1, r[30]);
		// Floors follow from byte 34 at 121 bytes (11 × 11) each, so floor 1 starts at 155: its
		// cell [0][1] reads the 0 just written and [0][0] the stairs tile 16.
		assertEquals(0, r[34 + 121 + 1]);
		assertEquals(16, r[34 + 121 + 0]);
		DungeonGame.hp = 1;
		DungeonGame.gold = 0;
		DungeonGame.redKeys = 0;
		DungeonGame.hasHolyEmblem = false;
		DungeonGame.swordGiven = false;
		p.map[0][1] = 11;
		// Reading back restores the statics and floor 1's cells, while merchantDone was never set
		// and stays false.
		new SaveStore().syncSlot(false, (byte) 0);
		assertEquals(0x01020304, DungeonGame.hp);
		assertEquals(300, DungeonGame.gold);
		assertEquals(7, DungeonGame.redKeys);
		assertTrue(DungeonGame.hasHolyEmblem);
		assertTrue(DungeonGame.swordGiven);
		assertFalse(DungeonGame.merchantDone);
		assertEquals(0, MapData.floors[1][0][1]);
	}
}

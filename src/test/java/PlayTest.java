/*
 * End-to-end checks of play through Phone. Each test starts from a new game or the title, drives
 * keys, taps and drags, and reads back GameConfig.state, the static DungeonGame stats, map cells
 * and private GameScreen fields. The asserted numbers follow from the new hero's 1000 hp, attack
 * 10, defense 10 and one key of each colour, and from MonsterTable's rewards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Play, each part driven through GameCanvas as GameMidlet joins it. */
public class PlayTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void newGameScrollsTheStoryThenPlaysFloorOneWithTheHud() {
		Phone.title();
		Phone.key(Phone.FIRE);
		assertEquals(2, GameConfig.state);
		int y = GameMenu.getInstance(null).scrollY;
		Phone.frames(5);
		assertTrue(GameMenu.getInstance(null).scrollY < y);
		Phone.key(Phone.FIRE);
		Phone.untilPlaying();
		DungeonGame p = Phone.hero();
		assertEquals(18, GameConfig.state);
		assertEquals(1, DungeonGame.floor);
		assertEquals(9, p.row);
		assertEquals(5, p.col);
		assertEquals(1000, DungeonGame.hp);
		Phone.frames(1);
		// the bottom panel (b.png) under the HUD numbers
		assertEquals(0x3C2814, pixel(5, 318));
	}

	static int pixel(int x, int y) {
		int[] px = new int[1];
		Phone.screen.getRGB(px, 0, 1, x, y, 1, 1);
		// Masks off alpha so colours compare as 0xRRGGBB.
		return px[0] & 0xFFFFFF;
	}

	@Test
	public void walkingGoesFourWaysAndStopsAtWallsVoidAndTheEdge() {
		DungeonGame p = Phone.newGame();
		Phone.walk(Phone.UP);
		assertEquals(8, p.row);
		Phone.walk(Phone.DOWN);
		assertEquals(9, p.row);
		Phone.walk(Phone.LEFT);
		assertEquals(4, p.col);
		Phone.walk(Phone.RIGHT);
		assertEquals(5, p.col);
		// Tile 11 here and tile 1 at [9][4] below each stop the step, leaving the hero in his
		// cell.
		p.map[8][5] = 11;
		Phone.walk(Phone.UP);
		assertEquals(9, p.row);
		p.map[9][4] = 1;
		Phone.walk(Phone.LEFT);
		assertEquals(5, p.col);
		// Two steps down from row 9 end at row 10, the bottom row of the 11-row floor.
		Phone.walk(Phone.DOWN);
		Phone.walk(Phone.DOWN);
		assertEquals(10, p.row);
		assertEquals(18, GameConfig.state);
		boolean marked = false;
		// The minimap draws each cell as 3 by 3 pixels from (194, 270), so the hero at col 5, row
		// 10 is read at (210, 301); the mark may blink, so any one of eight frames will do.
		for (int i = 0; i < 8; i++) {
			Phone.frames(1);
			marked |= pixel(194 + 5 * 3 + 1, 270 + 10 * 3 + 1) == 0xD0A141;
		}
		assertTrue("the minimap marks the hero", marked);
		// a half step right, then up: the hero walks on from the lower corner to the right one
		Phone.newGame();
		Phone.key(Phone.RIGHT);
		Phone.frames(10);
		Phone.key(Phone.UP);
		Phone.frames(10);
		assertEquals(124, ((Integer) Phone.field(Phone.play(), "spriteX")).intValue());
		assertEquals(113, ((Integer) Phone.field(Phone.play(), "spriteY")).intValue());
	}

	@Test
	public void stairsChangeFloorOntoTheLandingCellsAndKeepTheHighestFloor() {
		DungeonGame p = Phone.newGame();
		Phone.bump(16);
		// floorChanged is set by the bump and cleared once the new floor is in place.
		assertTrue(p.floorChanged);
		for (int i = 0; i < 100 && p.floorChanged; i++) {
			Phone.frames(1);
		}
		assertEquals(2, DungeonGame.floor);
		// Going up lands on floor 2 at (1, 0); going back down lands on floor 1 at (0, 1), next to
		// the stairs tile 16 at (0, 0) that RulesTest reads from the save.
		assertEquals(1, p.row);
		assertEquals(0, p.col);
		assertSame(MapData.floors[2], p.map);
		assertEquals(2, DungeonGame.maxFloor);
		Phone.walk(Phone.UP);
		for (int i = 0; i < 100 && p.floorChanged; i++) {
			Phone.frames(1);
		}
		assertEquals(1, DungeonGame.floor);
		assertEquals(0, p.row);
		assertEquals(1, p.col);
		// maxFloor keeps the highest floor reached, so the return to floor 1 leaves it at 2.
		assertEquals(2, DungeonGame.maxFloor);
		// floor 15 has a blue gem and no red one: its stairs load nothing into the gems' images
		Phone.settle();
		Phone.jump(15);
		assertNotNull(GameScreen.tileImages[1][2]);
		assertNull(GameScreen.tileImages[1][1]);
	}

	@Test
	public void itemsChangeTheStatsAndSaySo() {
		DungeonGame p = Phone.newGame();
		// Tile 7 adds 3 attack (10 to 13), clears its cell and opens a message, state 6, holding
		// the event text.
		Phone.bump(7);
		assertEquals(13, DungeonGame.attack);
		assertEquals(6, GameConfig.state);
		assertTrue(GameConfig.events.contains("红钻石，攻击+3"));
		assertEquals(0, p.map[8][5]);
		Phone.close();
		assertEquals(18, GameConfig.state);
		// Tile 28 adds 1000 hp; tile 5 below adds a blue key to the one a new game holds.
		Phone.bump(28);
		assertEquals(2000, DungeonGame.hp);
		Phone.close();
		Phone.bump(5);
		assertEquals(2, DungeonGame.blueKeys);
		Phone.close();
		// Tile 9 makes hp, attack and defense each a third larger, rounded down: 2000 to 2666, 13
		// to 17 and 10 to 13.
		Phone.bump(9);
		assertEquals(2666, DungeonGame.hp);
		assertEquals(17, DungeonGame.attack);
		assertEquals(13, DungeonGame.defense);
		assertTrue(DungeonGame.statsBoosted);
	}

	@Test
	public void aDoorTakesAKeyOfItsColourOrStaysWithAMessage() {
		DungeonGame p = Phone.newGame();
		// The first tile 13 spends the only yellow key and clears the cell; the second stays, the
		// hero stays at row 9 and a message asks for the key.
		Phone.bump(13);
		assertEquals(0, DungeonGame.yellowKeys);
		assertEquals(0, p.map[8][5]);
		assertEquals(18, GameConfig.state);
		Phone.bump(13);
		assertEquals(13, p.map[8][5]);
		assertEquals(9, p.row);
		assertEquals(6, GameConfig.state);
		assertEquals("您需要“黄钥匙”！", GameConfig.events.lastElement());
	}

	@Test
	public void aBattleRunsAndPaysOrTheMonsterRefusesAndOffersTheSms() {
		DungeonGame p = Phone.newGame();
		// State 7 waits for a confirm, and the monster's cell is already cleared before the fight
		// is run.
		Phone.bump(33);
		assertEquals(7, GameConfig.state);
		assertEquals(0, p.map[8][5]);
		// The 40 frames let the fight screen settle before FIRE sets battleState to 4.
		Phone.frames(40);
		Phone.key(Phone.FIRE);
		assertEquals(4, ((Byte) Phone.field(Phone.play(), "battleState")).byteValue());
		Phone.untilWalking(3000);
		assertEquals(18, GameConfig.state);
		assertEquals(7, DungeonGame.gold);
		assertEquals(3, DungeonGame.experience);
		assertTrue(DungeonGame.hp < 1000);
		// a message closed with 5 while its fade is on the way back, then a fight that pays
		Phone.bump(4);
		for (int i = 0; i < 40 && ((Integer) Phone.field(Phone.play(), "fadeStep")).intValue() > 0; i++) {
			Phone.frames(1);
		}
		Phone.close();
		Phone.bump(33);
		Phone.untilWalking(3000);
		assertEquals(14, DungeonGame.gold);
		assertEquals(6, DungeonGame.experience);
		// With attack 5 against defense 5 the hero does no damage, so the fight is refused with
		// the SMS offer, state 20; the right soft key backs out and leaves the monster in its
		// cell.
		DungeonGame.attack = 5;
		Phone.bump(33);
		assertEquals(20, GameConfig.state);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(33, p.map[8][5]);
		DungeonGame.attack = 10;
		// With 1 hp the loss estimate is above hp, which gives state 19 instead of 20.
		DungeonGame.hp = 1;
		Phone.walk(Phone.UP);
		assertEquals(19, GameConfig.state);
		// the demon king refuses, then the next message is painted
		Phone.key(Phone.SOFT_RIGHT);
		// The demon king's defense of 281 is above attack 10, so it too gives state 20.
		Phone.bump(62);
		assertEquals(20, GameConfig.state);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.bump(2);
		Phone.frames(40);
		assertEquals(6, GameConfig.state);
	}

	@Test
	public void theFloorFourTalkIsTwoSidedScrollsAndOpensFloorTwo() {
		// Resetting dialogShown lets the floor 4 talk run again in this JVM; until it ends,
		// floors[2][6][1] holds 11.
		DungeonGame.dialogShown = false;
		Phone.newGame();
		Phone.jump(4);
		assertEquals(11, MapData.floors[2][6][1]);
		Phone.bump(64);
		assertEquals(6, GameConfig.state);
		assertEquals(64, Phone.hero().talkState);
		// Events alternate between the two speakers, each line starting with its side's letter.
		assertTrue(((String) GameConfig.events.elementAt(0)).startsWith("A"));
		assertTrue(((String) GameConfig.events.elementAt(1)).startsWith("B"));
		Phone.frames(40);
		Phone.key(Phone.DOWN);
		assertEquals(1, ((Byte) Phone.field(Phone.play(), "messageScroll")).byteValue());
		// Further DOWNs scroll on and close the talk, which then clears floors[2][6][1] and sets
		// dialogShown.
		for (int i = 0; i < 100 && GameConfig.state == 6; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.frames(2);
		assertEquals(18, GameConfig.state);
		assertEquals(0, MapData.floors[2][6][1]);
		assertTrue(DungeonGame.dialogShown);
	}

	@Test
	public void theFloorThreeShopSellsForGoldAndShortOfGoldOffersTheSms() {
		Phone.newGame();
		Phone.jump(3);
		Phone.trade(30);
		// State 8 is the trade screen.
		assertEquals(8, GameConfig.state);
		DungeonGame.gold = 30;
		// The first row costs 25 gold for 800 hp: 30 gold to 5 and 1000 hp to 1800. The second row
		// cannot be paid with 5 gold, so attack stays 10 and state 21 offers the SMS.
		Phone.key(Phone.FIRE);
		assertEquals(5, DungeonGame.gold);
		assertEquals(1800, DungeonGame.hp);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(5, DungeonGame.gold);
		assertEquals(10, DungeonGame.attack);
		assertEquals(21, GameConfig.state);
	}

	@Test
	public void theTrainerSellsLevelsForExperienceAndTheMerchantTradesKeys() {
		Phone.newGame();
		Phone.jump(5);
		Phone.trade(65);
		assertEquals(8, GameConfig.state);
		// The floor 5 trainer sells one level for 100 exp, taking attack from 10 to 17.
		DungeonGame.experience = 100;
		Phone.key(Phone.FIRE);
		assertEquals(1, DungeonGame.level);
		assertEquals(0, DungeonGame.experience);
		assertEquals(17, DungeonGame.attack);
		Phone.key(Phone.SOFT_RIGHT);
		// The floor 5 merchant's first row sells a yellow key for 10 gold; on floor 12 the same
		// row takes a yellow key for 7 gold.
		DungeonGame.gold = 10;
		Phone.trade(66);
		Phone.key(Phone.FIRE);
		assertEquals(2, DungeonGame.yellowKeys);
		assertEquals(0, DungeonGame.gold);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.jump(12);
		Phone.trade(66);
		Phone.key(Phone.FIRE);
		assertEquals(1, DungeonGame.yellowKeys);
		assertEquals(7, DungeonGame.gold);
	}

	@Test
	public void keyOneWithTheHolyBadgeListsTheFloorsMonstersByFives() {
		Phone.newGame();
		// Key 1 does nothing without the holy emblem.
		DungeonGame.hasHolyEmblem = false;
		Phone.key('1');
		assertEquals(18, GameConfig.state);
		DungeonGame.hasHolyEmblem = true;
		// Writes tiles 40 to 46 into floor 3's top row, so together with the floor's own monsters
		// the list holds nine kinds.
		for (int i = 0; i < 7; i++) {
			MapData.floors[3][0][i + 1] = (byte) (40 + i);
		}
		Phone.jump(3);
		Phone.key('1');
		assertEquals(9, GameConfig.state);
		assertEquals(9, ((Integer) Phone.field(Phone.play(), "monsterCount")).intValue());
		Phone.key(Phone.DOWN);
		// Nine entries in pages of five: DOWN moves the offset to 5 and stops there, and UP goes
		// back to 0.
		assertEquals(5, ((Integer) Phone.field(Phone.play(), "scrollOffset")).intValue());
		Phone.key(Phone.DOWN);
		assertEquals(5, ((Integer) Phone.field(Phone.play(), "scrollOffset")).intValue());
		Phone.key(Phone.UP);
		assertEquals(0, ((Integer) Phone.field(Phone.play(), "scrollOffset")).intValue());
		Phone.key(Phone.FIRE);
		assertEquals(18, GameConfig.state);
	}

	@Test
	public void keyThreeWithTheCompassJumpsOnlyToFloorsReached() {
		DungeonGame p = Phone.newGame();
		Phone.key('3');
		assertEquals(18, GameConfig.state);
		p.magicCompassOn = true;
		// With maxFloor 3, FIRE on floor 5 stays in the list, state 11, with the hero still on
		// floor 1; two UPs reach floor 3, which jumps.
		DungeonGame.maxFloor = 3;
		Phone.key('3');
		assertEquals(11, GameConfig.state);
		while (Phone.play().levelCursor != 5) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		assertEquals(11, GameConfig.state);
		assertEquals(1, DungeonGame.floor);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertEquals(18, GameConfig.state);
		assertEquals(3, DungeonGame.floor);
		assertFalse(p.descending);
	}

	@Test
	public void thePauseMenuContinuesFlipsTheSoundAndGoesBackToTheTitle() {
		Phone.newGame();
		// The pause menu, state 12, has the rows continue, save, sound and back to title; UP from
		// the first row wraps to the last.
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(12, GameConfig.state);
		boolean sound = GameMidlet.soundOn;
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// FIRE and RIGHT on the sound row each flip GameMidlet.soundOn.
		Phone.key(Phone.FIRE);
		assertEquals(!sound, GameMidlet.soundOn);
		Phone.key(Phone.RIGHT);
		assertEquals(sound, GameMidlet.soundOn);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertEquals(18, GameConfig.state);
		Phone.key(Phone.SOFT_LEFT);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.frames(2);
		assertTrue(Phone.canvas.currentScreen instanceof GameMenu);
		assertEquals(1, GameConfig.state);
	}

	/** Pause menu, save row, the given slot, confirm. */
	static void save(int slot) {
		Phone.key(Phone.SOFT_LEFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(14, GameConfig.state);
		// saveSlot starts at 0, and DOWN steps through the three slots.
		while (((Byte) Phone.field(Phone.play(), "saveSlot")).byteValue() != slot) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Phone.frames(1);
	}

	@Test
	public void savingKeepsTheGameInTheChosenSlotWithItsTime() throws Exception {
		Phone.newGame();
		Phone.jump(2);
		save(2);
		assertEquals(18, GameConfig.state);
		assertTrue(SaveStore.timestamps[2] > 0);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(2026, java.util.Calendar.DECEMBER, 15, 16, 6);
		// formatDate is checked against a fixed local time, with the one-digit minute left
		// unpadded.
		assertEquals("12月15日16时6分", Phone.canvas.formatDate(c.getTime().getTime()));
		// Each slot's record store holds a single 2700-byte record whose byte 0 is the floor.
		RecordStore store = RecordStore.openRecordStore("table2", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(2700, record.length);
		assertEquals(2, record[0]);
	}

	@Test
	public void loadingResumesOnTheSavedFloorWithTheSavedStats() {
		Phone.newGame();
		Phone.jump(2);
		DungeonGame.attack = 77;
		save(1);
		Phone.title();
		// Title row 1 opens the load list, state 13, and RIGHT moves it from slot 0 to slot 1.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(13, GameConfig.state);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.untilPlaying();
		Phone.untilWalking(10);
		DungeonGame p = Phone.hero();
		assertEquals(18, GameConfig.state);
		assertEquals(2, DungeonGame.floor);
		assertEquals(77, DungeonGame.attack);
		assertSame(MapData.floors[2], p.map);
		assertEquals(1, p.row);
		assertEquals(0, p.col);
		// the minimap is floor 2's: its down stairs (red) in the corner
		int[] px = new int[1];
		((javax.microedition.lcdui.Image) Phone.field(Phone.play(), "miniMap")).getRGB(px, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
		Phone.walk(Phone.DOWN);
		Phone.walk(Phone.DOWN);
		assertEquals(2, p.row);
	}

	@Test
	public void anSmsOfferSendsButTheStandInAnswersUnpaid() {
		DungeonGame p = Phone.newGame();
		DungeonGame.attack = 5;
		// Attack 5 cannot hurt tile 33, so the fight is refused with the SMS offer.
		Phone.bump(33);
		assertEquals(20, GameConfig.state);
		Phone.frames(1);
		// the charge row is filled in black under its text
		assertEquals(0, pixel(64, 186));
		Phone.canvas.keyPressed(Phone.FIRE);
		// FIRE starts the send, state 23; one frame later it is at 25 with SmsSender.index 1, and
		// one more frame returns to walking with attack still 5.
		assertEquals(23, GameConfig.state);
		Phone.frames(1);
		assertEquals(25, GameConfig.state);
		assertEquals(1, SmsSender.index);
		Phone.frames(1);
		assertEquals(18, GameConfig.state);
		assertEquals(5, DungeonGame.attack);
		// The monster refuses again on the next try, and backing out leaves it at [8][5].
		Phone.walk(Phone.UP);
		assertEquals(20, GameConfig.state);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(18, GameConfig.state);
		assertEquals(33, p.map[8][5]);
	}

	@Test
	public void tapsPickMenuRowsAndDraggingWalksAndATapStartsTheMelee() {
		Phone.title();
		// Menu rows are 16 pixels high from y 160, so y 200 is the middle of row 2; the first tap
		// selects it and the second opens it.
		Phone.tap(120, 160 + 2 * 16 + 8);
		assertEquals(2, GameMenu.getInstance(null).selection);
		Phone.tap(120, 160 + 2 * 16 + 8);
		assertEquals(16, GameConfig.state);
		boolean sound = GameMidlet.soundOn;
		// On the sound screen, taps at x 20 and at x 220 with y 145 each flip the sound, and (220,
		// 305) goes back to the title.
		Phone.tap(20, 145);
		assertEquals(!sound, GameMidlet.soundOn);
		Phone.tap(220, 145);
		assertEquals(sound, GameMidlet.soundOn);
		Phone.tap(220, 305);
		assertEquals(1, GameConfig.state);
		DungeonGame p = Phone.newGame();
		// Holding a drag above the hero walks him up; the loop stops once he leaves row 9, or
		// after 40 frames.
		Phone.canvas.pointerPressed(200, 60);
		for (int i = 0; i < 40 && p.row == 9; i++) {
			Phone.canvas.pointerDragged(200, 60);
			Phone.frames(1);
		}
		Phone.canvas.pointerReleased(200, 60);
		assertEquals(8, p.row);
		Phone.untilWalking(40);
		Phone.bump(33);
		assertEquals(7, GameConfig.state);
		Phone.frames(40);
		// After the 40 frames, a tap on the fight screen starts the melee the way FIRE does.
		Phone.tap(120, 100);
		assertEquals(4, ((Byte) Phone.field(Phone.play(), "battleState")).byteValue());
		Phone.untilWalking(3000);
	}
}

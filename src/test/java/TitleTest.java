/*
 * Checks start-up and the title menu through Phone: the menu's six wrapping rows, and the help and
 * contact texts scrolling one pixel per frame and closing on a key. It also checks the sound
 * screen's flips. choose returns to the title and moves the selection to a row before confirming
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and the title menu's screens. */
public class TitleTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	static void choose(int row) {
		Phone.title();
		while (GameMenu.getInstance(null).selection != row) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	@Test
	public void theMidletOpensTheSplashThenTheTitleWithItsImagesAndTheFloors() {
		// Once the title is up the splash reads state 2, and the menu, battle and NPC images are
		// loaded along with floors 0 to 21.
		assertEquals(2, SplashScreen.getInstance(null).state);
		assertTrue(Phone.canvas.currentScreen instanceof GameMenu);
		assertEquals(1, GameConfig.state);
		assertNotNull(GameMenu.titleImage);
		assertNotNull(GameScreen.battleImages[4]);
		assertNotNull(GameScreen.npcImages[3]);
		assertEquals(16, MapData.floors[0][1][6]);
		assertEquals(15, MapData.floors[21][6][5]);
		assertEquals(0, MapData.floors[1][10][5]);
	}

	@Test
	public void theMenuWrapsOverSixRowsAndConfirmOpensTheChosenOne() {
		Phone.title();
		GameMenu menu = GameMenu.getInstance(null);
		while (menu.selection != 0) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.UP);
		assertEquals(5, menu.selection);
		Phone.key(Phone.DOWN);
		assertEquals(0, menu.selection);
		// Row 1 is the load list, state 13; the right soft key closes it.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals(13, GameConfig.state);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(1, GameConfig.state);
	}

	/** Frames until a text screen is back on the menu. */
	static void untilMenu() {
		for (int i = 0; i < 200 && GameConfig.state != 1; i++) {
			Phone.frames(1);
		}
	}

	@Test
	public void theHelpTextScrollsAndAKeyClosesIt() {
		choose(3);
		assertEquals(4, GameConfig.state);
		// State 4 is the help text; its first message line is compared as is.
		assertEquals("导航键：", GameConfig.messages.elementAt(0));
		int y = GameMenu.getInstance(null).scrollY;
		Phone.frames(10);
		assertEquals(y - 10, GameMenu.getInstance(null).scrollY);
		Phone.key(Phone.FIRE);
		untilMenu();
		assertEquals(1, GameConfig.state);
	}

	@Test
	public void theContactTextScrollsAndAKeyClosesIt() {
		choose(4);
		assertEquals(5, GameConfig.state);
		assertTrue(GameConfig.messages.contains("客服电话："));
		int y = GameMenu.getInstance(null).scrollY;
		Phone.frames(10);
		assertEquals(y - 10, GameMenu.getInstance(null).scrollY);
		// The contact text also closes on the left soft key.
		Phone.key(Phone.SOFT_LEFT);
		untilMenu();
		assertEquals(1, GameConfig.state);
		// after a story watched for ten lines and a game, it draws only its own lines
		choose(0);
		Phone.frames(200);
		Phone.key(Phone.FIRE);
		Phone.untilPlaying();
		choose(4);
		Phone.frames(10);
		assertEquals(5, GameConfig.state);
	}

	@Test
	public void theSoundScreenFlipsTheSoundWithLeftRightAndConfirm() {
		choose(2);
		assertEquals(16, GameConfig.state);
		boolean sound = GameMidlet.soundOn;
		Phone.key(Phone.RIGHT);
		assertEquals(!sound, GameMidlet.soundOn);
		Phone.key(Phone.LEFT);
		assertEquals(sound, GameMidlet.soundOn);
		Phone.key(Phone.FIRE);
		assertEquals(!sound, GameMidlet.soundOn);
		// Key 5 flips the sound here the same way FIRE does.
		Phone.key('5');
		assertEquals(sound, GameMidlet.soundOn);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(1, GameConfig.state);
	}
}

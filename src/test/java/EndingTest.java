/*
 * Plays floor 21 through to the ending, then starts a new game in the same JVM. It checks that the
 * ending text lands on the title menu and that the next game's first win pays from zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ending, then a new game in the same run. */
public class EndingTest {
	@Test
	public void beatingTheDemonKingEndsWithTheClosingTextOnTheTitle() throws Exception {
		Phone.start();
		Phone.newGame();
		DungeonGame p = Phone.jump(21);
		DungeonGame.attack = 9000;
		DungeonGame.defense = 9000;
		// Each pass fights the monster in the way, waits to be walking again and then steps onto
		// the freed cell; two passes leave the hero at row 3.
		for (int i = 0; i < 2; i++) {
			Phone.walk(Phone.UP);
			assertEquals(7, GameConfig.state);
			Phone.key(Phone.FIRE);
			Phone.untilWalking(3000);
			Phone.walk(Phone.UP);
		}
		assertEquals(3, p.row);
		Phone.walk(Phone.UP);
		assertEquals(7, GameConfig.state);
		Phone.key(Phone.FIRE);
		for (int i = 0; i < 3000 && !(Phone.canvas.currentScreen instanceof GameMenu); i++) {
			Phone.frames(1);
		}
		Phone.frames(30);
		assertEquals(4, GameConfig.state);
		assertEquals("勇士...使命未尽...再战吧!", GameConfig.messages.elementAt(0));
		// the next game's first fight is fought and paid
		Phone.newGame();
		Phone.bump(33);
		Phone.untilWalking(3000);
		assertEquals(7, DungeonGame.gold);
		assertEquals(3, DungeonGame.experience);
	}
}

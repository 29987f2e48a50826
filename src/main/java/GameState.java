/*
 * Holds global static game state: screen size, block size and player count, a shared random
 * generator, sprite and effect lists, the font, pause flag, time limit, level and mode.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameState {
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 208;

	public static final int BLOCK_SIZE = 4;
	public static final int PLAYER_COUNT = 2;

	public static Random random = new Random();
	public static Vector sprites = new Vector();
	public static Vector effects = new Vector();
	public static Font font;

	public static boolean paused = false;
	public static int timeLimit = 30;

	public static byte flag;

	public static byte level = 0;
	public static byte mode = 0;
}

/*
 * Holds game-wide settings and shared mutable state as static fields, so all callers share one
 * copy; the screen size is fixed at 240 by 320.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameConfig {
	public static byte state;
	public static final int screenHeight = 320;
	public static byte recordSlot = 0;
	public static final int tileSize = 4;
	public static final int playerCount = 2;
	public static int frameDelay = 30;

	public static final int screenWidth = 240;

	public static Font font;

	public static byte mode = 0;

	public static boolean paused = false;

	public static Vector messages = new Vector();

	/**
	 * One Random, created when the class loads and shared by every caller.
	 */
	public static Random random = new Random();

	public static Vector events = new Vector();
}

/*
 * Harness around the one running game. start boots MicroEmulator headless with an in-memory record
 * store, waits for the title and stops the canvas thread, so every later frame is a paint and
 * updateScreen call made here. key, tap and walk turn input into presses, releases and frames;
 * title, newGame, jump, bump and trade build game states from them; settle and the until methods
 * poll with frame caps rather than time. All of it is static and shared by every test class in the
 * JVM.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's 240x320 device, waits for the title menu,
 * stops the canvas thread and then drives GameCanvas frame by frame: each frame paints into an
 * off-screen image and updates the screen, as GameCanvas.run does.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static GameMidlet midlet;
	static GameCanvas canvas;
	static Image screen;
	static Graphics g;

	static synchronized void start() throws Exception {
		// Later calls in the same JVM reuse the running MIDlet, so Headless.main runs only once.
		if (canvas != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "GameMidlet" });
		// Polls for up to 30 seconds; titleReady also stores the current MIDlet in midlet as a
		// side effect.
		long end = System.currentTimeMillis() + 30000;
		while (!titleReady() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (!titleReady()) {
			throw new IllegalStateException("the title menu did not come up");
		}
		canvas = midlet.canvas;
		// From here only this class paints frames; the sleep gives the canvas thread time to
		// finish a frame it may be in.
		canvas.pause();
		Thread.sleep(300);
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
	}

	static boolean titleReady() {
		midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		// An initStep of 22 or more together with state 1 is what these tests treat as the title
		// being fully loaded.
		return midlet != null && midlet.canvas != null && midlet.canvas.currentScreen instanceof GameMenu
				&& GameMenu.getInstance(null).initStep >= 22 && GameConfig.state == 1;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(g);
			canvas.updateScreen();
		}
	}

	/**
	 * A press and a release each get a frame, so the screen sees the key held for exactly one
	 * frame.
	 */
	static void key(int code) {
		canvas.keyPressed(code);
		frames(1);
		canvas.keyReleased(code);
		frames(1);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		frames(1);
		canvas.pointerReleased(x, y);
		frames(1);
	}

	/** Reads a private field of a game object. */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field inherited from a
			// superclass cannot be read this way.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static GameScreen play() {
		return GameScreen.getInstance(canvas);
	}

	static DungeonGame hero() {
		return play().player;
	}

	/** Back to the title menu, as the pause menu's last row does, with the floors loaded again. */
	static void title() {
		// On the play screen, state 1 plus one frame makes the canvas switch to the menu; the
		// state is then set again so the loop below always starts from the title state.
		if (canvas.currentScreen instanceof GameScreen) {
			GameConfig.state = 1;
			frames(1);
		}
		GameConfig.state = 1;
		// Capped at 100 frames while initStep climbs back to 22 and the floors load again.
		for (int i = 0; i < 100 && GameMenu.getInstance(null).initStep < 22; i++) {
			frames(1);
		}
	}

	/** From the title: the first menu row, the story skipped, until floor 1 is loaded. */
	static DungeonGame newGame() {
		title();
		while (GameMenu.getInstance(null).selection != 0) {
			key(UP);
		}
		// The first FIRE opens the story and the second skips it.
		key(FIRE);
		key(FIRE);
		untilPlaying();
		return hero();
	}

	static void untilPlaying() {
		for (int i = 0; i < 400 && !(canvas.currentScreen instanceof GameScreen && ((Boolean) field(play(), "loaded")).booleanValue()); i++) {
			frames(1);
		}
	}

	/** Puts a tile in the cell above the hero (UP walks row - 1) and walks into it. */
	static void bump(int tile) {
		// Settling first makes row and col final, so the tile goes into the cell the hero will
		// actually walk into.
		settle();
		DungeonGame p = hero();
		p.map[p.row - 1][p.col] = (byte) tile;
		loadImages();
		walk(UP);
	}

	/** Bumps into a shop or trader and waits for its screen, with the first row chosen. */
	static void trade(int tile) {
		bump(tile);
		frames(40);
		key(UP);
		key(UP);
	}

	/** Lets the play screen load the images of tiles put on the floor after it was entered. */
	static void loadImages() {
		try {
			java.lang.reflect.Field f = GameScreen.class.getDeclaredField("loaded");
			f.setAccessible(true);
			f.setBoolean(play(), false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** Key 3 with the magic compass: the floor jump to the given floor, until it is loaded. */
	static DungeonGame jump(int floor) {
		DungeonGame p = hero();
		p.magicCompassOn = true;
		// The floor list only lets floors up to maxFloor be chosen, so it is raised for a deeper
		// target.
		if (DungeonGame.maxFloor < floor) {
			DungeonGame.maxFloor = (byte) floor;
		}
		// The character '3' is passed as its code, 51.
		key('3');
		while (play().levelCursor != floor) {
			key(DOWN);
		}
		key(FIRE);
		settle();
		return p;
	}

	/** Keys through an open message until the game is back to walking. */
	static void close() {
		for (int i = 0; i < 100 && GameConfig.state == 6; i++) {
			key(FIRE);
		}
	}

	/** Frames until the floor is loaded and no step or floor change is under way. */
	static void settle() {
		for (int i = 0; i < 300 && (hero().floorChanged || GameScreen.walking
				|| !((Boolean) field(play(), "loaded")).booleanValue()); i++) {
			frames(1);
		}
	}

	/** Frames until the game is back to walking, at most n. */
	static void untilWalking(int n) {
		for (int i = 0; i < n && GameConfig.state != 18; i++) {
			frames(1);
		}
	}

	/** Holds a direction until the hero leaves his cell or bumps into something, then lets go. */
	static void walk(int code) {
		settle();
		DungeonGame p = hero();
		int row = p.row, col = p.col;
		canvas.keyPressed(code);
		// Stops as soon as the cell changes, a state other than walking opens, the floor changes
		// or movement stops, and after at most 60 frames.
		for (int i = 0; i < 60 && p.row == row && p.col == col && GameConfig.state == 18 && !p.floorChanged
				&& (GameScreen.moving || GameScreen.walking); i++) {
			frames(1);
		}
		canvas.keyReleased(code);
		// After the release, frames run until the step animation ends, again at most 60.
		for (int i = 0; i < 60 && GameScreen.walking; i++) {
			frames(1);
		}
	}
}

/*
 * Starts and stops the game for the MIDlet runtime. The first startApp builds one GameCanvas and
 * later calls show it again. Pausing lets the sound players go. Destroying writes the settings
 * before the canvas loop stops.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one GameCanvas the first time the MIDlet is started and makes it current.
 */
public final class GameMidlet extends MIDlet {
	/**
	 * Shared by the whole game; the pause menu, the title's sound screen and Exit all flip or save
	 * this one flag.
	 */
	public static boolean soundOn;
	GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * Releases the shared sound players while paused.
	 */
	protected void pauseApp() {
		if (canvas != null) {
			canvas.soundManager.releasePlayer((byte) 0);
			canvas.soundManager.releasePlayer((byte) 1);
		}
	}

	/**
	 * Saves the settings and ends the canvas loop; the menu's Exit ends through GameCanvas.quitGame.
	 */
	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			SaveStore.syncSettings(true);
			canvas.pause();
		}
	}
}

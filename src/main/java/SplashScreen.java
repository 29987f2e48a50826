/*
 * Shows a logo for two seconds, plays a transition, then loads background images and allocates
 * game image arrays before opening the title screen. paint drives a state machine in state,
 * stepping 0 to 1 to 2, with deadline as its timer; getInstance hands out one shared instance.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {

	private static SplashScreen instance = null;
	private Image logo;

	GameCanvas host;

	/**
	 * enter sets this to now plus 2000 ms, so it must run before the first paint.
	 */
	long deadline;
	byte state;

	public SplashScreen(GameCanvas canvas) {
		host = canvas;
	}

	public static SplashScreen getInstance(GameCanvas canvas) {
		if (instance == null)
			instance = new SplashScreen(canvas);
		return instance;
	}

	public void enter() {
		try {
			logo = Image.createImage("/img/xylogo.png");
		} catch (IOException e) { 
		}
        deadline = System.currentTimeMillis() + 2000;
    }

    public void onKeyReleased(int key) {
    }

    public void onKeyPressed(int key) {
    }

    public void paint(Graphics g) {
    	switch (state) {
		case 0:
			// A null titleImage stands for both backgrounds still being unloaded.
			if (GameMenu.titleImage == null) {
		        try {
					GameMenu.titleImage = Image.createImage("/img/17.png");
			        GameMenu.menuImage = Image.createImage("/img/16.png");
				} catch (IOException e) {
				}
			}
			if (System.currentTimeMillis() < deadline) {
				// Anchor 3 is HCENTER|VCENTER, so the logo is centred on 88,104, which is half of
				// 176 by 208.
				g.drawImage(logo, 88, 104, 3);
				break;
			}
			// The transition is drawn again on each paint until it reports that it has finished.
			if (GameCanvas.drawTransition(g, false)) {
				state = 1;
			}
			break;
		case 1:
			// deadline has already passed when state 0 ends, so the first paint here moves on and
			// resets the timer to now.
			if (System.currentTimeMillis() < deadline) {
			} else {
				state = 2;
				deadline = System.currentTimeMillis();
				g.setColor(0xffffff);
				g.drawString("加载资源", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
			}
			break;
		case 2: 
			if (GameScreen.floorTiles == null) {
				GameScreen.floorTiles = new Image[2][];
				GameScreen.battleImages = new Image[5][];
				GameScreen.hudImages = new Image[2];
				GameScreen.tileImages = new Image[6][];
				GameScreen.npcImages = new Image[4];
				GameScreen.keyImages = new Image[2][];
				GameScreen.shadowImages = new Image[2];
			}
			// deadline holds the time of the state-1 paint, so this white frame shows only if the
			// next paint falls in the same millisecond.
			if (System.currentTimeMillis() < deadline) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameState.SCREEN_WIDTH, GameState.SCREEN_HEIGHT);
				break;
			} else {
				g.setColor(0x000000);
				g.fillRect(0, 0, GameState.SCREEN_WIDTH, GameState.SCREEN_HEIGHT);
				g.setColor(0xffffff);
				g.drawString("装载资源", 88, 138, Graphics.BASELINE | Graphics.HCENTER);
			}
			host.openTitleScreen();
			break;
		default:
			break;
		}
    }

    public void unload() {
    	logo = null;
        System.gc();
    }

	public void update() {
		
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

}

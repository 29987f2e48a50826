import javax.microedition.lcdui.Graphics;

/**
 * Contract for each screen: key input, painting, and load and unload hooks.
 */
public interface Screen {
	void loadLogo();
	void onKeyReleased(int code);
	void onKeyPressed(int code);
	void paint(Graphics g);
	void unload();
	void onHide();
	void pointerPressed2(int x, int y);
	void pointerReleased2(int x, int y);
	void pointerDragged2(int x, int y);
}

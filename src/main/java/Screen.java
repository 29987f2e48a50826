/*
 * One screen's contract: enter/unload lifecycle, per-frame update and paint, and key and pointer
 * input callbacks.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	void enter();
	void onKeyReleased(int code);
	void onKeyPressed(int code);
	void paint(Graphics g);
	void unload();
	void update();
	void onPointerPressed(int x, int y);
	void onPointerReleased(int x, int y);
	void onPointerDragged(int x, int y);
}

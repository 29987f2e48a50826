/*
 * Flips the sound on the title's sound screen, then confirms the menu's sixth row, Exit. It checks
 * that the MIDlet is gone, the canvas loop has stopped and the settings record holds the new sound
 * value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {
	@Test
	public void exitSavesTheSoundSettingAndEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.SOFT_RIGHT);
		while (GameMenu.getInstance(null).selection != 5) {
			Phone.key(Phone.DOWN);
		}
		// Only a press and one frame here, because the MIDlet ends during that frame.
		Phone.canvas.keyPressed(Phone.FIRE);
		Phone.frames(1);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(((Boolean) Phone.field(Phone.canvas, "running")).booleanValue());
		RecordStore settings = RecordStore.openRecordStore("setsss", false);
		assertEquals(1, settings.getRecord(4)[0]);
	}
}

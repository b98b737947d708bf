/*
 * Puts a proxy in place of the emulator's record store manager whose openRecordStore always throws
 * RecordStoreFullException, then saves the options. The menu then sets its memoryFull flag and
 * paints differently. The next key clears the flag and gives back the plain picture.
 */
package boxing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreFullException;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

public class MemoryFullTest {
	@Test
	public void aStoreThatCannotBeWrittenShowsMemoryIsFullUntilTheNextKey() {
		start();
		// A first visit to the options and back paints the plain menu by the same path, so it can
		// be compared with the later picture.
		MenuCanvasTest.choose(3);
		waitFor(() -> current() instanceof OptionsForm);
		command("Back");
		waitFor(() -> current() instanceof MenuCanvas);
		int[] plainMenu = screen();
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("openRecordStore")) throw new RecordStoreFullException();
					return null;
				}));
		MenuCanvasTest.choose(3);
		waitFor(() -> current() instanceof OptionsForm);
		command("Save");
		waitFor(() -> current() instanceof MenuCanvas);
		assertTrue(MenuCanvas.memoryFull);
		assertFalse(Arrays.equals(plainMenu, screen()));
		key(Canvas.KEY_NUM0);
		assertFalse(MenuCanvas.memoryFull);
		assertArrayEquals(plainMenu, screen());
	}
}

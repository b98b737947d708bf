/*
 * Opens the last main-menu item (index 5), which swaps the menu to the exit items, and checks that
 * the second item (DOWN) brings the main items back. It then checks that the first item ends the
 * MIDlet, which shows when the emulator no longer has a context for it.
 */
package boxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static rocky.Phone.*;

import app.AppUtil;
import boxing.core.MenuText;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitMenuTest {
	@Test
	public void backReturnsToTheMainMenuAndConfirmExitEndsTheMidlet() {
		start();
		MenuCanvas menu = (MenuCanvas) current();
		MenuCanvasTest.choose(5);
		assertArrayEquals(MenuText.exitMenuItems, menu.items);
		key(DOWN, FIRE);
		assertArrayEquals(MenuText.menuItems, menu.items);
		MenuCanvasTest.choose(5);
		assertNotNull(MIDletBridge.getMIDletContext(AppUtil.midlet));
		key(FIRE);
		assertNull(MIDletBridge.getMIDletContext(AppUtil.midlet));
	}
}

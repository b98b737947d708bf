/*
 * Checks the AppUtil helpers on the headless phone host, which is started once before any test
 * runs. The wrap test shows that with the flag false each input line stays separate and only a
 * line too wide breaks at spaces, while with the flag true short lines are joined as well. The
 * record test shows that saveRecord with true replaces the store, with false adds a record, and
 * loadRecord returns null for a missing store and the records joined otherwise.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import boxing.MenuCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import org.junit.BeforeClass;
import org.junit.Test;
import rocky.Phone;

public class AppUtilTest {
	@BeforeClass
	public static void startTheHost() {
		Phone.start();
	}

	@Test
	public void wrapTextKeepsLinesThatFitAndBreaksLongOnesAtSpaces() {
		Font font = Font.getDefaultFont();
		// With 12 pixels to spare, "one two" fits but "one two three" does not, so only the third
		// line breaks, into "one two" and "three".
		int width = font.stringWidth("one two") + 12;
		assertArrayEquals(new String[] {"one", "two", "one two", "three"},
				AppUtil.wrapText(font, new String[] {"one", "two", "one two three"}, width, false));
		assertArrayEquals(new String[] {"one two", "one two", "three"},
				AppUtil.wrapText(font, new String[] {"one", "two", "one two three"}, width, true));
	}

	/**
	 * Reads the whole joined stream at once, taking its length from available().
	 */
	static String read(String store) throws Exception {
		InputStream in = AppUtil.loadRecord(store);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return new String(bytes);
	}

	@Test
	public void saveRecordAppendsOrReplacesAndLoadRecordJoinsTheRecords() throws Exception {
		assertNull(AppUtil.loadRecord("scores"));
		AppUtil.saveRecord("scores", "ab".getBytes(), true);
		AppUtil.saveRecord("scores", "c".getBytes(), false);
		String joined = read("scores");
		assertEquals(3, joined.length());
		// The records may be joined in either order, so both "abc" and "cab" pass.
		assertEquals(true, joined.equals("abc") || joined.equals("cab"));
		AppUtil.saveRecord("scores", "d".getBytes(), true);
		assertEquals("d", read("scores"));
		assertFalse(MenuCanvas.memoryFull);
		// The "test" store loads as a stream with no bytes rather than null, so it already exists
		// when this runs.
		assertEquals("", read("test"));
	}
}

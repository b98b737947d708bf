/*
 * Static helpers shared by the application's screens. setMidlet and setSound store one MIDlet and
 * one SoundManager, and the other calls route screen changes, sound requests, image loading and
 * record-store persistence through them. setMidlet must run before getVersion, quit, showScreen or
 * redisplay, because each of these uses midlet. The sound calls do nothing while no manager is
 * set.
 */
package app;

import boxing.MenuCanvas;

import sound.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AppUtil {
	protected static Displayable currentScreen = null;
	public static MIDlet midlet = null;
	protected static SoundManager sound = null;

	public static final void setMidlet(MIDlet m){
		midlet = m;
	}

	public static final String getVersion() {
		return midlet.getAppProperty("MIDlet-Version");
	}

	public static final void setSound(SoundManager sm){
		sound = sm;
	}
	
	public static void restartSound(String resourceName, String mimeType) {
		if (sound != null) sound.playRestart(resourceName, mimeType);
	}

	public static void playSound(String resourceName, String mimeType) {
		if (sound != null) sound.play(resourceName);
	}
	
	public static final void stopSound() {
		if (sound != null) sound.stop();
	}

	public static final Image loadImage(String imageWoExt) {
		Image image = null;
		try {
			// ".png" is appended only when the name has no dot, so "title" loads "/title.png"
			// while "title.gif" is used unchanged. A read failure is logged and returns null.
			String imageWithExt = "/" + imageWoExt + ((imageWoExt.indexOf(".") == -1) ? (".png") : ("")); // Расширение по умолчанию
			image = Image.createImage(imageWithExt);
		} catch (IOException e) {
			logError(e);
		}
		return image;
	}

	public static final void logError(Throwable t) {
		System.err.println(t);
		t.printStackTrace();
	}

	public static final void quit() {
		midlet.notifyDestroyed();
	}

	// Показть прорисованный на экране
	public static final void showScreen(Displayable screen) {
		currentScreen = screen;
		System.gc();
		redisplay();
	}

	// Показть прорисованный на экране
	public static void redisplay() { 
		if (currentScreen != null) 
			Display.getDisplay(midlet).setCurrent(currentScreen);
	}
	
	public static final Image cropImage(Image source, int offsetX, int offsetY, int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		// Shifting the source by the negative offset puts pixel (offsetX, offsetY) at the new
		// image's origin, and the new image's bounds drop the rest; offset (16, 8) with size 16x16
		// keeps source columns 16..31 and rows 8..23.
		g.drawImage(source, 0 - offsetX, 0 - offsetY, Graphics.LEFT | Graphics.TOP);
		return image;
	}

	/**
	 * The image region at (imageLeft, imageTop) lands at (left, top) because the whole image is
	 * shifted and then clipped; the caller's clip is put back afterwards.
	 */
	public static final void drawClipped(Graphics g, Image image, int left, int top, int width, int height, int imageLeft, int imageTop) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(left, top, width, height);
		g.drawImage(image, left - imageLeft, top - imageTop, Graphics.LEFT | Graphics.TOP );
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private static RecordStore openStore(String name, boolean createIfNecessary) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, createIfNecessary);
		} catch (RecordStoreException e) {
			logError(e);
		}
		return store;
	}

	private static void closeStore(RecordStore store){
		if (store == null) {
			return;
		}
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			logError(e);
		}
	}

	private static void deleteStore(String name){
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * When first is true the store is deleted, so this record starts a new set; later calls with
	 * false append more records, which loadRecord concatenates.
	 */
	public static final void saveRecord(String name, byte[] rec, boolean first) {
				if (first) {
			deleteStore(name);
		}
		RecordStore store = null;
		try {
			//Запись рекордстора
			try {
				testRecordStore();
				if (!MenuCanvas.memoryFull){
				store = openStore(name, true);
				store.addRecord(rec, 0, rec.length);
			}
			} catch (Exception ex) {
				// Any storage failure leaves as an IOException with the same message, raised
				// through throwUnchecked without a throws clause.
				throw throwUnchecked(new IOException(ex.getMessage()));
			}

		} finally {
			if (!MenuCanvas.memoryFull) {
				closeStore(store);
			}

		}
	}

	public static final InputStream loadRecord(String name) {
		InputStream record = null;
		RecordStore store;
		if ((store = openStore(name, false)) != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				RecordEnumeration enu = store.enumerateRecords(null, null, false);
				byte[] bytes;
				while (enu.hasNextElement()) {
					bytes = enu.nextRecord();
					out.write(bytes, 0, bytes.length);
				}
				// Returns null when the store is missing or reading fails; a store with no records
				// gives an empty stream.
				record = new ByteArrayInputStream(out.toByteArray());
			} catch (RecordStoreException rse) {
				logError(rse);
			} finally {
				closeStore(store);
			}
		}
		return record;
	}

	// В случае если требуется разбить следующую фразу,она переносится на следующую строку
	public static final String[] wrapText(Font font, String[] lines,
		int width, boolean joinLines) {
		// Leave a margin
		width -= 10;
		// With joinLines false, an input line narrower than width minus the margin is kept whole;
		// any other line is split at spaces, and words are added until the next would overflow.
		// With joinLines true, text carries across input lines as one paragraph.
		Vector list = new Vector();
		String line = "";
		String word = null;
		for (int i = 0; i < lines.length; i++) {
			String s = lines[i];
			line = (joinLines) ? (line) : ("");
			if (font.stringWidth(s) < width && !joinLines) {
				list.addElement(s);
			} else {
				while (s.length() > 0) {
					int space = 0;
					// Найти следующ пробел
					if ((space = s.indexOf(" ")) != -1) {
						word = s.substring(0, space);
						s = s.substring(space + 1);
					} else {
						word = s;
						s = "";
					}

					// Если строка выходит за границы
					if (font.stringWidth(line + " " + word) > width) {
						list.addElement(line);
						line = word;
					} // Иначе добавить к текущей линии
					else {
						line = ((line.length() > 0) ? (line + " ") : ("")) + word;
					}
					// Если последнее слово и перенуть после текущей
					if (s.length() == 0 && line.length() > 0 && !joinLines) {
						list.addElement(line);
						line = "";
					}
				}
			}
			// Flush the remaining text after the last input line
			if (i + 1 == lines.length && line.length() > 0) list.addElement(line);
		}
		// Copy the vector into an array
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) list.elementAt(i);
		}
		return result;
	}
	
	/**
	 * Sets MenuCanvas.memoryFull by adding a one-byte record to the "test" store, which is
	 * deleted again.
	 */
	public static final void testRecordStore() {
		String r ="t";
		RecordStore store = null;
		try {
			MenuCanvas.memoryFull = false;
			store = openStore("test", true);
			// Any Throwable counts as full, including the NullPointerException raised when
			// openStore returns null.
			store.deleteRecord(store.addRecord(r.getBytes(), 0, r.getBytes().length));
		} catch (Throwable e) {
			MenuCanvas.memoryFull = true;
		} finally {
			closeStore(store);
		}
		
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the checked Throwable escapes unchanged; the return type
		// only lets callers write "throw throwUnchecked(...)".
		throw (T) thrown;
	}
}

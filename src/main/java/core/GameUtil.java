package core;

import app.boxing.MenuCanvas;

import audio.SoundController;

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

/**
 * <p>GameUtil serves as a portability and utility tool.</p>
 */
public class GameUtil
{
	//** Fields *******************************************************************
	// Fields
    /** Reference to the tracked screen object */
    protected static Displayable currentScreen = null;

	public static MIDlet midlet = null;
	protected static SoundController soundController = null;

	//** Methods ******************************************************************
	public static final void setMidlet(MIDlet midlet)
	{
		GameUtil.midlet = midlet;
	}
	
	/**
	 * <p>Retrieve the value of the "MIDlet-Version" attribute defined in the
	 * jad file.</p>
	 */
	public static final String getVersion()
	{
		return midlet.getAppProperty("MIDlet-Version");
	}

	public static final void setSoundController(SoundController controller)
	{
		soundController = controller;
	}

	/**
	 * <p>This method plays a sound</p>
	 */
	public static void playSound(String id, String action)
	{
		// Sent to playMusic; SoundPlayer treats both calls the same way.
		if (soundController != null) soundController.playMusic(id, action);
	}

	public static void playMusic(String id, String action)
	{
		if (soundController != null) soundController.playSound(id, action);
	}

	public static final void stopSound()
	{
		if (soundController != null) soundController.stopSound();
	}

	/**
	 * <p>Load the image with the given resource name, appending '.png' if the
	 * name has no extension.</p>
	 */
	public static final Image loadImage(String id)
	{
		Image img = null;
		try
		{
			// "/" makes the path absolute. ".png" is added only when the id has no dot, e.g.
			// "winner" gives "/winner.png". Returns null if loading fails.
			img = Image.createImage("/" + id + (id.indexOf(".") == -1 ? ".png" : ""));
		}
		catch (IOException ex)
		{
			logError(ex);
		}
		return img;
	}

	public static final void logError(Throwable ex)
	{
		System.err.println(ex);
		ex.printStackTrace();
	}

	/**
	 * <p>Call notifyDestroyed to terminate the MIDlet.</p>
	 */
	public static final void exitApp()
	{
		midlet.notifyDestroyed();
	}

	/**
	 * The screen is remembered so showCurrentScreen can show it again later.
	 */
	public static final void setScreen(Displayable nextScreen)
	{
		currentScreen = nextScreen;
		showCurrentScreen();
	}

	/**
     * <p>Change the currently displayed screen to be the last screen set via
     * {@link #setScreen setScreen(...)}.</p>
     */
    public static void showCurrentScreen()
    {
		if (currentScreen != null)
			Display.getDisplay(midlet).setCurrent(currentScreen);
    }

	/**
	 * <p>This method creates a new image with the given width and height and
	 * copies the given region of the source image into it.</p>
	 */
	public static final Image cropImage(Image src, int x, int y, int w, int h)
	{
		// The source is drawn shifted by (-x, -y), so source point (x, y) lands at (0, 0). For
		// example, x = 16 copies columns 16 to 16 + w - 1.
		Image image = Image.createImage(w, h);
		image.getGraphics().drawImage(src, -x, -y,
			Graphics.TOP | Graphics.LEFT);
	    return image;
	}

	/**
	 * <p>Draw a specific portion of an image.</p>
	 */
	public static final void drawImageClipped(Graphics g, Image img, int x, int y,
		int w, int h, int srcX, int srcY)
	{
		// setClip replaces the clip instead of narrowing it, so the caller's clip is saved and
		// restored afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.setClip(x, y, w, h);
		// Shifts the image so that source pixel (srcX, srcY) lands at (x, y).
		g.drawImage(img, x - srcX, y - srcY,
			Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * <p>Open the record store using the given id and as specified by the boolean,
	 * createIfNecessary.</p>
	 */
	public static final RecordStore openStore(String id, boolean createIfNecessary)
	{
		// Returns null if the store can't be opened, e.g. when it is missing and createIfNecessary
		// is false.
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(id, createIfNecessary);
		}
		catch (RecordStoreException ex)
		{
			logError(ex);
		}
		return store;
	}

	/**
	 * <p>Close the specified store.</p>
	 */
	public static final void closeStore(RecordStore store)
	{
		try
		{
			store.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			logError(ex);
		}
	}

	/**
	 * <p>Delete the specified store. Errors, such as the store not existing,
	 * are only logged.</p>
	 */
	public static final void deleteStore(String id)
	{
		try
		{
			RecordStore.deleteRecordStore(id);
		}
		catch (Exception ex)
		{
			logError(ex);
		}
	}

	/**
	 * <p>Write bytes to the specified store, optionally deleting the store if it
	 * already exists.</p>
	 */
	public static final void writeStore(String id, byte[] bytes,
		boolean overwriteOldOne)
	{
		// Delete the old store, if necessary
		if (overwriteOldOne)
			deleteStore(id);

		RecordStore store = null;

		try
		{
			// Deleting first frees space before the probe runs. If the probe reports a full store,
			// nothing is written and the caller gets no error.
			testStore(); // to turn on or off memory flag

			if (MenuCanvas.memoryFullError == false)
			{
				// Open the store and write the given bytes to it
				store = openStore(id, true);
				store.addRecord(bytes, 0, bytes.length);
			}
		}
		catch (Exception ex)
		{
			// Thrown on as an undeclared checked exception
			throw rethrowUnchecked(new IOException(ex.getMessage()));
		}
		finally
		{
			// Close the store
			if (MenuCanvas.memoryFullError == false)
				closeStore(store);
		}
	}

	/**
	 * <p>Read the specified store into a byte array, which is then wrapped by a
	 * ByteArrayInputStream and returned to the caller.</p>
	 */
	public static final InputStream readStore(String id)
	{
		ByteArrayInputStream byteStream = null;
		// Returns null if the store is missing or can't be read. With a null comparator the record
		// order is not defined, so only single-record stores read back in a reliable order.
		RecordStore store = openStore(id, false);
		if (store != null)
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				RecordEnumeration recEnum = store.enumerateRecords(
					null, null, false);

				while (recEnum.hasNextElement())
				{
				    byte[] record = recEnum.nextRecord();
				    bytes.write(record, 0, record.length);
				}

				// The finally block still closes the store after this return.
				return new ByteArrayInputStream(bytes.toByteArray());
			}
			catch (RecordStoreException ex)
			{
				logError(ex);
			}
			finally
			{
				closeStore(store);
			}
		}
		return byteStream;
	}

	/**
	 * <p>Wraps given text into multiple lines, if the line is longer than the
	 * target width.</p>
	 *
	 * @param wordWrap If true, the given lines are wrapped as one continuous
	 *   text. If not, each line is wrapped on its own and lines that fit are
	 *   kept as they are.
	 * @return The processed given text with end lines, if necessary.
	 */
	public static final String[] wrapText(Font target, String[] raw,
		int targetWidth, boolean wordWrap)
	{
		// Compensate for edge of window
		targetWidth -= 10;

		// targetWidth was reduced by 10 to leave a margin, e.g. 176 becomes 166.
		Vector processed = new Vector();
		String line = "";
		String word = "";

		for (int i = 0; i < raw.length; i++)
		{
			String remaining = raw[i];

			// Ensure that the strings are empty when they should be
			line = wordWrap ? line : "";
			// In wordWrap mode the line being built carries over into the next raw entry, so
			// entries flow together as one paragraph.
			word = wordWrap ? word : "";

			// Only applies without wordWrap. A blank entry is kept as a blank line here, while in
			// wordWrap mode it adds nothing.
			if (target.stringWidth(remaining) < targetWidth && wordWrap == false)
			{
				// The line fits -- keep it as it is
				processed.addElement(remaining);
			}
			else
			{
				// Otherwise, perform word wrapping
				while (remaining.length() > 0)
				{
					// Grab the next word
					int sep = remaining.indexOf(" ");

					if (sep != -1)
					{
						// Non-final word
						word = remaining.substring(0, sep);

						// Get the remaining text
						remaining = remaining.substring(sep + 1);
					}
					else
					{
					    // Final word
					    word = remaining;
					    remaining = "";
					}

					// See if this word will fit into the current line
					String test = line + " " + word;

					// Words are never split; a word wider than the target goes on its own line.
					if (target.stringWidth(test) > targetWidth)
					{
					    // Edge reached -- wrap to next line
					    processed.addElement(line);
					    line = word;
					    word = "";
					}
					else
					{
						// Fine -- continue adding to line
						line = line + (line.length() > 0 ? " " : "") + word;
					}

					// Without wordWrap each raw entry ends its own line; with wordWrap the line
					// stays open for the next entry.
					if (remaining.length() == 0)
					{
						// End of the line has been reached
						if (line.length() > 0 && wordWrap == false)
						{
							processed.addElement(line);
							line = "";
						}
					}
				}
			}

			// Handle the final line
			if ((i + 1) == raw.length)
			{
				// Flushes the pending line after the last entry. An empty raw array gives an empty
				// result.
				if (line.length() > 0)
					processed.addElement(line);
			}
		}

		// Form the array to return
		String[] ret = new String[processed.size()];
		for (int i = 0; i < ret.length; i++)
		    ret[i] = (String)processed.elementAt(i);

		return ret;
	}

	/**
	 * <p>Test if there is enough free store space to be able to write
	 * game's data.</p>
	 */
	public static final void testStore()
	{
		// Each call adds a one-byte record to the "test" store and deletes it again. Any failure,
		// including a null store, marks memory as full.
		String test = "t";
		RecordStore store = null;

	    try
	    {
	    	// Cleared first so an earlier failure doesn't stay set.
	    	MenuCanvas.memoryFullError = false;
	        store = openStore("test", true);
	        store.deleteRecord(store.addRecord(test.getBytes(), 0, test.getBytes().length ));
	    }
	    catch (Throwable t)
	    {
	    	MenuCanvas.memoryFullError = true;
	    }
	    finally
	    {
	        closeStore(store);
	    }
	}

	/**
	 * <p>Throws the given throwable without it having to be declared.</p>
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast is unchecked because of erasure, so a checked exception escapes undeclared. The
		// return type lets callers write "throw".
		throw (T) thrown;
	}
}

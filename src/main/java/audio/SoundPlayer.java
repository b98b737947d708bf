/*
 * Plays game audio by resource id: ids containing "punch" go to a Nokia tone Sound built from
 * punch.ott, and all others are mapped to a MIDI resource name and played through one MMAPI
 * Player. Both objects live in fields and are replaced on each play, and playMusic simply routes
 * to playSound.
 */
package audio;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer implements SoundController
{
	//** Fields *******************************************************************
	private Player player = null;

	Sound sound;

	//** Methods ******************************************************************
	public static final byte[] readResource(String path)
	{
		// Stays null when the resource is absent or reading throws before the copy is taken.
		byte[] bb = null;
		InputStream is =
			Thread.currentThread().getClass().getResourceAsStream("/" + path);
		if (is != null)
		{
			try
			{
				byte[] tmp = new byte[1024];
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				int read;

				while ((read = is.read(tmp)) > 0)
					b.write(tmp, 0, read);

				bb = b.toByteArray();

				b.close();
			}
			catch (IOException e) {}
			finally { try { is.close(); } catch (IOException e) {} }
		}
		return bb;
	}
	
	public final void playSound(String id, String action)
	{
		if(id.indexOf("punch")!=-1) {
			// Closes any MIDI Player and stops the earlier tone before the new tone replaces it.
			stopSound();
			sound = new Sound(readResource("punch.ott"), Sound.FORMAT_TONE);
			if (sound != null) sound.play(1);
			return;
		}
		// Examples: "bell1" becomes count_midi.mid, "title" becomes title.mid, "hit.ott" becomes
		// hit.mid, and "a.mid" is kept as it is.
		if(id.indexOf("bell")!=-1)
		{
			id = "count_midi.mid";
		}
		else if(id.indexOf(".")==-1) {
			id += ".mid";
		}
		else if(id.indexOf("ott")!=-1) {
			id = id.substring(0, id.indexOf(".ott")) + ".mid";
		}

		try
		{
			// Closing the previous Player keeps just one MIDI stream playing.
			if (player != null) player.close();

			// A null byte array from readResource makes this constructor throw, which the catch
			// below prints.
			ByteArrayInputStream stream = new ByteArrayInputStream(readResource(id));

			player = Manager.createPlayer(stream, "audio/midi");

			// Checks the mapped name, so "title" ids loop 5 times and all others play once.
			if(id.indexOf("title")!=-1)
			{
				player.setLoopCount(5);
			}
			else player.setLoopCount(1);

			if (player != null) player.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void playMusic(String id, String action)
	{
		playSound(id, action);
	}

	public final void stopSound()
	{
		try
		{
			if (player != null)
			{
				player.close();
				// Cleared so a later stopSound or playSound skips the closed Player.
				player = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			if (sound != null)
				sound.stop();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}

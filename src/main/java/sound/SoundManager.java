/*
 * Reads the MIDI tracks fully from JAR resources when constructed and maps requested sound names
 * onto them. Playback runs on a SoundThread, which the first play call creates; that thread reads
 * and updates the player and current track through the static accessors.
 */
package sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Player;

public final class SoundManager {
	private volatile SoundThread soundThread = null;
	private Player player = null;
	/**
	 * -2 matches no track index, so the worker treats the next request as a new track.
	 */
	private int currentTrack = -2;

	private final String[] trackNames = {"title_theme1.mid", "count_midi.mid", "negative1.mid", "positive1.mid", "punch.mid", "win1.mid"};
	/**
	 * Holds one entry per trackNames index; an entry stays null when its resource could not be
	 * read, and play ignores it.
	 */
	byte[][] trackData = new byte[6][];
	Thread workerThread = null;

	public SoundManager() {
		String trackName;
		for (int n = 0; n < trackNames.length; n++) {
			trackName = trackNames[n];
			loadTrack(trackName, n);
		}
	}

	public final void play(String resourceName) {
		int index;
		// Names containing "hit" map to the punch track and "bell" to the count track; otherwise
		// ".qcp" becomes ".mid", so "win1.qcp" plays "win1.mid". Names with no match are ignored.
		if (resourceName.indexOf("hit") != -1)
			resourceName = "punch.mid";
				else
		if (resourceName.indexOf("bell") != -1)
			resourceName = "count_midi.mid";
		else
		if (resourceName.indexOf(".qcp") != -1)
			resourceName = resourceName.substring(0, resourceName.indexOf(".qcp")) + ".mid";
		if ((index = findTrack(resourceName)) >= 0) if (trackData.length > index)
			if (trackData[index] != null) try {
				if (soundThread == null){
					soundThread = new SoundThread(this);
					Thread.yield();
				}
				soundThread.requestTrack(index);
			} catch (Exception ex) { ex.printStackTrace(); }
	}

	public final void playRestart(String resourceName, String mimeType) {
		// Resetting to -2 makes the worker build a new player, so the track restarts from its
		// beginning even when it is already loaded.
		currentTrack = -2;
		play(resourceName);
	}
	
	/**
	 * currentTrack is kept, so a later request for the same track calls start on this player
	 * again.
	 */
	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
			}
		} catch (Exception e) {
		}
	}
	
	private void loadTrack(String trackName, int trackIndex) {
		try {
			String resourceName = "/" + trackName;
			trackData[trackIndex] = readResource(resourceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int findTrack(String resourceName) {
		for (int index = 0; index < trackNames.length; index++)
			if (resourceName.equals(trackNames[index]))
				return index;
		return -1;
	}

	private byte[] readResource(String resourceName) {
		byte[] data = null;
		ByteArrayOutputStream stream;
		InputStream input = null;
		int dataByte = 0;
		if (resourceName != null) {
				try {
					stream = new ByteArrayOutputStream();
					input = getClass().getResourceAsStream(resourceName);
					// Reads one byte at a time until -1; a missing resource throws, the exception
					// is caught, and data stays null.
					while(dataByte != -1) {
						dataByte = input.read();
						if(dataByte != -1) stream.write(dataByte);
					}
					data = stream.toByteArray();
				} catch (Exception ex) { ex.printStackTrace(); }
				finally { try { if (input != null) input.close(); } catch (Exception ex) {} }
		}
		return data;
	}

	static final int getCurrentTrack(SoundManager m){return m.currentTrack;}

	static final Player getPlayer(SoundManager m){return m.player;}

	static final Player setPlayer(SoundManager m, Player p){return m.player = p;}

	static final int setCurrentTrack(SoundManager m, int i){return m.currentTrack = i;}

}

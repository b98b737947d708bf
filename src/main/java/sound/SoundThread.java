/*
 * Plays tracks for a SoundManager on its own thread, which the constructor starts. requestTrack
 * records the index and wakes the thread. run then waits for each request and either starts the
 * current player again or closes it and builds a new MIDI player from that track's bytes.
 */
package sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

final class SoundThread implements Runnable {
	protected int requestedTrack;
	private boolean requested = false;
	private final SoundManager manager;

	SoundThread(SoundManager manager) {
		this.manager = manager;
		requestedTrack = -1; // no track
		manager.workerThread = new Thread(this);
		manager.workerThread.start();
	}

	public final void requestTrack(int index) {
		if (index >= 0 && manager.trackData[index] != null) {
			// Only the latest index is kept, so several requests made before the worker wakes
			// collapse into the last one.
			requestedTrack = index;
			try {
				synchronized (this) {
					requested = true;
					notify();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void run() {
		while (manager.workerThread != null) {
			try {
				int track;
				synchronized (this) {
					// A request made before the worker reached wait is still taken.
					while (!requested) wait();
					requested = false;
					track = requestedTrack;
				}
				if (track >= 0) {
					// A different track replaces the player, while the same track only calls
					// start, resuming it.
					if (SoundManager.getCurrentTrack(manager) != track) {
						if (SoundManager.getPlayer(manager) != null) {
							SoundManager.getPlayer(manager).close();
						}
						ByteArrayInputStream stream = new ByteArrayInputStream(manager.trackData[track]);
						SoundManager.setPlayer(manager, null);
						if (track < 6) SoundManager.setPlayer(manager, Manager.createPlayer(stream, "audio/midi"));
						// Track 0 is set to play five times.
						if (track == 0) SoundManager.getPlayer(manager).setLoopCount(5);
						if (SoundManager.getPlayer(manager) != null) {
							SoundManager.getPlayer(manager).start();
							// currentTrack changes only after the new player has started.
							SoundManager.setCurrentTrack(manager, track);
						}
					} else {
						SoundManager.getPlayer(manager).start();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

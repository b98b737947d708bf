/*
 * Stand-in for the phone maker's tone device, which no registry serves. It keeps the tune and
 * format that it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private final byte[] data;
	private final int type;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}

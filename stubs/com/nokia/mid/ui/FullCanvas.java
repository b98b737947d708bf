/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves. It is a MIDP 2.0
 * Canvas in full-screen mode whose two soft keys report the codes -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}

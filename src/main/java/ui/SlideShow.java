/*
 * Shows a sequence of images, each on its own background colour, and then displays the next
 * screen. show starts a thread that shows the canvas, repaints each frame and waits on a shared
 * lock. Each frame waits 1.5 seconds, or less if keyPressed notifies the lock. colors needs an
 * entry for every image index.
 */
package ui;

import app.AppUtil;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideShow extends Canvas implements Runnable {
	private Object lock;
	private Vector images;
	private Vector colors;
	private Displayable nextScreen;
	private int frame;

	public SlideShow(Vector images, Vector colors) {
		lock = new Object();
		this.images = images;
		this.colors = colors;
		// -1 marks that there is nothing to show, so run goes straight to the next screen.
		frame = (images != null) ? 0 : -1;
	}

	

	public final void show(Displayable nextScreen) {
		this.nextScreen = nextScreen;
		new Thread(this).start();
	}

	public final void run() {
		if (frame != -1) {
			AppUtil.showScreen(this);
			boolean complete = false;
			while (!complete) {
				repaint();
				synchronized (lock) {
					try {
						// The wait ends after 1500 ms or when keyPressed notifies; a key pressed
						// outside the wait has no effect.
						lock.wait(1500);
					} catch (java.lang.InterruptedException e) {
					}
				}
				frame++;
				if (frame >= images.size()) {
					complete = true;
				}
			}
		}
		if (images != null) {
			// This is the vector passed to the constructor, so the caller's vector is emptied too.
			images.removeAllElements();
			images = null;
		}
		AppUtil.showScreen(nextScreen);
	}

	

	public final void paint(Graphics g) {
		// Nothing is left to show once the last frame has passed.
		if (images == null || frame >= images.size()) return;
		// Background
		g.setColor(((Integer)colors.elementAt(frame)).intValue());
		g.fillRect(0, 0, getWidth(), getHeight());
		// Image
		Image image = (Image) images.elementAt(frame);
		int x, y;
		if (image != null) {
			x = (getWidth() - image.getWidth()) / 2;
			y = (getHeight() - image.getHeight()) / 2;
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
		// Name image at the bottom centre of frame 4
		if (frame == 4) {
			// The name image is loaded again on each repaint of this frame.
			Image nameImage = AppUtil.loadImage("name.png");
			x = getWidth() >> 1;
			y = getHeight();
			g.drawImage(nameImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void keyPressed(int keyCode) {
		synchronized (lock) {
			lock.notify();
		}
	}
}

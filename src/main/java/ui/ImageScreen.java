/*
 * Fills the canvas with a background colour and draws one image centred on it. The Ok command, the
 * fire action or key code -23 returns to the screen given at construction.
 */
package ui;

import app.AppUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends Canvas implements CommandListener {
	private int backgroundColor;
	private Image image;
	private Displayable previousScreen;

	public ImageScreen(int backgroundColor, Image image, Displayable previousScreen) {
		this.backgroundColor = backgroundColor;
		this.image = image;
		this.previousScreen = previousScreen;

		setCommandListener(this);
		addCommand(new Command("Ok", Command.OK, 1));
	}

	public final void paint(Graphics g) {
		// Background
		g.setColor(backgroundColor);
		// The centring offset goes negative when the image is larger than the canvas, so it is cut
		// off evenly on both sides.
		g.fillRect(0, 0, getWidth(), getHeight());

		// Image
		g.drawImage(
			image,
			(getWidth() - image.getWidth()) / 2,
			(getHeight() - image.getHeight()) / 2,
			Graphics.TOP | Graphics.LEFT);
	}

	public final void commandAction(Command c, Displayable s) {
		AppUtil.showScreen(previousScreen);
	}

	public final void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE || keyCode == -23) {
			AppUtil.showScreen(previousScreen);
		}
	}
}

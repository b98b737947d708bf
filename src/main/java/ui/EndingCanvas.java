/*
 * Shows a full-screen victory screen. It fills the background with the given color, then draws two
 * loaded images centered over each other. Pressing fire or either soft key returns to the given
 * screen.
 */
package ui;

import com.nokia.mid.ui.FullCanvas;

import core.GameUtil;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EndingCanvas
extends FullCanvas
{
	//** Fields *******************************************************************
	/** The background color */
	private int color;

	/** The image to show */
	private Image image;

	private Displayable returnScreen;

	//** Constructors *************************************************************
	public EndingCanvas(int col, Image img, Displayable ret)
	{
		color = col;
		image = img;
		returnScreen = ret;
	}

	//** Methods ******************************************************************
	public final void paint(Graphics g)
	{
		// Draw the background color
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Both images are reloaded on every paint and replace the image passed to the constructor,
		// with "winner" drawn over "rockyvic".
		image = GameUtil.loadImage("rockyvic");
		g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() -  image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		image = GameUtil.loadImage("winner");
		g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() -  image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
	}

	public final void keyPressed(int keyCode)
	{
		if (keyCode == FullCanvas.KEY_SOFTKEY1 ||
			keyCode == FullCanvas.KEY_SOFTKEY2)
		{
			// Maps both soft keys to -23 so the check below treats them like fire.
			keyCode = -23;
		}

		if (getGameAction(keyCode) == FullCanvas.FIRE ||
				keyCode == -23)
		{
			GameUtil.setScreen(returnScreen);
		}
	}
}

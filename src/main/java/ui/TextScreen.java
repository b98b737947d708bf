/*
 * Shows scrollable text. On its first paint the lines are wrapped to the canvas width, and then
 * they are drawn from scrollTop down until the screen is full. Optional arrow images mark more
 * text above or below. Up and down move one line, and OK, fire or key code -23 return to the given
 * screen. Text is yellow on black in the default font, and joining and centring are on unless a
 * constructor turns them off.
 */
package ui;

import app.AppUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas implements CommandListener {
	private String[] lines;
	private int scrollTop = 0;
	/**
	 * Set once on the first paint, so later size changes do not move the scroll limit.
	 */
	private int viewHeight = -1;
	private Command okCommand;
	private Displayable returnScreen;
	private int backgroundColor = 0x000000;
	private int textColor = 0xFFFF00;
	private Font font = Font.getDefaultFont();
	private boolean wrapped = false;
	private boolean joinLines = true;
	private boolean centered = true;
	private Image upArrow = null;
	private Image downArrow = null;

	private TextScreen(String[] lines, Displayable returnScreen) {
		okCommand = new Command("OK", Command.OK, 1);
		this.lines = lines;
		this.returnScreen = returnScreen;
		setCommandListener(this);
		addCommand(okCommand);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			AppUtil.showScreen(returnScreen);
		}
	}

	public TextScreen(String[] lines, Displayable returnScreen, boolean joinLines) {
		this(lines, returnScreen);
		this.joinLines = joinLines;
	}

	public TextScreen(String[] lines, Displayable returnScreen, boolean joinLines, boolean centered) {
		this(lines, returnScreen, joinLines);
		this.centered = centered;
	}

	public final void setUpArrow(Image image) {upArrow = image;}

	public final void setDownArrow(Image image) {downArrow = image;}

	public final void paint(Graphics g) {
		if (viewHeight == -1) {
			viewHeight = getHeight();
		}
		if (!wrapped) {
			// Wrapping happens here because it needs the canvas width; the flag stops the already
			// wrapped lines from being wrapped again.
			lines = AppUtil.wrapText(font, lines, getWidth(), joinLines);
			wrapped = true;
		}

		// Background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Scroll-up indicator
		if (scrollTop > 0) if (upArrow != null)
			g.drawImage(upArrow, getWidth() - 1, 0, Graphics.TOP | Graphics.RIGHT);
		// Scroll-down indicator
		if (font.getHeight() * (lines.length - scrollTop) > viewHeight) if (downArrow != null)
			g.drawImage(downArrow, getWidth() - 1, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
		// Text lines
		g.setColor(textColor);
		g.setFont(font);
		int drawTop = 0;
		boolean complete = false; // true if all text has been drawn or viewport is full
		// At least one line is drawn, and drawing stops when the lines run out or the next line
		// would cross the bottom edge.
		for (int line = scrollTop; !complete;) {
			String s = lines[line++];
			g.drawString(s, centered ? ((getWidth() - font.stringWidth(s)) / 2) : 1, drawTop, Graphics.TOP | Graphics.LEFT);
			drawTop += font.getHeight();
			if (line >= lines.length || drawTop + font.getHeight() > getHeight()) {
				complete = true;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
			case Canvas.UP: // scroll up
				if (scrollTop > 0) {
					scrollTop--;
				}
				repaint();
				break;
			case Canvas.DOWN: // scroll down
				// Down scrolls only while the remaining text is taller than the view, so the last
				// line stops at the bottom instead of scrolling out of sight.
				if (scrollTop < lines.length - 1) if (font.getHeight() * (lines.length - scrollTop) > viewHeight) {
					scrollTop++;
				}
				repaint();
				break;
			case Canvas.FIRE:
				AppUtil.showScreen(returnScreen);
				break;
			default:
				if (keyCode == -23) {
					AppUtil.showScreen(returnScreen);
				}
		}
	}
}

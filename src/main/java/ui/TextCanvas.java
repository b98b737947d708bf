package ui;

import com.nokia.mid.ui.FullCanvas;

import core.GameUtil;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>A region where text can be displayed.</p>
 */
public class TextCanvas
extends FullCanvas
{
	//** Fields *******************************************************************
	/** The line of text, which is at the top */
	private int firstLine = 0;

	/** The visible screen height */
	private int canvasHeight = -1; // Not yet initialized

	/** The color of the entire background */
	private int backColor = 0;

	/** The color in which to write the text */
	private int textColor = 0xffff00;

	/** The font in which to write the text */
	private Font font = Font.getDefaultFont();

	/** Indicates if the text was wrapped (as to desired width) */
	private boolean wrapped = false;

	/** The wrap mode passed to GameUtil.wrapText */
	private boolean wordWrap = true;

	/** Should the text be centered? */
	private boolean centered = true;

	/** The image to show when the text has been scrolled so as not to be
	 * shown from the beginning */
	private Image topImage = null;

	/** The image to show when the text has been scrolled so as not to be
	 * shown to the end */
	private Image bottomImage = null;

	private String[] lines;

	private Displayable returnScreen;

	//** Constructors *************************************************************
	public TextCanvas(String[] toRender, Displayable returnScreen)
	{
		this.lines = toRender;
		this.returnScreen = returnScreen;
	}

	public TextCanvas(
		String[] toRender, Displayable returnScreen, boolean wordWrap)
	{
		this(toRender, returnScreen);
		this.wordWrap = wordWrap;
	}

	public TextCanvas(
		String[] toRender, Displayable returnScreen, boolean wordWrap,
		boolean centered)
	{
		this(toRender, returnScreen, wordWrap);
		this.centered = centered;
	}

	//** Methods ******************************************************************
	// Accessors/mutators
	public final void setTopImage(Image val) { topImage = val; }
	public final void setBottomImage(Image val) { bottomImage = val; }

	/**
	 * Wrapping and canvasHeight are fixed on the first paint, because the canvas size is only
	 * reliable once shown. After that, lines and firstLine refer to wrapped lines.
	 */
	public final void paint(Graphics g)
	{
		// Initialize the canvasHeight
		if (canvasHeight == -1)
			canvasHeight = getHeight();

		// Perform wrapping, if necessary
		if (!wrapped)
		{
			lines = GameUtil.wrapText(font, lines, getWidth(), wordWrap);
			wrapped = true;
		}

		g.setColor(backColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw top and bottom images, if necessary
		if (firstLine > 0 && topImage != null)
			g.drawImage(topImage, getWidth() - 1, 0,
				Graphics.TOP | Graphics.RIGHT);

		// The bottom marker shows while the rest of the text is taller than the screen. For
		// example, 12 px font, 30 lines and firstLine 5 give 300 > 280.
		if (font.getHeight() * (lines.length - firstLine) > canvasHeight &&
			bottomImage != null)
		{
			g.drawImage(bottomImage, getWidth() - 1, getHeight() - 1,
				Graphics.BOTTOM | Graphics.RIGHT);
		}

		g.setColor(textColor);
		g.setFont(font);

		boolean renderedToEnd = false;
		int line = firstLine;      // The line, which is at the top
		int textY = 0;             // The current y-value of the top-most line

		// The do-while always draws lines[firstLine], so wrapping must leave at least one line.
		do
		{
			String buffer = lines[line++];

			// Centered x is (width - textWidth) / 2, e.g. (176 - 100) / 2 = 38. Otherwise the text
			// starts at x = 1.
			g.drawString(buffer, ((centered ?
				((getWidth() - font.stringWidth(buffer)) / 2) : 1)), textY,
				Graphics.TOP | Graphics.LEFT);

			// Update the current text y-value
			textY += font.getHeight();

			// Stops when lines run out or the next line would not fit completely on screen.
			renderedToEnd =
				!(line < lines.length && textY + font.getHeight() <= getHeight());
		}
		while (!renderedToEnd);
	}

	public final void keyPressed(int keyCode)
	{
		if (keyCode == FullCanvas.KEY_SOFTKEY1 ||
			keyCode == FullCanvas.KEY_SOFTKEY2)
		{
			keyCode = -10;
		}

		switch (getGameAction(keyCode))
		{
			case FullCanvas.UP:
				if (firstLine > 0)
					--firstLine;
				repaint();
				break;

			case FullCanvas.DOWN:
				// Scrolling down stops once the remaining text fits, so the last line is never
				// scrolled past the bottom.
				if (firstLine < (lines.length - 1) &&
					font.getHeight() * (lines.length - firstLine) > canvasHeight)
				{
					++firstLine;
				}
				repaint();
				break;

			case FullCanvas.FIRE:
				GameUtil.setScreen(returnScreen);
				break;

			default:
				if (keyCode == -23)
					GameUtil.setScreen(returnScreen);
				break;
		}
	}
}

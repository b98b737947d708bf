package ui;

import com.nokia.mid.ui.FullCanvas;

import core.GameUtil;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>This class extends FullCanvas to display a slideshow of images with a
 * separate background color for each image.</p>
 */
public class SlideshowCanvas
extends FullCanvas
implements Runnable
{
	//** Fields *******************************************************************
	/** The list of images to show */
	private Vector images;

	/** The list of background colors for the images */
	private Vector colors;

	/** The index of the current image in "images" and "colors" */
	private int index;

	/** The screen to display after this one has displayed all of its images */
	private Displayable nextScreen;

	/** The object upon which we should block, waiting for a key to be pressed */
	private Object lock = new Object();

	//** Constructors *************************************************************
	public SlideshowCanvas(Vector images, Vector colors)
	{
		this.images = images;
		this.colors = colors;
		// Only a null list gives -1, which makes run go straight to nextScreen. An empty Vector
		// still starts at 0.
		index = (images != null) ? 0 : -1; // Check for zero images
	}

	//** Methods ******************************************************************
	/**
	 * <p>Indicate that this slideshow should begin, and that the screen
	 * 'nextScreen' should be shown next.</p>
	 */
	public final void startSlideshow(Displayable nextScreen)
	{
		// run blocks between slides, so it needs its own thread instead of the event thread.
		this.nextScreen = nextScreen;
		Thread t = new Thread(this);
		t.start();
	}

	public final void run()
	{
		if (index != -1) // Check for zero images
		{
			GameUtil.setScreen(this);

			boolean end = false;
			
			do
			{
				// Show the next slide
				this.repaint();
				
				// Wait for a key to be pressed or the timeout to pass
				try
				{
					synchronized (lock)
					{
					    // Each slide stays up to 1.5 s. A key press ends the wait early, but a key
					    // pressed while no wait is pending is lost.
					    lock.wait(1500L);
					}
				}
				catch (InterruptedException ex) {}

				// Advance to the next slide
				index++;

				if(this.index >= this.images.size())
				{
					end = true;
				}				
			}
			while(!end);
		}
		
		//clear images.
		if (this.images != null)
			this.images.removeAllElements();
		// The image list is dropped before leaving, so this canvas cannot show its slides again.
		this.images = null;
	
		GameUtil.setScreen(nextScreen);
	}

	/**
	 * colors must hold one Integer per image at the same index.
	 */
	public final void paint(Graphics g)
	{
		// Nothing is left to show once the last slide has passed.
		if (images == null || index >= images.size()) return;

		// Draw the background color
		g.setColor(((Integer)colors.elementAt(index)).intValue());
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw the next image
		Image image = (Image)images.elementAt(index);

		if (image != null) {
			int ulx = (getWidth() - image.getWidth()) / 2;
			int uly = (getHeight() - image.getHeight()) / 2;
			g.drawImage(image, ulx, uly,
				Graphics.TOP | Graphics.LEFT);
		}
		
		image = null;
		
		// On the slide at index 4, also place the name
		if(index == 4)
		{
			// The fifth slide (index 4) also shows name.png at the bottom center.
			image = GameUtil.loadImage("name.png");
			g.drawImage(image, (getWidth()>>1), getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
			image = null;
		}
	}

	/**
	 * <p>This is where we unblock the slideshow to continue on to the next
	 * image.</p>
	 */
	public final void keyPressed(int keyCode)
	{
		// Any key advances to the next slide.
		synchronized (lock)
		{
			lock.notify();
		}
	}
}

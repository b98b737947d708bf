package game.core;

import app.boxing.GameCanvas;

import app.boxing.MenuCanvas;

import audio.SoundPlayer;

import core.GameUtil;

import ui.SlideshowCanvas;

import ui.TextCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class ScreenManager extends GameUtil
{
	public static String[] creditLines = new String[]
	{
		"Rocky", "(TM) & ?", "1976-2004", "Metro-Goldwyn-Mayer",
		"Studios Inc", " ", "All Rights", "Reserved.", ""
	};

	public static Image splashImage;

	public static boolean gameStarting = false;

	public static int counter = 0;

	public final static boolean audioAvailable;

	private static MenuCanvas mainMenu = null;
	private static TextCanvas textMenu = null;
	private static GameCanvas gameScreen = null;

	private static SlideshowCanvas splashScreen = null;

	public static String statusText = "";

	static
	{
		GameUtil.setSoundController( new SoundPlayer() );
		splashImage = GameUtil.loadImage( "splash" );
		// Computed after setSoundController, so it reflects whether that call left a controller in
		// place.
		audioAvailable = GameUtil.soundController != null;
	}

	public static final MenuCanvas getMainMenu()
	{
		if( mainMenu == null )
		{
			// Built lazily with menu 0, and reused on every later call until resetScreens.
			mainMenu = new MenuCanvas( 0 );
		}

		mainMenu.loading = false;

		return mainMenu;
	}

	public static final MenuCanvas getMenu( final int menuID )
	{
		// menuID is used only when no menu is cached; otherwise the existing menu is returned
		// whatever ID was asked for.
		if( mainMenu == null )
		{
			mainMenu = new MenuCanvas( menuID );
		}

		mainMenu.loading = false;

		return mainMenu;
	}

	public static final TextCanvas createTextMenu( final String[] lines, final Displayable parent, final boolean wordWrap )
	{
		textMenu = new TextCanvas( lines, parent, wordWrap );

		return textMenu;
	}

	public static final TextCanvas createTextMenu( final String[] lines, final Displayable parent, final boolean wordWrap,
		final boolean centered )
	{
		textMenu = new TextCanvas( lines, parent, wordWrap, centered );

		return textMenu;
	}

	public static final synchronized GameCanvas startGame( final int level, final int oppType )
	{
		// Drops the cached menus before the new canvas is built, so returning to a menu later
		// creates a fresh one.
		resetScreens();

		gameScreen = new GameCanvas( level, oppType );

		return gameScreen;
	}

	public static final synchronized GameCanvas startGame( final int level )
	{
		resetScreens();

		gameScreen = new GameCanvas( level );

		return gameScreen;
	}

	public static final void resetScreens()
	{
		mainMenu = null;
		textMenu = null;
		gameScreen = null;
	}

	/**
	 * Shows the 'current screen' on the display.
	 * If there is no current screen, shows the splash screen.
	 */
	public static final void showCurrentScreen()
	{
		// Any earlier pause is cleared before a screen is shown.
		GameCanvas.pauseFlag = false;

		if( currentScreen == null )
		{
			final Vector animation = new Vector();
			final Vector background = new Vector();
			Image image = GameUtil.loadImage( "logos" );

			// Each slide's background goes into one vector and its image into the other at the
			// same index, so the two must grow together.
			background.addElement( new Integer( 0xffffffff ) );
			// The "logos" image holds three 104-pixel-wide logos stacked vertically, at rows 0 to
			// 100, 100 to 164 and 164 to 234.
			animation.addElement( cropImage( image, 0, 0, 104, 100 ) );
			background.addElement( new Integer( 0xffffffff ) );
			animation.addElement( cropImage( image, 0, 100, 104, 64 ) );
			background.addElement( new Integer( 0xff000000 ) );
			animation.addElement( cropImage( image, 0, 164, 104, 70 ) );

			image = GameUtil.loadImage( "copyright.png" );

			background.addElement( new Integer( 0 ) );
			animation.addElement( image );
			image = null;

			if( splashImage != null )
			{
				background.addElement( new Integer( 0 ) );
				animation.addElement( splashImage );
			}

			splashScreen = new SlideshowCanvas( animation, background );

			// The main menu is passed as the screen to follow the slideshow.
			splashScreen.startSlideshow( getMainMenu() );

			splashScreen = null;
		}
		else
		{
			// Records when the menu was last shown before the display is handed back to the
			// current screen.
			GameCanvas.lastMenuTime = System.currentTimeMillis();

			GameUtil.showCurrentScreen();
		}
	}

	public static final void pauseGame()
	{
		// Has an effect only while a game is on screen; for any other screen nothing happens.
		if( currentScreen != null && currentScreen instanceof GameCanvas )
		{
			GameCanvas.pauseFlag = true;
			( ( GameCanvas )currentScreen ).openMenu();
		}
	}

	public static final void playMusic( final String id, final String action )
	{
		GameUtil.playMusic( id, action );
	}

	public static final void playSound( final String id, final String action )
	{
		GameUtil.playSound( id, action );
	}
}

/*
 * Creates, caches and switches the game's screens, held as static state shared across the app. The
 * static initializer installs a SoundManager and loads the splash image before audioAvailable is
 * fixed. The menu canvas is built lazily and reused until creating a boxing canvas clears every
 * cached screen through resetScreens. redisplay either restores the current screen or builds a
 * logo slide show that ends on the menu, and the sound helpers stay silent unless audio exists and
 * GameProgress has sound enabled.
 */
package boxing.core;

import app.AppUtil;
import boxing.BoxingCanvas;
import boxing.MenuCanvas;
import sound.SoundManager;
import ui.SlideShow;
import ui.TextScreen;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Manages the creation and display of the game's screens during play.
 */
public final class GameScreens extends AppUtil {

  public static Image splashImage;
  public static boolean paused = false;
  /**
   * Final and assigned once in the static initializer, so a sound manager installed later does not
   * change it.
   */
  public static final boolean audioAvailable;

  private static MenuCanvas menuCanvas = null;
  private static TextScreen textScreen = null;
  private static BoxingCanvas boxingCanvas = null;
  private static SlideShow logoAnimation = null;

  private static final String splashText[] = {"Rocky", "(TM) & \u00A9", "1976-2005",
                                              "Metro-Goldwyn-Mayer", "Studios Inc",
                                              "All Rights", "Reserved.", ""};

  static {
    AppUtil.setSound(new SoundManager());
    splashImage = AppUtil.loadImage("splash");
    // checked only after the sound manager has been installed
    audioAvailable = AppUtil.sound != null;
  }

  public static final MenuCanvas getMenuCanvas() {
    if (menuCanvas == null) {
      menuCanvas = new MenuCanvas(0);
    }

    // The loading flag is cleared on every call, whether the canvas is new or reused.
    menuCanvas.loading = false;
    return menuCanvas;
  }

  /**
   * menu is used only when no MenuCanvas exists yet; an existing one is returned as is, whatever
   * menu is passed.
   */
  public static final MenuCanvas getMenuCanvas(int menu) {
    if (menuCanvas == null) {
      menuCanvas = new MenuCanvas(menu);
    }

    menuCanvas.loading = false;
    return menuCanvas;
  }

  public static final TextScreen createTextScreen(String[] lines,
                                                  Displayable returnScreen,
                                                  boolean joinLines) {
    // Each call builds a new TextScreen and replaces the cached one; nothing is reused.
    textScreen = new TextScreen(lines, returnScreen, joinLines);

    return textScreen;
  }

  public static final TextScreen createTextScreen(String[] lines,
                                                  Displayable returnScreen,
                                                  boolean joinLines,
                                                  boolean centered) {
    textScreen = new TextScreen(lines, returnScreen, joinLines, centered);

    return textScreen;
  }

  public static final synchronized BoxingCanvas createBoxingCanvas(int level, int oppType) {
    // Clears every cached screen, including menuCanvas, so the next getMenuCanvas call builds a
    // fresh MenuCanvas.
    resetScreens();

    boxingCanvas = new BoxingCanvas(level, oppType);

    return boxingCanvas;
  }

  /**
   * Same as the two-argument form, except that the BoxingCanvas gets only a level.
   */
  public static final synchronized BoxingCanvas createBoxingCanvas(int level) {
    resetScreens();

    boxingCanvas = new BoxingCanvas(level);

    return boxingCanvas;
  }

  /**
   * used to reset and clear the screens
   */
  public static final void resetScreens() {
    menuCanvas = null;
    textScreen = null;
    boxingCanvas = null;

    // The references are dropped first so that the collection request can reclaim screens no
    // longer referenced elsewhere.
    System.gc();
  }

  public static final void redisplay() {
    BoxingCanvas.inMenu = false;
    // When a screen is already shown, AppUtil.redisplay restores it; otherwise the opening slide
    // show is built.
    boolean inApp = AppUtil.currentScreen != null;

    if (inApp) {
      AppUtil.redisplay();
    }
    else {
      Vector screens = new Vector();
      Vector screenColors = new Vector();
      Image logos = AppUtil.loadImage("logos");

      // screenColors runs parallel to screens, with one entry added beside each slide, so both
      // vectors keep the same length.
      screenColors.addElement(new Integer(-1));
      // Both slides are cut from the one logos image: 104 by 100 from the top, then 104 by 70
      // starting at y 164.
      screens.addElement(AppUtil.cropImage(logos, 0, 0, 104, 100));

      screenColors.addElement(new Integer(-16777216));
      screens.addElement(AppUtil.cropImage(logos, 0, 164, 104, 70));

      // The splash slide is left out if its image failed to load.
      if (splashImage != null) {
        screenColors.addElement(new Integer(0));
        screens.addElement(splashImage);
      }

      logoAnimation = new SlideShow(screens, screenColors);
      logoAnimation.show(getMenuCanvas());
      // Cleared once show returns, so the slide show is no longer referenced from here.
      logoAnimation = null;
    }
  }

  public static final void pauseGame() {
    if (AppUtil.currentScreen != null) {
      // Pauses only when the current screen is a BoxingCanvas; any other screen is left as it is.
      if (AppUtil.currentScreen instanceof BoxingCanvas) {
        BoxingCanvas.inMenu = true;

        ((BoxingCanvas)AppUtil.currentScreen).pause();
      }
    }
  }

  public static final void playSound(String fileName, String mimeType) {
    if (audioAvailable && GameProgress.isSoundEnabled()) {
      // A name without a dot gets the .qcp extension and the QCELP MIME type, overriding the
      // mimeType passed in; e.g. "punch" becomes "punch.qcp" with "audio/vnd.qcelp", while
      // "punch.mid" keeps the caller's type.
      if (fileName.indexOf('.') == -1) {
        fileName = new StringBuffer().append(fileName)
                   .append(".qcp")
                   .toString();

        mimeType = "audio/vnd.qcelp";
      }

      AppUtil.playSound(fileName, mimeType);
    }
  }

  public static final void restartSound(String fileName, String mimeType) {
    if (audioAvailable && GameProgress.isSoundEnabled()) {
      // Same naming rule as playSound.
      if (fileName.indexOf('.') == -1) {
        fileName = new StringBuffer().append(fileName)
                   .append(".qcp")
                   .toString();

        mimeType = "audio/vnd.qcelp";
      }

      AppUtil.restartSound(fileName, mimeType);
    }
  }
}

package boxing.core;

import app.AppUtil;
import boxing.BoxingCanvas;
import boxing.MenuCanvas;
import sound.SoundManager;
import ui.SlideShow;
import ui.TextScreen;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Manages the creation and display of the game's screens during play.
 */
public final class GameScreens extends AppUtil {

  public static Image splashImage;
  public static boolean paused = false;
  public static final boolean audioAvailable;

  private static MenuCanvas gameState = null;
  private static TextScreen menuScreen = null;
  private static BoxingCanvas progressScreen = null;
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

  public static final MenuCanvas getGameState() {
    if (gameState == null) {
      gameState = new MenuCanvas(0);
    }

    // loading is cleared on every call, not only when the canvas is first created.
    gameState.loading = false;
    return gameState;
  }

  /**
   * mode is used only when no MenuCanvas exists yet; an existing one is returned as is, whatever
   * mode is passed.
   */
  public static final MenuCanvas getGameStateForLevel(int mode) {
    if (gameState == null) {
      gameState = new MenuCanvas(mode);
    }

    gameState.loading = false;
    return gameState;
  }

  public static final TextScreen createMenu(String[] menuItems,
                                            Displayable nextScreen,
                                            boolean topMenu) {
    menuScreen = null;
    menuScreen = new TextScreen(menuItems, nextScreen, topMenu);

    return menuScreen;
  }

  public static final TextScreen createMenuExtended(String[] menuItems,
                                                    Displayable nextScreen,
                                                    boolean topMenu,
                                                    boolean centered) {
    menuScreen = null;
    menuScreen = new TextScreen(menuItems, nextScreen, topMenu, centered);

    return menuScreen;
  }

  public static final synchronized BoxingCanvas createProgressScreen(int level, int duration) {
    // Clears every cached screen, including gameState, so the next getGameState call builds a
    // fresh MenuCanvas.
    resetScreens();

    progressScreen = new BoxingCanvas(level, duration);

    return progressScreen;
  }

  public static final synchronized BoxingCanvas createCountdownScreen(int level) {
    resetScreens();

    progressScreen = new BoxingCanvas(level);

    return progressScreen;
  }

  /**
   * used to reset and clear the screens
   */
  public static final void resetScreens() {
    gameState = null;
    menuScreen = null;
    progressScreen = null;

    System.gc();
  }

  public static final void redisplay() {
    BoxingCanvas.inMenu = false;
    boolean inApp = AppUtil.currentScreen != null;

    if (inApp) {
      System.currentTimeMillis();

      AppUtil.redisplay();
    }
    else {
      // screens and screenColors are parallel lists: element i of each belongs to the same slide,
      // so they must be added in pairs.
      Vector screens = new Vector();
      Vector screenColors = new Vector();
      Image logoBalloon = AppUtil.loadImage("logos");

      screenColors.addElement(new Integer(-1));
      screens.addElement(AppUtil.cropImage(logoBalloon, 0, 0, 104, 100));

      screenColors.addElement(new Integer(-16777216));
      screens.addElement(AppUtil.cropImage(logoBalloon, 0, 164, 104, 70));

      Font.getFont(64, 0, 8);

      Image splashImage;
      // The splash slide is added only when its image loaded.
      if ((splashImage = GameScreens.splashImage) != null) {
        screenColors.addElement(new Integer(0));
        screens.addElement(splashImage);
      }

      logoAnimation = new SlideShow(screens, screenColors);
      logoAnimation.show(getGameState());
      logoAnimation = null;
    }
  }

  /**
   * Pauses only when the current screen is a BoxingCanvas; other screens are left untouched.
   */
  public static final void resumeProgress() {
    if (AppUtil.currentScreen != null) {
      if (AppUtil.currentScreen instanceof BoxingCanvas) {
        BoxingCanvas.inMenu = true;

        ((BoxingCanvas)AppUtil.currentScreen).pause();
      }
    }
  }

  public static final void playSound(String fileName, String mimeType) {
    // Silent when no sound manager was installed or the player turned sound off.
    if (audioAvailable && GameProgress.isSoundEnabled()) {
      // A name without a dot gets ".qcp" and the caller's MIME type is overridden: "punch" plays
      // "punch.qcp" as audio/vnd.qcelp.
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

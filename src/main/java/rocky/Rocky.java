/*
 * MIDlet entry point: the constructor registers the instance with AppUtil, startApp shows screens
 * and pauseApp pauses a BoxingCanvas in view.
 */
package rocky;

import app.AppUtil;

import boxing.core.GameScreens;

import javax.microedition.midlet.MIDlet;

public class Rocky extends MIDlet {

  public Rocky() {
    AppUtil.setMidlet(this);
  }

  public final void startApp() {
    GameScreens.redisplay();
  }

  public final void pauseApp() {
    GameScreens.pauseGame();
  }

  public final void destroyApp(boolean unconditional) {
  }
}

/*
 * Draws and drives a three-level menu (main, opponent choice, exit confirm) on a full-screen
 * canvas. Key presses move the highlighted index. activate adds 10 or 20 to that index for the
 * second and third menus, then maps it to a submenu switch, a text screen, the options form, a
 * game start or exit. ScreenManager statics tie it to the rest of the game: gameStarting blocks
 * keys once a game is launching, and the audio flags gate music. showNotify and hideNotify use
 * returning and active to decide whether the title music restarts.
 */
package app.boxing;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameUtil;
import game.core.SaveData;
import game.core.ScreenManager;
import ui.TextCanvas;

public class MenuCanvas extends FullCanvas {

    // statics for menus
    private static final int MAIN_MENU = 0;

    /**
     * menuId values 1 and 2 are what activate tests to add its 10 and 20 offsets, so these values
     * and the case labels there must change together.
     */
    private static final int FIGHT_MENU = 1;

    private static final int EXIT_MENU = 2;

    // string for menus
    private static final String[] mainItems = {
        "Play", "High Scores", "Help", "Options", "About", "Exit"
    };
    /**
     * Order matters: activate maps position 0 to training, positions 1 to 3 to opponents 0 to 2,
     * and the last item to Back.
     */
    private static final String[] fighterItems = {
        "Train", "Apollo Creed", "Clubber Lang", "Ivan Drago", "Back"
    };
    private static final String[] exitItems = {
        "Confirm Exit", "Back"
    };

    protected Font font;

    /**
     * Only the exit menu resets this. Back from the opponent menu leaves 4 selected on the main
     * menu, and Back from the exit menu leaves 1. Both stay within the main menu's six items.
     */
    protected int selected = 0;

    protected String[] items;
    private static final String[] aboutLines = {
        "Rocky Boxing",
        "v" + GameUtil.getVersion(),
        "Copyright 2005,",
        "Bluefield Media LLC",
        "Bluefield Pocket Studio",
        " ",
        "Published by",
        "Harborlight Interactive",
        "harborlight.example",
        " ",
        "Game Developers:",
        "Dana Quill",
        "Lee Marsh",
        "Robin T. Thale",
        " ",
        "Game Artists:",
        "Kim Ostrow",
        "Pat Renner",
        " ",
        "Game Producer:",
        "Jo Castell"
    };
    private static final String[] helpLines = {
        "How to play:",
        "1 - jab",
        "2 - hook",
        "3 - uppercut",
        "4 - move left",
        "5 - block",
        "6 - move right",
        " ",
        "Combo 1:",
        "     2, 3",
        "Combo 2:",
        "     2, 1, 2",
        "Combo 3:",
        "     1, 1, 3",
        "Combo 4:",
        "     1, 2, 2, 3",
        "Combo 5:",
        "     3, 1, 2, 1, 3",
        "OK - Pause",
        "* - Toggle Sound"
    };

    /**
     * While true, paint overlays the save error box; any key press clears it before the key is
     * handled.
     */
    public static boolean memoryFullError = false;
    private int bgColor;
    private Image background;
    private int menuId;
    private boolean firstShow = true;
    private Font loadingFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE);

    /**
     * Set by activate before a game starts; it shows the loading box and makes a second start
     * return early.
     */
    public boolean loading = false;
    private Graphics pendingGraphics = null;

    public static String[] publisherLines = {
        "Harborlight",
        "Interactive"
    };
    private static boolean firstRun = true;

    /**
     * returning is set by every selection; active is cleared by a selection or by hideNotify.
     * showNotify plays the title theme only if either is true, then clears returning.
     */
    public boolean returning = false;

    public boolean active = true;

    public MenuCanvas(int menu) {
        // get font
        font = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        setMenu(menu);
    }

    private void setMenu(int menu) {
        bgColor = 0x000000;

        switch (menu) {
            case (MAIN_MENU): {
                items = mainItems;
                break;
            }
            case (FIGHT_MENU): {
                items = fighterItems;
                break;
            }
            case (EXIT_MENU): {
                items = exitItems;
                selected = 0;
                break;
            }
        }

        menuId = menu;
        repaint();
    }

    public final void paint(Graphics g) {
        // fill background black
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (background != null) {
            // center background in screen
            int x = (getWidth() - background.getWidth()) / 2;
            int y = (getHeight() - background.getHeight()) / 2;
            g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
        }

        // calculate height of menu
        // The menu is one font line per item in height and as wide as its widest item.
        int h = font.getHeight() * items.length;

        // calculate width of menu
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            w = (font.stringWidth(items[i]) > w) ? font.stringWidth(items[i]) : w;
        }

        // rectange of menu for background
        int x = (getWidth() - w) / 2;
        // Example: with a 15-pixel font, the six main items make h 90, and on a 208-pixel-high
        // screen the box top is (208 - 90) / 2 = 59.
        int y = (getHeight() - h) / 2;

        // draw menu
        g.setColor(0x000000);
        // The box extends 2 pixels past the text block on each side, filled black, then outlined
        // red.
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(0xff0000);
        g.drawRect(x - 2, y - 2, w + 4, h + 4);
        for (int i = 0; i < items.length; i++) {
            // set colors for menu items
            g.setColor((i == selected) ? 0xffff00 : 0xffffff);
            // Items are centered on the screen width; x only positions the box.
            g.drawString(items[i], getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }

        // The overlays are drawn last so they cover the menu.
        if (loading) {
            drawLoading(g);
        }

        if (memoryFullError) {
            drawMemoryError(g);
        }
    }

    private void drawMemoryError(Graphics g) {
        Font f = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        int fontSize = f.getHeight();
        String line1 = "Memory is Full";
        String line2 = "Cannot Save";
        String line3 = "Information";
        int w = f.stringWidth(line1);
        int h = fontSize;
        int x = (getWidth() - w) / 2;
        // The three lines sit at y - 1, y + h + 4 and y + 2h + 8 inside a box h*3 + 16 high, and
        // its width comes from the first line.
        int y = (getHeight() - h * 2) / 2;

        g.setColor(0x000000);
        g.fillRect(x - 2, y - 2, w + 4, h * 3 + 8 * 2);
        g.setColor(0xff0000);
        g.drawRect(x - 2, y - 2, w + 4, h * 3 + 8 * 2);

        g.setColor(0xff0000);
        g.drawString(line1, getWidth() / 2, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(line2, getWidth() / 2, y + h + 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString(line3, getWidth() / 2, y + h * 2 + 8, Graphics.TOP | Graphics.HCENTER);
    }

    public final void keyPressed(int code) {
        if (MenuCanvas.memoryFullError) {
            MenuCanvas.memoryFullError = false;
        }
        // Keys are ignored while gameStarting is set, which activate sets when starting a game.
        if (ScreenManager.gameStarting) {
            return;
        }
        // treat the soft keys like the select key
        if (code == KEY_SOFTKEY1 || code == KEY_SOFTKEY2) {
            // -23 is the marker the default branch tests, so soft keys reach activate there, just
            // as FIRE does.
            code = -23;
        }
        switch (getGameAction(code)) {
            case UP:
            case LEFT: {
                // Movement clamps at both ends without wrapping.
                if (selected > 0) {
                    selected--;
                }
                break;
            }
            case DOWN:
            case RIGHT: {
                if (selected < (items.length - 1)) {
                    selected++;
                }
                break;
            }
            case FIRE: {
                // Marks a selection so the title music restarts when this menu is shown again.
                returning = true;
                active = false;
                activate(selected);
                break;
            }
            default: {
                if (code == -23) {
                    active = false;
                    returning = true;
                    activate(selected);
                }
            }
        }
        repaint();
    }

    private void drawLoading(Graphics g) {
        String str = "Loading";
        int w = loadingFont.stringWidth(str);
        int h = loadingFont.getHeight();
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;

        g.setColor(0x000000);
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(0xff0000);
        g.drawRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(0xff0000);
        g.drawString(str, getWidth() / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    public final void activate(int index) {
        Displayable next = null;

        // Offsetting lets one switch serve all menus: Back in the opponent menu (4) becomes 14,
        // and Back in the exit menu (1) becomes 21.
        if (menuId == 1) {
            index += 10;
        }
        if (menuId == 2) {
            index += 20;
        }

        switch (index) {
            case (0): // Play submenu
            {
                setMenu(FIGHT_MENU);
                break;
            }
            case (1):   // High Score submenu
            {
                // buildScores is rebuilt on each visit, so it reflects the current save data.
                next = ScreenManager.createTextMenu(buildScores(), this, false, false);
                break;
            }
            case (2): {
                next = ScreenManager.createTextMenu(helpLines, this, false, false);
                break;
            }
            case (3): {
                next = new OptionsForm();
                break;
            }
            case (4): // About menu
            {
                next = ScreenManager.createTextMenu(aboutLines, this, false);
                break;
            }
            case (5): // Exit submenu
            {
                setMenu(EXIT_MENU);
                break;
            }
            case (10): // Training
            case (11): // Creed
            case (12): // Lang
            case (13): // Drago
            {
                // prevent multiple start game calls at same time
                if (loading) {
                    return;
                }

                // show loading message
                loading = true;
                repaint();
                serviceRepaints();

                // start the game
                if (index == 10) // Training
                {
                    ScreenManager.gameStarting = true;
                    next = ScreenManager.startGame(0);
                } else {
                    ScreenManager.gameStarting = true;
                    // The first argument is 0 for training and 2 for an opponent; the opponent
                    // index is 0 for 11, 1 for 12 and 2 for 13.
                    next = ScreenManager.startGame(2,
                            index == 11
                            ? 0
                            : (index == 12) ? 1 : 2);
                }
                break;
            }
            case (14): // back to main menu
            case (21): // back from the exit menu
            {
                setMenu(MAIN_MENU);
                break;
            }
            case (20): // Exit the game
            {
                GameUtil.exitApp();
                break;
            }
        }

        // show screen if necessary
        if (next != null) {
            // Text screens get the same up and down images that MessageBox uses for its arrows.
            if (next instanceof TextCanvas) {
                ((TextCanvas) next).setTopImage(GameUtil.loadImage("up"));
                ((TextCanvas) next).setBottomImage(GameUtil.loadImage("down"));
            }
            GameUtil.setScreen(next);
        }
    }

    public final void showNotify() {
        background = ScreenManager.splashImage;
        if ( ScreenManager.audioAvailable && SaveData.isMusicOn())     {
            // Coming back after a selection sets returning, so the theme plays. Showing again
            // after hideNotify with no selection made stays silent.
            if ( returning || active)  {
                ScreenManager.playMusic("title_theme1", "");
            }
            returning = false;
        }
    }

    public final void hideNotify() {
        active = false;
        GameUtil.stopSound();
    }

    /**
     * Builds 12 lines, three per entry: name, score and a blank. Training shows the max punch
     * count. Each fighter shows getBestSeconds as minutes and seconds, the seconds padded to two
     * digits, so 7 gives "0:07" and 60 gives "1:00". The getBestRounds value follows "Round".
     */
    private String[] buildScores() {
        String[] scores = new String[4 * 3];

        for (int i = 0; i < 4; i++) {
            String result;

            if (i == 0) {
                result = String.valueOf(SaveData.getBestCombo()) + " Punches";
            } else {
                // Prefixing 0 and keeping the last two characters pads the seconds: 7 becomes 07
                // and stays 07, while 45 becomes 045 and is cut to 45.
                result = "0"
                        + String.valueOf(SaveData.getBestSeconds(i - 1) % 60);
            }

            if (i != 0) {
                result = SaveData.getBestSeconds(i - 1) / 60 + ":"
                        + result.substring(result.length()
                        - 2)
                        + " Round "
                        + String.valueOf(SaveData.getBestRounds(i - 1));
            }

            // get string for fighter
            String fighter = "";

            switch (i) {
                case (0): {
                    fighter = "Training Combo";
                    break;
                }
                case (1): {
                    fighter = "Apollo Creed";
                    break;
                }
                case (2): {
                    fighter = "Clubber Lang";
                    break;
                }
                case (3): {
                    fighter = "Ivan Drago";
                    break;
                }
            }
            // Each entry takes three consecutive slots, so entry i starts at i*3.
            scores[i * 3 + 0] = fighter + ":";
            scores[i * 3 + 1] = "  " + result;
            scores[i * 3 + 2] = " ";
        }
        return scores;
    }
}

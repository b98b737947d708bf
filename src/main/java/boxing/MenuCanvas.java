/*
 * Draws and drives the title menu, which switches in place between three item lists: the main
 * menu, the fight selection and the exit confirmation. Keys move the highlighted index and fire
 * selects it, while the Ok, Quit and Back commands do the same through commandAction. select turns
 * the list level and index into one code and then changes list, opens a text, options or fight
 * screen, or quits. Input is ignored while GameScreens.paused is set, which select sets before
 * building a fight canvas. Overlay boxes for loading and for a full record store are drawn over
 * the menu when their flags are set.
 */
package boxing;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.AppUtil;
import boxing.core.GameProgress;
import boxing.core.GameScreens;
import boxing.core.MenuText;
import ui.TextScreen;

/**
 * Menu canvas
 */
public final class MenuCanvas extends Canvas implements CommandListener {
    /**
     * When true, paint overlays a memory notice; any key press clears it.
     */
    public static boolean memoryFull = false;
    private static Command okCommand = new Command("Ok", Command.OK, 1);
    private static Command quitCommand = new Command("Quit", Command.EXIT, 2);
    private static Command backCommand = new Command("Back", Command.EXIT, 2);
    
    private Image logo;
    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Index into items of the highlighted entry. It is kept when switching to menus 0 and 1 and
     * reset to 0 for menu 2.
     */
    protected int selectedIndex = 0;
    private int backgroundColor;
    protected String[] items;
    /**
     * 0 is the main menu, 1 the fight selection and 2 the exit confirmation; select uses it to
     * offset indices.
     */
    private int menuLevel;
    /** Creates a new instance of Menu
     * @param menu */
    public MenuCanvas(int menu) {
        
        setMenu(menu);
        
        setCommandListener(this);
    }
    
    private void setMenu(int menu) {
        // Only menus 0, 1 and 2 change the items, but the background is reset to black on every
        // call.
        backgroundColor = 0x00000000;
        switch (menu) {
            case 0:
                items = MenuText.menuItems;
                break;
            case 1:
                items = MenuText.levelMenuItems;
                break;
            case 2:
                items = MenuText.exitMenuItems;
                selectedIndex = 0;
                break;
        }
        menuLevel = menu;
        updateCommands();
        repaint();
    }
    
    /**
     * Removes all three commands before adding, so repeated menu changes never stack duplicates.
     * Ok is always present, Quit appears only on the main menu and Back on the other two.
     */
    private void updateCommands() {
        removeCommand(quitCommand);
        removeCommand(okCommand);
        removeCommand(backCommand);
        addCommand(okCommand);
        if (menuLevel == 0)
            addCommand(quitCommand);
        else if (menuLevel == 1 || menuLevel == 2)
            addCommand(backCommand);
    }
    
    public final void commandAction(Command c, Displayable d) {
        // While GameScreens.paused is set, soft commands do nothing.
        if (GameScreens.paused)
            return;
        
        if (c == okCommand) {
            select(selectedIndex);
        } else if (c == quitCommand) {
            // Quit does not exit at once; it opens the confirmation list.
            setMenu(2);
        } else if (c == backCommand) {
            setMenu(0);
        }
    }
    
    public final void paint(Graphics g) {
        
        //draw background
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        //draw logo
        if (logo != null) {
            int x = (getWidth() - logo.getWidth()) / 2;
            int y = (getHeight() - logo.getHeight()) / 2;
            g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
        }
        int menuWidth = 0;
        // The box is sized to the widest item and one font row per item, centred on the screen;
        // items are drawn centred on the screen width rather than at x.
        int menuHeight = font.getHeight() * items.length;
        //get maximum string width
        for (int i = 0; i < items.length; i++) {
            menuWidth = (font.stringWidth(items[i]) > menuWidth)
            ? font.stringWidth(items[i])
            : menuWidth;
        }
        int x = (getWidth() - menuWidth) / 2;
        int y = (getHeight() - menuHeight) / 2;
        
        //draw rectangule
        g.setColor(0x00000000);
        g.fillRect(x - 2, y - 2, menuWidth + 4, menuHeight + 4);
        
        g.setColor(0x00ff0000);
        g.drawRect(x - 2, y - 2, menuWidth + 4, menuHeight + 4);
        
        //draw menu text
        for (int i = 0; i < items.length; i++) {
            // Yellow marks the selected item and white the rest.
            g.setColor((i == selectedIndex) ? 0x00ffff00 : 0x00ffffff);
            g.drawString(items[i], getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += font.getHeight();
        }
        
        //draw loading screen
        if (loading)
            drawLoading(g);
        
        //draw full memory text
        if (memoryFull)
            drawMemoryFull(g);
    }
    
    private void drawMemoryFull(Graphics g) {
        
        // Uses a small font of its own that shadows the menu font field; the box width comes from
        // the first line only.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Rows are the font height plus 4 pixels apart, and the box is 3 rows plus 16 high.
        int textHeight = font.getHeight();
        String line1 = "Memory is Full";
        String line2 = "Cannot Save";
        String line3 = "Information";
        int width = font.stringWidth(line1);
        int x = (getWidth() - width) / 2;
        // y centres a height of two rows, and the third row and padding extend the box below that.
        int y = (getHeight() - 2*textHeight) / 2;
        
        //draw rectangule
        g.setColor(0x00000000);
        g.fillRect(x - 2, y - 2, width + 4, 3*textHeight + 16);
        
        g.setColor(0x00ff0000);
        g.drawRect(x - 2, y - 2, width + 4, 3*textHeight + 16);
        
         g.setColor(0x00ff0000);
        //draw text lines
        g.drawString(line1, getWidth()/2, y - 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(line2, getWidth()/2, y + textHeight + 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString(line3, getWidth()/2, y + 2*textHeight + 8, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        
        //memory full
        if (memoryFull)
            memoryFull = false;
        
        // The memory notice is cleared before the pause check, so a key press dismisses it even
        // while other input is ignored.
        if (GameScreens.paused)
            return;
        
        // Left and right act like up and down, and both stop at the ends of the list without
        // wrapping.
        switch (getGameAction(keyCode)) {
            case UP:
            case LEFT:
                if (selectedIndex > 0)
                    selectedIndex--;
                break;
            case DOWN:
            case RIGHT:
                if (selectedIndex < (items.length - 1))
                    selectedIndex++;
                break;
            case FIRE:
                select(selectedIndex);
                break;
            default:
                // device-specific select key code
                if (keyCode == -23)
                    select(selectedIndex);
                break;
        }
        repaint();
    }
    
    /**
     * Set by select when a fight is chosen and drawn as an overlay; while true, a further fight
     * selection returns early.
     */
    public boolean loading = false;
    private void drawLoading(Graphics g) {
        
        String load = "Loading";
        // The Loading box is centred in a large font with a 2-pixel margin around the text.
        int width = loadingFont.stringWidth(load);
        int height = loadingFont.getHeight();
        int x = (getWidth() - width) / 2;
        int y = (getHeight() - height) / 2;
        
        //draw rectangule
        g.setColor(0x00000000);
        g.fillRect(x - 2, y - 2, width + 4, height + 4);
        
        g.setColor(0x00ff0000);
        g.drawRect(x - 2, y - 2, width + 4, height + 4);
        
         g.setColor(0x00ff0000);
        //draw text lines
        g.drawString(load, getWidth()/2, y+2, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Offsets the index by 10 on the fight menu and by 20 on the exit menu so one switch covers
     * all three lists. For example, the second exit item becomes 21 and returns to the main menu.
     */
    private void select(int index) {
        if (menuLevel == 1)
            index += 10;
        if (menuLevel == 2)
            index += 20;
        // Handle menu 1 selections (main menu)
        Displayable n = null;
        switch (index) {
            case 0 : // Play Game
                setMenu(1);
                break;
            case 1 : // Best scores screen
                n = GameScreens.createTextScreen(
                    buildLabels(),
                    this,
                    false,
                    false
                );
                AppUtil.stopSound();
                break;
            case 2 : // Help screen
                n = GameScreens.createTextScreen(
                    MenuText.helpLines,
                    this,
                    false,
                    false
                );
                AppUtil.stopSound();
                break;
            case 3 : // Options screen
                AppUtil.stopSound();
                n = new OptionsForm();
                break;
            case 4 : // Credits screen
                n = GameScreens.createTextScreen(MenuText.creditLines, this, false);
                AppUtil.stopSound();
                break;
            case 5 : // Exit screen
                setMenu(2);
                break;
                // Handle menu 2 selections (level selection menu)
            case 10 : // Trainer
            case 11 : // Apollo
            case 12 : // Clubber
            case 13 : // Ivan
                // Guards against a second fight selection while the first is still loading.
                if (loading)
                    return;
                loading = true;
                
                // repaint followed by serviceRepaints puts the Loading box on screen before the
                // canvas is built on this thread.
                repaint();
                serviceRepaints();
                
                if (index == 10) {
                    // Trainer level
                    GameScreens.paused = true;
                    // paused is raised before building, so keys and commands on this menu are
                    // ignored from here on.
                    n = GameScreens.createBoxingCanvas(0);
                } else {
                    // Bout level selected - build the bout canvas
                    GameScreens.paused = true;
                    // Indices 11, 12 and 13 become opponent ids 0, 1 and 2 for level 2.
                    n = GameScreens.createBoxingCanvas(
                        2,
                        (index == 11) ? 0 :
                            (index == 12) ? 1 :
                                2
                    );
                }
                break;
            case 20 : // Quit selected from exit screen - quit the game
                AppUtil.quit();
                break;
            case 14 : // "Back" selected - return to main menu
            case 21 : // "Cancel" selected from quit menu - return to main menu
                setMenu(0);
                break;
        }
        // Runs garbage collection after every selection, before any new screen is shown.
        System.gc();
        if (n != null) {
            // Text screens get their scroll arrow images before being shown.
            if (n instanceof TextScreen) {
                ((TextScreen)n).setUpArrow(AppUtil.loadImage("up"));
                ((TextScreen)n).setDownArrow(AppUtil.loadImage("down"));
            }
            AppUtil.showScreen(n);
        }
    }
    
    public final void showNotify() {
        // The logo is refreshed from the shared splash image each time the menu becomes visible.
        logo = GameScreens.splashImage;
        
        // Begin the title music
        if (GameScreens.audioAvailable && GameProgress.isSoundEnabled())
            GameScreens.restartSound("title_theme1.mid", "audio/midi");
    }
    
    public final void hideNotify() {
        // Title music plays only while the menu is visible: showNotify restarts it and this stops
        // it.
        AppUtil.stopSound();
    }
    
    private static String[] buildLabels() {
        // Builds 12 rows, three per entry: the name with a colon, its indented result and a blank
        // spacer. Entry 0 shows the training punch score, while entries 1 to 3 read the best time
        // and best score at index i-1, that is, fighter indices 0 to 2.
        String[] retval = new String[12];
        for (int i = 0; i < 4; i++) {
            String time = (i == 0)
            ? String.valueOf(GameProgress.getScore()) + "Punches"
            : "0" + String.valueOf(GameProgress.getBestTime(i-1) % 60);
            // Best times show minutes and seconds, the seconds padded and cut to two digits. 7 gives
            // 0:07, 45 gives 0:45 and 60 gives 1:00.
            if (i != 0)
                time = GameProgress.getBestTime(i-1) / 60 + ":" + time.substring(time.length()-2)
                + "Round" + String.valueOf(GameProgress.getBestScore(i-1));
            
            String fighter = "";
            switch (i) {
                case 0 :
                    fighter = "Training Combo";
                    break;
                case 1 :
                    fighter = "Apollo Creed";
                    break;
                case 2 :
                    fighter = "Clubber Lang";
                    break;
                case 3 :
                    fighter = "Ivan Drago";
                    break;
            }
            retval[i * 3] = fighter + ":";
            retval[i * 3 + 1] = "  " + time;
            retval[i * 3 + 2] = " ";
        }
        return retval;
    }
}

/*
 * Runs one boxing fight on a MIDP full-screen canvas for one of three stages (mode 0, 1 or 2).
 * setup builds the player and opponent fighters and loads the images for the stage. keyPressed
 * turns keys into fighter moves, pause-menu choices or message-box actions, and paint draws the
 * tiled backdrop, fighters, bars, timer, messages and menu each frame. A RenderThread is started
 * and stopped here and woken through notifyRender on the shared lock object, and the static
 * helpers at the end expose that lock and the round state to the package. Rounds run 60 seconds;
 * startRound, setPaused and endRound keep roundStart, deadline and frozenRemaining consistent, and
 * a win records the result in SaveData, drops all assets and switches to an EndingCanvas.
 */
package app.boxing;

import com.nokia.mid.ui.FullCanvas;
import core.GameUtil;
import fighter.Fighter;
import game.core.SaveData;
import game.core.ScreenManager;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.EndingCanvas;

public class GameCanvas extends FullCanvas {
    private Graphics bufferGraphics = null;
    /**
     * Indexed by mode in paint to load the backdrop tile strip; the order matches meatLayout,
     * gymLayout and ringLayout.
     */
    private static final String[] arenaNames = {"meatroom", "gym", "ring"};
    private static final String[] levelNames = {"one", "two", "three"};

    // Backdrop tiles for each stage; -1 terminates a row.
    private static int[][] meatLayout = {
        {0,1,2,0,0,1,2,0,0,2,-1},
        {3,4,5,3,3,4,5,3,3,4,-1},
        {6,7,7,7,8,7,7,7,7,7,-1},
        {9,10,10,10,10,10,10,10,10,10,-1},
        {11,12,12,12,12,12,12,12,12,12,-1},
        {13,14,15,15,15,15,15,15,15,15,-1},
        {15,15,15,15,15,15,15,15,15,15,-1},
        {15,16,15,15,15,15,16,15,15,15,-1},
        {15,15,15,15,15,15,15,15,15,15,-1}
    };
    private static int[][] gymLayout = {
        {0,1,2,2,2,2,2,2,14,15,-1},
        {3,4,5,5,5,5,5,5,12,13,-1},
        {6,7,8,9,9,9,9,10,11,6,-1},
        {24,25,26,27,27,27,27,34,40,39,-1},
        {28,29,30,30,30,30,30,30,37,38,-1},
        {31,30,30,30,30,30,30,30,30,36,-1},
        {32,32,32,32,32,32,32,32,32,32,-1},
        {33,33,33,33,33,33,33,33,33,33,-1},
        {35,35,35,35,35,35,35,35,35,35,-1}
    };
    private static int[] defaultRow = {16,16,16,16,16,16,16,16,16,16};
    private static int[][] ringLayout = {
        {0,1,2,3,3,3,3,4,5,6,-1},
        {23,24,25,26,26,26,26,7,8,9,-1},
        {10,11,12,13,13,13,13,30,31,32,-1},
        {33,34,35,36,36,36,36,17,18,19,-1},
        {20,21,22,22,22,22,22,22,39,40,-1},
        {37,22,22,22,22,22,22,22,22,38,-1},
        {14,14,14,14,14,14,14,14,14,14,-1},
        {29,27,29,28,15,28,29,29,15,27,-1}
    };
    private static int[] defaultRow2 = {16,16,16,16,16,16,16,16,16,16};

    private RenderThread renderThread;
    private Object lock = new Object();
    /**
     * Horizontal shift passed to the fighters and ropes; paint recomputes it every frame from the
     * opponent's position and the screen width.
     */
    private int scrollX = 0;
    protected int mode; // 0 = meatroom, 1 = gym, 2 = ring
    private Fighter fighterA;
    protected Fighter fighterB;
    private Image background;
    private Image sceneImage = null;
    private int lastWidth = -1;
    private boolean restart = false;
    private int barWidth;
    private MessageBox messageBox;
    private boolean roundFinished = false;
    /**
     * Time the current knockdown count began, 0 while nobody is down; blinkTime is the last moment
     * the count was rolled for a get-up or shifted for a pause.
     */
    private long flashStart = 0;
    private long blinkTime = 0;
    /**
     * One flag per count number 1 to 3, so the count sound plays once per number shown.
     */
    private boolean[] countShown = {false, false, false};
    private long roundStart;
    /**
     * roundStart and deadline are kept 60 000 ms apart; setPaused moves both on resume, so paused
     * time counts neither toward the clock nor toward the recorded fight time.
     */
    private long deadline;
    private Image barImage = null;
    private Image scoreImage = null;
    private Image countdownImage = null;
    private Image ropeImage = null;
    private Image[] messageImages = null;

    private int comboCount = 0;
    private int wins = 0;
    private int roundNumber = 0;
    private boolean roundActive = false;
    /**
     * Start of the current overlay message window; paint shows a message while fewer than
     * messageDuration ms have passed since it.
     */
    private long lastActivity = 0;
    /**
     * Time of the last hold or state change, read elsewhere through getStateTime; resuming from
     * pause during a hold moves it to the resume time.
     */
    private long stateStart = 0;
    private boolean holding = false;
    /**
     * Age of the message window when the menu opened, -1 until the first pause, so resuming can
     * restore lastActivity.
     */
    private long pausedFor = -1;
    private long messageDuration = 500;
    private ComboRound scoreboard = null;
    private boolean showGreat = false;
    private boolean showWrong = false;
    private boolean menuOpen = false;
    private String[] menuItems = null;
    private int menuSelected = -1;
    private Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private long menuTime = 0;
    private boolean timerFrozen = false;
    /**
     * Milliseconds left on the round clock when the menu opened; the timer shows this while frozen
     * and the clock restarts from it.
     */
    private long frozenRemaining = 0;
    private boolean winPending = false;
    private Random random = new Random();
    private boolean attackerFirst = false;
    /**
     * Set in mode 0 while a message is showing, which blocks gameplay keys until a ready
     * ComboRound starts its demo.
     */
    private boolean busy = false;
    private boolean gameOver = false;
    private boolean ready = false;

    public static boolean pauseFlag = false;

    public GameCanvas(int mode) {
        this(mode, 6);
    }

    public GameCanvas(int mode, int oppType) {
        setup(mode, oppType);
    }

    /**
     * Stops any sound and builds fresh fighters for the chosen mode: player types 4, 3 and 5 for
     * modes 0, 1 and 2. Mode 0 also gets a ComboRound scoreboard and a 1000 ms message window. The
     * opening message box made here is why the first select press starts round 1.
     */
    public final void setup(int mode, int oppType) {
        GameUtil.stopSound();
        this.mode = mode;
        fighterB = new Fighter(oppType, this);
        messageBox = new MessageBox(this, true);
        // Energy bars are 45% of the canvas width, e.g. 128 * 45 / 100 = 57 px on a 128-px screen.
        barWidth = getWidth() * 45 / 100;
        switch (mode) {
            case 0:
                fighterA = new Fighter(4, this);
                scoreboard = new ComboRound(this, fighterA);
                messageDuration = 1000;
                break;
            case 1:
                fighterA = new Fighter(3, this);
                break;
            case 2:
                fighterA = new Fighter(5, this);
                break;
        }

        // Cases 1 and 2 fall through into case 0, so gym and ring load the bar and ropes plus
        // everything mode 0 loads, while mode 0 loads only the score digits, countdown numbers and
        // message images.
        switch (mode) {
            case 1:
            case 2:
                barImage = GameUtil.loadImage("bar");
                ropeImage = GameUtil.loadImage("ropes");
            case 0:
                scoreImage = GameUtil.loadImage("score");
                countdownImage = GameUtil.loadImage("numbers");
                messageImages = new Image[3];
                messageImages[0] = GameUtil.loadImage("great");
                messageImages[1] = GameUtil.loadImage("wrong");
                messageImages[2] = GameUtil.loadImage("combo");
        }
        fighterA.setOpponent(fighterB);
        fighterB.setOpponent(fighterA);
        // Tops the opponent up so it never starts with less life than the player: with 100 against
        // 80, gainHealth receives 20.
        if (fighterB.getLife() < fighterA.getLife()) {
            fighterB.gainHealth(fighterA.getLife() - fighterB.getLife());
        }
    }

    /**
     * Held 4, 5 and 6 repeat steps and blocks; nothing repeats while the menu is open or the
     * opponent is down.
     */
    public final void keyRepeated(int keyCode) {
        // paint clears gameStarting at the end of each frame, so repeats are ignored until the
        // first frame has been drawn.
        if (ScreenManager.gameStarting) return;
        if (menuOpen || fighterB.isLying() || fighterA == null) return;
        switch (keyCode) {
            case KEY_NUM4:
                fighterA.stepLeft();
                break;
            case KEY_NUM5:
                fighterA.startBlock();
                break;
            case KEY_NUM6:
                fighterA.stepRight();
                break;
        }
    }

    int cheatStep = 0;
    public static long lastMenuTime = 0;
    public static long lastRoundTime = 0;
    public static long lastNotify = 0;
    public static long lastTouch = 0;
    private long frameTime = 0L;
    private long createdTime = System.currentTimeMillis();

    /**
     * Handles each key in one of three ways, depending on the screen: an open message box takes
     * scrolling and select, an open menu takes navigation and select, and otherwise the key drives
     * the player. Any Throwable is caught and dropped, so a failing handler never leaves this
     * method.
     */
    public final void keyPressed(int keyCode) {
        try {
            ScreenManager.statusText = String.valueOf(keyCode);
            if (ScreenManager.gameStarting) return;

            // Cheat code '#789' knocks out the opponent.
            if ((keyCode == KEY_POUND || cheatStep != 0) && !menuOpen) {
                // Any key out of order resets the step to 0, even # itself: #, 7, # leaves the
                // step at 0, so the sequence must start again from #. Steps are tracked only while
                // the menu is closed, and the keys still go on to normal handling below.
                if (keyCode == KEY_POUND && cheatStep == 0) {
                    cheatStep = 1;
                } else if (keyCode == KEY_NUM7 && cheatStep == 1) {
                    cheatStep = 2;
                } else if (keyCode == KEY_NUM8 && cheatStep == 2) {
                    cheatStep = 3;
                } else if (keyCode == KEY_NUM9 && cheatStep == 3) {
                    cheatStep = 4;
                } else {
                    cheatStep = 0;
                }
            }
            if (cheatStep == 4) {
                fighterB.knockOut();
                cheatStep = 0;
            }

            boolean needRepaint = true;
            boolean attacked = false;

            // Star denotes music toggle
            if (keyCode == KEY_STAR) {
                // Toggles music and returns at once, so star never moves the fighter or wakes the
                // render thread; a store failure is passed to GameUtil.testStore.
                try {
                    SaveData.setMusicOn(!SaveData.isMusicOn());
                    return;
                } catch (Throwable e) {
                    GameUtil.testStore();
                    return;
                }
            }

            // soft keys
            if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY2) {
                // Both soft keys become the private code -23, which the branches below treat as
                // select in a message box or menu and as pause during play.
                keyCode = -23;
            }

            if (messageBox != null) {
                switch (getGameAction(keyCode)) {
                    case UP:
                        if (messageBox != null) messageBox.scroll(false);
                        break;
                    case DOWN:
                        if (messageBox != null) messageBox.scroll(true);
                        break;
                    case FIRE:
                        handleSelect();
                        break;
                    default:
                        if (keyCode == -23) { handleSelect(); } else { needRepaint = false; }
                }
            } else if (menuOpen || this.busy) {
                if (menuOpen && menuItems != null) {
                switch (getGameAction(keyCode)) {
                    case UP:
                        // repaint() is called directly because paint stops the render thread once
                        // the menu is drawn.
                        if (menuSelected > 0) menuSelected--;
                        repaint();
                        break;
                    case DOWN:
                        if (menuSelected < menuItems.length - 1) menuSelected++;
                        repaint();
                        break;
                    case FIRE:
                        handleMenuSelect();
                        needRepaint = false;
                        break;
                    default:
                        if (keyCode == -23) {
                            handleMenuSelect();
                            needRepaint = false;
                        } else {
                            needRepaint = false;
                        }
                }
                }
            } else {
                // Movement is read both from the game action and from the raw codes 4/-3 and 6/-4
                // in the switch below.
                switch (getGameAction(keyCode)) {
                    case LEFT:
                        fighterA.stepLeft();
                        break;
                    case RIGHT:
                        fighterA.stepRight();
                        break;
                }
                switch (keyCode) {
                    // Keys 1 to 3 start attacks 0 to 2; startAttack's result records whether an
                    // attack began, for the opponent reaction below.
                    case KEY_NUM1:
                        attacked = fighterA.startAttack(0);
                        break;
                    case KEY_NUM2:
                        attacked = fighterA.startAttack(1);
                        break;
                    case KEY_NUM3:
                        attacked = fighterA.startAttack(2);
                        break;
                    case KEY_NUM4:
                    case -3:
                        fighterA.stepLeft();
                        break;
                    case KEY_NUM5:
                        fighterA.startBlock();
                        break;
                    case KEY_NUM6:
                    case -4:
                        fighterA.stepRight();
                        break;
                    case -23: // soft key — pause
                        openMenu();
                        break;
                    default:
                        // In play, FIRE opens the pause menu just like the soft keys.
                        if (getGameAction(keyCode) == FIRE) { openMenu(); }
                        break;
                }
            }

            // Only outside the combo drill (scoreboard null) does a started attack make the
            // opponent react to the player's centre position.
            if (attacked && scoreboard == null) {
                fighterB.reactToOpponent(fighterA.getCenterX());
            }

            if (needRepaint) notifyRender();
        } catch (Throwable e) { }
    }

    /**
     * Select in a message box: once the fight is finished or a win is pending, it leaves for
     * ScreenManager.getMenu(1); otherwise it dismisses the box and starts the next round.
     */
    private void handleSelect() {
        if (roundFinished || winPending) {
            GameUtil.setScreen(ScreenManager.getMenu(1));
            return;
        }
        stateStart = System.currentTimeMillis();
        messageBox = null;
        restart = true;
        startRound();
    }

    /**
     * Exit while a win is pending opens a message box instead of leaving. After either choice
     * showNotify starts a render thread if none is referenced, since paint stopped it when the
     * menu was drawn.
     */
    private void handleMenuSelect() {
        switch (menuSelected) {
            case 0: // Resume
                setPaused(false);
                menuItems = null;
                pauseFlag = false;
                break;
            case 1: // Exit
                if (winPending) {
                    messageBox = new MessageBox(this);
                    notifyRender();
                    break;
                }
                stopRenderThread();
                ScreenManager.resetScreens();
                GameUtil.setScreen(ScreenManager.getMainMenu());
                break;
        }
        showNotify();
    }

    /**
     * Pausing freezes the round clock and records the age of the current message. Resuming
     * rebuilds the deadline from the frozen remainder: with 42 000 ms left and a resume at time t,
     * the deadline becomes t+42 000 and roundStart t−18 000, as if 18 s of the round had run. A
     * second pause while the menu is open changes nothing.
     */
    public final void setPaused(boolean pause) {
        if (pause && !menuOpen) {
            menuOpen = true;
            timerFrozen = true;
            pausedFor = System.currentTimeMillis() - lastActivity;
            menuTime = System.currentTimeMillis();
            frozenRemaining = deadline - menuTime;
        } else if (!pause) {
            menuOpen = false;
            timerFrozen = false;
            if (holding) stateStart = System.currentTimeMillis();
            // Restores the message window's age: a message 200 ms old at pause is again 200 ms old
            // on resume.
            if (pausedFor != -1) lastActivity = System.currentTimeMillis() - pausedFor;
            deadline = System.currentTimeMillis() + frozenRemaining;
            roundStart = deadline - 60000;
            menuTime = 0;
            menuItems = null;
        }
    }

    /**
     * Builds the two-item pause menu with Resume selected. It does nothing while a menu or message
     * box is up or after clearAssets; hideNotify calls it, so leaving the screen pauses the fight.
     */
    public final void openMenu() {
        lastRoundTime = System.currentTimeMillis();
        if (menuItems != null || messageBox != null || fighterA == null) return;
        menuItems = new String[]{"Resume Game", "Exit"};
        menuSelected = 0;
        setPaused(true);
        notifyRender();
    }

    /**
     * Draws one frame in layers: black fill, backdrop tiles and then either the message box or the
     * scene with bars and timer, followed by overlay messages, the combo counter and the pause
     * menu. It also runs the hit check between the fighters, and drawScene may end the fight
     * mid-frame.
     */
    public final void paint(Graphics g) {
        if (fighterA == null) return;
        if (menuOpen) lastActivity = System.currentTimeMillis();

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        int[][] layout = null;

        switch (mode) {
            case 0: layout = meatLayout; break;
            case 1: layout = gymLayout; break;
            case 2: layout = ringLayout; break;
        }

        if (background == null) {
            background = GameUtil.loadImage(arenaNames[mode]);
        }

        // Counter attack logic
        if (fighterA.isAttacking() || fighterB.isAttacking()) {
            // Picks whose attack is checked first: a remainder of 2 out of 3, about one frame in
            // three, favours the player. Only one checkHit runs per frame, so when both attack,
            // only the attacker chosen first can land.
            attackerFirst = Math.abs(random.nextInt()) % 3 > 1;
            Fighter first = attackerFirst ? fighterA : fighterB;
            Fighter second = attackerFirst ? fighterB : fighterA;
            if (first.isAttacking()) {
                second.checkHit(first.getCenterX());
            } else if (second.isAttacking()) {
                first.checkHit(second.getCenterX());
            }
        }

        // Keeps the opponent's right edge on screen: on a 128-px screen with clamped x 110,
        // 110+32−128 gives a shift of 14.
        scrollX = messageBox != null ? 0 : (fighterB.getClampedX() + 32 > getWidth() ? fighterB.getClampedX() + 32 - getWidth() : 0);
        // On screens wider than 160 px the shift turns negative and centres a 160-px scene: 176 px
        // gives (160−176)/2 = −8.
        if (160 < getWidth()) scrollX = (160 - getWidth()) / 2;

        // Backdrop and scene are drawn 45 px down, leaving the top strip for the timer, round and
        // combo boxes.
        g.translate(0, 45);
        drawLayout(g, layout, background);
        g.translate(0, -45);

        if (messageBox != null) {
            messageBox.paint(g);
        } else {
            g.translate(0, 45);
            drawScene(g);
            g.translate(0, -45);

            if (mode == 2 || mode == 1) {
                if (fighterA == null) return; // assets were cleared when the round ended
                drawEnergyBar(g, 5, fighterA, true);  // player-side
                drawEnergyBar(g, getWidth() - 5, fighterB, false); // opponent-side
                drawTimerAndScore(g);
            }
        }

        long elapsed = System.currentTimeMillis() - lastActivity;
        // Messages stay up for messageDuration ms after lastActivity (500, or 1000 in mode 0) and
        // are hidden while paused. Great takes priority over wrong, and the combo image shows only
        // outside mode 0.
        if (elapsed < messageDuration && !menuOpen) {
            if (mode == 0) this.busy = true;
            Image img = null;
            int w = 0, h = 0, sx = 0, sy = 0;
            if (showGreat) {
                img = messageImages[0];
                w = 55; h = 21;
            } else if (showWrong) {
                img = messageImages[1];
                w = 65; h = 21;
            } else if (mode != 0) {
                img = messageImages[2];
                w = 65; h = 21;
            }
            int x = (getWidth() - w) / 2;
            int y = (getHeight() - h) / 2;
            if (img != null) GameUtil.drawImageClipped(g, img, x, y, w, h, sx, sy);
            img = null;
        } else if (scoreboard != null && messageBox == null) {
            showGreat = false;
            showWrong = false;
            if (scoreboard.isReady()) {
                scoreboard.startDemo();
                this.busy = false;
            } else if (scoreboard.isPlaying()) {
                scoreboard.drawHint(g, getWidth(), getHeight());
            }
        }

        // Shows the combo length as two 5-px digits from the score strip, e.g. 27 draws 2 at tx
        // and 7 at tx+7.
        if (scoreboard != null) {
            int combo = scoreboard.getComboLength();
            int tx = (getWidth() - 11) / 2;
            int ty = 5;
            g.setColor(0);
            g.fillRect(tx - 2, ty - 2, 16, 12);
            g.setColor(0xFFFF00);
            g.drawRect(tx - 2, ty - 2, 16, 12);
            int tens = combo / 10;
            int ones = combo % 10;
            drawDigit(g, tens, tx, ty);
            drawDigit(g, ones, tx + 7, ty);
        }

        // The box width comes from the first item only, which is the longest one here.
        if (menuItems != null) {
            int maxLen = menuFont.stringWidth(menuItems[0]);
            int totalH = menuFont.getHeight() * menuItems.length;
            int mx = (getWidth() - maxLen) / 2;
            int my = (getHeight() - totalH) / 2;
            g.setColor(0);
            g.fillRect(mx - 2, my - 2, maxLen + 4, totalH + 4);
            g.setColor(0xFF0000);
            g.drawRect(mx - 2, my - 2, maxLen + 4, totalH + 4);
            for (int i = 0; i < menuItems.length; i++) {
                g.setColor(i == menuSelected ? 0xFFFF00 : 0xFF0000);
                g.drawString(menuItems[i], getWidth() / 2, my, Graphics.HCENTER | Graphics.TOP);
                my += menuFont.getHeight();
            }
            // Rendering stops once the menu is on screen; the menu keys repaint directly and
            // handleMenuSelect restarts the thread.
            stopRenderThread();
        }

        // Clearing this flag lets keyPressed and keyRepeated accept input only after a frame has
        // been drawn.
        ScreenManager.gameStarting = false;
        g.setColor(255, 30, 30);
    }

    public final void showNotify() {
        if (renderThread == null) startRenderThread();
    }

    /**
     * Leaving the screen opens the pause menu and stops rendering; showNotify starts a thread
     * again on return.
     */
    public final void hideNotify() {
        openMenu();
        stopRenderThread();
    }

    /**
     * Only one render thread is referenced at a time: the old one is flagged stopped before the
     * new one is created.
     */
    public final synchronized void startRenderThread() {
        stopRenderThread();
        Thread.yield();
        renderThread = new RenderThread(this);
        renderThread.start();
    }

    private void stopRenderThread() {
        if (renderThread != null) renderThread.stopped = true;
        renderThread = null;
    }

    /**
     * Round numbers count from 1, and from round 2 both fighters are revived first. The clock then
     * runs 60 000 ms from now, both fighters are forced back to their start spots, and gym and
     * ring ring the bell when music is on.
     */
    private final void startRound() {
        roundActive = true;
        roundNumber++;
        if (roundNumber > 1) {
            fighterA.revive();
            fighterB.revive();
        }
        long duration = 60000;
        roundStart = System.currentTimeMillis();
        deadline = System.currentTimeMillis() + duration;
        resetBoxers(true);
        if (mode != 0 && ScreenManager.audioAvailable && SaveData.isMusicOn()) {
            ScreenManager.playMusic("bell_ring", "");
        }
    }

    /**
     * In gym and ring the opponent goes to x 96 and the player to x 32, both at base y 32 with
     * bounds 31 to 97. Without force, a fighter whose isKnockedOut is true keeps its place. Mode 0
     * places both at fixed spots regardless of force and sets no bounds.
     */
    public final void resetBoxers(boolean force) {
        if (mode != 0) {
            if (!fighterB.isKnockedOut() || force) {
                fighterB.setPosX(96);
                fighterB.setBaseY(32);
                fighterB.setBounds(31, 97);
            }
            if (!fighterA.isKnockedOut() || force) {
                fighterA.setPosX(32);
                fighterA.setBaseY(32);
                fighterA.setBounds(31, 97);
            }
        } else {
            fighterA.setPosX(24);
            fighterA.setBaseY(64);
            fighterB.setPosX(48);
            fighterB.setBaseY(32);
        }
    }

    // Decides whether the fight continues or ends, based on knockouts.
    final void endRound() {
        roundActive = false;
        GameUtil.stopSound();
        // The fight ends if a round had already finished with a frozen fighter, or when round 5
        // ends.
        roundFinished = roundFinished && (fighterA.isFrozen() || fighterB.isFrozen()) ||
                        roundNumber == 5;

        // When the fight goes on, both fighters are revived and a between-rounds box appears;
        // selecting it calls handleSelect, which starts the next round.
        if (!roundFinished) {
            fighterA.revive();
            fighterB.revive();
            messageBox = new MessageBox(this, false);
            notifyRender();
            return;
        }

        // Without a win (player frozen or opponent standing), a message box is shown and the
        // canvas stays.
        if (fighterA.isFrozen() || !fighterB.isFrozen()) {
            messageBox = new MessageBox(this);
            notifyRender();
            return;
        }

        // Whole seconds since roundStart; setPaused has shifted roundStart, so paused time is left
        // out. SaveData failures are passed to GameUtil.testStore.
        int elapsed = (int)((System.currentTimeMillis() - roundStart) / 1000L);
        int opp = fighterB.getType();
        try {
            if (roundNumber < SaveData.getBestRounds(opp) ||
                (roundNumber == SaveData.getBestRounds(opp) && elapsed < SaveData.getBestSeconds(opp))) {
                SaveData.recordBest(fighterB.getType(), roundNumber, elapsed);
            }
            SaveData.recordBest(fighterB.getType(), roundNumber, elapsed);
        } catch (Throwable e) {
            GameUtil.testStore();
        }

        // Nulling fighterA here makes paint and the key handlers return early, so nothing touches
        // the fight after the switch to the ending screen.
        clearAssets();
        Image backdrop = GameUtil.loadImage("rockyvic");
        // Ending image: black fill, backdrop at the top-left, and the 69x21 winner text centred.
        Image screenImg = Image.createImage(getWidth(), getHeight());
        screenImg.getGraphics().setColor(0);
        screenImg.getGraphics().fillRect(0, 0, screenImg.getWidth(), screenImg.getHeight());
        if (backdrop != null) {
            screenImg.getGraphics().drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
            backdrop = null;
        }
        Image winText = GameUtil.loadImage("winner");
        GameUtil.drawImageClipped(screenImg.getGraphics(), winText,
            (screenImg.getWidth() - 69) / 2, (screenImg.getHeight() - 21) / 2, 69, 21, 0, 0);
        winText = null;
        GameUtil.setScreen(new EndingCanvas(0, screenImg, ScreenManager.getMainMenu()));
        if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
            ScreenManager.playMusic("win1", "");
        }
    }

    /**
     * Opens a new overlay window: paint shows the current message for messageDuration ms from now.
     */
    public final void markActive() { lastActivity = System.currentTimeMillis(); }

    /**
     * Starts a hold and stamps its time; isHeld and getStateTime expose both, and resuming from
     * pause re-stamps the time.
     */
    public final void beginHold() {
        holding = true;
        stateStart = System.currentTimeMillis();
    }

    public final void resetStateTimer() { stateStart = System.currentTimeMillis(); }

    /**
     * Ends any hold, opens a message window with the great image, and plays the positive sound
     * when audio is available and music is on.
     */
    public final void showGreatHit() {
        holding = false;
        lastActivity = System.currentTimeMillis();
        if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
            ScreenManager.playMusic("positive1", "");
        }
        showGreat = true;
    }

    /**
     * Ends any hold and marks the win pending, after which select in a message box leaves for the
     * menu and Exit in the pause menu shows a message box.
     */
    public final void setWinPending() {
        holding = false;
        winPending = true;
    }

    public final void showWrongHit() {
        holding = false;
        lastActivity = System.currentTimeMillis();
        if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
            ScreenManager.playMusic("negative1", "");
        }
        showWrong = true;
    }

    /**
     * Ends the combo drill: dropping the scoreboard removes the combo counter and hints, and
     * roundFinished makes the next select leave for the menu. The sound name becomes "negative1"
     * or "positive1".
     */
    public final void finishRound(boolean failed) {
        scoreboard = null;
        messageBox = new MessageBox(this);
        roundFinished = true;
        if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
            ScreenManager.playMusic((failed ? "negative" : "positive") + "1", "");
        }
        notifyRender();
    }

    /**
     * Draws both fighters and, in gym and ring, the ropes, then runs the knockdown count for
     * whichever fighter is lying, the player first if both are. The count starts on the first
     * frame someone is down and ends the fight after more than 3 seconds. In between it shows the
     * numbers and rolls for a get-up.
     */
    private void drawScene(Graphics g) {
        drawFighter(g, fighterA);
        drawFighter(g, fighterB);

        // Only gym and ring load ropeImage, so only they draw ropes; the tiles move with scrollX
        // like the fighters.
        if (mode == 2 || mode == 1) {
            for (int c = 0; c < 10; c++) {
                for (int row = 0; row < 3; row++) {
                    // Draw 10 columns by 3 rows (48 px tall total)
                    g.drawImage(ropeImage, c * 16 - scrollX, 48 + row * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (menuOpen) {
            // While paused, flashStart is pushed forward by the time since the last check, so the
            // count does not advance during the menu.
            if (flashStart != 0) {
                flashStart += System.currentTimeMillis() - blinkTime;
                blinkTime = System.currentTimeMillis();
            }
            return;
        }

        if (!fighterA.isLying() && !fighterB.isLying()) {
            flashStart = 0;
            return;
        }

        Fighter f = fighterA.isLying() ? fighterA : fighterB;

        // The first frame with a fighter down only starts the count and clears the per-number
        // sound flags.
        if (flashStart == 0) {
            blinkTime = System.currentTimeMillis();
            countShown = new boolean[]{false, false, false};
            flashStart = System.currentTimeMillis();
            return;
        }

        int elapsed = (int)((System.currentTimeMillis() - flashStart) / 1000L);
        // After more than 3 whole seconds the fighter down is frozen. roundFinished is set first,
        // as endRound's rule needs it.
        if (!roundFinished && elapsed > 3) {
            roundFinished = true;
            f.setFrozen(true);
            endRound();
            return;
        }

        if (elapsed > 0) {
            // If roundFinished was already set, the count can pass 3; the clamp keeps the frame
            // and flag index at the third number.
            if (elapsed > 3) elapsed = 3;
            // Countdown frames are 24×24 and sit side by side in the strip, so second 2 uses
            // source x 24.
            GameUtil.drawImageClipped(g, countdownImage,
                (getWidth() - 24) / 2, (getHeight() - 24) / 2,
                24, 24, (elapsed - 1) * 24, 0);
            if (!countShown[elapsed - 1]) {
                countShown[elapsed - 1] = true;
                if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
                    ScreenManager.playMusic("count_midi", "");
                }
            }
        }

        // During seconds 1 and 2 a get-up roll happens at most every 250×k ms, where k is the
        // fallen fighter's knockdown count. It succeeds when nextInt() % 12, which lies between
        // −11 and 11, exceeds 3k: k=1 needs 4 to 11, about one roll in three; k=2 about 5 in 24;
        // k=3 about 2 in 24; from k=4 never.
        if (elapsed > 0 && elapsed < 3 &&
            System.currentTimeMillis() - blinkTime > 250 * f.getKnockdownCount()) {
            blinkTime = System.currentTimeMillis();
            if (random.nextInt() % 12 > 3 * f.getKnockdownCount()) {
                f.getUp();
                f.opponent.getUp();
                // After a successful roll both fighters get up, and resetBoxers(false) moves only
                // those not reported knocked out.
                resetBoxers(false);
            }
        }
    }

    /**
     * Left box: three label glyphs from the score strip at source x 55, 60 and 50, then the round
     * number as two digits. Centre box: the remaining time as minutes and two second digits, with
     * strip glyph 10 between minutes and seconds.
     */
    private void drawTimerAndScore(Graphics g) {
        int timeSeconds;
        int sx = 5, sy = 5;

        g.setColor(0);
        g.fillRect(sx - 3, sy - 3, 39, 16);
        g.setColor(0xFFFF00);
        g.drawRect(sx - 3, sy - 3, 39, 16);

        GameUtil.drawImageClipped(g, scoreImage, sx, sy, 5, 10, 55, 0);
        GameUtil.drawImageClipped(g, scoreImage, sx + 7, sy, 5, 10, 60, 0);
        GameUtil.drawImageClipped(g, scoreImage, sx + 14, sy, 5, 10, 50, 0);

        int roundTens = roundNumber / 10;
        int roundOnes = roundNumber % 10;
        GameUtil.drawImageClipped(g, scoreImage, sx + 21, sy, 5, 10, 5 * roundTens, 0);
        GameUtil.drawImageClipped(g, scoreImage, sx + 28, sy, 5, 10, 5 * roundOnes, 0);

        // compute seconds remaining
        if (!timerFrozen) {
            // While paused, the frozen remainder is shown instead, so the display holds still. For
            // example, 47 300 ms left gives 47 s, drawn as 0, 4, 7; a full 60 s draws 1, 0, 0.
            timeSeconds = (int)(deadline - System.currentTimeMillis()) / 1000;
        } else {
            timeSeconds = (int)(frozenRemaining / 1000L);
        }

        int mins = timeSeconds / 60;
        int tensPart = timeSeconds % 60 / 10;
        int onesPart = timeSeconds % 60 - tensPart * 10;

        int cx = (getWidth() - 24) / 2;
        int cy = 5;
        g.setColor(0);
        g.fillRect(cx - 3, cy - 3, 31, 16);
        g.setColor(0xFFFF00);
        g.drawRect(cx - 3, cy - 3, 31, 16);
        drawDigit(g, mins, cx, cy);
        drawDigit(g, 10, cx + 7, cy);
        drawDigit(g, tensPart, cx + 14, cy);
        drawDigit(g, onesPart, cx + 21, cy);
    }

    // Draws one digit glyph from the scoreboard strip.
    private void drawDigit(Graphics g, int digit, int x, int y) {
        // Glyphs are 5×10 px laid side by side in the strip, so digit d starts at source x 5d.
        GameUtil.drawImageClipped(g, scoreImage, x, y, 5, 10, digit * 5, 0);
    }

    /**
     * The bar sits 2 px above the bottom edge. The fill is barWidth × life / health, e.g. 57 × 50
     * / 100 = 28 px. A coloured frame 2 px larger than the full bar is drawn behind it, red below
     * half health and green otherwise. The left bar grows rightward from x, and the right bar
     * grows leftward from x.
     */
    private void drawEnergyBar(Graphics g, int x, Fighter fighter, boolean left) {
        int y = getHeight() - (barImage.getHeight() + 2);
        int fill = barWidth * fighter.getLife() / fighter.getHealth();
        g.setColor(fighter.getLife() < fighter.getHealth() / 2 ? 0xFF0000 : 0x00FF00);
        g.fillRect(left ? x - 1 : x - barWidth - 1, y - 1,
            barWidth + 2, barImage.getHeight() + 2);
        GameUtil.drawImageClipped(g, barImage,
            left ? x : x - fill, y, fill, barImage.getHeight(), 0, 0);
    }

    /**
     * Wakes one thread waiting on lock; getLock hands the same object to other classes in the
     * package.
     */
    private void notifyRender() {
        synchronized (lock) { lock.notify(); }
    }

    /**
     * Each layout value indexes a horizontal strip of square tiles as tall as the image; clipping
     * to one cell and offsetting by index × size draws just that tile. A row is centred on its
     * width without the -1 terminator: ten 16-px tiles on 176 px start at x 8. Each row moves down
     * one tile height, and every row needs its -1 to end the loop.
     */
    private void drawLayout(Graphics g, int[][] layout, Image tile) {
        int y = 0;
        int cvW = getWidth();
        int cvH = getHeight();
        int tileSize = tile.getHeight();
        int spacing = 0;

        for (int row = 0; row < layout.length; row++) {
            int col = 0;
            int maxRowH = -1;
            int[] rowData = layout[row];
            int x = (cvW - tileSize * (rowData.length - 1)) / 2;
            boolean rowEnded = false;
            while (!rowEnded) {
                rowEnded = col >= rowData.length;
                int idx = rowData[col];
                if (idx == -1) {
                    rowEnded = true;
                } else {
                    g.setClip(x, y, tileSize, tileSize);
                    g.drawImage(tile, x - idx * tileSize, y, Graphics.TOP | Graphics.LEFT);
                    x += tileSize;
                    if (maxRowH == -1) maxRowH = tile.getHeight();
                    col++;
                }
            }
            y += maxRowH;
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Drops all images, both fighters and the message box; later paints return at once because
     * fighterA is null.
     */
    private void clearAssets() {
        barImage = null;
        scoreImage = null;
        countdownImage = null;
        ropeImage = null;
        sceneImage = null;
        background = null;
        fighterB = null;
        messageBox = null;
        fighterA = null;
    }

    private void drawFighter(Graphics g, Fighter fighter) {
        fighter.draw(!menuOpen, g, scrollX);
    }

    // cross-class helpers
    static final Object getLock(GameCanvas gc) { return gc.lock; }
    static final boolean isMenuOpen(GameCanvas gc) { return gc.menuOpen; }
    static final boolean isHeld(GameCanvas gc) { return gc.holding; }
    static final long getStateTime(GameCanvas gc) { return gc.stateStart; }
    static final boolean setHeld(GameCanvas gc, boolean val) { return gc.holding = val; }
    static final boolean isRoundActive(GameCanvas gc) { return gc.roundActive; }
    static final long getDeadline(GameCanvas gc) { return gc.deadline; }
    static final boolean isEnded(GameCanvas gc) { return gc.roundFinished; }
}

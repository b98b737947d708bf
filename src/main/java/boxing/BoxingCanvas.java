/*
 * Runs one boxing match on a phone screen, where the level picks the mode: level 0 is a combo
 * practice driven by a PunchGame, and levels 1 and 2 are timed rounds with health bars, ropes and
 * a knockdown count. Key and command events change the player Boxer, the pause menu or the coach
 * message, then wake a RepaintThread through the shared lock. paint() then draws the frame and
 * also moves the game on: hit resolution, the knockdown countdown and the round clock all advance
 * from paint. setup() must run first, and startRound() starts each round after the coach message
 * is dismissed.
 */
package boxing;

import java.util.Random;

import app.AppUtil;
import boxing.core.GameProgress;
import boxing.core.GameScreens;
import game.boxing.Boxer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.ImageScreen;

public final class BoxingCanvas extends Canvas implements CommandListener{
	/**
	 * Background tile-set names indexed by level, so the level must be 0, 1 or 2.
	 */
	private static final String[] arenaNames = {"meatroom" , "gym","ring" };
	private static final String[] countNames = { "one", "two", "three" };

	/**
	 * Each row lists tile indexes for drawBackground and must end with -1, because that sentinel
	 * is what stops the row loop; ten tiles are drawn per row.
	 */
	private static int[][] arenaLayoutA = {
			{ 0, 1, 2, 0, 0, 1, 2, 0, 0, 2,-1},
			{ 3, 4, 5, 3, 3, 4, 5, 3, 3, 4,-1},
			{ 6, 7, 7, 7, 8, 7, 7, 7, 7, 7,-1},
			{ 9,10,10,10,10,10,10,10,10,10,-1},
			{11,12,12,12,12,12,12,12,12,12,-1},
			{13,14,15,15,15,15,15,15,15,15,-1},
			{15,15,15,15,15,15,15,15,15,15,-1},
			{15,16,15,15,15,15,16,15,15,15,-1},
			{15,15,15,15,15,15,15,15,15,15,-1}
	};
	private static int[][] arenaLayoutB = {
			{ 0, 1, 2, 2, 2, 2, 2, 2,14,15,-1},
			{ 3, 4, 5, 5, 5, 5, 5, 5,12,13,-1},
			{ 6, 7, 8, 9, 9, 9, 9,10,11, 6,-1},
			{24,25,26,27,27,27,27,34,40,39,-1},
			{28,29,30,30,30,30,30,30,37,38,-1},
			{31,30,30,30,30,30,30,30,30,36,-1},
			{32,32,32,32,32,32,32,32,32,32,-1},
			{33,33,33,33,33,33,33,33,33,33,-1},
			{35,35,35,35,35,35,35,35,35,35,-1}
	};
	private static int[][] arenaLayoutC = {
			{ 0, 1, 2, 3, 3, 3, 3, 4, 5, 6,-1},
			{23,24,25,26,26,26,26, 7, 8, 9,-1},
			{10,11,12,13,13,13,13,30,31,32,-1},
			{33,34,35,36,36,36,36,17,18,19,-1},
			{20,21,22,22,22,22,22,22,39,40,-1},
			{37,22,22,22,22,22,22,22,22,38,-1},
			{14,14,14,14,14,14,14,14,14,14,-1},
			{29,27,29,28,15,28,29,29,15,27,-1}
	};

	private RepaintThread renderThread = null;
    /**
     * Lock del hilo
     */
	private Object lock = new Object();
    /**
     * Distancia que se mueve el background
     */
	private int scrollX = 0;
    /**
     * Level del juego
     */
	protected int level;
    /**
     * Objeto que controla mi pelea
     */
	private Boxer player;
    /**
     * Objeto del opponente
     */
	protected Boxer opponent;
    /**
     * Fondo de la area de juego
     */
	private Image background;
    /**
     * Ancho del health bar
     */
	private int barWidth;
    /**
     * Mensaje del coach
     */
	private CoachMessage coachMessage;
    /**
     * Bandera para saber si el round ha acabado
     */
	private boolean matchOver = false;
	/**
	 * countdownStart is 0 while nobody is down; lastCountdownTick times both the pause correction
	 * and the get-up attempts.
	 */
	private long countdownStart = 0, lastCountdownTick = 0;
	/**
	 * One flag per count digit, so each of the "one", "two", "three" sounds plays once per
	 * knockdown.
	 */
	private boolean countdownShown[] = { false,false,false };
	private long matchStart, matchEnd;
	private Image healthBar = null,
	scoreSprites = null,
	countdownSprites = null,
	ropes = null,
	messages[] = null;
	private int score = 0;
	/**
	 * lastHitTime opens the window in which a message image is shown; messageDuration is its
	 * length in milliseconds and becomes 1000 for level 0.
	 */
	private long lastHitTime = 0, messageDuration = 500;
	private boolean timerRunning = false;
	/**
	 * -1 until the first pause, which lets setPaused skip restoring lastHitTime.
	 */
	private long pausedElapsed = -1;
	/**
	 * Set while a practice message is showing, so the menu keys are read even though the game is
	 * not paused.
	 */
	private boolean pauseHidden = false;

	/**
	 * Aqui va todo el game del golpeo
	 */
	private PunchGame trainer = null;
	/**
	 * Pick which message image paint shows: great, wrong or, outside level 0, combo.
	 */
	private boolean greatFlag = false, wrongFlag = false;
	private boolean paused = false;
	private String[] menuItems = null;
	private int selectedItem = -1;
	private Font font = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private long pauseStart = 0, pausedRemaining = 0;
	private boolean abandoned = false;
	private Random random = new Random();
	private boolean swapSides = false;
	private Command pauseCommand = new Command("Pause", Command.OK, 0);
	private Command okCommand = new Command("Ok", Command.OK, 1);
	/**
	 * Static, so its value is shared by every instance and read by paint to decide whether the
	 * coach message is drawn.
	 */
	public static boolean inMenu = false;

	public BoxingCanvas(int level) {
		// Uses opponent type 6 when none is given.
		this(level,6);
	}

	public BoxingCanvas(int level, int oppType) {
		setup(level,oppType);
	}


	// SETUP BOXING setup

	private void setup(int lvl,int oppType) {
		// Any sound still playing stops before the match is built.
		AppUtil.stopSound();
		this.level = lvl;
		this.opponent = new Boxer(oppType, this);
		this.coachMessage = new CoachMessage(this,true);
		this.menuFocus = true;
		final int w = getWidth();
		// Each health bar takes 45% of the screen width; on a 176-pixel screen that is
		// (45*176)/100 = 79 pixels.
		barWidth = (45 * w) / 100;
		switch (lvl) {
		case 0:
			player = new Boxer(4, this);
			trainer = new PunchGame(this, player);
			messageDuration = 1000;
			break;
		case 1:
			player = new Boxer(3, this);
			break;
		case 2:
			player = new Boxer(5, this);
			break;
		}
		// Levels 1 and 2 fall through into case 0, so they load the bar and ropes and then the
		// sprites all levels share.
		switch (lvl) {
		case 1:
		case 2:
			healthBar = AppUtil.loadImage("bar");
			ropes = AppUtil.loadImage("ropes");
		case 0:
			scoreSprites = AppUtil.loadImage("score");
			countdownSprites = AppUtil.loadImage("numbers");
			messages = new Image[3];
			messages[0] = AppUtil.loadImage("great");
			messages[1] = AppUtil.loadImage("wrong");
			messages[2] = AppUtil.loadImage("combo");
			break;
		}
		player.opponent = opponent;
		opponent.opponent = player;
		// The opponent is topped up to at least the player's health, so neither side starts
		// behind.
		if (opponent.getCurrentHealth() < player.getCurrentHealth()) {
			opponent.addHealth(player.getCurrentHealth() - opponent.getCurrentHealth());
		}
		this.setCommandListener(this);
		// A match opens on the coach message, so OK is offered and Pause is not.
		this.removeCommand(pauseCommand);
		this.addCommand(okCommand);

	}

	private int hudHeight = 12;
	public final void pause() {
		// Opens the two-item menu only when no menu or coach message is up and the boxers still
		// exist, so a repeated call does nothing.
		if (menuItems == null && coachMessage == null && player != null) {
			inMenu = true;
			menuOpen = true;
			menuItems = new String[2];
			menuItems[0] = "Resume Game";
			menuItems[1] = "Exit";
			selectedItem = 0;
			if (!paused) {
				this.addCommand(this.okCommand);
			}
			setPaused(true);
			wakeRenderThread();
		}
	}

	private boolean menuFocus = true;
	/**
	 * The global GameScreens.paused flag blocks all commands. OK dismisses the coach message if
	 * one is up and otherwise runs the selected menu item.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (GameScreens.paused) {
			return;
		}
		if (c == pauseCommand) {
			pause();
		} else if(c == okCommand){
			if(menuFocus){
				menuFocus = !menuFocus;
			}
			if (coachMessage != null){
				confirmRetry();
			} else {
				menuOpen = false;
				activateMenuItem();
			}
		}
	}

	private void confirmRetry(){
		// A finished or abandoned match returns to the menu canvas; otherwise the message closes
		// and the next round starts.
		if (matchOver || abandoned) {
			AppUtil.showScreen(GameScreens.getMenuCanvas(1));
		} else {
			coachMessage = null;
			startRound();
		}
		System.gc();
	}

	/**
	 * Holding 4, 6 or 5 keeps dodging or blocking, but not while paused, after the boxers are
	 * released or while the opponent is down.
	 */
	public final void keyRepeated(int keyCode) {
		if (GameScreens.paused) {
			return;
		}
		if (paused || opponent.isDown() || player == null) {
			return;
		}
		switch (keyCode) {
		case Canvas.KEY_NUM4:
			player.dodgeLeft();
			break;
		case Canvas.KEY_NUM6:
			player.dodgeRight();
			break;
		case Canvas.KEY_NUM5:
			//hurry the guard
			player.block();
			break;
		}

	}

	public boolean menuOpen = false;
	int cheatStep = 0;
	/**
	 * Handles, in order: the key sequence, then coach-message scrolling, then the pause menu, then
	 * gameplay. Any Throwable raised in between is caught and dropped.
	 */
	public final void keyPressed(int keyCode) {
		try {
		// Key code -4 is ignored outright.
		if (keyCode == -4) {
			return;
		}

		String keyString = String.valueOf(keyCode);
		if (GameScreens.paused) {
			return;
		}
		// Pressing # and then 7, 8 and 9 while not paused knocks the opponent out; any other key
		// in the middle resets the sequence.
		if ((keyCode == KEY_POUND || cheatStep != 0) && !paused) {
			if (keyCode == KEY_POUND && cheatStep == 0) {
				cheatStep = 1;
			} else if (keyCode == KEY_NUM7 && cheatStep == 1) {
				cheatStep = 2;
			} else if (keyCode == KEY_NUM8 && cheatStep == 2) {
				cheatStep = 3;
			} else if (keyCode == KEY_NUM9 && cheatStep == 3) {
				cheatStep = 4;
			} else{
				cheatStep = 0;
			}
		}
		if (cheatStep == 4) {
			opponent.knockOut();
			cheatStep = 0;
		}
		boolean attacking = false;
		boolean eventHandled = true;
		// While the coach message holds focus, UP and DOWN scroll it, and FIRE or key -23
		// dismisses it through selectRetry.
		if ((coachMessage != null && !inMenu) || menuFocus) {
			switch (getGameAction(keyCode)) {
			case UP:
				if (coachMessage != null){
					coachMessage.scroll(false);
				}

				break;
			case DOWN:
				if (coachMessage != null){
					coachMessage.scroll(true);
				}
				break;
			case FIRE:
				if(menuFocus){
					menuFocus = !menuFocus;
				}
				selectRetry();
				break;
			default:
				if (keyCode == -23) {
					selectRetry();
				} else {
					eventHandled = false;
				}
				break;
			}
		} else if (paused || pauseHidden) {
			if (menuItems != null) {
				switch (getGameAction(keyCode)) {
				case UP:
					if (selectedItem > 0)
						selectedItem--;
					this.repaint();
					break;
				case DOWN:
					if (selectedItem < menuItems.length - 1)
						selectedItem++;
					this.repaint();
					break;
				case FIRE:
					if(menuFocus){
						menuFocus = !menuFocus;
					}
					menuOpen = false;
					inMenu = false;
					activateMenuItem();
					// Clearing eventHandled here skips the final wake, since activateMenuItem has
					// already restarted or stopped the render thread.
					eventHandled = false;
					break;
				default:
					if (keyCode == -23) {
						menuOpen = false;
						if(menuFocus){
							menuFocus = !menuFocus;
						}
						activateMenuItem();
						eventHandled = false;
						break;
					}
					eventHandled = false;
					break;
				}
			}
		} else {
			// not paused
			switch (getGameAction(keyCode)) {
			case LEFT:
				player.dodgeLeft();
				break;
			case RIGHT:
				player.dodgeRight();
				break;
			}
			// Keys 1 to 3 start moves 0 to 2, key 5 blocks only on level 2, and key -23 or a FIRE
			// action outside the number keys opens the pause menu.
			switch (keyCode) {
			case -23:
				pause();
				break;
			case KEY_NUM1:
				attacking = player.startMove(0);
				break;
			case KEY_NUM2:
				attacking = player.startMove(1);
				break;
			case KEY_NUM3:
				attacking = player.startMove(2);
				break;
			case KEY_NUM4:
				player.dodgeLeft();
				break;
			case KEY_NUM6:
				player.dodgeRight();
				break;
			case KEY_NUM5:
				if (level == 2){
					player.block();
				}
				break;
			default:
				if (getGameAction(keyCode) == FIRE) {
					pause();
				}
				break;
			}
		}

		// In a real fight the opponent reacts to every attack the player starts, using the
		// player's hitbox position.
		if (attacking && trainer == null) {
			opponent.onOpponentAttack(player.getHitboxX());
		}
		
		if (eventHandled) {
			wakeRenderThread();
		}
		} catch (Throwable x) {
		}

	}

	/**
	 * Same outcome as confirmRetry but reached from a key, and it also drops the coach message's
	 * focus.
	 */
	private void selectRetry(){
		if(menuFocus){
			menuFocus = !menuFocus;
		}
		if (matchOver || abandoned) {
			AppUtil.showScreen(GameScreens.getMenuCanvas(1));
		} else {
			coachMessage = null;
			startRound();
		}
	}

	/**
	 * Item 0 resumes the game. Item 1 either shows a coach message (when abandoned) or frees
	 * everything and leaves for the main menu; that branch returns before showNotify, so no render
	 * thread is restarted.
	 */
	private void activateMenuItem() {
		switch (selectedItem) {
		case 0:
			menuOpen = false;
			this.removeCommand(okCommand);
			setPaused(false);
			menuItems = null;
			inMenu = false;
			break;
		case 1:
			if (abandoned) {
				coachMessage = new CoachMessage(this);
				menuFocus = true;
			} else {
				menuFocus = true;
				releaseImages();
				stopRenderThread();
				GameScreens.resetScreens();
				AppUtil.showScreen(GameScreens.getMenuCanvas());
				return;
			}
			wakeRenderThread();
			break;
		default:
			break;
		}
		// The menu drawing in paint stops the render thread, so leaving the menu must start a new
		// one.
		showNotify();
	}

	/**
	 * Pausing saves two spans: time since the last message started and time left in the match.
	 * Resuming rebuilds the absolute times from them, so time spent paused is not counted. For
	 * example, 40 s left at pause gives matchEnd = resume time + 40000.
	 */
	public final void setPaused(boolean p) {
		if (p && !paused) {
			paused = true;
			pausedElapsed = System.currentTimeMillis() - lastHitTime;
			pauseStart = System.currentTimeMillis();
			pausedRemaining = matchEnd - pauseStart;
		} else if (!p){
			paused = false;
			if (pausedElapsed != -1) {
				lastHitTime = System.currentTimeMillis() - pausedElapsed;
			}

			// matchStart is rebuilt as 60 s before the new end, matching the round length in
			// startRound.
			matchEnd = System.currentTimeMillis() + pausedRemaining;
			matchStart = matchEnd - 1000 * 60;
			pauseStart = 0;
			menuItems = null;
		}

		System.gc();
	}

	public int beatCount = 0;
	public boolean beatPhase = true;

	public final void paint(Graphics gr) {
		// In practice, beatCount goes up each time bit 10 of the clock flips, which is about every
		// 1.024 s. For example, t=3072 gives 3%2=1 (high) and t=4096 gives 0 (low), so two flips
		// count two beats.
		if (level == 0 && !menuOpen && timerRunning) {
			long t = System.currentTimeMillis();
			boolean phaseHigh = (t >> 10) % 2 == 1;
			if (phaseHigh) {
				if (beatPhase == true) {
					beatPhase = false;
					beatCount++;
				}
			} else {
				if (beatPhase == false) {
					beatPhase = true;
					beatCount++;
				}
			}
		}

		if (player == null) {
			return;
		}

		// Pinning lastHitTime to now while paused keeps a message from timing out during the
		// pause.
		if (paused){
			lastHitTime = System.currentTimeMillis();
		}

		gr.setColor(0x000000);
		gr.fillRect(0, 0, this.getWidth(), this.getHeight());
		// Seleccion del map
		final int[][] arena;
		switch (level) {
		case 0:
			arena = arenaLayoutA;
			break;
		case 1:
			arena = arenaLayoutB;
			break;
		case 2:
			arena = arenaLayoutC;
			break;
		default:
			arena = null;
		}

		if (background == null){
			background = AppUtil.loadImage(arenaNames[level]);
		}
		// During an attack, a random pick of about one in three cases checks the player's attack
		// first; otherwise the opponent's attack is checked first. The defender receives the
		// attacker's hitbox position.
		if (player.isAttacking() || opponent.isAttacking()) {
			//FIXME revisar de nuevo
			swapSides = Math.abs(random.nextInt()) % 3 > 1;
			Boxer fighter = (swapSides) ? player : opponent;
			Boxer enemy = (swapSides) ? opponent : player;
			if (fighter.isAttacking()) {
				enemy.receiveHit(fighter.getHitboxX());
			} else if (enemy.isAttacking()) {
				fighter.receiveHit(enemy.getHitboxX());
			}
		}
		// The view scrolls so the opponent's 32-pixel-wide sprite stays on screen, unless the
		// coach message is up.
		scrollX = (coachMessage != null) ? 0
				: opponent.clampPosX() + 32 > getWidth() ? opponent.clampPosX()
						+ 32 - getWidth() : 0;
		// On screens wider than 160 pixels this replaces the scroll with a negative value that
		// centres a 160-pixel scene; at width 240, scrollX is -40.
		scrollX = 160 < getWidth() ? (160 - getWidth()) / 2 : scrollX;
		drawBackground(gr, arena, background);
		// The coach message replaces the fighters and HUD whenever it has focus or is up outside
		// the menu.
		if (coachMessage != null && !BoxingCanvas.inMenu || menuFocus) {
			coachMessage.paintMessage(gr);
		} else {
			drawFighters(gr);
			if ((level == 2 || level == 1) && !loadingShown) {
				if (player == null) {
					return;
				}
				drawHealthBar(gr, 5, player, true);
				drawHealthBar(gr, getWidth() - 5, opponent, false);
				drawHud(gr);
			}
		}

		long time = System.currentTimeMillis();
		// Inside the message window, level 0 hides the pause command. The window itself starts at
		// showGreat, showWrong or resetHitTimer.
		if (time - lastHitTime < messageDuration && !paused) {
			if(level == 0){
				pauseHidden = true;
				this.removeCommand(pauseCommand);
				System.out.println("hiding pause menu during combo shows 1");
			}
			Image msgImg = null;
			int msgW = 0, msgH = 0;
			if (greatFlag) {
				msgImg = messages[0];
				msgW = messages[0].getWidth();
				msgH = messages[0].getHeight();
			} else if (wrongFlag) {
				msgImg = messages[1];
				msgW = messages[1].getWidth();
				msgH = messages[1].getHeight();
			} else if ((level != 0)) {
				msgImg = messages[2];
				msgW = messages[2].getWidth();
				msgH = messages[2].getHeight();
			}
			int msgX = (getWidth() - msgW) / 2;
			int msgY = (getHeight() - msgH) / 2;
			if (msgImg != null) {
				AppUtil.drawClipped(gr, msgImg, msgX, msgY, msgW, msgH, 0, 0);
			}
		} else if (trainer != null && coachMessage == null) {
			greatFlag = false;
			wrongFlag = false;
			if (trainer.canPlay()) {
				gr.setColor(0x000000);
				gr.setClip(0, 0, getWidth(), getHeight()+ 30);
				gr.fillRect(0, 0, getWidth(), getHeight()+ 30);
				trainer.startDemo();
				pauseHidden = false;
			} else if (trainer.isRunning()) {
				System.out.println("hiding pause menu during combo shows 2"); // draw the trainer here
				trainer.paint(gr,getWidth(),getHeight());
				System.out.println("combo trainer is painting ,,,,...");
			}
		}
		if(trainer != null) {
			System.out.println("hiding pause menu during combo shows 3");
			int combo = trainer.getComboLength();
			// The combo count is shown as two digits in a box at the top centre; a combo of 12
			// draws digit 1 and then digit 2.
			int x = (this.getWidth() - 11) / 2;
			gr.setColor(0x000000);
			gr.fillRect(x - 2, 3, 16, hudHeight);
			gr.setColor(0xFFFF00);
			gr.drawRect(x - 2, 3, 16, hudHeight);
			int q = combo / 10;
			int m = combo % 10;
			drawDigit(gr, q, x, 5);
			drawDigit(gr, m, x + 7, 5);
		}
		if (menuItems != null) {
			// The box width comes from the first item only, and the items are drawn centred, with
			// the selected one in yellow.
			int w = font.stringWidth(menuItems[0]);
			int h = font.getHeight() * menuItems.length;
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;

			gr.setColor(0x000000);
			gr.fillRect(x - 2, y - 2, w + 4, h + 4);
			gr.setColor(0xFF0000);
			gr.drawRect(x - 2, y - 2, w + 4, h + 4);

			for (int i = 0; i < menuItems.length; i++) {
				gr.setColor((i == selectedItem) ? 0xFFFF00 : 0xFF0000);
				gr.drawString(menuItems[i], getWidth() / 2, y, Graphics.TOP
						| Graphics.HCENTER);
				y += font.getHeight();
			}
			// Drawing the menu stops the render thread, so the menu is repainted only on key
			// presses until activateMenuItem calls showNotify.
			stopRenderThread();
		} else {
			GameScreens.paused = false;
			gr.setColor(0xFF1E1E);
		}
	}

	public final void showNotify() {
		if (renderThread == null) {
			startRenderThread();
		}
	}

	public final void hideNotify() {
		pause();
		stopRenderThread();
	}

	/**
	 * The old thread is only flagged to stop, then a new RepaintThread takes its place;
	 * synchronized keeps two starts from interleaving.
	 */
	private synchronized void startRenderThread() {
		stopRenderThread();
		Thread.yield();
		renderThread = new RepaintThread(this);
		renderThread.start();
	}

	private void stopRenderThread() {
		if (renderThread != null) renderThread.stopped = true;
		renderThread = null;
	}

	private void startRound() {
		// score counts started rounds, and boxers are reset from the second round on.
		score++;
		if (score > 1) {
			player.resetRound();
			opponent.resetRound();
		}
		long time = 1000 * 60;
		matchStart = System.currentTimeMillis();
		matchEnd = System.currentTimeMillis() + time;
		resetPoses(true);
		// The bell rings only in fight levels, when audio exists and sound is enabled.
		if (level != 0 && GameScreens.audioAvailable && GameProgress.isSoundEnabled()) {
			GameScreens.playSound("boxingbell.qcp","audio/vnd.qcelp");
		}
		if (coachMessage == null){
			this.removeCommand(okCommand);
			this.addCommand(pauseCommand);
		}
	}

	public final void resetPoses(boolean forceReset) {
		if (level != 0) {
			// Without forceReset, a knocked-out boxer keeps its place while the other returns to
			// its corner.
			if (!opponent.isKnockedOut() || forceReset) {
				opponent.setPosX(96);
				opponent.setPosY(32);
				opponent.setRange(31, 97);
			}
			if (!player.isKnockedOut() || forceReset) {
				player.setPosX(32);
				player.setPosY(32);
				player.setRange(31, 97);
			}
		} else {
			player.setPosX(20);
			player.setPosY(68);
			opponent.setPosX(44);
			opponent.setPosY(36);
		}
	}

	int ticks = 0;
	int timeLeft = 60;
	boolean tickPhase = true;
	final void endRound() {
		ticks = 0;
		timeLeft = 60;
		AppUtil.stopSound();
		// The match ends after the fifth round, or when a knockdown has already ended it and one
		// boxer is frozen; otherwise the coach message opens the next round.
		matchOver = (matchOver && (player.isFrozen() ||
				opponent.isFrozen())) || score == 5;
		this.removeCommand(pauseCommand);
		this.addCommand(okCommand);
		if(!matchOver){
			player.resetRound();
			opponent.resetRound();
			coachMessage = new CoachMessage(this,false);
			this.menuFocus = true;
			wakeRenderThread();
		} else if(!player.isFrozen() && opponent.isFrozen()){
			// winning player
			int time = (int) ((System.currentTimeMillis() - matchStart) / 1000);
			try {
				GameProgress.recordResult(opponent.getFighterId(), score, time);
			} catch (Throwable x) {
				AppUtil.testRecordStore();
			}

			releaseImages();
			Image victoryImg = AppUtil.loadImage("rockyvic");
			// A screen-sized image is filled black, then the victory picture and a centred winner
			// banner are drawn on it, and it is shown before the menu.
			Image img = Image.createImage(getWidth(), getHeight());
			img.getGraphics().setColor(0);
			img.getGraphics().fillRect(0, 0, img.getWidth(), img.getHeight());


			if (victoryImg != null) {
				img.getGraphics().drawImage(victoryImg,0,0, Graphics.TOP|Graphics.LEFT);
				victoryImg = null;
				System.gc();
			}

			Image winnerImg = AppUtil.loadImage("winner");
			int winnerX = (img.getWidth() - winnerImg.getWidth()) / 2;
			int winnerY = (img.getHeight() - winnerImg.getHeight()) / 2;
			AppUtil.drawClipped(img.getGraphics(), winnerImg, winnerX, winnerY,
					winnerImg.getWidth(), winnerImg.getHeight(), 0, 0);
			winnerImg = null;

			System.gc();
			AppUtil.showScreen(new ImageScreen(
					0, img, GameScreens.getMenuCanvas()));
			img = null;
			System.gc();

			if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
				GameScreens.playSound("win1.mid", "audio/midi");
			}
		} else {
			// losing player
			coachMessage = new CoachMessage(this);
			menuFocus = true;
			if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
				GameScreens.playSound("next_time.qcp","audio/vnd.qcelp");
			}
			wakeRenderThread();
		}
	}

	/**
	 * Starts a new message window without setting either flag, so fight levels show the combo
	 * image.
	 */
	public final void resetHitTimer() {
		lastHitTime = System.currentTimeMillis();
	}

	public final void startTimer() {
		timerRunning = true;
	}

	public final void resetBeats() {
		beatCount = 0;
	}
	// ///////////MOD FOR THE PRACTICE
	public final void showGreat() {
		System.gc();
		timerRunning = false;
		lastHitTime = System.currentTimeMillis();
		if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
			GameScreens.playSound("positive1.mid", "audio/midi");
		}
		greatFlag = true;
	}

	public final void abandon() {
		timerRunning = false;
		abandoned = true;
	}

	/**
	 * Stops the practice timer and opens a window with the wrong image and the negative sound.
	 */
	public final void showWrong() {
		timerRunning = false;

		lastHitTime = System.currentTimeMillis();
		if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
			GameScreens.playSound("negative1.mid", "audio/midi");
		}
		wrongFlag = true;
	}

	/**
	 * Ends practice: clears the trainer, marks the match over so OK returns to the menu, and picks
	 * the sound from failed.
	 */
	public final void finishTrainer(boolean failed) {
		trainer = null;
		coachMessage = new CoachMessage(this);
		menuFocus = true;
		matchOver = true;
		if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
			// failed selects the negative sound, otherwise the positive one.
			GameScreens.playSound((failed ? "negative" : "positive")+ "1.mid", "audio/midi");
		}
		this.removeCommand(pauseCommand);
		this.addCommand(okCommand);
		wakeRenderThread();
	}

	private boolean loadingShown = false;

	private void drawLoading(Graphics gr) {
		gr.setColor(0x000000);
		gr.setClip(0, 0, getWidth(), getHeight());
		gr.fillRect(0, 0, getWidth(), getHeight());
		gr.setColor(0xFFFFFF);
		gr.drawString("Loading", this.getWidth() / 2, this.getHeight() / 2,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	private void drawFighters(Graphics gr) {

		drawFighter(gr, player);
		drawFighter(gr, opponent);

		// In fight levels, three rows of ten 16-pixel rope tiles are drawn over the fighters and
		// scroll with the scene.
		if(level == 2 || level == 1){
			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 3; i++) {
					gr.drawImage(ropes, 16 * j - scrollX, 48 + 16 * i, Graphics.TOP
							| Graphics.LEFT);
				}
			}
		}
		// While paused, countdownStart moves forward by the time passed, which freezes the count.
		if (paused) {
			if (countdownStart != 0) {
			countdownStart += System.currentTimeMillis() - lastCountdownTick;
			lastCountdownTick = System.currentTimeMillis();
			}
			return;
		} else if (!player.isDown() && !opponent.isDown()) {
			countdownStart = 0;
			return;
		} else {
			Boxer downBoxer = (player.isDown()) ? player : opponent;
			// The first frame with a boxer down starts the count and clears the digit flags.
			if (countdownStart == 0) {
				lastCountdownTick = System.currentTimeMillis();
				countdownShown = new boolean[] { false,false,false };
				countdownStart = System.currentTimeMillis();
			} else {
				// t is whole seconds since the knockdown. Past 3, one frame shows Loading and the
				// next ends the round with the downed boxer frozen.
				int t = (int) ((System.currentTimeMillis() - countdownStart) / 1000);
				if (!matchOver && t > 3 && !loadingShown) {
					drawLoading(gr);
					loadingShown = true;
				} else if (!matchOver && t > 3) {
					matchOver = true;
					downBoxer.setFrozen(true); //round stops
					endRound();
					return;
				} else {
					// show digit
					if (t > 0) {
						if (t > 3) {
							t = 3;
						}
						// Digit t is cut from the 24-pixel-wide cells of the countdown strip and
						// centred on screen.
						int x = (getWidth() - 24) / 2, y = (getHeight() - 24) / 2;
						AppUtil.drawClipped(gr, countdownSprites, x, y, 24, 24,
								24 * (t - 1), 0);
						if (!countdownShown[t - 1]) {
							countdownShown[t - 1] = true;
							if(GameScreens.audioAvailable  && GameProgress.isSoundEnabled()){
								GameScreens
										.playSound(countNames[t - 1] + ".qcp",
												"audio/vnd.qcelp");
							}
						}
					}

					// see if you tried to get up
					if (t > 0 && t < 3) {
						// During seconds 1 and 2, the downed boxer tries to rise every 250 ms
						// times its knockdown count. random.nextInt()%12 lies in -11 to 11, so
						// with two knockdowns an attempt every 500 ms needs 7 to 11.
						if (System.currentTimeMillis() - lastCountdownTick > 250 * downBoxer.getKnockdownCount()) {
							lastCountdownTick = System.currentTimeMillis();
							if (random.nextInt() % 12 > 3 * downBoxer
									.getKnockdownCount()) {
								downBoxer.getUp();
								downBoxer.opponent.getUp();
								resetPoses(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The round clock also runs from paint, counting a tick each time bit 10 of the clock flips,
	 * except while the menu is open. After 15 ticks, timeLeft is 45, so the display shows 0:45.
	 */
	private void drawHud(Graphics gr) {
		if(!menuOpen){
			long t = System.currentTimeMillis();
			boolean phaseHigh = (t >> 10) % 2 == 1;
			if (phaseHigh) {
				if (tickPhase == true) {
					tickPhase = false;
					ticks++;
				}
			} else {
				if (tickPhase == false) {
					tickPhase = true;
					ticks++;
				}
			}
		}
		timeLeft = 60 - ticks;
		int minute = timeLeft / 60;
		int secondTens = (timeLeft - minute * 60) / 10;
		int secondUnits = (timeLeft - minute * 60) % 10;
		int x = 0;

		hudHeight = 16;
		gr.setColor(0);
		gr.fillRect(2,2,39,hudHeight);
		gr.setColor(0xFFFF00);
		gr.drawRect(2,2,39,hudHeight);
		// Score 00
		int pX = 5;
		int pY = 5;
		// Three label glyphs from cells 11, 12 and 10, then the two score digits; each cell is 5
		// pixels wide, drawn 7 pixels apart.
		AppUtil.drawClipped(gr, scoreSprites, pX, pY, 5, 10, 5 * 11, 0);
		pX += 7;
		AppUtil.drawClipped(gr, scoreSprites, pX, pY, 5, 10, 5 * 12, 0);
		pX += 7;
		AppUtil.drawClipped(gr, scoreSprites, pX, pY, 5, 10, 5 * 10, 0);
		int q = score / 10;
		int m = score % 10;
		pX += 7;
		AppUtil.drawClipped(gr, scoreSprites, pX, pY, 5, 10, 5 * q, 0);
		pX += 7;
		AppUtil.drawClipped(gr, scoreSprites, pX, pY, 5, 10, 5 * m, 0);
		// Timer 00:00
		x = (getWidth() - 24) / 2;
		gr.setColor(0);
		gr.fillRect(x - 3, 2, 31, hudHeight);
		gr.setColor(0xFFFF00);
		gr.drawRect(x - 3, 2, 31, hudHeight);
		drawDigit(gr, minute, x, 5);
		x += 7;
		drawDigit(gr, 10, x, 5); // colon
		x += 7;
		drawDigit(gr, secondTens, x, 5);
		x += 7;
		drawDigit(gr, secondUnits, x, 5);
	}

	// PROVISIONAL DRAWING METHODS

	private void drawDigit(Graphics g, int digit, int x, int y) {
		// Digit n sits 5n pixels into the score strip, so cell 10 serves as the colon.
		AppUtil.drawClipped(g, scoreSprites, x, y, 5, 10, 5 * digit, 0);
	}

	/**
	 * The fill is scaled by current over maximum health: 50 of 100 on a 79-pixel bar gives 39
	 * pixels. The left bar grows rightward from x and the right bar ends at x. The frame turns red
	 * below half health.
	 */
	private void drawHealthBar(Graphics gr, int x, Boxer fighter, boolean left) {
		int y = (this.getHeight() - (healthBar.getHeight() + 2));
		int actualBarWidth = (barWidth * fighter.getCurrentHealth()) / fighter.getHealth();
		gr.setColor(fighter.getCurrentHealth() < fighter.getHealth() / 2 ? 0xFF0000 : 0x00FF00);
		gr.fillRect(left ? x - 1 : (x - barWidth) - 1, y - 1, barWidth + 2, healthBar
				.getHeight() + 2);
		AppUtil.drawClipped(gr, healthBar, left ? x : (x - actualBarWidth),
				y, actualBarWidth, healthBar.getHeight(), 0, 0);
	}

	// THREAD METHODS

	private void wakeRenderThread() {
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * The tile set is one strip of square tiles whose size is its height. Each tile is drawn by
	 * clipping to one cell and shifting the strip left by index times size.
	 */
	private void drawBackground(Graphics gr, final int[][] map,
			final Image tileSet) {
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int tileSize = tileSet.getHeight();
		int y = 0;
		for (int r = 0; r < map.length; r++) {
			final int[] row = map[r];
			// Centres the ten tiles before the -1; at width 176 with 16-pixel tiles, the row
			// starts at x=8.
			int x = (width - tileSize * (row.length - 1)) / 2;
			boolean eof = false;
			int rowHeight = -1;
			for (int i = 0; !eof;) {
				eof = (i >= row.length);
				final int tileIndex = row[i];
				if (tileIndex != -1) {
					gr.setClip(x, y, tileSize, tileSet.getHeight());
					gr.drawImage(tileSet, x - tileIndex * tileSize, y,
							Graphics.TOP | Graphics.LEFT);
					x += tileSize;
					if (rowHeight == -1) {
						rowHeight = tileSet.getHeight();
					}
					i++;
				} else {
					eof = true;
				}
			}
			y += rowHeight;
		}
		gr.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * Dropping player makes paint return early, so nothing is drawn after this call.
	 */
	private void releaseImages() {
		healthBar = null;
		scoreSprites = null;
		countdownSprites = null;
		ropes = null;
		background = null;
		opponent = null;
		coachMessage = null;
		player = null;
		System.gc();
	}

	private void drawFighter(Graphics g, Boxer fighter) {
		fighter.draw(!paused, g, scrollX);
	}

	// Acceso al estado del canvas desde el hilo de repintado
	static final Object getLock(BoxingCanvas canvas) {
		return canvas.lock;
	}

	static final boolean isPaused(BoxingCanvas canvas) {
		return canvas.paused;
	}

	static final boolean isTimerRunning(BoxingCanvas canvas) {
		return canvas.timerRunning;
	}

	/**
	 * Returns the value it was given.
	 */
	static final boolean setTimerRunning(BoxingCanvas canvas, boolean running) {
		canvas.timerRunning = running;
		return running;
	}
}

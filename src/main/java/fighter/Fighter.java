/*
 * Models one boxer: per-type stats, animation sequences, stun-based health, combo tracking and,
 * for types 0 to 2, a random AI. The game calls draw once per frame; it runs the AI, moves the
 * fighter while a step plays, advances the current move every 75 ms and reports a finished move to
 * the ComboRound listener. Hits are resolved when checkHit is called with the opponent's center:
 * stun builds up, received combos add bonus stun, and knockOut fires once getLife reaches 0.
 * setOpponent must be called before draw, hit checks or AI, since all of them dereference
 * opponent.
 */
package fighter;

import app.boxing.ComboRound;
import app.boxing.GameCanvas;
import core.GameUtil;
import game.core.SaveData;
import game.core.ScreenManager;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter {
	/**
	 * Sequences of attackType values (1 jab, 2 hook, 3 uppercut) matched against hits received;
	 * the AI also plays them as scripted attacks. Entry i pairs with COMBO_POINTS[i].
	 */
	public static final int[][] COMBOS = { { 3, 1, 2, 1, 3 }, { 1, 2, 2, 3 },	{ 1, 1, 3 }, { 2, 1, 2 }, { 2, 3 } };
	/**
	 * Bonus stun for completing COMBOS[i]; for example a hook then an uppercut completes {2, 3}
	 * and adds 6.
	 */
	private static final int[] COMBO_POINTS = { 13, 10, 8, 6, 6 };

	/**
	 * Image names indexed by spriteType; a "_down" image is loaded for types 0, 1, 2, 3 and 5
	 * only.
	 */
	private static final String[] NAMES = { "apollo", "clubber", "drago","rockypro", "rockytrain", "rockypro", "beef" };

	/**
	 * Each entry lists column indexes into the sprite strip; draw multiplies a column by params[0]
	 * to get the clip x offset.
	 */
	private static final int[][] MOVES = { 
			{ 5, 5 },// BLOCK 0
			{ 8, 9 }, // STEP 1
			{ 0, 8 }, // Punch 1 2
			{ 1, 2, 1, 8 }, // Punch 2 3
			{ 3, 4, 3, 8 }, // Punch 3 4
			{ 5, 6, 7, 6, 5, 8 }, // Upper cut 5
			{ 9, 8 }, // 6 Hit reaction
			{ 9, 8 }, // 7
			{ 9, 10 }, // KNOCKDOWN 8
			{ 1, 2, 3, 2, 1 } // UP FRAMES 9

	};

	/*
	 * FRAME WIDTH, SPRITE X, DOWN FRAME WIDTH, RANGE START, RANGE END,
	 * CENTER OFFSET, LIFE, COOLDOWN, PENALTY
	 */
	private static final int[][] PARAMS = { 
			{ 32, 60, 60, 12, 24, 0, 50, 15, 1 },// Apollo 0
			{ 32, 120, 60, 12, 24, 0, 75, 10, 2 },// Clubber 1
			{ 32, 180, 60, 12, 24, 0, 100, 5, 3 },// Drago 2
			{ 32, 0, 60, 8, 24, 32, 0, 0, 0 }, // rockypro 3
			{ 32, 0, 60, 8, 24, 32, 0, 0, 0 }, // rockytrain 4
			{ 32, 0, 60, 8, 24, 32, 0, 0, 0 }, // rockypro 5
			{ 29, -1, -1, 4, 28, 0, 999, 0, 0 } }; // beef 6

	/**
	 * Column shown when no move is playing, for every type but 6, which idles on column 0.
	 */
	private static final int IDLE = 8;

	private static final int BLOCK = 0;

	private static final int MOVE_LEFT = 1;

	private static final int MOVE_RIGHT = 2;

	private static final int PUNCH = 3;

	/**
	 * JAB, HOOK and UPPER are startAttack arguments; the attackType they set is one higher (1, 2,
	 * 3).
	 */
	private static final int JAB = 0;

	private static final int HOOK = 1;

	private static final int UPPER = 2;

	private static final int HIT_REACTION = 6;

	private static final int KNOCKED = 8;

	private static final int UP_FRAMES = 9;

	// The different stances
	private static final int RIGHT_IN = HOOK;

	/**
	 * Stance only decides which of the two hook animations plays next.
	 */
	private static final int LEFT_IN = UPPER;

	private int stance = RIGHT_IN;

	/**
	 * Set by stepLeft or stepRight; draw moves 2 px per drawn frame while the step plays and
	 * clears it once idle.
	 */
	private int pendingMove = 0;

	/**
	 * Index into moveFrames, -1 when no move is playing.
	 */
	public int frame = -1;

	/**
	 * Frame index at which this fighter's attack lands: the opponent's checkHit compares it to
	 * frame. It is 1 for jab and hook, 2 for uppercut.
	 */
	public int counterSlot = -1;

	public int[] moveFrames = null;		// Current animation sequence 
	/**
	 * 0 for no attack, else 1 to 3; read by the opponent's checkHit and sent to the round when the
	 * move ends.
	 */
	private int attackType = 0;
	private boolean blocking = false;

	private Image sprite;

	private Image downSprite;

	private int[] params;

	protected int spriteType;

	private int posX;
	private int baseY;

	/**
	 * Remaining health is maxLife minus stun; life holds the reference value the AI compares
	 * against.
	 */
	private int maxLife;

	protected int life = 0;

	/**
	 * Time of the last hit taken; a gap over 2000 ms restarts combo tracking.
	 */
	private long lastPunch = 0;

	/**
	 * attackTypes of hits taken, of which the first historyCount entries are valid.
	 */
	private int[] comboHistory = new int[5];

	private int historyCount = 0;

	private boolean animating = true;
	
	/**
	 * Time of the last hit taken, the start of the cooldown window.
	 */
	private long stunStartedMilis = 0, cooldownTime;
	/**
	 * Sum of stun points taken; each point lengthens the cooldown by 1 ms until revive resets it.
	 */
	private long stunTime = 0;
	private GameCanvas match;

	private boolean punched = false;

	/**
	 * Types 3 to 5 take their stats from the save's level, the rest from their PARAMS row.
	 */
	public Fighter(int spriteType, GameCanvas match) {
		this.spriteType = spriteType;
		this.match = match;
		params = PARAMS[spriteType];
		initReaction();
		sprite = GameUtil.loadImage(NAMES[this.spriteType]);
		if (spriteType == 0 || spriteType == 1 || spriteType == 2
				|| spriteType == 3 || spriteType == 5) {
			downSprite = GameUtil.loadImage(NAMES[spriteType] + "_down");
		}
		switch (spriteType) {
		case 3:
		case 4:
		case 5:
			// Stats depend on the current level
			switch (SaveData.getCurrentLevel()) {
			case 0:
				cooldownTime = 75;
				maxLife = 50;
				break;
			case 1:
				cooldownTime = 50;
				maxLife = 75;
				break;
			case 2:
			case 3:
				cooldownTime = 25;
				maxLife = 100;
				break;
			}
			
			// Worked values: maxLife 50 gives penalty 0, 75 gives 2, 100 gives 5.
			penalty = maxLife / 10 - 5; 
			break;
		default:
			maxLife = params[6];
			cooldownTime = params[7];
			penalty = params[8];
		}
		
		life = maxLife;

	}
	
	private ComboRound round = null;
	private boolean downed = false;
	
	public final void setListener(ComboRound round) {
		this.round = round;
	}
	
	public final int getType() {
		return spriteType;
	}

	public final void setOpponent(Fighter opponent) {
		this.opponent = opponent;
	}

	private int minX = 0;

	private int maxX = 256;

	public final void setBounds(int minX, int maxX) {
		this.minX = minX;
		this.maxX = maxX;
	}

	/**
	 * Clamps posX itself into [minX, maxX] as a side effect, not just the returned value.
	 */
	public final int getClampedX() {
		if (posX < minX) {
			posX = minX;
		}
		if (posX > maxX) {
			posX = maxX;
		}
		return posX;
	}

	public final void setPosX(int posX) {
		this.posX = posX;
	}

	/**
	 * A lying fighter is drawn at the fixed y 72.
	 */
	public final int getDrawY() {
		return isLying() ? 72 : baseY;
	}

	public final void setBaseY(int posy) {
		this.baseY = posy;
	}

	public final int getHealth() {
		return life;
	}

	/**
	 * Health left; checkHit knocks the fighter out when this reaches 0.
	 */
	public final int getLife() {
		return maxLife - stun;
	}

	/**
	 * Raises maxLife together with life so the two stay equal.
	 */
	public final void gainHealth(int health) {
		life += health;
		maxLife = life;
	}

	/**
	 * Removes heal or twice heal of stun, picked at random, and floors stun at 0.
	 */
	public final void recoverDamage(int heal) {
		int recovery = Math.abs(rand.nextInt()) % 2 > 0 ? 2 : 1;
		stun -= heal * recovery;
		if (stun < 0) {
			stun = 0;
		}
	}

	/**
	 * Type 6 does not count as attacking.
	 */
	public final boolean isAttacking() {
		if (spriteType != 6 && moveFrames != null
				&& (attackType == 1 || attackType == 2 || attackType == 3)) {
			return true;
		}
		return false;
	}

	public Fighter opponent;

	private boolean frozen = false;

	private boolean knockedOut = false;

	private long idleTimer = 0;

	private long animationTimer = 0;

	public final void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public final boolean isFrozen() {
		return frozen;
	}

	public final boolean isKnockedOut() {
		return knockedOut;
	}
	
	public final boolean isLying() {
		// True once the knockdown animation has finished while still knocked out.
		return knockedOut && moveFrames == null;
	}

	public final boolean isBlocking() {
		return blocking;
	}

	/**
	 * Type 6 advances one frame per call with no timer; other types use the 75 ms timer, and only
	 * types 0 to 2 run the AI, and only while animate is true and not knocked out.
	 */
	public final void draw(boolean animate, Graphics g, int cameraX) {
		// Temporary image for fighter
		Image workingImage = null;
		// Get the waiting frame
		int frameTracker = spriteType == 6 ? 0 : IDLE;
		// Clip size
		int clipWidth = 0;
		int clipHeight = 0;
		int renderX = -1;
		if (spriteType == 6)
		{
			if (moveFrames != null) {
				// Animate from the move frames
				frameTracker = moveFrames[frame++];

				if (frame == moveFrames.length) {
					moveFrames = null;
					frame = -1;
					attackType = 0;
				}
			} else {
				frameTracker = 0;
			}
		} else {
			if (spriteType != 4 && spriteType != 3 && spriteType != 5
					&& !isKnockedOut() && animate)
			{
				updateAi();
			}

			if (moveFrames != null) {

				// Read before the frame advance below so the current column is drawn first.
				frameTracker = moveFrames[frame];

				switch (spriteType) {
				case 0:// Apollo
				case 1:// Clubber
				case 2:// Drago
					// Types 0-2 and types 3/5 face opposite ways, so the same MOVE_LEFT/MOVE_RIGHT move
					// uses swapped bound checks on each side.
					switch (pendingMove) {
					case MOVE_LEFT:
						if (canAdvance()) {
							posX -= 2;
						}
						break;
					case MOVE_RIGHT:
						if (canRetreat()) {
							posX += 2;
						}
						break;
					}
					break;
				case 3:
				case 5:
					switch (pendingMove) {
					case MOVE_LEFT:
						if (canRetreat()) {
							posX -= 2;
						}
						break;
					case MOVE_RIGHT:
						if (canAdvance()) {
							posX += 2;
						}
						break;
					}
				}

				// Advance a frame every 75 ms
				if (System.currentTimeMillis() - animationTimer > 75) {
					animationTimer = System.currentTimeMillis();
					frame++;
				}

				// The listener gets attackType before it is cleared; moves that never set it, such
				// as steps and blocks, report 0.
				if (frame == moveFrames.length) {
					moveFrames = null;
					frame = -1;
					counterSlot = -1;
					if(round != null) {
						round.handleInput(attackType);						
					}
					attackType = 0;
				}
			} else {
				if (animate) {
					if (System.currentTimeMillis() - idleTimer >= 1000
							&& !isLying()) {
						// Recover some stun once per second
						recoverDamage(1);
						idleTimer = System.currentTimeMillis();
					}
				}
				// Blocking lasts only while the block animation plays.
				pendingMove = 0;
				blocking = false;
			}
		}

		if (workingImage == null) {
			workingImage = isLying() ? downSprite : sprite;
			// A lying fighter shows the down image from x 0; otherwise column times frame width,
			// e.g. column 8 at width 32 starts at x 256.
			frameTracker = isLying() ? 0 : frameTracker * params[0];

			clipHeight = isLying() ? downSprite.getHeight() : sprite.getHeight();

			clipWidth = isLying() ? params[2] : params[0];

			renderX = posX;
		}
		GameUtil.drawImageClipped(g, workingImage, renderX - cameraX, getDrawY(),
				clipWidth, clipHeight, frameTracker, 0);
	}
	
	/**
	 * True while the time since the last hit is at most cooldownTime plus stunTime; for Drago with
	 * 6 stun taken the window is 11 ms.
	 */
	public final boolean inCooldown() {
		return System.currentTimeMillis() - stunStartedMilis <= cooldownTime + stunTime;
	}

	/**
	 * Returns true only if a move started: it must be idle, out of cooldown and not knocked out. A
	 * hook alternates between animations 4 and 3 by stance, and a jab leaves the next hook on
	 * animation 3.
	 */
	public final boolean startAttack(int type) {
		boolean attacking = false;
		if (moveFrames == null && !inCooldown() && !isKnockedOut()) {
			attacking = true;
			int type_id = 0;
			switch(type) {
				case JAB:
					type_id = 2;
					counterSlot = 1;
					attackType = 1;
					stance = LEFT_IN;
					break;
				case HOOK:
					type_id = stance == RIGHT_IN ? 4 : 3;
					counterSlot = 1;
					attackType = 2;
					stance = stance == RIGHT_IN ? LEFT_IN : RIGHT_IN;
					break;
				case UPPER:
					type_id = 5;
					counterSlot = 2;
					attackType = 3;
					stance = RIGHT_IN;
					break;
				default:
					break;
			}

			moveFrames = MOVES[type_id];
			frame = 0;
		}
		return attacking;
	}

	/**
	 * Plays the step animation (MOVES[1]); for types 0 to 2 a left step advances, for 3 and 5 it
	 * retreats, and type 4 cannot step.
	 */
	public final void stepLeft() {
		if (moveFrames == null && spriteType != 4 && !inCooldown() && !isLying()) {
			if (spriteType == 3 || spriteType == 5) {
				if (canRetreat()) {
					moveFrames = MOVES[PUNCH - 2];
					frame = 0;
					pendingMove = MOVE_LEFT;
				}
			} else if (spriteType == 0 || spriteType == 1 || spriteType == 2) {
				if (canAdvance()) {
					moveFrames = MOVES[PUNCH - 2];
					frame = 0;
					pendingMove = MOVE_LEFT;
				}
			}
		}
	}

	/**
	 * Mirror of stepLeft: a right step retreats for types 0 to 2 and advances for 3 and 5.
	 */
	public final void stepRight() {
		if (moveFrames == null && spriteType != 4 && !inCooldown() && !isLying()) {
			if (spriteType == 3 || spriteType == 5) {
				if (canAdvance()) {
					moveFrames = MOVES[PUNCH - 2];
					frame = 0;
					pendingMove = MOVE_RIGHT;
				}
			} else if (spriteType == 0 || spriteType == 1 || spriteType == 2) {
				if (canRetreat()) {
					moveFrames = MOVES[1];
					frame = 0;
					pendingMove = MOVE_RIGHT;
				}
			}
		}
	}

	/**
	 * Only an idle fighter can start a block; the blocking flag is what lets checkHit cancel jab
	 * and hook stun.
	 */
	public final void startBlock() {
		if (moveFrames == null && spriteType != 6 && !inCooldown() && !isKnockedOut()) {
			blocking = true;
			moveFrames = MOVES[BLOCK];
			frame = 0;
			stance = LEFT_IN;
		}

	}

	/**
	 * posX plus the center offset, 32 for types 3 to 5 and 0 for the others.
	 */
	public final int getCenterX() {
		return posX + params[5];
	}

	public final void reactToOpponent(int centerPoint) {
		blockIfInRange(centerPoint);
	}

	// Takes a hit when the opponent's attack reaches its counter frame in range
	public final void checkHit(int centerX) {
		// A hit lands only while the opponent is on exactly the frame its counterSlot names and
		// this fighter is in range and standing.
		if (inRange(centerX) && !downed && !isLying() && !isKnockedOut() && !punched
				&& opponent.moveFrames != null && opponent.frame == opponent.counterSlot) {
			// The current move is cancelled and replaced by the hit reaction, or by UP_FRAMES for
			// type 6.
			moveFrames = null;
			frame = -1;
			counterSlot = -1;
			attackType = 0;
			punched = true;
			clearPendingCombo();
			// Restarts the cooldown window, so the fighter cannot act until it passes.
			stunStartedMilis = System.currentTimeMillis();
			moveFrames = MOVES[spriteType == 6 ? UP_FRAMES : HIT_REACTION];
			frame = 0;
			switch (opponent.attackType) {
			case 1:
				// A block stops jab and hook stun, but an uppercut always lands.
				if (!isBlocking()) {
					addStun(1);
				}
				break;
			case 2:
				if (!isBlocking()) {
					addStun(2);
				}
				break;
			case 3:
				addStun(4);
				break;
			default:
				break;
			}
			if (ScreenManager.audioAvailable && SaveData.isMusicOn()) {
				ScreenManager.playSound("punch", "");
			}
			// A long pause starts a new combo
			if (System.currentTimeMillis() - lastPunch > 2000L) {
				// historyCount is reset, so recordInput writes the same attack into slot 0 again.
				comboHistory[0] = opponent.attackType;
				comboHistory[4] = comboHistory[3] = comboHistory[2] = comboHistory[1] = 0;
				historyCount = 0;
			}
			recordInput(opponent.attackType);
			// E.g. a hook and then an uppercut within 2000 ms completes {2, 3} and adds 6 stun.
			int comboPoints = matchComboSequence();
			if (comboPoints > 0) {
				addStun(comboPoints);
			}
			if (getLife() <= 0) {
				knockOut();
			}
			lastPunch = System.currentTimeMillis();
			punched = false;
		}
	}

	/**
	 * Setting stun to maxLife makes getLife 0; both fighters' moves are cleared and the match is
	 * told to reset the boxers before the knockdown animation starts.
	 */
	public final void knockOut() {
		if (!knockedOut) {
			stun = maxLife;
			knockdowns++;

			opponent.clearMove();

			clearMove();

			knockedOut = true;

			match.resetBoxers(false);

			downed = true;

			moveFrames = MOVES[KNOCKED];

			frame = 0;

			counterSlot = -1;

		}
	}

	/**
	 * Halves stun, so with maxLife 100 a knocked-out fighter stands with 50 health.
	 */
	public final void getUp() {
		downed = false;
		knockedOut = false;
		stun /= 2;
		moveFrames = null;
		frame = -1;
	}

	private int knockdowns = 0;

	public final int getKnockdownCount() {
		return knockdowns;
	}

	/**
	 * Knockdowns halve rounding up (3 becomes 2, 1 stays 1). A knocked-out fighter comes back with
	 * 55% of maxLife, e.g. 100 gives 55, which then becomes the new maxLife.
	 */
	public final void revive() {
		downed = false;
		knockdowns = (knockdowns + 1) / 2;
		stunTime = 0;
		if (knockedOut) {
			life = maxLife * 60 / 100 - maxLife * 5 / 100;
		}

		knockedOut = false;
		maxLife = life;
		stun = 0;
		moveFrames = null;
		frame = -1;
	}

	/**
	 * Types 0 to 2 retreat toward maxX, types 3 and 5 toward minX; any other type gets false.
	 */
	public final boolean canRetreat() {
		boolean canRetreat = false;
		switch (spriteType) {
		case 0:
		case 1:
		case 2:
			canRetreat = posX < maxX;
			break;
		case 3:
		case 5:
			canRetreat = posX > minX;
			break;
		}
		return canRetreat;
	}

	/**
	 * Needs more than 18 px between the fighters; types 3 and 5 read the opponent through
	 * getClampedX, which also clamps the opponent's posX.
	 */
	public final boolean canAdvance() {
		boolean canAdvance = false;
		switch (spriteType) {
		case 0:
		case 1:
		case 2:
			canAdvance = posX > opponent.posX + 18;
			break;
		case 3:
		case 5:
			canAdvance = posX + 18 < opponent.getClampedX();
			break;
		}

		return canAdvance && !isKnockedOut();
	}

	/**
	 * Leaves attackType and blocking untouched.
	 */
	public final void clearMove() {
		moveFrames = null;
		frame = -1;
		counterSlot = -1;
		pendingMove = 0;
	}

	/**
	 * With Drago's range 12 to 24, a center 12 to 24 px right of posX is in range.
	 */
	private final boolean inRange(int centerX) {
		int oppPos = centerX - posX;
		return !isKnockedOut() && !isLying() && oppPos >= params[3] && oppPos <= params[4];
	}

	/**
	 * Damage taken, capped at maxLife.
	 */
	private int stun = 0;
	// Upper bound of the random extra stun this fighter's hits cause
	private int penalty = 0;

	/**
	 * Adds a random 0 to penalty minus 1 from the opponent's penalty; a penalty of 0 or below adds
	 * nothing, and type 6 takes no stun.
	 */
	public final void addStun(int points) {
		if (spriteType != 6) {
			int j = opponent.penalty > 0 ? Math.abs(rand.nextInt()
					% opponent.penalty) : 0;
			stun += points + j;
			stunTime += points + j;

			// drop life
			if (stun > maxLife) {
				stun = maxLife;
			}
		}

	}

	/**
	 * Appends the attack, wrapping to slot 0 after 5. If the history no longer starts any combo,
	 * the count resets; e.g. jab then uppercut starts none of them.
	 */
	private synchronized void recordInput(int input) {
		if (historyCount >= comboHistory.length) {
			historyCount = 0;
		}

		comboHistory[historyCount++] = input;
		boolean match = true;
		for (int i = 0; i < COMBOS.length; i++) {
			match = true;

			int[] currentCombo = COMBOS[i];

			for (int j = 0; j < historyCount && j < currentCombo.length; j++) {
				match &= comboHistory[j] == currentCombo[j];
			}

			if (match) {
				break;
			}
		}
		if (!match) {
			historyCount = 0;
		}
	}

	/**
	 * Takes the first combo whose length equals historyCount and whose values all match, clears
	 * the history and returns its points.
	 */
	private int matchComboSequence() {
		int addPoints = 0;
		boolean match = false;
		for (int i = 0; i < COMBOS.length && !match; i++) {
			int[] currentCombo = COMBOS[i];
			if (historyCount == currentCombo.length) {
				match = true;
				for (int j = 0; j < currentCombo.length; j++) {
					match &= currentCombo[j] == comboHistory[j];
				}

				if (match) {
					historyCount = 0;
					comboHistory[0] = comboHistory[1] = comboHistory[2] = comboHistory[3] = comboHistory[4] = 0;
					addPoints = COMBO_POINTS[i];
					if (opponent.spriteType == 3 || opponent.spriteType == 5) {
						this.match.markActive();
					}
				}
			}
		}

		return addPoints;
	}

	// ****AI****
	private Random rand = new Random();

	/**
	 * Time of the last AI action; the next decision waits reaction ms.
	 */
	private long moveTimer = 0;

	private boolean onGuard = false;

	/**
	 * Scripted combo in progress, with comboCount as the next index.
	 */
	private int[] combo = null;

	private int comboCount = 0;

	private long reaction;

	private int aggression;

	/**
	 * Types other than 0 to 2 keep reaction and aggression at 0.
	 */
	private void initReaction() {
		switch (spriteType) {
		case 0: // Apollo
			reaction = 17;
			aggression = 3;
			break;
		case 1:// Clubber
			reaction = 10;
			aggression = 2;
			break;
		case 2:// Drago
			reaction = 5;
			aggression = 1;
			break;
		}
	}

	/**
	 * With life 100 the AI defends at 10 health or less, or at 33 or less while onGuard, which
	 * stays set while health is under 40.
	 */
	public final synchronized void updateAi() {
		boolean action = false;
		onGuard = onGuard && getLife() < life * 2 / 5;

		// If it's getting slaughtered; onGuard keeps the ai on defense longer
		if ((getLife() <= life * 10 / 100 || onGuard && getLife() <= life / 3)
				&& inRange(opponent.getCenterX()) && !opponent.isKnockedOut())
		{
			onGuard = true;
			// The draw gives 4 in 10 to stepping away, 4 in 10 to blocking and 2 in 10 to a jab.
			switch (Math.abs(rand.nextInt() % 10)) {
			case 0:
			case 3:
			case 4:
			case 5:
				// Moves away from the enemy
				if (canRetreat() && inRange(opponent.getCenterX())
						&& Math.abs(rand.nextInt()) % 10 > aggression) {
					stepRight();
				}
				break;
			case 1:
			case 2:
			case 6:
			case 7:
				startBlock();
				break;
			case 8:
			case 9:
				// Has a defensive "punch"
				startAttack(JAB);
				break;
			}
			action = true;
		} else if (!onGuard) {
			if (System.currentTimeMillis() - moveTimer > reaction) {
				if (onGuard) {
					if (Math.abs(rand.nextInt() % 5) > 3) {
						stepRight();
					}
				} else {
					// See if it's in range
					if (inRange(opponent.getCenterX())) {
						onGuard = false;
						// comboCount advances even when startAttack refuses, so a step of the
						// combo can be skipped.
						if (combo != null) {
							switch (combo[comboCount]) {
							case 1:
								action = startAttack(JAB);
								break;
							case 2:
								action = startAttack(HOOK);
								break;
							case 3:
								action = startAttack(UPPER);
								break;
							}

							comboCount++;
							if (comboCount >= combo.length) {
								combo = null;
							}
						} else if (!isAttacking() && !opponent.isLying()) {
							int comboIndex = Math.abs(rand.nextInt()
									% COMBOS.length);

							// Half the outcomes start a random combo, an uppercut, jab or hook
							// each get 1 in 8, and the last 1 in 8 may block.
							switch (Math.abs(rand.nextInt() % 8)) {
							case 0:
							case 2:
							case 5:
							case 7:
								combo = COMBOS[comboIndex];
								comboCount = 0;
								break;
							case 1:

								action = startAttack(UPPER);
								break;
							case 3:
								action = startAttack(JAB);
								break;
							case 4:
								action = startAttack(HOOK);
								break;
							case 6:
								// For Apollo, aggression 3 gives values 0 to 2 and only 2 passes,
								// a 1 in 3 chance.
								if (opponent.isAttacking()
										&& Math.abs(rand.nextInt()
												% aggression) > aggression / 2) {
									startBlock();
								}
								action = true;
								break;

							}
						}
					} else {
						// Out of range, the AI closes in by stepping left.
						if (!opponent.isKnockedOut() && canAdvance()) {
							stepLeft();
						}
					}
				}
			} else {
				if (Math.abs(rand.nextInt() % aggression) > aggression / 2 ) {
					startBlock();
				}
			}
		}

		// The reaction wait restarts only after an action counted as taken.
		if (action) {
			moveTimer = System.currentTimeMillis();
		}
	}

	public final void blockIfInRange(int centerX) {
		if (inRange(centerX)) {
			startBlock();
		}
	}

	/**
	 * checkHit calls this so a hit ends the AI's scripted combo.
	 */
	public final void clearPendingCombo() {
		combo = null;
	}

}

/*
 * Models one fighter in a side-view boxing match: per-fighter stats, sprite animation, movement,
 * attacks, blocking, damage, combos, knockdowns and, for fighters 0 to 2, a random decision
 * routine. Each frame the owner calls draw, which for fighters 0 to 2 first runs think, then steps
 * the current animation sequence, applies any dodge push and, when the fighter is idle, slowly
 * heals damage. Moves start through startMove, dodgeLeft, dodgeRight and block, and all four
 * refuse while an animation runs or the cooldown is active. A hit is resolved on the defender by
 * receiveHit, which reads the attacker through the opponent field; it applies damage, tracks
 * combos and calls knockOut when remaining health reaches zero.
 */
package game.boxing;

import boxing.PunchGame;

import boxing.core.GameProgress;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.AppUtil;

import boxing.BoxingCanvas;

/**
 * Facing is mirrored by id: fighters 0 to 2 advance by decreasing posX and fighters 3 and 5 by
 * increasing it, while fighter 6 never moves by itself and takes no damage.
 */
public final class Boxer {

	/**
	 * Column indexes into a boxerStats row: frame width in the sprite strip, width of the down
	 * image, the inclusive strike-distance window, and the offset added to posX for the hitbox.
	 * Column 1 is not read here.
	 */
	private static final int WIDTH = 0;
	private static final int DOWN_WIDTH = 2;
	private static final int MIN_MELEE_DIST = 3;
	private static final int MAX_MELEE_DIST = 4;
	private static final int HIT_POINT_X = 5;

	/**
	 * DOWN_POSY replaces posY once the fighter is down; frames advance at most once per 75 ms, and
	 * idle recovery runs once per 1000 ms.
	 */
	private static final int DOWN_POSY = 72;
	private static final int IDLE_FRAME = 8;
	private static final int ANIMATION_FRAME_TIME = 75;
	private static final int RECOVERY_PERIOD = 1000;

	/**
	 * Further columns: starting health, base cooldown in milliseconds and jitter bound; fighters 3
	 * to 5 ignore them and derive these values from progress in the constructor.
	 */
	private static final int IDX_HEALTH = 6;
	private static final int IDX_COOLDOWN = 7;
	private static final int IDX_RANDOM_JITTER = 8;

	/**
	 * One row per fighter id, 0 to 6. For example row 1 gives 32-pixel frames, a hit window of 12
	 * to 24 pixels, 75 health, a 10 ms cooldown and a jitter of 2.
	 */
	private static final int[][] boxerStats = {
			{ 32, 60, 60, 0x0c, 24, 0x0000, 50, 15, 1 },
			{ 32, 120, 60, 0x0c, 24, 0x0000, 75,  10, 2 },
			{ 32, 180, 60, 0x0c, 24, 0x0000, 100, 5, 3 },
			{ 32, 0,  60, 0x08, 24, 32, 0, 0, 0 },
			{ 32, 0,  60, 0x08, 24, 32, 0, 0, 0 },
			{ 32, 0,  60, 0x08, 24, 32, 0, 0, 0 },
			{ 29, -1,  -1, 4, 28, 0x0000, 999, 0, 0 }
	};

	/**
	 * Sprite strip base names indexed by fighter id; ids 3 and 5 share one strip.
	 */
	private static final String[] imageNames = {
			"apollo",
			"clubber",
			"drago",
			"rockypro",
			"rockytrain",
			"rockypro",
			"beef"
	};

	/**
	 * Entries are sprite frame numbers; a frame number times the row's width gives the source x in
	 * the strip, and frame 8 is the idle pose.
	 */
	private static final int[][] animSequences = {
			{ 5, 5 }, // block
			{ 8, 9 }, // dodge
			{ 0, 8 }, // light attack
			{ 1, 2, 1, 8 }, // heavy attack, alternate
			{ 3, 4, 3, 8 }, // heavy attack
			{ 5, 6, 7, 6, 5, 8 }, // special attack
			{ 9, 8 }, // being hit
			{ 9, 8 },
			{ 9, 10 }, // knockout
			{ 1, 2, 3, 2, 1 } // being hit, fighter 6
	};

	// sequences of action types that form a combo
	public static final int[][] comboPatterns = {
			{ 3, 1, 2, 1, 3 },
			{ 1, 2, 2, 3 },
			{ 1, 1, 3 },
			{ 2, 1, 2 },
			{ 2, 3 }
	};

	/**
	 * Bonus damage parallel to comboPatterns: completing comboPatterns[i] adds comboPoints[i].
	 */
	private static final int[] comboPoints = {
			13, 10, 8, 6, 6
	};

	/**
	 * Length of the longest pattern, which sizes moveHistory.
	 */
	private static final int PATTERN_LENGTH = 5;

	private static final int NO_PUSH = 0;
	private static final int PUSH_LEFT = 1;
	private static final int PUSH_RIGHT = 2;

	private static final int NO_MOVE = -1;

	/**
	 * Chooses the heavy punch strip: 1 selects sequence 4, anything else sequence 3. Heavies
	 * toggle it, specials set 1, and light punches and blocks set 2.
	 */
	private int nextMove = 1;
	private int pushDirection = NO_PUSH;
	/**
	 * Move in progress: 0 none, 1 light, 2 heavy, 3 special. The defender reads it to size damage,
	 * and it is passed to the callback when the strip ends.
	 */
	private int actionType = 0;
	/**
	 * True from block until the fighter is next drawn idle; while it holds, light and heavy
	 * punches deal no base damage.
	 */
	private boolean defending = false;
	private int[] stats;
	/**
	 * Must reference the other boxer before receiveHit, knockOut, takeDamage, think or canAdvance
	 * run, since all of them dereference it.
	 */
	public Boxer opponent;

	protected int fighterId;
	private Image sprite;
	private int posX;
	private int posY;
	private int maxHealth;
	/**
	 * Base health pool; maxHealth is the current cap and damage the amount lost, so remaining
	 * health is maxHealth minus damage.
	 */
	protected int health;

	private int damage = 0;
	private long lastComboTime = 0L;
	/**
	 * Action types of hits taken in the current combo attempt; only the first historyLength
	 * entries count.
	 */
	private int[] moveHistory = new int[PATTERN_LENGTH];
	private int historyLength = 0;

	private boolean knockedOut = false;
	private boolean countedOut = false;
	/**
	 * Only receiveHit sets this, so the cooldown window counts from the last hit taken, not from
	 * this fighter's own moves.
	 */
	private long lastActionTime = 0L;
	private long cooldown;
	/**
	 * Grows by every amount of damage taken and is cleared only by resetRound, so hits lengthen
	 * the cooldown for the rest of the round.
	 */
	private long extraCooldown = 0L;
	private BoxingCanvas listener;
	/**
	 * Raised while receiveHit runs; a hit arriving during that time is ignored.
	 */
	private boolean handlingHit = false;

	/* MOVEMENT VARIABLES */
	public int[] currentAnim = null;
	/**
	 * Index into currentAnim; -1 while no animation runs.
	 */
	public int frameIndex = -1;
	/**
	 * Frame index at which this fighter's current attack lands; NO_MOVE when none is pending.
	 */
	public int hitFrame = NO_MOVE;
	private long lastRecoverTime = 0L;

	/**
	 * Horizontal limits used by clampPosX and canRetreat.
	 */
	private int minX = 0;
	private int maxX = 256;
	private PunchGame callback = null;
	/**
	 * Bound for the random extra damage this fighter's hits add; takeDamage on the defender reads
	 * the attacker's value.
	 */
	private int jitter = 0;

	private int knockdownCount = 0;
	private boolean frozen = false;
	private Image downImage;
	private long lastFrameTime = 0L;
	
	/* AI VARIABLES */
	private long lastDecisionTime = 0L;
	private Random random = new Random();
	/**
	 * Sticky low-health flag; think clears it once remaining health climbs back to two fifths of
	 * the pool.
	 */
	private boolean defensiveMode = false;
	/**
	 * Pattern being played out, with comboIndex pointing at its next step; taking a hit cancels
	 * it.
	 */
	private int[] currentCombo = null;
	private int comboIndex = 0;

	// closer to zero is better
	private long decisionInterval;
	/**
	 * Controls blocking and retreat odds in think; only ids 0 to 2 set it, so for other ids it
	 * stays 0.
	 */
	private int comboRange;
	
	public Boxer(int fighterId, BoxingCanvas listener) {
		this.fighterId = fighterId;
		this.listener = listener;
		stats = boxerStats[fighterId];
		initTiming();
		sprite = AppUtil.loadImage(imageNames[fighterId]);
		// Only these ids load a knocked-down image; ids 4 and 6 have none.
		switch (fighterId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
			downImage = AppUtil.loadImage(imageNames[fighterId] + "_down");
			break;
		default:
			break;
		}

		switch (fighterId) {
		case 3:
		case 4:
		case 5:
			// adjust cooldown and health depending on progress
			switch (GameProgress.getUnlockedLevel()) {
			case 0:
				cooldown = 75;
				maxHealth = 50;
				break;

			case 1:
				cooldown = 50;
				maxHealth = 75;
				break;

			case 3:
				// fall through
			case 2:
				cooldown = 25;
				maxHealth = 100;
				break;
			}
			// Scales jitter with health: 50 gives 0, 75 gives 2 and 100 gives 5. A value at or
			// below 0 adds no random damage.
			jitter = maxHealth / 10 - 5;
			break;

		default:
			maxHealth = stats[Boxer.IDX_HEALTH];
			cooldown = stats[Boxer.IDX_COOLDOWN];
			jitter = stats[Boxer.IDX_RANDOM_JITTER];
			break;
		}

		health = maxHealth;
	}

	public final void setCallback(PunchGame callback) {
		this.callback = callback;
	}

	public final int getFighterId() {
		return fighterId;
	}
	
	public final void setRange(int minX, int maxX) {
		this.minX = minX;
		this.maxX = maxX;
	}

	/**
	 * Clamps posX into minX..maxX in place and returns it; canAdvance relies on this side effect
	 * when it calls it on the opponent.
	 */
	public final int clampPosX() {
		if (posX < minX) {
			posX = minX;
		}
		if (posX > maxX) {
			posX = maxX;
		}
		return posX;
	}

	public final void setPosX(int x) {
		posX = x;
	}

	private int getDrawY() {
		return isDown() ? DOWN_POSY : posY;
	}

	public final void setPosY(int y) {
		posY = y;
	}

	public final int getHealth() {
		return health;
	}

	public final int getCurrentHealth() {
		// Reaches 0 when damage equals maxHealth, and that is the point where receiveHit knocks
		// the fighter out.
		return maxHealth - damage;
	}

	public final void addHealth(int amount) {
		// Raises the pool and makes it the new cap, so health 75 plus 25 sets both to 100; damage
		// already taken stays.
		health += amount;
		maxHealth = health;
	}

	private void reduceDamage(int points) {
		// Heals 1 or 2 points with even odds, and never pushes damage below zero.
		int recovery = Math.abs(random.nextInt()) % 2 > 0 ? 2 : 1;
		damage -= points * recovery;
		if (damage < 0) {
			damage = 0;
		}
	}
	
	public final boolean isAttacking() {
		// Fighter 6 never counts as attacking, and blocks and dodges leave actionType at 0.
		if (fighterId == 6 || currentAnim == null) {
			return false;
		}
		if (actionType == 1
				|| actionType == 2
				|| actionType == 3) {
			return true;
		}
		return false;
	}

	public final void setFrozen(boolean b) {
		frozen = b;
	}

	public final boolean isFrozen() {
		return frozen;
	}

	public final boolean isKnockedOut() {
		return knockedOut;
	}
	
	public final boolean isDown() {
		// Becomes true only after the knockout strip finishes; during that strip the fighter is
		// knocked out but not yet down.
		return knockedOut && currentAnim == null;
	}
	
	public final void draw(boolean update, Graphics g, int camX) {
		Image currentImage = null;
		int srcX = 0;
		int srcY = 0;
		int srcWidth = 0;
		int srcHeight = 0;
		int animFrame;

		// Fighter 6 advances one frame per call instead of per 75 ms, and skips think, pushes and
		// recovery.
		if (fighterId == 6) {
			if (currentAnim != null) {
				animFrame = currentAnim[frameIndex++];
				if (frameIndex == currentAnim.length) {
					currentAnim = null;
					frameIndex = -1;
					actionType = 0;
				}
			} else {
				animFrame = 0;
			}
		} else {
			// Ids 3, 4 and 5 are not driven by think; when update is false, decisions and recovery
			// pause while drawing continues.
			if (fighterId != 4 && fighterId != 3 && fighterId != 5
					&& !isKnockedOut() && update) {
				think();
			}
			if (currentAnim != null) {
				animFrame = currentAnim[frameIndex];
				switch (fighterId) {
				case 0:
				case 1:
				case 2:
					// A dodge moves 2 pixels per call while its strip runs and checks for room
					// before each step; for ids 0 to 2, left is toward the opponent.
					switch (pushDirection) {
					case PUSH_LEFT:
						if (canAdvance()) {
							posX -= 2;
						}
						break;
					case PUSH_RIGHT:
						if (canRetreat()) {
							posX += 2;
						}
						break;
					case NO_PUSH:
						// do nothing
						break;
					}
					break;
				case 3:
				case 5:
					// Mirrored for ids 3 and 5: left is a retreat and right is an advance.
					switch (pushDirection) {
					case PUSH_LEFT:
						if (canRetreat()) {
							posX -= 2;
						}
						break;
					case PUSH_RIGHT:
						if (canAdvance()) {
							posX += 2;
						}
						break;
					case NO_PUSH:
						// do nothing
						break;
					}
				}
				// At most one step per call, and only after more than 75 ms since the last step;
				// because lastFrameTime carries over, a new strip can step on its very next call.
				if (System.currentTimeMillis() - lastFrameTime > ANIMATION_FRAME_TIME) {
					lastFrameTime = System.currentTimeMillis();
					frameIndex++;
				}
				// The finished action is reported to the callback before actionType is cleared, so
				// the callback receives 0, 1, 2 or 3.
				if (frameIndex == currentAnim.length) {
					currentAnim = null;
					frameIndex = -1;
					hitFrame = NO_MOVE;
					if (callback != null) {
						callback.pressKey(this.actionType);
					}
					this.actionType = 0;
				}
			} else {
				// While updating and not down, damage falls by 1 or 2 once each second.
				if (update && System.currentTimeMillis() - lastRecoverTime >= RECOVERY_PERIOD && !isDown()) {
					reduceDamage(1);
					lastRecoverTime = System.currentTimeMillis();
				}

				// Returning to idle ends any dodge push and any block.
				pushDirection = NO_PUSH;
				defending = false;
				animFrame = IDLE_FRAME;
			}
		}

		// The down image is drawn from x 0 at the row's down width; other frames come from the
		// strip at animFrame times the frame width, so frame 8 at 32 pixels starts at x 256.
		currentImage = isDown() ? downImage : sprite;
		srcX = isDown() ? 0 : animFrame * stats[WIDTH];
		srcY = 0;
		srcWidth = isDown() ? stats[DOWN_WIDTH] : stats[WIDTH];
		srcHeight = isDown() ? downImage.getHeight() : sprite.getHeight();

		AppUtil.drawClipped(g, currentImage, posX - camX, getDrawY(), srcWidth,
				srcHeight, srcX, srcY);
	}

	private boolean isCoolingDown() {
		// Base cooldown plus the accumulated extra, measured from the last hit taken; a 10 ms base
		// plus 6 extra blocks moves for 16 ms after that hit.
		return System.currentTimeMillis() - lastActionTime <= cooldown + extraCooldown;
	}
	
	/**
	 * Returns false and changes nothing while animating, cooling down or knocked out; otherwise it
	 * picks the strip, sets hitFrame and actionType, and starts at frame 0.
	 */
	public final boolean startMove(int moveCode) {
		boolean moveStarted = false;
		if (currentAnim != null || isCoolingDown() || isKnockedOut()) {
			return moveStarted;
		}
		int animSeqId = 0;
		moveStarted = true;

		switch (moveCode) {
		case 0:
			animSeqId = 2;
			// hitFrame is the frame index at which this attack connects; receiveHit compares
			// the opponent's frameIndex with it.
			hitFrame = 1;
			actionType = 1;
			nextMove = 2;
			break;
		case 1:
			// Heavy punches alternate strips: with nextMove 1 it plays sequence 4 and switches to
			// 2, otherwise it plays sequence 3 and switches back to 1.
			animSeqId = nextMove == 1 ? 4 : 3;
			hitFrame = 1;
			actionType = 2;
			nextMove = nextMove == 1 ? 2 : 1;
			break;
		case 2:
			animSeqId = 5;
			hitFrame = 2;
			actionType = 3;
			nextMove = 1;
			break;
		default:
			break;
		}
		currentAnim = animSequences[animSeqId];
		frameIndex = 0;
		
		return moveStarted;
	}

	/**
	 * A dodge starts only if the first step has room; fighter 4 never dodges, and ids outside the
	 * switch always fail.
	 */
	public final void dodgeLeft() {
		if (currentAnim != null || fighterId == 4 || isCoolingDown()
				|| isDown()) {
			return;
		}
		boolean successfulDodge = false;
		switch (fighterId) {
		case 3:
		case 5:
			successfulDodge = canRetreat();
			break;

		case 0:
		case 1:
		case 2:
			successfulDodge = canAdvance();
			break;

		default:
			// keep it false
			break;
		}
		if (successfulDodge) {
			currentAnim = animSequences[1];
			frameIndex = 0;
			pushDirection = PUSH_LEFT;
		}
	}

	/**
	 * Mirror of dodgeLeft: right is an advance for ids 3 and 5 and a retreat for ids 0 to 2.
	 */
	public final void dodgeRight() {
		if (currentAnim != null || fighterId == 4 || isCoolingDown()
				|| isDown()) {
			return;
		}
		boolean successfulDodge = false;
		switch (fighterId) {
		case 3:
		case 5:
			successfulDodge = canAdvance();
			break;

		case 0:
		case 1:
		case 2:
			successfulDodge = canRetreat();
			break;

		default:
			// keep it false
			break;
		}
		if (successfulDodge) {
			currentAnim = animSequences[1];
			frameIndex = 0;
			pushDirection = PUSH_RIGHT;
		}
	}

	/**
	 * Fighter 6 cannot block. A block also sets the next heavy punch to sequence 3.
	 */
	public final void block() {
		if (currentAnim != null || fighterId == 6 || isCoolingDown()
				|| isKnockedOut()) {
			return;
		}
		defending = true;
		currentAnim = animSequences[0];
		frameIndex = 0;
		nextMove = 2;
	}

	/**
	 * Point tested against the defender's strike window; the offset is 32 for ids 3 to 5 and 0 for
	 * the rest.
	 */
	public final int getHitboxX() {
		return posX + stats[HIT_POINT_X];
	}

	/**
	 * attackerX is the attacker's hitbox; the fighter blocks automatically when it lies within its
	 * own window.
	 */
	public final void onOpponentAttack(int attackerX) {
		blockIfInRange(attackerX);
	}

	/**
	 * The hit is ignored unless hitX lies in this fighter's window, the fighter is standing and
	 * not already handling a hit, and the attacker is mid-strip.
	 */
	public final void receiveHit(int hitX) {
		if (!isInStrikeRange(hitX) || countedOut || isDown()
				|| isKnockedOut() || handlingHit
				|| opponent.currentAnim == null) {
			return;
		}

		// The blow lands only while the attacker shows the frame at index hitFrame, so each
		// attack deals damage once: index 1 for light and heavy sequences, index 2 for the
		// special.
		if (opponent.frameIndex != opponent.hitFrame) {
			return;
		}

		// The hit cancels this fighter's own attack and any queued combo, and it restarts the
		// cooldown.
		currentAnim = null;
		frameIndex = -1;
		hitFrame = NO_MOVE;
		actionType = 0;
		handlingHit = true;
		clearPendingCombo();
		lastActionTime = System.currentTimeMillis();
		currentAnim = animSequences[fighterId == 6 ? 9 : 6];
		frameIndex = 0;

		// A block cancels the base damage of light and heavy punches, but the special deals 4 even
		// through a block; takeDamage adds the attacker's jitter on top.
		switch (opponent.actionType) {
		case 1:
			if (!defending) {
				takeDamage(1);
			}
			break;
		case 2:
			if (!defending) {
				takeDamage(2);
			}
			break;
		case 3:
			takeDamage(4);
			break;
		default:
			break;
		}

		// check combo
		long elapsed = System.currentTimeMillis() - lastComboTime;
		// Hits more than 2 s apart restart the history; the slot written here is overwritten by
		// recordMove because historyLength is 0.
		if (elapsed > 2000L) {
			moveHistory[0] = opponent.actionType;
			moveHistory[1] = moveHistory[2] = moveHistory[3] = moveHistory[4] = 0;
			historyLength = 0;
		}

		// Example: a heavy then a special within 2 s gives the history 2, 3, which equals the last
		// pattern, so 6 bonus points follow the 2 and 4 base damage.
		recordMove(opponent.actionType);
		int matchedScore = matchCombo();

		if (matchedScore > 0) {
			takeDamage(matchedScore);
		}

		if (getCurrentHealth() <= 0) {
			knockOut();
		}

		lastComboTime = System.currentTimeMillis();

		handlingHit = false;
	}
	
	/**
	 * Runs once per knockdown: it fills damage, counts the knockdown, clears both boxers'
	 * animations, has the listener reset poses, then plays the knockout strip.
	 */
	public final void knockOut() {
		if (!knockedOut) {
			damage = maxHealth;
			knockdownCount++;
			opponent.resetState();
			resetState();
			knockedOut = true;
			listener.resetPoses(false);
			countedOut = true;
			currentAnim = animSequences[8];
			frameIndex = 0;
			hitFrame = NO_MOVE;
		}
	}

	/**
	 * Halves damage, so a fighter with cap 75 knocked down at damage 75 rises with 38 health.
	 */
	public final void getUp() {
		countedOut = false;
		knockedOut = false;
		damage /= 2;
		currentAnim = null;
		frameIndex = -1;
	}

	public final int getKnockdownCount() {
		return knockdownCount;
	}

	public final void resetRound() {
		countedOut = false;
		// Knockdowns halve, rounding up: 3 becomes 2, 1 stays 1.
		knockdownCount = (knockdownCount + 1) / 2;
		extraCooldown = 0L;
		if (knockedOut) {
			int scale = 60;
			int recoveryDec = 5;
			// getting up
			health = (maxHealth * scale / 100) - (maxHealth * recoveryDec / 100);
		}
		knockedOut = false;
		// The cap is set back to the pool and damage is cleared, so a fighter that stayed up
		// starts the round with its full pool.
		maxHealth = health;
		damage = 0;
		currentAnim = null;
		frameIndex = -1;
	}

	/**
	 * Retreat is toward minX for ids 3 and 5 and toward maxX for ids 0 to 2; other ids cannot
	 * retreat.
	 */
	private boolean canRetreat() {
		boolean can = false;
		switch (fighterId) {
		case 3:
		case 5:
			can = posX > minX;
			break;

		case 0:
		case 1:
		case 2:
			can = posX < maxX;
			break;

		default:
			// keep it false
			break;
		}
		return can;
	}
	
	/**
	 * Keeps more than 18 pixels from the opponent; for ids 3 and 5 it also clamps the opponent's
	 * position as a side effect.
	 */
	private boolean canAdvance() {
		boolean can = false;
		switch (fighterId) {
		case 3:
		case 5:
			can = posX + 18 < opponent.clampPosX();
			break;

		case 0:
		case 1:
		case 2:
			can = posX > opponent.posX + 18;
			break;

		default:
			// keep it false
			break;
		}
		return can && !isKnockedOut();
	}

	private void resetState() {
		currentAnim = null;
		frameIndex = -1;
		hitFrame = NO_MOVE;
		pushDirection = NO_PUSH;
	}
	
	/**
	 * Inclusive window taken from the row; ids 0 to 2 accept 12 to 24, so a fighter at posX 100 is
	 * hit from 112 to 124.
	 */
	private boolean isInStrikeRange(int hitX) {
		int distance = hitX - posX;
		return !isKnockedOut() && !isDown()
				&& distance >= stats[MIN_MELEE_DIST]
				&& distance <= stats[MAX_MELEE_DIST];
	}

	/**
	 * Fighter 6 takes no damage. Example: a heavy punch of 2 from an attacker with jitter 5 adds 0
	 * to 4, giving 2 to 6 points. Each amount is also added to extraCooldown, and damage is capped
	 * at maxHealth.
	 */
	private void takeDamage(int points) {
		if (fighterId == 6) return;
		
		int penalty = 0;
		if (opponent.jitter > 0) {
			penalty = Math.abs(random.nextInt() % opponent.jitter);
		}
		int damage = points + penalty;
		extraCooldown += damage; // add to cooldown

		this.damage += damage;
		if (this.damage > maxHealth) {
			this.damage = maxHealth;
		}
	}

	/**
	 * Appends the move, wrapping to slot 0 when full, then keeps the history only if it is a
	 * prefix of some pattern or begins with a whole shorter one. Otherwise the whole history,
	 * including this move, is dropped.
	 */
	private synchronized void recordMove(int moveCode) {
		if (historyLength >= moveHistory.length) {
			historyLength = 0;
		}

		moveHistory[historyLength++] = moveCode;
		boolean matches = true;
		for (int i = 0; i < comboPatterns.length; i++) {
			int[] pattern = comboPatterns[i];
			matches = true;
			for (int j = 0; j < historyLength && j < pattern.length; j++) {
				matches &= moveHistory[j] == pattern[j];
			}
			if (matches) {
				break;
			}
		}
		if (!matches) {
			historyLength = 0;
		}
	}

	/**
	 * Scores only when the history length equals a pattern's length and every entry matches. A
	 * match clears the history, and when the attacker's id is 3 or 5 it also has the listener
	 * reset its hit timer.
	 */
	private int matchCombo() {
		boolean matchesCombo = false;
		int score = 0;
		for (int i = 0; i < comboPatterns.length && !matchesCombo; i++) {
			int[] pattern = comboPatterns[i];
			if (historyLength == pattern.length) {
				matchesCombo = true;
				for (int j = 0; j < pattern.length; j++) {
					matchesCombo &= pattern[j] == moveHistory[j];
				}

				if (matchesCombo) {
					historyLength = 0;
					moveHistory[0] = moveHistory[1] = moveHistory[2] = moveHistory[3] = moveHistory[4] = 0;
					score = comboPoints[i];
					if (opponent.fighterId == 3 || opponent.fighterId == 5) {
						listener.resetHitTimer();
					}
				}
			}
		}
		return score;
	}

	/**
	 * Only ids 0 to 2 get a decision interval and comboRange; draw calls think only for those ids.
	 */
	private void initTiming() {
		switch (fighterId) {
		case 0:
			decisionInterval = 17;
			comboRange = 3;
			break;

		case 1:
			decisionInterval = 10;
			comboRange = 2;
			break;

		case 2:
			decisionInterval = 5;
			comboRange = 1;
			break;

		default:
			break;
		}
	}

	/**
	 * Picks the next action of a computer-controlled fighter.
	 */
	private synchronized void think() {
		boolean commitToAction = false;

		// determine whether to be in defensive mode or offensive mode
		defensiveMode = defensiveMode && getCurrentHealth() < (health * 2 / 5);
		// Acts normally when above 10 percent of the pool and, if defensive, above a third, or
		// whenever the opponent is out of reach or knocked out. A fighter that is still defensive
		// here does nothing on this call; otherwise it falls to the low-health branch.
		if ((getCurrentHealth() > health * 10 / 100
				&& (!defensiveMode || getCurrentHealth() > health / 3))
				|| !isInStrikeRange(opponent.getHitboxX())
				|| opponent.isKnockedOut()) {
			if (!defensiveMode) {
				// A new decision waits more than decisionInterval ms after the last committed one.
				boolean ableToMove = System.currentTimeMillis() - lastDecisionTime > decisionInterval;
				if (ableToMove) {
					if (defensiveMode) {
						// occasionally dodge
						if (Math.abs(random.nextInt() % 5) > 3) {
							dodgeRight();
						}
					} else {
						if (isInStrikeRange(opponent.getHitboxX())) {
							defensiveMode = false;
							// Plays the next step of a queued pattern, mapping 1, 2 and 3 to
							// light, heavy and special; the step is consumed even if startMove
							// refuses it.
							if (currentCombo != null) {
								switch (currentCombo[comboIndex]) {
								case 1:
									commitToAction = startMove(0);
									break;

								case 2:
									commitToAction = startMove(1);
									break;

								case 3:
									commitToAction = startMove(2);
									break;

								default:
									break;
								}
								comboIndex++;
								if (comboIndex >= currentCombo.length) {
									currentCombo = null;
								}
							} else {
								// Returns without committing, so the next call can try again at
								// once.
								if (isAttacking() || opponent.isDown()) {
									return;
								}
								int choice = Math.abs(random.nextInt()
										% comboPatterns.length);
								int actionChoice = Math.abs(random.nextInt() % 8);
								// Of eight outcomes, four queue a random pattern, one each starts
								// a special, light or heavy punch, one may block and one does
								// nothing.
								switch (actionChoice) {
								case 0:
									// fall-through
								case 2:
									// fall-through
								case 5:
									// fall-through
								case 7:
									currentCombo = comboPatterns[choice];
									comboIndex = 0;
									break;

								case 1:
									commitToAction = startMove(2);
									break;

								case 3:
									commitToAction = startMove(0);
									break;

								case 4:
									commitToAction = startMove(1);
									break;

								case 6:
									// With comboRange 3 this passes only for a remainder of 2;
									// with 2 or 1 it never passes.
									if (opponent.isAttacking()
											&& Math.abs(random.nextInt()
													% comboRange) > (comboRange / 2)) {
										// block if possible
										block();
									}
									commitToAction = true;
									break;

								default:
									// do nothing
									break;
								}
							}
						} else if (!opponent.isKnockedOut()) {
							// try to advance towards the opponent
							if (canAdvance()) {
								// For ids 0 to 2, dodgeLeft moves toward the opponent.
								dodgeLeft();
							}
						}
					}
				} else {
					// block if expected to be attacked
					if (Math.abs(random.nextInt() % comboRange) > (comboRange / 2)) {
						block();
					}
				}
			}
		} else {
			// enable defensive mode once the fighter is low on health
			defensiveMode = true;
			// Low-health choices: four in ten may retreat, four in ten block, and two in ten throw
			// a light punch.
			int action = Math.abs(random.nextInt() % 10);
			switch (action) {
			case 0:
				// fall-through
			case 3:
				// fall-through
			case 4:
				// fall-through
			case 5:
				if (canRetreat() && isInStrikeRange(opponent.getHitboxX())
						&& Math.abs(random.nextInt()) % 10 > comboRange) {
					dodgeRight();
				}
				break;

			case 1:
				// fall-through
			case 2:
				// fall-through
			case 6:
				// fall-through
			case 7:
				block();
				break;

			case 8:
				// fall-through
			case 9:
				commitToAction = startMove(0);
				break;

			default:
				// do nothing
				break;
			}
			// The low-health branch always commits, which restarts the decision wait.
			commitToAction = true;
		}
		if (commitToAction) {
			lastDecisionTime = System.currentTimeMillis();
		}
	}

	private void blockIfInRange(int hitX) {
		if (isInStrikeRange(hitX)) {
			block();
		}
	}

	private void clearPendingCombo() {
		currentCombo = null;
	}
}

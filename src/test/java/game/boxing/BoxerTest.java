/*
 * Checks a Boxer's blows, combos, blocking and knockout against a target set in reach. The blows
 * land without animation: each move is started, jumped to its hit frame and passed to receiveHit.
 * Every target starts at 50 health, and each expected value lists the damage terms subtracted.
 */
package game.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import boxing.BoxingCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import rocky.Phone;

public class BoxerTest {
	static BoxingCanvas canvas;

	@BeforeClass
	public static void startTheHost() {
		Phone.start();
		canvas = new BoxingCanvas(2, 0);
	}

	/** The player, at 32, throws the moves (1 light, 2 heavy, 3 special) at Apollo, standing in reach. */
	static Boxer punched(boolean blocking, int... moves) {
		Boxer player = new Boxer(5, canvas);
		Boxer target = new Boxer(0, canvas);
		player.opponent = target;
		target.opponent = player;
		player.setPosX(32);
		target.setPosX(46);
		if (blocking) target.block();
		for (int move : moves) {
			// Clearing the current animation lets the next move start at once. Setting the frame
			// to hitFrame makes the blow land on the following receiveHit.
			player.currentAnim = null;
			assertTrue(player.startMove(move - 1));
			player.frameIndex = player.hitFrame;
			target.receiveHit(player.getHitboxX());
		}
		return target;
	}

	@Test
	public void eachComboFromTheHelpAddsItsPointsToTheBlows() {
		assertEquals(50 - 12 - 13, punched(false, 3, 1, 2, 1, 3).getCurrentHealth());
		assertEquals(50 - 9 - 10, punched(false, 1, 2, 2, 3).getCurrentHealth());
		assertEquals(50 - 6 - 8, punched(false, 1, 1, 3).getCurrentHealth());
		assertEquals(50 - 5 - 6, punched(false, 2, 1, 2).getCurrentHealth());
		assertEquals(50 - 6 - 6, punched(false, 2, 3).getCurrentHealth());
		assertEquals(50 - 5, punched(false, 1, 3).getCurrentHealth());
	}

	@Test
	public void aMoveThatStartsNoComboClearsTheHistory() {
		// The moves 1, 2, 3 together take 7. Adding 2, 3 takes a further 6 and 6, the same as the
		// 2, 3 combo alone, so the history was cleared and the combo counted afresh.
		assertEquals(50 - 7, punched(false, 1, 2, 3).getCurrentHealth());
		assertEquals(50 - 7 - 6 - 6, punched(false, 1, 2, 3, 2, 3).getCurrentHealth());
	}

	@Test
	public void aBlockStopsLightAndHeavyBlowsButNotTheSpecial() {
		// Against a block, only the special's 4 gets through.
		assertEquals(50 - 4, punched(true, 1, 2, 3).getCurrentHealth());
	}

	@Test
	public void noHealthLeftKnocksTheFighterOut() {
		// Thirteen specials leave exactly 0 health and one knockdown.
		Boxer target = punched(false, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3);
		assertEquals(0, target.getCurrentHealth());
		assertTrue(target.isKnockedOut());
		assertEquals(1, target.getKnockdownCount());

		// The level 1 player is drawn lying once its knockout has played.
		Graphics g = Image.createImage(176, 176).getGraphics();
		Boxer player = new Boxer(3, canvas);
		player.opponent = target;
		player.knockOut();
		// Draws the knocked-out player again and again until it reports lying down, or fails after
		// 2 s.
		Phone.waitFor(() -> {
			player.draw(false, g, 0);
			return player.isDown();
		}, 2000);
	}

	@Test
	public void aBlowCancelsTheMoveOfTheFighterItHits() {
		Boxer target = punched(false);
		Boxer player = target.opponent;
		int health = player.getCurrentHealth();
		// Both fighters start move 0, but the player's blow, landing first, cancels the target's
		// move. The target's later hit, at frame 1, then takes no health.
		assertTrue(target.startMove(0));
		assertTrue(player.startMove(0));
		player.frameIndex = player.hitFrame;
		target.receiveHit(player.getHitboxX());
		assertFalse(target.isAttacking());
		target.frameIndex = 1;
		player.receiveHit(target.getHitboxX());
		assertEquals(health, player.getCurrentHealth());
	}
}

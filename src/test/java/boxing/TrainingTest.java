/*
 * Opens training from the first item of the fighter menu, where the coach's opening message is in
 * round mode and not a loss. The trainer then shows a combo, and the player repeats it with number
 * keys. The tests show that a correct repeat scores and lengthens the combo, that the third miss
 * loses, and that standing idle for too long loses.
 */
package boxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import boxing.core.GameProgress;
import boxing.core.MenuText;
import game.boxing.Boxer;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrainingTest {
	@BeforeClass
	public static void startAtTheMenu() {
		start();
	}

	static BoxingCanvas training() {
		MenuCanvasTest.menu();
		MenuCanvasTest.choose(0);
		key(FIRE);
		waitFor(() -> current() instanceof BoxingCanvas);
		BoxingCanvas canvas = (BoxingCanvas) current();
		waitFor(() -> get(get(canvas, "coachMessage"), "lines") != null);
		Object coach = get(canvas, "coachMessage");
		assertTrue(get(coach, "roundMode"));
		assertFalse(get(coach, "lost"));
		key(FIRE);
		return canvas;
	}

	/** Waits until the coach has shown the combo and the player may repeat it. */
	static void waitForTheDemo(PunchGame trainer) {
		// The wait fails after 20 s.
		waitFor(() -> !trainer.canPlay() && trainer.finished && trainer.demoPlayer == null, 20000);
	}

	static void punch(BoxingCanvas canvas, int... moves) {
		Boxer player = get(canvas, "player");
		for (int move : moves) {
			// KEY_NUM0 through KEY_NUM9 are consecutive codes, so move 1 is the '1' key.
			key(Canvas.KEY_NUM0 + move);
			waitFor(() -> player.currentAnim == null, 2000);
			sync();
		}
	}

	static void assertCoachsLossMessageThenOkReturnsToTheFighterMenu(BoxingCanvas canvas) {
		waitFor(() -> get(canvas, "coachMessage") != null, 15000);
		assertTrue(get(get(canvas, "coachMessage"), "lost"));
		key(FIRE);
		assertArrayEquals(MenuText.levelMenuItems, MenuCanvasTest.menu().items);
		command("Back");
	}

	@Test
	public void repeatingTheCombosIsGreatAndTheThirdMissLoses() {
		BoxingCanvas canvas = training();
		PunchGame trainer = get(canvas, "trainer");
		// Waits until the trainer starts showing the first move of the combo.
		waitFor(() -> trainer.state == trainer.sequence[0]);
		waitForTheDemo(trainer);
		clearRequests();
		punch(canvas, trainer.sequence[0], trainer.sequence[1]);
		assertTrue(get(canvas, "greatFlag"));
		// The right two-key combo asks for track 3, scores 2 and lengthens the next combo to 3.
		assertEquals(3, requestedTrack());
		assertEquals(2, GameProgress.getScore());
		assertEquals(3, trainer.getComboLength());

		for (int miss = 1; miss <= 3; miss++) {
			waitForTheDemo(trainer);
			clearRequests();
			// For moves 1 to 3, this always picks a different move: 1 gives 2, 2 gives 3 and 3
			// gives 1. Each miss asks for track 2, and the flag is checked only before the losing
			// third miss.
			punch(canvas, trainer.sequence[0] % 3 + 1);
			assertEquals(2, requestedTrack());
			if (miss < 3) assertTrue(get(canvas, "wrongFlag"));
		}
		assertCoachsLossMessageThenOkReturnsToTheFighterMenu(canvas);
	}

	@Test
	public void standingIdlePastTheBeatLimitLoses() {
		BoxingCanvas canvas = training();
		waitForTheDemo(get(canvas, "trainer"));
		// After 9 s idle the loss has not yet shown; it must then come within 15 s.
		sleep(9000);
		assertNull(get(canvas, "coachMessage"));
		assertCoachsLossMessageThenOkReturnsToTheFighterMenu(canvas);
	}
}

/*
 * Drives PunchGame directly on a BoxingCanvas of its own, pressing moves with pressKey and reading
 * the flags that it sets on the canvas. Each combo is the first getComboLength() entries of
 * sequence, starting at two, and each right combo makes the next one longer by one. A wrong key
 * counts a miss and starts the combo over.
 */
package boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import boxing.core.GameProgress;
import game.boxing.Boxer;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class PunchGameTest {
	@BeforeClass
	public static void startTheHost() {
		start();
	}

	static BoxingCanvas canvas;

	/** A trainer on a canvas of its own whose combos are all jabs (1). */
	static PunchGame trainer() {
		canvas = new BoxingCanvas(0);
		PunchGame trainer = new PunchGame(canvas, (Boxer) get(canvas, "player"));
		// The combos are therefore 1, 2, then 1, 2, 1, and so on, so pressing 3 is always wrong.
		Arrays.fill(trainer.sequence, 1);
		trainer.sequence[1] = 2;
		return trainer;
	}

	@Test
	public void aWrongKeyCountsAMissAndTheComboStartsOver() {
		PunchGame trainer = trainer();
		// Pressing 1 then 3 is one miss, and the 2 that follows is a second, because the combo has
		// started over at 1.
		trainer.pressKey(1);
		assertFalse(get(canvas, "greatFlag"));
		trainer.pressKey(3);
		assertTrue(get(canvas, "wrongFlag"));
		trainer.pressKey(2);
		assertEquals(2, (int) get(trainer, "misses"));
		trainer.pressKey(1);
		trainer.pressKey(2);
		assertTrue(get(canvas, "greatFlag"));
		assertEquals(3, trainer.getComboLength());
		assertTrue(trainer.canPlay());
	}

	@Test
	public void theTenthComboAbandonsAndTheFiftiethEndsTheTrainer() {
		PunchGame trainer = trainer();
		// Combo n has n+1 keys, so combo 47 has 48 keys. The score is the length of the last combo
		// completed, here 48, and from the tenth combo on the canvas is marked abandoned.
		for (int combo = 1; combo <= 47; combo++) {
			for (int i = 0, length = trainer.getComboLength(); i < length; i++) trainer.pressKey(trainer.sequence[i]);
			assertEquals(combo >= 10, (boolean) get(canvas, "abandoned"));
		}
		assertEquals(48, GameProgress.getScore());
		assertFalse(get(canvas, "matchOver"));
		clearRequests();
		// The next combo has 49 keys. Completing it shows the coach's loss message, ends the match
		// and asks for track 3.
		for (int i = 0; i < 49; i++) trainer.pressKey(trainer.sequence[i]);
		assertTrue(get(get(canvas, "coachMessage"), "lost"));
		assertTrue(get(canvas, "matchOver"));
		assertEquals(3, requestedTrack());
	}
}

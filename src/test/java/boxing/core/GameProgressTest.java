/*
 * Checks how GameProgress keeps a best result per level, unlocks levels and writes its record. The
 * stored progress lives on across tests, so each test reads what the other left behind.
 */
package boxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.AppUtil;
import java.io.DataInputStream;
import java.io.InputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import rocky.Phone;

public class GameProgressTest {
	@BeforeClass
	public static void startTheHost() {
		Phone.start();
	}

	@Test
	public void aResultStaysBestUntilFewerRoundsOrTheSameRoundsFasterAndUnlocksTheNextLevel() {
		// In order: {3, 40} becomes the best. {4, 10} has more rounds and is ignored. {3, 50} is
		// the same rounds but slower and is ignored. {3, 30} is faster and replaces it, and {2,
		// 59} has fewer rounds and replaces it, though slower.
		int[][] results = {{3, 40}, {4, 10}, {3, 50}, {3, 30}, {2, 59}};
		int[][] bests = {{3, 40}, {3, 40}, {3, 40}, {3, 30}, {2, 59}};
		for (int i = 0; i < results.length; i++) {
			GameProgress.recordResult(1, results[i][0], results[i][1]);
			assertEquals(bests[i][0], GameProgress.getBestScore(1));
			assertEquals(bests[i][1], GameProgress.getBestTime(1));
		}
		// The win at level 1 unlocks level 2, named "Level3", and a later win at level 0 does not
		// lower it.
		assertEquals(2, GameProgress.getUnlockedLevel());
		assertEquals("Level3", GameProgress.getLevelName());
		GameProgress.recordResult(0, 1, 10);
		assertEquals(2, GameProgress.getUnlockedLevel());
	}

	@Test
	public void theRecordHoldsTheScoreTheBestsSoundVibrationAndLevelIn42Bytes() throws Exception {
		// A lower score after a higher one leaves 9 stored.
		GameProgress.updateScore(9);
		GameProgress.updateScore(5);
		GameProgress.setSoundEnabled(false);
		InputStream record = AppUtil.loadRecord("RockyConfig");
		// 42 bytes: the score int, four pairs of ints, two booleans and the level int (4 + 32 + 1
		// + 1 + 4).
		assertEquals(42, record.available());
		DataInputStream in = new DataInputStream(record);
		assertEquals(9, in.readInt());
		for (int level = 0; level < 4; level++) {
			assertEquals(GameProgress.getBestScore(level), in.readInt());
			assertEquals(GameProgress.getBestTime(level), in.readInt());
		}
		assertFalse(in.readBoolean());
		assertTrue(in.readBoolean());
		assertEquals(GameProgress.getUnlockedLevel(), in.readInt());
		// Turns sound back on, since the setting is stored and other tests run with it.
		GameProgress.setSoundEnabled(true);
	}
}

/*
 * Fights bouts on BoxingCanvas by pressing keys and commands through the Phone helpers and reading
 * private state by reflection. bout() goes from the main menu to an opponent and closes the
 * coach's opening message, and every test starts from it. The first test wins against each of the
 * three opponents with the #789 key sequence. It relies on the stored progress growing from one
 * win to the next, so the unlocked level rises with each one. The other tests cover a loss,
 * pausing the round clock (by key, command and MIDlet pause) and that only an unbroken #789 knocks
 * out.
 */
package boxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import app.AppUtil;
import boxing.core.GameProgress;
import boxing.core.MenuText;
import game.boxing.Boxer;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import ui.ImageScreen;

public class BoxingCanvasTest {
	@BeforeClass
	public static void startAtTheMenu() {
		start();
	}

	/** Opens a bout against the opponent (0 to 2) from the main menu and closes the coach's message. */
	static BoxingCanvas bout(int opponent) {
		// The first item of the fighter menu starts training (see TrainingTest), so opponent n is
		// n+1 steps down, for example three DOWN presses for opponent 2.
		MenuCanvasTest.menu();
		MenuCanvasTest.choose(0);
		for (int i = 0; i <= opponent; i++) key(DOWN);
		key(FIRE);
		waitFor(() -> current() instanceof BoxingCanvas);
		BoxingCanvas canvas = (BoxingCanvas) current();
		assertEquals(opponent, canvas.opponent.getFighterId());
		// The message's lines are filled in after it appears, so its lost flag is read only once
		// they are set.
		waitFor(() -> get(get(canvas, "coachMessage"), "lines") != null);
		assertFalse(get(get(canvas, "coachMessage"), "lost"));
		// The requests are cleared before the message closes, so requestedTrack afterwards holds
		// only the track that the bout asks for.
		clearRequests();
		key(FIRE);
		assertNull(get(canvas, "coachMessage"));
		return canvas;
	}

	/**
	 * Runs the action on the display's event thread through callSerially, then waits until the
	 * queue has handled it.
	 */
	static void onEventThread(Runnable action) {
		display().getDisplay().callSerially(action);
		sync();
	}

	static void waitForTheMoveToEnd(Boxer boxer) {
		// A move is over once the boxer has no current animation, and the wait fails after 2 s.
		waitFor(() -> boxer.currentAnim == null, 2000);
	}

	@Test
	public void aBoutAgainstEachOpponentIsFoughtAndAWinIsRecorded() {
		for (int opponent = 0; opponent < 3; opponent++) {
			BoxingCanvas canvas = bout(opponent);
			assertEquals(1, requestedTrack());
			Boxer player = get(canvas, "player");
			key(Canvas.KEY_NUM3);
			assertTrue(player.isAttacking());
			waitForTheMoveToEnd(player);
			key(Canvas.KEY_NUM4);
			waitForTheMoveToEnd(player);
			// Pressing 4 is a dodge left, which must leave the player's posX under 32.
			assertTrue(get(player, "posX") + " after a dodge left", (int) get(player, "posX") < 32);
			key(Canvas.KEY_NUM5);
			assertTrue(get(player, "defending"));
			// While the player defends, the opponent must start an attack of its own.
			waitFor(() -> canvas.opponent.isAttacking());

			key(Canvas.KEY_POUND, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9);
			assertTrue(canvas.opponent.isKnockedOut());
			// Waits up to 5 s until the canvas sets the first element of its countdownShown array.
			waitFor(() -> ((boolean[]) get(canvas, "countdownShown"))[0], 5000);
			// An opponent that gets up before the result screen is knocked out again with #789;
			// the loop ends when an ImageScreen is shown, or fails after 60 s.
			waitFor(() -> {
				if (current() instanceof ImageScreen) return true;
				Boxer standing = canvas.opponent;
				if (standing != null && !standing.isKnockedOut())
					key(Canvas.KEY_POUND, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9);
				return false;
			}, 60000);
			// A win in the first round records a best of 1 and unlocks the next level. For
			// example, beating opponent 1 makes the unlocked level 2, and the result screen asks
			// for track 5.
			assertEquals(1, GameProgress.getBestScore(opponent));
			assertTrue(GameProgress.getBestTime(opponent) > 0);
			assertEquals(opponent + 1, GameProgress.getUnlockedLevel());
			assertEquals(5, requestedTrack());
			key(FIRE);
			assertArrayEquals(MenuText.menuItems, MenuCanvasTest.menu().items);
		}
	}

	@Test
	public void aLossShowsTheCoachsLossMessageAndOkReturnsToTheFighterMenu() {
		BoxingCanvas canvas = bout(0);
		Boxer player = get(canvas, "player");
		waitFor(() -> {
			// Knocks the player out on the event thread, again whenever they are standing, until
			// the coach's message appears.
			if (!player.isKnockedOut()) onEventThread(player::knockOut);
			return get(canvas, "coachMessage") != null;
		}, 60000);
		assertTrue(player.isFrozen());
		assertTrue(get(get(canvas, "coachMessage"), "lost"));
		key(FIRE);
		assertArrayEquals(MenuText.levelMenuItems, MenuCanvasTest.menu().items);
		// Back leaves the fighter menu for the main menu, so the next test can start a bout from
		// there.
		command("Back");
	}

	@Test
	public void pauseStopsTheRoundClockUntilResumedAndExitReturnsToTheMainMenu() throws Exception {
		BoxingCanvas canvas = bout(0);
		// After 2.2 s the round clock must be under 60, and after a further 2.2 s in pause it must
		// not have moved.
		sleep(2200);
		key(FIRE);
		assertNotNull(get(canvas, "menuItems"));
		screen();
		int pausedAt = canvas.timeLeft;
		assertTrue(pausedAt < 60);
		sleep(2200);
		screen();
		assertEquals(pausedAt, canvas.timeLeft);
		key(FIRE);
		assertNull(get(canvas, "menuItems"));
		// After resuming, this canvas owns exactly one RepaintThread, so resuming does not start a
		// second one.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof RepaintThread && get(t, "owner") == canvas).count());
		sleep(2200);
		screen();
		assertTrue(canvas.timeLeft < pausedAt);

		// Key -23 opens and closes the pause menu, as does the Pause command.
		key(-23);
		assertNotNull(get(canvas, "menuItems"));
		key(-23);
		assertNull(get(canvas, "menuItems"));
		command("Pause");
		assertNotNull(get(canvas, "menuItems"));
		key(FIRE);

		// Pausing the MIDlet keeps the pause menu open, and startApp brings back the same canvas.
		MIDletBridge.getMIDletAccess(AppUtil.midlet).pauseApp();
		assertNotNull(get(canvas, "menuItems"));
		MIDletBridge.getMIDletAccess(AppUtil.midlet).startApp();
		sync();
		assertSame(canvas, current());
		// The second pause item leaves the bout for the main menu.
		key(DOWN, FIRE);
		assertArrayEquals(MenuText.menuItems, MenuCanvasTest.menu().items);
	}

	@Test
	public void onlyPound789InARowKnocksTheOpponentOut() {
		BoxingCanvas canvas = bout(0);
		// A 0 inside the sequence breaks it, so the opponent stays up until an unbroken #789.
		key(Canvas.KEY_POUND, Canvas.KEY_NUM7, Canvas.KEY_NUM0, Canvas.KEY_NUM8, Canvas.KEY_NUM9);
		assertFalse(canvas.opponent.isKnockedOut());
		key(Canvas.KEY_POUND, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9);
		assertTrue(canvas.opponent.isKnockedOut());
		// FIRE opens the pause menu, and DOWN then FIRE leaves for the main menu.
		key(FIRE, DOWN, FIRE);
		MenuCanvasTest.menu();
	}
}

/*
 * Checks the main menu and the screens it opens against progress that is stored before the menu
 * loads it. The tests share one MIDlet and that record. Each test ends back at the main menu for
 * the next one, and the options test ends with sound on again.
 */
package boxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import app.AppUtil;
import boxing.core.GameProgress;
import boxing.core.MenuText;
import game.boxing.Boxer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;
import ui.TextScreen;

public class MenuCanvasTest {
	/** Writes a config record while the slides show, before the menu reads it. */
	@BeforeClass
	public static void startWithStoredProgress() throws Exception {
		// Only launches, without skipping the slides, so the record is written while they show and
		// before the menu reads it.
		launch();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record is the score int (7), four pairs of best rounds and time, a sound and a
		// vibration boolean, and the level int (2): 4 + 32 + 1 + 1 + 4 = 42 bytes, as
		// GameProgressTest expects.
		out.writeInt(7);
		for (int[] best : new int[][] {{2, 45}, {3, 7}, {0, 0}, {0, 0}}) {
			out.writeInt(best[0]);
			out.writeInt(best[1]);
		}
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeInt(2);
		// True replaces any record that the store already holds.
		AppUtil.saveRecord("RockyConfig", bytes.toByteArray(), true);
		waitFor(() -> current() instanceof MenuCanvas);
	}

	static MenuCanvas menu() {
		waitFor(() -> current() instanceof MenuCanvas);
		return (MenuCanvas) current();
	}

	static void choose(int index) {
		// Six UP presses reach the top from any of the six items, then index DOWN presses reach
		// the item.
		key(UP, UP, UP, UP, UP, UP);
		for (int i = 0; i < index; i++) key(DOWN);
		key(FIRE);
	}

	/**
	 * Paints the current TextScreen, then reads the lines it shows.
	 */
	static List<String> textShown() {
		screen();
		return Arrays.asList((String[]) get(current(), "lines"));
	}

	@Test
	public void mainMenuMovesBetweenItsEndsAndChoosesByFireKeyOrCommand() {
		MenuCanvas menu = menu();
		// The selection stops at both ends: seven UP presses stay at 0 and eight DOWN presses stay
		// at 5.
		key(UP, UP, UP, UP, UP, UP, UP);
		assertEquals(0, menu.selectedIndex);
		for (int i = 0; i < 8; i++) key(DOWN);
		assertEquals(5, menu.selectedIndex);
		choose(0);
		assertArrayEquals(MenuText.levelMenuItems, menu.items);
		command("Back");
		assertArrayEquals(MenuText.menuItems, menu.items);
		// Key -23 chooses like FIRE and opens the fighter menu from item 0.
		key(-23);
		assertArrayEquals(MenuText.levelMenuItems, menu.items);
		// Item 4 of the fighter menu returns to the main menu.
		choose(4);
		assertArrayEquals(MenuText.menuItems, menu.items);
		key(UP, UP, UP, UP);
		command("Ok");
		assertArrayEquals(MenuText.levelMenuItems, menu.items);
		command("Back");
		// The Quit command opens the exit menu directly.
		command("Quit");
		assertArrayEquals(MenuText.exitMenuItems, menu.items);
		command("Back");
		assertArrayEquals(MenuText.menuItems, menu.items);
	}

	@Test
	public void highScoresShowTheStoredBestComboAndEachOpponentsRoundAndTime() {
		choose(1);
		waitFor(() -> current() instanceof TextScreen);
		List<String> lines = textShown();
		// The 7 written first shows as the training combo. The pairs show under the three fighters
		// as minutes:seconds and rounds, for example {2, 45} as "0:45Round2" and {3, 7} as
		// "0:07Round3"; the fourth pair shows nowhere.
		assertEquals(Arrays.asList("Training Combo:", "  7Punches", " ", "Apollo Creed:", "  0:45Round2", " ",
				"Clubber Lang:", "  0:07Round3", " ", "Ivan Drago:", "  0:00Round0", " "), lines);
		key(FIRE);
		menu();
	}

	@Test
	public void helpShowsTheHelpLinesScrollsAndReturnsOnFireOrOk() {
		choose(2);
		waitFor(() -> current() instanceof TextScreen);
		assertEquals(Arrays.asList(MenuText.helpLines), textShown());
		key(DOWN, DOWN);
		// scrollTop counts lines: two DOWN presses make it 2, and one UP makes it 1.
		assertEquals(2, (int) get(current(), "scrollTop"));
		key(UP);
		assertEquals(1, (int) get(current(), "scrollTop"));
		key(FIRE);
		menu();
		choose(2);
		waitFor(() -> current() instanceof TextScreen);
		command("OK");
		menu();
	}

	@Test
	public void aboutShowsTheCreditsWithTheVersionAndTheMenuAsksForTheTitleTrack() {
		choose(4);
		waitFor(() -> current() instanceof TextScreen);
		assertTrue(textShown().contains("v1.0.0"));
		clearRequests();
		key(FIRE);
		menu();
		// Back at the menu, the game asks for track 0; the request may come later, so the test
		// waits up to 2 s.
		waitFor(() -> requestedTrack() == 0, 2000);
	}

	@Test
	public void optionsShowTheStatusAndSaveTheSoundChoice() throws Exception {
		choose(3);
		waitFor(() -> current() instanceof OptionsForm);
		OptionsForm form = (OptionsForm) current();
		// The stored level 2 shows as "Level3", the same name that GameProgressTest gets for level
		// 2.
		assertEquals("Your status:Level3", ((StringItem) form.get(0)).getText());
		ChoiceGroup sound = (ChoiceGroup) form.get(1);
		assertTrue(sound.isSelected(0));
		sound.setSelectedIndex(0, false);
		command("Save");
		menu();
		assertFalse(GameProgress.isSoundEnabled());
		DataInputStream saved = new DataInputStream(AppUtil.loadRecord("RockyConfig"));
		// Skipping 36 bytes (the score int and four int pairs) leaves the sound boolean next.
		saved.skipBytes(36);
		assertFalse(saved.readBoolean());

		clearRequests();
		choose(4);
		waitFor(() -> current() instanceof TextScreen);
		key(FIRE);
		menu();
		sleep(300);
		// With sound off, no track is asked for, so the request stays -1.
		assertEquals(-1, requestedTrack());

		// Back drops the new choice and Save keeps it, so sound ends up on again.
		for (String command : new String[] {"Back", "Save"}) {
			choose(3);
			waitFor(() -> current() instanceof OptionsForm);
			((ChoiceGroup) ((OptionsForm) current()).get(1)).setSelectedIndex(0, true);
			command(command);
			menu();
			assertEquals(command.equals("Save"), GameProgress.isSoundEnabled());
		}
	}

	@Test
	public void theStoredLevelSetsThePlayersHealthAndCooldown() {
		choose(0);
		key(DOWN, FIRE);
		waitFor(() -> current() instanceof BoxingCanvas);
		Boxer player = get(current(), "player");
		// The stored level 2 gives the player 100 health and a cooldown of 25.
		assertEquals(100, player.getHealth());
		assertEquals(25L, (long) get(player, "cooldown"));
		// These keys close the coach's message, open the pause menu and leave the bout.
		key(FIRE, FIRE, DOWN, FIRE);
		menu();
	}
}

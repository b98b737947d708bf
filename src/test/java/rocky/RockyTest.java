/*
 * Launches without skipping the slides and checks that the first slide is frame 0 and that FIRE
 * moves to frame 1 within a second. It then checks that the main menu follows within 5 s, after a
 * slide show that held three colors.
 */
package rocky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rocky.Phone.*;

import boxing.MenuCanvas;
import boxing.core.MenuText;
import org.junit.Test;
import ui.SlideShow;

public class RockyTest {
	@Test
	public void startShowsTheSlidesThenTheMainMenuAndAKeySkipsASlide() {
		launch();
		waitFor(() -> current() instanceof SlideShow);
		SlideShow slides = (SlideShow) current();
		assertEquals(0, (int) get(slides, "frame"));
		long start = System.currentTimeMillis();
		key(FIRE);
		waitFor(() -> (int) get(slides, "frame") == 1, 1000);
		assertTrue(System.currentTimeMillis() - start < 1000);
		waitFor(() -> current() instanceof MenuCanvas, 5000);
		assertEquals(3, ((java.util.Vector<?>) get(slides, "colors")).size());
		assertArrayEquals(MenuText.menuItems, get(current(), "items"));
	}
}

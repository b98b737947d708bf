/*
 * Lets the tests run the game in MicroEmulator's headless host and observe it. They can press
 * keys, send commands, wait for conditions and paint the screen into pixels. They can also read or
 * write private fields, walking the class hierarchy, and static fields when given a Class. Input
 * goes to the display of AppUtil.midlet, and key and command calls end with sync(), so the event
 * queue has handled each one before the test goes on. requestedTrack and clearRequests read and
 * reset the track that the sound thread was last asked for.
 */
package rocky;

import static org.junit.Assert.assertTrue;

import app.AppUtil;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the game in MicroEmulator's headless host: keys, commands, waits and state. */
public final class Phone {
	/**
	 * Key codes that the tests pass to keyPressed for fire, up and down.
	 */
	public static final int FIRE = -5, UP = -1, DOWN = -2;

	public static void launch() {
		// Headless AWT, so the host opens no window.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/boxing.jad",
				"rocky.Rocky"});
	}

	/** Starts the MIDlet and skips the slides, with a key that the menu ignores, to the main menu. */
	public static void start() {
		launch();
		waitFor(() -> {
			if (current() instanceof ui.SlideShow) key(Canvas.KEY_NUM0);
			return current() instanceof boxing.MenuCanvas;
		});
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(AppUtil.midlet).getDisplayAccess();
	}

	public static Displayable current() {
		// Null while the MIDlet has no display yet.
		return display() == null ? null : display().getCurrent();
	}

	/** Presses the keys one after another, each handled before the next. */
	public static void key(int... codes) {
		for (int code : codes) {
			display().keyPressed(code);
			sync();
		}
	}

	public static void command(String label) {
		Displayable screen = current();
		// getCommands is called by reflection on Displayable; labels are compared trimmed.
		Vector<?> commands = (Vector<?>) call(screen, Displayable.class, "getCommands");
		for (Object c : commands) {
			if (((Command) c).getLabel().trim().equals(label)) {
				display().commandAction((Command) c, screen);
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Returns once the event queue has handled what was put in it before. */
	public static void sync() {
		// A one-element array serves as a flag that the queued lambda can set; the same array is
		// the lock both sides wait and notify on.
		final boolean[] done = {false};
		display().getDisplay().callSerially(() -> {
			synchronized (done) {
				done[0] = true;
				done.notifyAll();
			}
		});
		synchronized (done) {
			// Gives up after 5 s without failing, waking every 50 ms to check the flag.
			long end = System.currentTimeMillis() + 5000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(50);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 20000);
	}

	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns at once. Otherwise it is polled every 20 ms, and
		// the test fails once the deadline passes.
		while (!condition.getAsBoolean()) {
			assertTrue("waited " + millis + " ms", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Paints the screen shown into an image and returns its pixels, row by row. */
	public static int[] screen() {
		Displayable screen = current();
		int w = screen.getWidth(), h = screen.getHeight();
		Image image = Image.createImage(w, h);
		// paint is protected on Canvas, so it is called by reflection; this works only while a
		// Canvas is shown.
		call(screen, Canvas.class, "paint", image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			// A Class owner reads a static field, so no instance is passed.
			return (T) field(owner, name).get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		// Searches each superclass in turn and rethrows once there is none left.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	private static Object call(Object owner, Class<?> type, String name, Object... args) {
		try {
			// Takes the first declared method with the right name and argument count, without
			// comparing parameter types.
			for (Method m : type.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(owner, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no method " + name);
	}

	/** The index of the last track that the game asked for, or -1. */
	public static int requestedTrack() {
		// Reads AppUtil's static sound field and then its sound thread; before that thread exists,
		// the result is -1.
		Object thread = get(get(AppUtil.class, "sound"), "soundThread");
		return thread == null ? -1 : (Integer) get(thread, "requestedTrack");
	}

	/** Forgets the tracks asked for so far. */
	public static void clearRequests() {
		Object thread = get(get(AppUtil.class, "sound"), "soundThread");
		if (thread != null) set(thread, "requestedTrack", -1);
	}
}

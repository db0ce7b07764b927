import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the AcornHunt MIDlet in MicroEmulator's headless host on the game's 128x128 device, as the
 * README's start command does, and drives it the way the host does: keys go through the display's
 * event queue, frames are painted off screen.
 */
class Host
{
	/**
	 * Each run gets a fresh home, so a file record store never carries a best score over from an
	 * earlier run.
	 */
	static
	{
		// A file record store ("--rms file") lives under a home of this run's own.
		try
		{
			System.setProperty("user.home", Files.createTempDirectory("acornhunt").toString());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	MIDlet midlet;
	DisplayAccess display;
	AcornHuntCanvas canvas;
	Image screen;

	Host(String... options) throws Exception
	{
		// Extra options go ahead of the MIDlet class name, which is added last.
		List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "128", "128", "--device", "acornhunt/device.xml"));
		args.addAll(Arrays.asList(options));
		args.add("AcornHunt");
		Headless.main(args.toArray(new String[0]));
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The canvas may not be current when main returns, so poll for it, for up to 10 s.
		until(() -> display.getCurrent() instanceof AcornHuntCanvas);
		canvas = (AcornHuntCanvas) display.getCurrent();
		// Same size as the device, so pixel coordinates match the game's.
		screen = Image.createImage(128, 128);
	}

	/** Waits for the loader to give way to the menu. */
	Host menu() throws Exception
	{
		until(() -> canvas.gameState == 1);
		return this;
	}

	/** 5 (FIRE) on "New game", then waits for the play screen. */
	Host newGame() throws Exception
	{
		menu().key(AcornHuntCanvas.KEY_NUM5);
		until(() -> canvas.gameState == 3);
		return this;
	}

	void press(int gameAction) throws Exception
	{
		// Goes through the canvas's own key map, so the test holds for any device key layout.
		key(canvas.getKeyCode(gameAction));
	}

	void key(int keyCode) throws Exception
	{
		display.keyPressed(keyCode);
		// Lets the key handler run before the caller reads any field.
		sync();
	}

	void release(int gameAction) throws Exception
	{
		display.keyReleased(canvas.getKeyCode(gameAction));
		sync();
	}

	/** Returns once the display's event queue has run everything put on it before. */
	void sync() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		done.await();
	}

	Displayable current() throws Exception
	{
		// Syncs first, so a screen change that an earlier key caused has already happened.
		sync();
		return display.getCurrent();
	}

	/** Paints n frames of the current screen, as the host does on each repaint. */
	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			// The game advances one step per paint, so tests count frames, not time.
			display.paint(screen.getGraphics());
		}
	}

	/** Paints frames until done holds, at most the given number. */
	void framesUntil(int most, BooleanSupplier done)
	{
		// Checks before each frame and may stop with done still false; callers assert afterwards.
		for (int i = 0; i < most && !done.getAsBoolean(); i++)
		{
			frames(1);
		}
	}

	/** Launches the jumper from beside the towel so that it falls off the bottom. */
	void fall() throws Exception
	{
		press(AcornHuntCanvas.FIRE);
		set("jX", 120);
		set("jY", 130);
		frames(1);
	}

	int pixel(int x, int y)
	{
		return rgb(screen, x, y);
	}

	/** The colour at the centre of one of the game's images. */
	static int colour(String image) throws Exception
	{
		Image img = Image.createImage("/" + image + ".png");
		return rgb(img, img.getWidth() / 2, img.getHeight() / 2);
	}

	private static int rgb(Image img, int x, int y)
	{
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha, so results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	Object get(String name)
	{
		try
		{
			return field(AcornHuntCanvas.class, name).get(canvas);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	int num(String name)
	{
		// Only for Integer fields; bestScore is a String and would throw here.
		return ((Integer) get(name)).intValue();
	}

	void set(String name, Object value) throws Exception
	{
		field(AcornHuntCanvas.class, name).set(canvas, value);
	}

	static Field field(Class<?> owner, String name)
	{
		try
		{
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Sets slot i of an int[][] field such as acorns. */
	void slot(String name, int i, int... values)
	{
		// Array.get returns the inner array itself, so this writes into the game's state; entries
		// past values.length keep their values.
		System.arraycopy(values, 0, Array.get(get(name), i), 0, values.length);
	}

	static void until(BooleanSupplier condition) throws Exception
	{
		// 200 polls of 50 ms: at most 10 s.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		// Checked once more, so a condition that turns true during the last sleep still passes.
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("timed out");
		}
	}
}

/*
 * Each test boots a fresh Host, brings it to the screen it needs, then presses keys through the
 * display's event queue, paints frames off screen and checks the canvas's fields by reflection and
 * its pixels against the centre colour of the image expected there. The gameState values seen are
 * 0 while loading, 1 on the menu, 3 in play and 4 after game over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * One test for each job in JOBS.md, run through the MIDlet as MicroEmulator starts it.
 */
public class JobsTest
{
	@Test
	public void startShowsLoaderThenMenu() throws Exception
	{
		// The Host constructor returns as soon as the canvas is current, before the loader has
		// finished, so gameState is still 0 here.
		Host h = new Host();
		assertEquals(0, h.canvas.gameState);
		h.frames(1);
		assertEquals(Host.colour("bg"), h.pixel(1, 1));
		assertEquals(0xfe9602, h.pixel(39, 81));
		assertEquals(0xffffff, h.pixel(84, 91));
		assertEquals(Host.colour("logo"), h.pixel(64, 20));
		assertEquals(Host.colour("snap"), h.pixel(64, 110));

		// A fresh temporary home holds no stored score, so bestScore reads as the String "0".
		h.menu().frames(1);
		assertEquals(0x487019, h.pixel(1, 1));
		assertEquals(Host.colour("logo"), h.pixel(64, 20));
		assertEquals("0", h.get("bestScore"));
		assertEquals(0, h.num("selectedItem"));
	}

	@Test
	public void menuSelectionWrapsAtBothEnds() throws Exception
	{
		// The menu has three items, 0 to 2. UP from 0 wraps to 2 and DOWN from 2 wraps to 0. The
		// raw keys NUM8 and NUM2 move the selection just as DOWN and UP do.
		Host h = new Host().menu();
		h.press(Canvas.UP);
		assertEquals(2, h.num("selectedItem"));
		h.press(Canvas.DOWN);
		assertEquals(0, h.num("selectedItem"));
		h.key(Canvas.KEY_NUM8);
		assertEquals(1, h.num("selectedItem"));
		h.key(Canvas.KEY_NUM2);
		assertEquals(0, h.num("selectedItem"));
	}

	@Test
	public void newGameShowsPlayScreen() throws Exception
	{
		Host h = new Host().newGame();
		// Twenty frames let the play screen settle before pixels are sampled.
		h.frames(20);
		assertEquals(Host.colour("jumpDown"), h.pixel(59, 70));
		assertEquals(Host.colour("platform"), h.pixel(59, 85));
		assertEquals(Host.colour("leftUp"), h.pixel(20, 115));
		assertEquals(Host.colour("rightUp"), h.pixel(100, 120));
		assertEquals(Host.colour("towelUp"), h.pixel(40, 122));
		assertEquals(Host.colour("t0"), h.pixel(118, 118));
		// The three squirrel icons sit 10 pixels apart from x 4, one for each of the 3 lives.
		for (int i = 0; i < 3; i++)
		{
			assertEquals(Host.colour("squirrel"), h.pixel(4 + i * 10, 120));
		}
		assertEquals(0xf28e00, h.pixel(1, 1));
		assertEquals(3, h.num("lives"));
	}

	@Test
	public void playBouncesRunsSquirrelsAndShowsAcorns() throws Exception
	{
		Host h = new Host().newGame();
		h.press(Canvas.FIRE);
		// Stopping at the frame where towel becomes 1 means the very next frame must already move
		// the jumper upward, so jY gets smaller.
		h.framesUntil(40, () -> h.num("towel") == 1);
		assertEquals(1, h.num("towel"));
		int y = h.num("jY");
		h.frames(1);
		assertTrue(h.num("jY") < y);
		assertEquals(0, h.num("currJumpImg"));

		h.press(Canvas.LEFT);
		// Host.until only polls and paints no frame, so itemBaseX has to fall below zero while
		// LEFT is held without any call to frames().
		Host.until(() -> h.num("itemBaseX") < 0);
		h.release(Canvas.LEFT);
		assertEquals(0, h.num("moveDir"));

		// After the scroll, at least one acorn slot must have a nonzero third entry.
		int[][] acorns = (int[][]) h.get("acorns");
		boolean shown = false;
		for (int i = 0; i < acorns.length; i++)
		{
			shown |= acorns[i][2] != 0;
		}
		assertTrue(shown);
	}

	@Test
	public void lostLifeBringsJumperBackAndTheSpider() throws Exception
	{
		Host h = new Host().newGame();
		// Once the jumper has been moved right past itemBaseX 60, launching it costs a life within
		// 40 frames.
		h.set("nextSpiderAction", 1);
		h.press(Canvas.RIGHT);
		Host.until(() -> h.num("itemBaseX") > 60);
		h.release(Canvas.RIGHT);
		h.press(Canvas.FIRE);
		h.framesUntil(40, () -> h.num("lives") != 3);
		assertEquals(2, h.num("lives"));
		assertEquals(0, h.num("spiderMood"));
		assertTrue((Boolean) h.get("shakin"));
		// A lost life puts the jumper back at (53, 60) and starts the shake. After 30 frames the
		// shake has ended and textPadState is 2.
		assertEquals(53, h.num("jX"));
		assertEquals(60, h.num("jY"));
		h.frames(30);
		assertFalse((Boolean) h.get("shakin"));
		assertEquals(2, h.num("textPadState"));
		assertEquals(0xf28e00, h.pixel(1, 1));

		h.press(Canvas.FIRE);
		h.frames(1);
		assertEquals(1, h.num("spiderMood"));
		// The spider is placed 10 pixels above the jumper with mood 3, and the next frame switches
		// the jumper to image 2; another life goes after that.
		h.set("sX", h.num("jX"));
		h.set("sY", h.num("jY") - 10);
		h.set("spiderMood", 3);
		h.set("nextMoveAction", 1000);
		h.frames(1);
		assertEquals(2, h.num("currJumpImg"));
		h.framesUntil(40, () -> h.num("lives") != 2);
		assertEquals(1, h.num("lives"));
	}

	@Test
	public void otherKeyPausesAndResumeGoesBack() throws Exception
	{
		Host h = new Host().newGame();
		h.press(Canvas.FIRE);
		h.frames(3);
		int y = h.num("jY");
		// NUM1 during play goes back to the menu with gamePaused set. FIRE on item 0 then resumes
		// the game with the jumper's jY and lives kept.
		h.key(Canvas.KEY_NUM1);
		assertEquals(1, h.canvas.gameState);
		assertTrue((Boolean) h.get("gamePaused"));
		h.frames(1);
		assertEquals(0, h.num("selectedItem"));
		h.press(Canvas.FIRE);
		assertEquals(3, h.canvas.gameState);
		assertTrue((Boolean) h.get("sBounce"));
		assertEquals(y, h.num("jY"));
		assertEquals(3, h.num("lives"));
	}

	@Test
	public void instructionsShowTextAndBackReturns() throws Exception
	{
		Host h = new Host().menu();
		// DOWN selects item 1, which opens the instructions form. Its private back command is read
		// by reflection and fired through the display.
		h.press(Canvas.DOWN);
		h.press(Canvas.FIRE);
		Instructions form = (Instructions) h.current();
		assertEquals(Localization.TXT_INSTRUCTIONS, form.getTitle());
		assertEquals(Localization.TXT_INSTRUCTIONS_TEXT, ((StringItem) form.get(0)).getText());
		Command back = (Command) Host.field(Instructions.class, "back").get(form);
		h.display.commandAction(back, form);
		assertSame(h.canvas, h.current());
	}

	@Test
	public void gameOverStoresBestScoreThatOutlivesRestart() throws Exception
	{
		// Host's static block sets user.home once for the whole JVM, so the second Host below
		// reads the same file store. While the game is over, all five game actions leave the state
		// unchanged and nothing is stored yet; only NUM1 stores 50 and returns to the menu.
		Host h = new Host("--rms", "file").newGame();
		assertEquals("0", h.get("bestScore"));
		h.set("score", 50);
		h.set("lives", 0);
		h.fall();
		assertEquals(4, h.canvas.gameState);
		h.frames(1);
		int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
		for (int i = 0; i < actions.length; i++)
		{
			h.press(actions[i]);
			assertEquals(4, h.canvas.gameState);
		}
		assertEquals("0", Scoredb.getHighScore());
		h.key(Canvas.KEY_NUM1);
		assertEquals(1, h.canvas.gameState);
		assertEquals("50", h.get("bestScore"));

		assertEquals("50", new Host("--rms", "file").menu().get("bestScore"));
	}

	@Test
	public void quitEndsTheMidlet() throws Exception
	{
		Host h = new Host().menu();
		h.press(Canvas.UP);
		// The key is sent without sync(), and the test then polls until the MIDlet's context is
		// gone.
		h.display.keyPressed(h.canvas.getKeyCode(Canvas.FIRE));
		Host.until(() -> MIDletBridge.getMIDletContext(h.midlet) == null);
	}

	@Test
	public void hostStartBringsCanvasBackAfterPause() throws Exception
	{
		Host h = new Host().menu();
		h.press(Canvas.DOWN);
		h.press(Canvas.FIRE);
		// The pause and restart happen while the instructions form is showing, and the canvas must
		// be current again afterwards.
		MIDletAccess access = MIDletBridge.getMIDletAccess(h.midlet);
		// MicroEmulator, as MIDP allows, keeps the current screen on setCurrent(null).
		access.pauseApp();
		access.startApp();
		assertSame(h.canvas, h.current());
	}
}

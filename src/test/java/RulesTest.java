/*
 * Places the jumper and acorns directly through Host's reflective setters, paints single frames
 * and reads the resulting fields to pin down the numbers behind the jobs.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the jobs rest on: the towel's bounce, scoring, lives and the best-score store.
 */
public class RulesTest
{
	/** Drops the jumper onto the towel at x and returns the sideways speed it bounces off with. */
	private static int bounce(Host h, int x) throws Exception
	{
		// At y 100 with no speed, the jumper reaches the towel within one frame.
		h.set("jX", x);
		h.set("jY", 100);
		h.set("xVel", 0);
		h.set("yVel", 0);
		h.frames(1);
		assertEquals(1, h.num("towel"));
		return h.num("xVel");
	}

	@Test
	public void towelPushesByLandingPointAndDownBrakes() throws Exception
	{
		Host h = new Host().newGame();
		h.press(Canvas.FIRE);
		// Landing at x 20 pushes +4 and landing at x 50 pushes -3. After DOWN, a landing at x 20
		// gives 0 sideways and a yVel of 2. The next landing pushes 4 again, so the brake lasts
		// for one bounce.
		assertEquals(4, bounce(h, 20));
		assertEquals(-3, bounce(h, 50));
		h.press(Canvas.DOWN);
		assertEquals(0, bounce(h, 20));
		assertEquals(2, h.num("yVel"));
		assertEquals(4, bounce(h, 20));
	}

	@Test
	public void droppedAcornScoresBySizeOnceOffScreen() throws Exception
	{
		Host h = new Host().newGame();
		h.press(Canvas.FIRE);
		int x = h.num("jX");
		int y = h.num("jY");
		// Acorn 0 overlaps the jumper's corner and acorn 1, with fourth entry 1, lies 20 pixels
		// lower. One frame marks both as touched (state 2) but adds no score. Points come only
		// when a slot returns to 0: acorn 1 adds 20 and acorn 0 adds 10.
		h.slot("acornsAnim", 0, 0, 0, 0, 0);
		h.slot("acorns", 0, x - 1, y - 1, 1, 0, 0);
		h.slot("acorns", 1, x - 1, y + 20, 1, 1, 0);
		h.frames(1);
		int[][] acorns = (int[][]) h.get("acorns");
		assertEquals(2, acorns[0][2]);
		assertEquals(2, acorns[1][2]);
		assertEquals(0, h.num("score"));
		h.framesUntil(20, () -> acorns[1][2] == 0);
		assertEquals(2, acorns[0][2]);
		assertEquals(20, h.num("score"));
		h.framesUntil(20, () -> acorns[0][2] == 0);
		assertEquals(30, h.num("score"));

		// An acorn smaller than the jumper is touched when it lies inside the jumper's outline.
		((Image[]) h.get("acorn"))[0] = Image.createImage(4, 4);
		// With a 4x4 image, an acorn at jX+4 and y 40 lies wholly inside the jumper at jY 30.
		h.set("jY", 30);
		h.set("xVel", 0);
		h.set("yVel", 0);
		h.slot("acorns", 2, h.num("jX") + 4, 40, 1, 0, 0);
		h.frames(1);
		assertEquals(2, acorns[2][2]);
	}

	@Test
	public void gameOverOnlyBelowZeroLives() throws Exception
	{
		Host h = new Host().newGame();
		// Falling with 1 life leaves 0 and play goes on. After 8 frames, a second fall reaches -1
		// and ends the game.
		h.set("lives", 1);
		h.fall();
		assertEquals(0, h.num("lives"));
		assertEquals(3, h.canvas.gameState);
		h.frames(8);
		h.fall();
		assertEquals(-1, h.num("lives"));
		assertEquals(4, h.canvas.gameState);
	}

	private static long lastModified() throws Exception
	{
		// The store named TXT_TITLE must hold exactly one record.
		RecordStore rs = RecordStore.openRecordStore(Localization.TXT_TITLE, false);
		assertEquals(1, rs.getNumRecords());
		long time = rs.getLastModified();
		rs.closeRecordStore();
		return time;
	}

	@Test
	public void scoredbKeepsOnlyTheHigherScore() throws Exception
	{
		// The Host is created first so that the MIDlet's record store can be opened.
		new Host();
		Scoredb.checkDataBase(30);
		assertEquals("30", Scoredb.getHighScore());
		long stored = lastModified();
		// The sleep makes any rewrite carry a later time, so an unchanged time shows that 20 and
		// an equal 30 were not written. Only 40 replaces the score, and the store still holds one
		// record.
		Thread.sleep(20);
		Scoredb.checkDataBase(20);
		Scoredb.checkDataBase(30);
		assertEquals(stored, lastModified());
		assertEquals("30", Scoredb.getHighScore());
		Scoredb.checkDataBase(40);
		assertEquals("40", Scoredb.getHighScore());
		lastModified();
	}
}

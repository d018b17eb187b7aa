/*
 * Each test starts a fresh Player. practice() and challenge() pause the game loop first, so
 * Player.shoot steps update() a fixed 700 times and a shot plays out the same way on every run.
 * shot() reports a shot's worth as the change in the static SCORE. The tests pin the values of
 * baskets and tricks, the sequences challenges want, how the timer ends each mode, per-level
 * settings, font advances, the sound switch and what survives a new activity.
 */
package com.dravalix.hoops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The rules the jobs rest on; shots are stepped by hand with the game loop paused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RulesTest {

	private Player p;
	private HoopsView v;

	@Before
	public void start() {
		p = new Player();
		v = p.view;
	}

	/**
	 * The loop is paused before play starts, so no loop tick moves the ball between the drag and
	 * the stepped updates.
	 */
	private void practice() {
		p.pauseLoop();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(0, 3));
	}

	private void challenge(int nr) {
		// Set first so that the challenge menu opens on this number; on the game-mode menu row 1
		// opens the challenges, and row 2 of that menu plays one.
		HoopsView.savedChallengeNr = nr;
		p.pauseLoop();
		v.gameMode = v.GAME_MODE_MENU;
		p.tap(400, Player.row(1, 3));
		p.tap(400, Player.row(2, 3));
	}

	/** What the shot adds to SCORE. */
	private int shot(float x1, float y1, float x2, float y2) {
		int before = HoopsView.SCORE;
		p.shoot(x1, y1, x2, y2);
		return HoopsView.SCORE - before;
	}

	@Test
	public void distanceIsToTheNearestPointOfTheSegment() {
		// The nearest point may lie inside the segment, (5, 3) giving 3, or at an end: (13, 4) is
		// 5 from (10, 0), and (-3, -4) is 5 from (0, 0).
		assertEquals(3, v.distance(0, 0, 10, 0, 5, 3), 1e-9);
		assertEquals(5, v.distance(0, 0, 10, 0, 13, 4), 1e-9);
		assertEquals(5, v.distance(0, 0, 10, 0, -3, -4), 1e-9);
		assertFalse(v.distance(5, 5, 5, 5, 5, 5) <= 100);
	}

	@Test
	public void aBasketCountsOnlyFromAbove() {
		practice();
		// The first basket enters from above and pays 100; the second ball enters from below and
		// pays nothing.
		assertEquals(100, shot(400, 150, 500, 50));
		assertEquals(0, shot(500, 270, 575, 170));
		assertEquals(1, ((int[]) Player.get(v, "hitArray"))[4]);
	}

	@Test
	public void aSwooshPaysDoubleUnlessTheBoardWasHit() {
		practice();
		// A clean swoosh pays 200; the second basket touches the board and pays 120.
		assertEquals(200, shot(180, 170, 310, 40));
		assertEquals(120, shot(450, 150, 550, 50));
	}

	@Test
	public void closedEyesDoubleTheNextBasket() {
		practice();
		// The tap at 48, 423 closes the eyes for one basket: 200 doubles to 400, then the flag
		// clears and the same shot pays 200.
		p.tap(48, 423);
		assertTrue(v.isEyesClosed);
		assertEquals(400, shot(180, 170, 310, 40));
		assertFalse(v.isEyesClosed);
		assertEquals(200, shot(180, 170, 310, 40));
	}

	@Test
	public void onlyAHighFloorBounceIsATrick() {
		challenge(1);
		// The low bounce adds only trick 1; the next shot, with a higher bounce, adds trick 8 and
		// pays 120.
		p.shoot(60, 150, 85, 125);
		assertEquals(Arrays.asList(1), v.tricksCurrentOrder);
		assertEquals(120, shot(100, 150, 200, 250));
		assertEquals(Arrays.asList(1, 8), v.tricksCurrentOrder);
	}

	@Test
	public void theLeftWallMakesALongShot() {
		practice();
		assertEquals(290, shot(500, 150, 300, 190));
	}

	@Test
	public void aChallengeIsCompletedOnlyByItsExactSequence() {
		challenge(1);
		// Sequence 2, 2, 8 does not match challenge 1; the following shot completes it.
		p.shoot(400, 150, 500, 75);
		assertEquals(Arrays.asList(2, 2, 8), v.tricksCurrentOrder);
		assertFalse((Boolean) Player.get(v, "isSuccess"));
		p.shoot(400, 150, 450, 50);
		assertTrue((Boolean) Player.get(v, "isSuccess"));
		// The ball stays on the board and bracket corner for two ticks; that contact bounces once.
		Player.set(v, "isSuccess", false);
		p.shoot(550, 100, 600, 50);
		assertEquals(Arrays.asList(2, 8), v.tricksCurrentOrder);
		assertTrue((Boolean) Player.get(v, "isSuccess"));

		Player.set(v, "isSuccess", false);
		// Challenge 8 wants 0, 7: trick 7 alone fails, and closing the eyes first puts 0 in front.
		challenge(8);
		p.shoot(150, 190, 270, 40);
		assertEquals(Arrays.asList(7), v.tricksCurrentOrder);
		assertFalse((Boolean) Player.get(v, "isSuccess"));
		// Eyes closed after a basket still start the wanted sequence.
		p.tap(48, 423);
		p.shoot(150, 190, 270, 40);
		assertEquals(Arrays.asList(0, 7), v.tricksCurrentOrder);
		assertTrue((Boolean) Player.get(v, "isSuccess"));
	}

	@Test
	public void theTimerEndsTimeModeAndChallengeMode() {
		p.menu();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(2, 3));
		Player.set(v, "TIMER", 0);
		assertTrue(p.until(() -> v.gameMode == v.TIMEUP_MENU, 3000));
		p.tap(400, 440);
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(1, 3));
		p.tap(400, Player.row(2, 3));
		assertEquals(v.CHALLENGE_MODE, v.gameMode);
		Player.set(v, "TIMER", 0);
		assertTrue(p.until(() -> v.gameMode == v.CHALLENGE_MENU, 3000));
		// A challenge ended by time leaves nothing to continue, so continueMode is -1.
		assertEquals(-1, Player.get(v, "continueMode"));
	}

	@Test
	public void timeModeSpawnsTheBallAboveTheFloor() {
		p.pauseLoop();
		// Forty starts sample the spawn point, and each must leave y at 435 or less.
		for (int i = 0; i < 40; i++) {
			v.gameMode = v.GAME_MODE_MENU;
			p.tap(400, Player.row(2, 3));
			assertTrue((Integer) Player.get(v, "y") <= 435);
		}
	}

	@Test
	public void theLiteEditionStopsAtChallengeNine() {
		HoopsView.savedChallengeNr = 9;
		p.menu();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(1, 3));
		p.tap(400, Player.row(2, 3));
		assertEquals("Lite version", shadowOf(p.dialog()).getTitle());
		assertEquals(v.CHALLENGE_MENU, v.gameMode);
		p.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, p.dialog());
	}

	@Test
	public void eachChallengeSetsItsShotLimitAndSequence() {
		p.pauseLoop();
		// Levels 9 and 15 allow 560 for the shot distance and level 8 allows 320; level 15 wants
		// seven tricks.
		v.setLevel(9);
		assertEquals(560, Player.get(v, "MAX_SHOT_DISTANCE"));
		assertEquals(Arrays.asList(5, 7), v.tricksWantedOrder);
		v.setLevel(8);
		assertEquals(320, Player.get(v, "MAX_SHOT_DISTANCE"));
		assertEquals(Arrays.asList(0, 7), v.tricksWantedOrder);
		v.setLevel(15);
		assertEquals(560, Player.get(v, "MAX_SHOT_DISTANCE"));
		assertEquals(7, v.tricksWantedOrder.size());
	}

	@Test
	public void fontRendererAdvancesEachGlyphByItsOwnWidth() {
		FontRenderer font = new FontRenderer(v, v.fontImage.getWidth(), v.fontImage.getHeight());
		assertEquals(48, font.height);
		// "x" is not among the strip's characters, so it advances as a blank, the same as a space.
		int narrow = font.getStringWidth("I"), none = font.getStringWidth("x");
		assertTrue(narrow < font.getStringWidth("W"));
		assertEquals(none, font.getStringWidth(" "));
		assertEquals(none + narrow, font.getStringWidth("xI"));
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		// In "x I" the two blanks leave 2 * none empty columns, then only I's glyph is drawn, and
		// nothing after it.
		font.drawString(new Canvas(bitmap), "x I", 0, 0);
		assertFalse(drawn(bitmap, 0, 2 * none));
		assertTrue(drawn(bitmap, 2 * none, 2 * none + narrow));
		assertFalse(drawn(bitmap, 2 * none + narrow, 120));
	}

	/**
	 * Any pixel that is not fully zero counts as drawn, within the 48 rows of one line.
	 */
	private static boolean drawn(Bitmap bitmap, int left, int right) {
		for (int x = left; x < right; x++)
			for (int y = 0; y < 48; y++)
				if (bitmap.getPixel(x, y) != 0)
					return true;
		return false;
	}

	@Test
	public void noEffectPlaysWhileSoundIsOff() {
		// Sound starts off, so the swoosh shot plays nothing; the main menu then has eight rows,
		// where row 4 switches sound on and row 0 continues.
		practice();
		shot(180, 170, 310, 40);
		assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.swoosh));
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(4, 8));
		assertTrue(HoopsView.isSound);
		p.tap(400, Player.row(0, 8));
		shot(180, 170, 310, 40);
		assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.swoosh));
	}

	@Test
	public void settingsAreKeptAcrossANewActivity() {
		assertEquals(1, HoopsView.savedChallengeNr);
		p.menu();
		p.tap(400, Player.row(3, 7));
		HoopsView.HISCORE = 300;
		HoopsView.STYLE_HISCORE = 250;
		HoopsView.savedChallengeNr = 4;
		// Destroying passes through onPause, which saves; the statics are then cleared, so the new
		// Player can only get them back from the preferences.
		p.controller.windowFocusChanged(false).pause().stop().destroy();
		HoopsView.HISCORE = HoopsView.STYLE_HISCORE = HoopsView.savedChallengeNr = 0;
		HoopsView.isSound = false;
		new Player();
		assertEquals(300, HoopsView.HISCORE);
		assertEquals(250, HoopsView.STYLE_HISCORE);
		assertEquals(4, HoopsView.savedChallengeNr);
		assertTrue(HoopsView.isSound);
	}
}

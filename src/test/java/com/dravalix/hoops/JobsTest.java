/*
 * Each test builds a fresh Player, an activity started and focused under Robolectric on an 800x480
 * landscape screen. It skips the splash with menu() and drives the game by taps and drags at
 * screen points, finding menu rows with Player.row. The game loop keeps running, so the outcome of
 * a shot is awaited with until(), which polls for up to the given milliseconds. Assertions read
 * HoopsView's mode constants and static scores directly, and reach private fields such as TIMER
 * through Player's reflection.
 */
package com.dravalix.hoops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test for each job in JOBS.md, played through HoopsActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class JobsTest {

	private Player p;
	private HoopsView v;

	@Before
	public void start() {
		p = new Player();
		v = p.view;
	}

	/**
	 * Pops the next activity the game started, or null when there is none; each call consumes one
	 * intent.
	 */
	private String startedUri() {
		Intent intent = shadowOf(p.activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void startShowsTheSplashThenTheMainMenuWhileCloudsDrift() {
		assertEquals(v.SPLASH, v.gameMode);
		// The splash gives way within 6 seconds; the top 100 rows of sky are then compared a
		// second apart, and any changed pixel counts as drift.
		assertTrue(p.until(() -> v.gameMode == v.MAIN_MENU, 6000));
		Bitmap sky = Bitmap.createBitmap(p.draw(), 0, 0, 800, 100);
		p.run(1000);
		assertFalse(sky.sameAs(Bitmap.createBitmap(p.draw(), 0, 0, 800, 100)));
	}

	@Test
	public void practiceShotScoresAndTheReplayRepeatsIt() {
		p.menu();
		// row(0, 7) is the first of seven 57-pixel rows: (480 - 399) / 2 = 40 in integer division,
		// plus 24, gives y 64; row(0, 3) likewise gives y 178.
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(0, 3));
		assertEquals(0, v.gameMode);
		// SCORE is static and is measured from its value here rather than from zero.
		int before = HoopsView.SCORE;
		p.drag(180, 170, 310, 40);
		assertTrue(p.until(() -> HoopsView.SCORE == before + 200, 8000));
		// The tap at 48, 97 replays the shot, which must add to the score once more.
		p.tap(48, 97);
		assertTrue(p.until(() -> HoopsView.SCORE > before + 200, 8000));
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.MAIN_MENU, v.gameMode);
	}

	@Test
	public void timeModeCountsDownAddsBasketsAndEndsOnTheTimeUpScreen() {
		p.menu();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(2, 3));
		assertEquals(v.TIME_MODE, v.gameMode);
		assertEquals(0, HoopsView.SCORE);
		// Moves the ball to the drag's start, so the drag hits it wherever time mode spawned it.
		Player.set(v, "x", 180);
		Player.set(v, "y", 170);
		p.drag(180, 170, 310, 40);
		assertTrue(p.until(() -> HoopsView.SCORE == 200, 8000));
		assertEquals(200, HoopsView.HISCORE);
		// Waiting for TIMER to drop below 60 shows that the countdown runs; setting it to 0 then
		// ends the round at once.
		assertTrue(p.until(() -> (Integer) Player.get(v, "TIMER") < 60, 3000));
		Player.set(v, "TIMER", 0);
		assertTrue(p.until(() -> v.gameMode == v.TIMEUP_MENU, 3000));
		// On the time-up screen this point starts time mode again with the score reset.
		p.tap(400, 325);
		assertEquals(v.TIME_MODE, v.gameMode);
		assertEquals(0, HoopsView.SCORE);
	}

	@Test
	public void aCompletedChallengeUnlocksTheNextOne() {
		p.menu();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(1, 3));
		assertEquals(v.CHALLENGE_MENU, v.gameMode);
		// On the challenge menu, row(1, 3) at y 235 shows the challenge; back, then row(2, 3) at y
		// 292 plays it.
		p.tap(400, Player.row(1, 3));
		assertEquals(v.SHOW_MENU, v.gameMode);
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(2, 3));
		assertEquals(v.CHALLENGE_MODE, v.gameMode);
		// The same drag completes challenge 1 in RulesTest; completion raises savedChallengeNr to
		// 2 and returns to the challenge menu.
		p.drag(400, 150, 450, 50);
		assertTrue(p.until(() -> HoopsView.savedChallengeNr == 2 && v.gameMode == v.CHALLENGE_MENU, 8000));
		// Taps on the first row now read challengeNr 1 and then 2, so the unlocked challenge can
		// be picked.
		p.tap(400, Player.row(0, 3));
		assertEquals(1, Player.get(null, "challengeNr"));
		p.tap(400, Player.row(0, 3));
		assertEquals(2, Player.get(null, "challengeNr"));
	}

	@Test
	public void localHighscoresSubmitTheBestTrickOnline() {
		// Set before the menu so the best-score screen offers 250; the tap at y 353 submits it,
		// and back returns to that screen.
		HoopsView.STYLE_HISCORE = 250;
		p.menu();
		p.tap(400, Player.row(1, 7));
		assertEquals(v.BESTSCORE_MENU, v.gameMode);
		p.tap(400, 353);
		assertEquals(v.MSG_MODE, v.gameMode);
		assertEquals("SCORE SUBMITTED", v.msg1);
		assertEquals("BEST TRICK: 250", v.msg2);
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.BESTSCORE_MENU, v.gameMode);
	}

	@Test
	public void onlineLeaderboardsListSwitchAndFindThePlayer() {
		HoopsView.HISCORE = 300;
		HoopsView.STYLE_HISCORE = 900;
		p.menu();
		p.tap(400, Player.row(1, 7));
		// The taps at y 296 and 353 submit both preset results before the online menu at row(2, 7)
		// is opened.
		p.tap(400, 296);
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, 353);
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(2, 7));
		// The board opens on onlineMode 1, the time-mode results, where the player's 300 ranks
		// first.
		p.tap(400, Player.row(1, 2));
		assertEquals(v.ONLINE_SCORE_MENU, v.gameMode);
		assertEquals(1, v.onlineMode);
		Score first = p.activity.rankingList.get(0);
		assertEquals(1, (int) first.getRank());
		assertEquals(Session.getCurrentSession().getUser().getLogin(), first.getUser().getLogin());
		assertEquals(300, first.getResult().intValue());
		// The tap at 600, 30 switches to board 0, topped by the best trick of 900.
		p.tap(600, 30);
		assertEquals(0, v.onlineMode);
		assertEquals(900, p.activity.rankingList.get(0).getResult().intValue());
		// Emptied so that the tap at y 397, which finds the player, has to load the list again.
		p.activity.rankingList.clear();
		p.tap(400, 397);
		assertEquals(v.ONLINE_SCORE_MENU, v.gameMode);
		assertEquals(900, p.activity.rankingList.get(0).getResult().intValue());
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.MAIN_MENU, v.gameMode);
	}

	@Test
	public void editProfileChangesTheNameOnTheBoards() {
		p.menu();
		p.tap(400, Player.row(2, 7));
		// Edit profile, row(0, 2) at y 207, opens the name dialog once the user is loaded.
		p.tap(400, Player.row(0, 2));
		p.type("ACE");
		p.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(v.MSG_MODE, v.gameMode);
		assertEquals("NAME CHANGED", v.msg1);
		assertEquals("ACE", Session.getCurrentSession().getUser().getLogin());
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.ONLINE_MENU, v.gameMode);
	}

	@Test
	public void soundSwitchesMusicAndIsKept() {
		p.menu();
		p.tap(400, Player.row(3, 7));
		// The sound row switches isSound and the background music together.
		assertTrue(HoopsView.isSound);
		assertTrue(HoopsView.music.isPlaying());
		p.tap(400, Player.row(3, 7));
		assertFalse(HoopsView.isSound);
		assertFalse(HoopsView.music.isPlaying());
	}

	@Test
	public void helpShowsControlsAndTricks() {
		p.menu();
		p.tap(400, Player.row(4, 7));
		assertEquals(v.HELP_MENU, v.gameMode);
		p.tap(400, Player.row(0, 2));
		assertEquals(v.CONTROLS_MENU, v.gameMode);
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(1, 2));
		assertEquals(v.TRICKS_MENU, v.gameMode);
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.HELP_MENU, v.gameMode);
	}

	@Test
	public void getFullVersionOpensTheStoreAndCloses() {
		p.menu();
		p.tap(400, Player.row(5, 7));
		assertEquals("market://details?id=com.example.hoops", startedUri());
		assertTrue(p.activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionFromTheManifest() {
		p.menu();
		p.tap(400, Player.row(6, 7));
		assertEquals(v.ABOUT_MENU, v.gameMode);
		assertEquals("1.0", Player.get(v, "versionInfo"));
	}

	@Test
	public void fanPageIconOpensTheFanPage() {
		p.menu();
		p.tap(72, 424);
		assertEquals("http://fanpage.example/basketball-trick-shots", startedUri());
	}

	@Test
	public void leavingReturnsToTheMenuWhereContinueResumes() throws InterruptedException {
		// After a pause the game comes back to the main menu, which now has eight rows; row(0, 8)
		// at y 36 continues the game in mode 0.
		p.menu();
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(0, 3));
		p.leaveAndReturn();
		assertEquals(v.MAIN_MENU, v.gameMode);
		p.tap(400, Player.row(0, 8));
		assertEquals(0, v.gameMode);
		// Closing the game ends its loop.
		Thread loop = (Thread) Player.get(v, "myThread");
		p.controller.windowFocusChanged(false).pause().stop().destroy();
		loop.join(3000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void dpadKeysShowTheLiteDialog() {
		p.menu();
		// Up shows the dialog and Cancel closes it; Down shows it again, and its OK opens the
		// store and finishes the activity.
		p.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("Not available", shadowOf(p.dialog()).getTitle());
		p.press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(p.dialog());
		p.key(KeyEvent.KEYCODE_DPAD_DOWN);
		p.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.hoops", startedUri());
		assertTrue(p.activity.isFinishing());
	}

	@Test
	public void adBannerShowsInPlayOnly() {
		p.menu();
		assertEquals(View.INVISIBLE, p.activity.adView.getVisibility());
		p.tap(400, Player.row(0, 7));
		p.tap(400, Player.row(0, 3));
		assertEquals(View.VISIBLE, p.activity.adView.getVisibility());
		assertEquals(240, p.activity.adView.getLeft());
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(View.INVISIBLE, p.activity.adView.getVisibility());
	}

	@Test
	public void decodeImageTakesTheLargestSampleKeepingBothSides() {
		// At 50 the court comes back at 128x80; at 100 it keeps a width of 256.
		Bitmap half = HoopsView.decodeImage(p.activity.getResources(), R.drawable.court, 50);
		assertEquals(128, half.getWidth());
		assertEquals(80, half.getHeight());
		assertEquals(256, HoopsView.decodeImage(p.activity.getResources(), R.drawable.court, 100).getWidth());
	}
}

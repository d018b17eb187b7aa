/*
 * Runs one long flow on empty leaderboards. Finding the player first fails. Two time-mode submits
 * from the time-up screen leave a single entry, the better result at rank 1. A blank name is
 * refused while the login stays "PLAYER", and Cancel returns to the online menu.
 */
package com.dravalix.hoops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The leaderboard flows through HoopsActivity, from empty boards (this class runs in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineTest {

	@Test
	public void leaderboardRanksBestResultsFindsThePlayerAndRefusesABlankName() {
		Player p = new Player();
		HoopsView v = p.view;
		p.menu();
		p.tap(400, Player.row(2, 7));
		p.tap(400, Player.row(1, 2));
		assertEquals(v.ONLINE_SCORE_MENU, v.gameMode);
		assertTrue(p.activity.rankingList.isEmpty());
		// With no score on the board, finding the player at y 397 fails and shows the failure
		// message.
		p.tap(400, 397);
		assertEquals("YOU HAVE NO SCORE", v.msg1);
		p.tap(Player.BACK_X, Player.BACK_Y);
		assertEquals(v.ONLINE_SCORE_MENU, v.gameMode);

		for (int best : new int[] {300, 200}) {
			HoopsView.HISCORE = best;
			// The time-up screen is forced directly; its tap at y 382 submits HISCORE, and back
			// returns there because backMode was cleared.
			v.gameMode = v.TIMEUP_MENU;
			p.tap(400, 382);
			assertEquals(v.MSG_MODE, v.gameMode);
			assertEquals(-1, v.backMode);
			assertEquals("TIME MODE: " + best, v.msg2);
			p.tap(Player.BACK_X, Player.BACK_Y);
			assertEquals(v.TIMEUP_MENU, v.gameMode);
		}
		p.tap(400, 440);
		p.tap(400, Player.row(2, 7));
		p.tap(400, Player.row(1, 2));
		// 300 and then 200 were submitted, yet only 300 is listed: the board keeps one best result
		// per player.
		assertEquals(1, p.activity.rankingList.size());
		assertEquals(1, (int) p.activity.rankingList.get(0).getRank());
		assertEquals(300, p.activity.rankingList.get(0).getResult().intValue());
		p.activity.rankingList.clear();
		p.tap(400, 397);
		assertEquals(300, p.activity.rankingList.get(0).getResult().intValue());

		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(2, 7));
		p.tap(400, Player.row(0, 2));
		// An empty name is sent as typed and refused.
		p.type("");
		p.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("NAME REFUSED", v.msg1);
		assertEquals("PLAYER", Session.getCurrentSession().getUser().getLogin());
		p.tap(Player.BACK_X, Player.BACK_Y);
		p.tap(400, Player.row(0, 2));
		p.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(v.ONLINE_MENU, v.gameMode);
	}
}

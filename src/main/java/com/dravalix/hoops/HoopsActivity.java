/*
 * Hosts the game view in a full-screen window, with an ad banner laid over the top centre and
 * hidden at first. The high scores, the reached challenge and the sound switch live in static
 * fields of HoopsView. onCreate loads them from private preferences before the view is built, and
 * onPause writes them back. Loads of the leaderboard end in the shared scores observer, which
 * replaces rankingList and opens ONLINE_SCORE_MENU. Score submits and name changes report through
 * MessageObserver and the view's showMsg.
 */
package com.dravalix.hoops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravalix.ads.AdView;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's start: hosts HoopsView with the ad banner over the court's top edge, keeps the
 * scores and settings across restarts, and runs the online leaderboard requests for the view.
 */
public class HoopsActivity extends Activity {

	/**
	 * One preference file and its keys serve both loading in onCreate and saving in onPause; a
	 * renamed key no longer finds the value stored under the old name.
	 */
	private static final String PREFS = "hoops";
	private static final String KEY_HISCORE = "hiscore";
	private static final String KEY_STYLE_HISCORE = "styleHiscore";
	private static final String KEY_CHALLENGE = "savedChallengeNr";
	private static final String KEY_SOUND = "sound";

	public AdView adView;
	/** The scores HoopsView lists on ONLINE_SCORE_MENU. */
	public List<Score> rankingList = new ArrayList<Score>();
	public ScoresController myScoresController;

	HoopsView hoopsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// On a first start nothing is stored, so both scores begin at 0 and sound is off.
		HoopsView.HISCORE = prefs.getInt(KEY_HISCORE, 0);
		HoopsView.STYLE_HISCORE = prefs.getInt(KEY_STYLE_HISCORE, 0);
		// The challenge menu starts from the highest challenge reached, so at least the first.
		HoopsView.savedChallengeNr = prefs.getInt(KEY_CHALLENGE, 1);
		HoopsView.isSound = prefs.getBoolean(KEY_SOUND, false);

		// The callbacks read the hoopsView field when they run, not now, so they see the view
		// assigned below.
		myScoresController = new ScoresController(new RequestController.Observer() {
			@Override
			public void requestSucceeded(RequestController controller) {
				// The field is given the controller's list rather than filled, so a reference to
				// the old list keeps the old scores.
				rankingList = myScoresController.getScores();
				hoopsView.gameMode = hoopsView.ONLINE_SCORE_MENU;
			}

			@Override
			public void requestFailed(RequestController controller, Exception error) {
				hoopsView.showMsg("YOU HAVE NO SCORE", "ON THIS BOARD");
			}
		});

		hoopsView = new HoopsView(this);
		adView = new AdView(this);
		adView.setVisibility(View.INVISIBLE);

		FrameLayout layout = new FrameLayout(this);
		// FrameLayout draws later children on top, so the banner, added second, covers the view; a
		// 320-wide banner centred on the 800-wide test screen sits at left (800 - 320) / 2 = 240.
		layout.addView(hoopsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes before returning, so the values are stored by the time a paused activity
		// is stopped or destroyed, as RulesTest checks with a new activity.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit()
				.putInt(KEY_HISCORE, HoopsView.HISCORE)
				.putInt(KEY_STYLE_HISCORE, HoopsView.STYLE_HISCORE)
				.putInt(KEY_CHALLENGE, HoopsView.savedChallengeNr)
				.putBoolean(KEY_SOUND, HoopsView.isSound)
				.commit();
	}

	/** Court resizing is a full-version option: the D-pad keys HoopsView passes on show its dialog. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys are consumed by returning true; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			hoopsView.dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Loads the board (0 best trick, 1 time mode) from rank 1. */
	public void getRanking(int board) {
		myScoresController.setMode(board);
		// The result arrives on the shared observer set in onCreate, so every call switches the
		// view the same way.
		myScoresController.loadRangeAtRank(1);
	}

	public void submitScore(int board, int score) {
		// Each submit gets its own controller and texts: board 0 reads as best trick and any other
		// board as time mode, so board 1 with 300 shows "TIME MODE: 300".
		new ScoreController(new MessageObserver("SCORE SUBMITTED", board == 0 ? "BEST TRICK: " + score : "TIME MODE: " + score,
				"SUBMIT FAILED")).submitScore(board, score);
	}

	/** Loads the current user, then asks for the name shown on the boards. */
	public void loadUser() {
		new UserController(new RequestController.Observer() {
			@Override
			public void requestSucceeded(RequestController controller) {
				askLogin((UserController) controller);
			}

			@Override
			public void requestFailed(RequestController controller, Exception error) {
				hoopsView.showMsg("LOADING FAILED", "");
			}
		}).loadUser();
	}

	private void askLogin(final UserController userController) {
		final EditText input = new EditText(this);
		input.setText(userController.getUser().getLogin());
		// Not cancelable, so the dialog closes only through its two buttons.
		new AlertDialog.Builder(this).setTitle("Edit profile").setMessage("Name shown on the leaderboards:")
				.setView(input).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are dropped, so a blank entry becomes an empty name,
						// which OnlineTest expects to end in "NAME REFUSED". The success line
						// shows the name upper-cased, "ace" as "ACE".
						String login = input.getText().toString().trim();
						new UserController(new MessageObserver("NAME CHANGED", login.toUpperCase(), "NAME REFUSED"))
								.changeLogin(login);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel sends no request and goes straight back to the online menu.
						hoopsView.gameMode = hoopsView.ONLINE_MENU;
					}
				}).show();
	}

	/** Shows a request's outcome with HoopsView.showMsg; the back icon returns to prevMode. */
	private class MessageObserver implements RequestController.Observer {
		private final String done, detail, failed;

		MessageObserver(String done, String detail, String failed) {
			this.done = done;
			this.detail = detail;
			this.failed = failed;
		}

		@Override
		public void requestSucceeded(RequestController controller) {
			show(done, detail);
		}

		@Override
		public void requestFailed(RequestController controller, Exception error) {
			show(failed, "");
		}

		private void show(String msg1, String msg2) {
			// While backMode holds TIMEUP_MENU, onDraw draws the time-up screen over any message.
			hoopsView.backMode = -1;
			hoopsView.showMsg(msg1, msg2);
		}
	}
}

/*
 * Stand-in for the online leaderboard service's client, which no registry serves: loads a range
 * of one board from the in-memory Server. See README.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class ScoresController extends RequestController {

	private int mode;
	private List<Score> scores = new ArrayList<Score>();

	public ScoresController(Observer observer) {
		super(observer);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void loadRangeAtRank(final int rank) {
		send(() -> scores = Server.rangeAtRank(mode, rank));
	}

	public void loadRangeForUser(final User user) {
		send(() -> scores = Server.rangeForUser(mode, user));
	}

	public List<Score> getScores() {
		return scores;
	}
}

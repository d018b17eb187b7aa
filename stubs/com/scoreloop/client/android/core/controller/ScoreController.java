/*
 * Stand-in for the online leaderboard service's client, which no registry serves: submits the
 * current user's result to a board of the in-memory Server. See README.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;

public class ScoreController extends RequestController {

	public ScoreController(Observer observer) {
		super(observer);
	}

	public void submitScore(final int mode, final double result) {
		send(() -> Server.submit(mode, Session.getCurrentSession().getUser(), result));
	}
}

/*
 * Stand-in for the online leaderboard service's client, which no registry serves: one row of a
 * board, a user's best result and its 1-based rank. See README.
 */
package com.scoreloop.client.android.core.model;

public class Score {

	private final User user;
	private final Double result;
	private final Integer rank;

	public Score(User user, Double result, Integer rank) {
		this.user = user;
		this.result = result;
		this.rank = rank;
	}

	public User getUser() {
		return user;
	}

	public Double getResult() {
		return result;
	}

	public Integer getRank() {
		return rank;
	}
}

/*
 * Stand-in for the online leaderboard service, which no registry serves and which is not rebuilt:
 * the boards kept in memory for as long as the process runs. See README.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Each board keeps each user's best result; ranks are 1-based, best first. */
class Server {

	static final int RANGE_LENGTH = 10;

	private static final Map<Integer, Map<User, Double>> boards = new HashMap<Integer, Map<User, Double>>();

	private static Map<User, Double> board(int mode) {
		Map<User, Double> board = boards.get(mode);
		if (board == null) {
			board = new LinkedHashMap<User, Double>();
			boards.put(mode, board);
		}
		return board;
	}

	static synchronized void submit(int mode, User user, double result) {
		Double best = board(mode).get(user);
		if (best == null || result > best)
			board(mode).put(user, result);
	}

	/** The board in rank order; users with equal results keep the order they first reached it in. */
	private static List<Score> ranking(int mode) {
		List<Map.Entry<User, Double>> entries = new ArrayList<Map.Entry<User, Double>>(board(mode).entrySet());
		Collections.sort(entries, (a, b) -> Double.compare(b.getValue(), a.getValue()));
		List<Score> scores = new ArrayList<Score>();
		for (Map.Entry<User, Double> entry : entries)
			scores.add(new Score(entry.getKey(), entry.getValue(), scores.size() + 1));
		return scores;
	}

	/** Up to RANGE_LENGTH rows from the given rank on. */
	static synchronized List<Score> rangeAtRank(int mode, int rank) {
		List<Score> scores = ranking(mode);
		int from = Math.min(Math.max(rank, 1) - 1, scores.size());
		return new ArrayList<Score>(scores.subList(from, Math.min(from + RANGE_LENGTH, scores.size())));
	}

	/** The range that holds the user's rank; fails when the user has no score on the board. */
	static synchronized List<Score> rangeForUser(int mode, User user) {
		for (Score score : ranking(mode)) {
			if (score.getUser() == user)
				return rangeAtRank(mode, (score.getRank() - 1) / RANGE_LENGTH * RANGE_LENGTH + 1);
		}
		throw new IllegalStateException("no score for " + user.getLogin());
	}

	/** Refuses a blank login and one that another user holds. */
	static synchronized void changeLogin(User user, String login) {
		if (login == null || login.trim().isEmpty())
			throw new IllegalArgumentException("blank login");
		for (Map<User, Double> board : boards.values()) {
			for (User other : board.keySet()) {
				if (other != user && other.getLogin().equals(login))
					throw new IllegalArgumentException("login taken");
			}
		}
		user.setLogin(login);
	}
}

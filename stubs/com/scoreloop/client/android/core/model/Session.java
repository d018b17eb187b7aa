/*
 * Stand-in for the online leaderboard service's client, which no registry serves: the session
 * holds the one current user; there is no sign-in. See README.
 */
package com.scoreloop.client.android.core.model;

public class Session {

	private static final Session CURRENT = new Session();

	private final User user = new User("PLAYER");

	public static Session getCurrentSession() {
		return CURRENT;
	}

	public User getUser() {
		return user;
	}
}

/*
 * Stand-in for the online leaderboard service's client, which no registry serves: a player with
 * the login shown on the boards. See README.
 */
package com.scoreloop.client.android.core.model;

public class User {

	private String login;

	public User(String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}
}

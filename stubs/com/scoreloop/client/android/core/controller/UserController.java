/*
 * Stand-in for the online leaderboard service's client, which no registry serves: loads the
 * current user and changes the login the boards show. See README.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class UserController extends RequestController {

	public UserController(Observer observer) {
		super(observer);
	}

	public User getUser() {
		return Session.getCurrentSession().getUser();
	}

	public void loadUser() {
		send(() -> { });
	}

	public void changeLogin(final String login) {
		send(() -> Server.changeLogin(getUser(), login));
	}
}

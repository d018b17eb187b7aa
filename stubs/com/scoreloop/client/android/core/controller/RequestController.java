/*
 * Stand-in for the online leaderboard service's client, which no registry serves: a request to
 * the in-memory Server whose outcome reaches the observer on the main thread after the call has
 * returned, as a network client's does. See README.
 */
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestController {

	public interface Observer {
		void requestSucceeded(RequestController controller);

		void requestFailed(RequestController controller, Exception error);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Observer observer;

	protected RequestController(Observer observer) {
		this.observer = observer;
	}

	void send(Runnable request) {
		Exception failure = null;
		try {
			request.run();
		} catch (RuntimeException e) {
			failure = e;
		}
		final Exception error = failure;
		MAIN.post(() -> {
			if (error == null)
				observer.requestSucceeded(this);
			else
				observer.requestFailed(this, error);
		});
	}
}

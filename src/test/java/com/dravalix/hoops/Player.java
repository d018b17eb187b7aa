package com.dravalix.hoops;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Plays HoopsActivity as a person on the device would: built and focused as Android does, then
 * touched, keyed and drawn. Used by the launcher and the tests.
 */
class Player {

	final ActivityController<HoopsActivity> controller;
	final HoopsActivity activity;
	final HoopsView view;

	Player() {
		// The device knows what the media is; Robolectric's MediaPlayer must be told.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		controller = Robolectric.buildActivity(HoopsActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		view = activity.hoopsView;
	}

	/** Hit points on the 800x480 screen: the back icon, and the middle of menu row index of rows. */
	static final float BACK_X = 744, BACK_Y = 424;

	static float row(int index, int rows) {
		return (480 - 57 * rows) / 2 + 57 * index + 24;
	}

	/** Skips the splash. */
	void menu() {
		view.gameMode = view.MAIN_MENU;
	}

	/** Runs the game until done holds, for ms at the most; tells whether it holds. */
	boolean until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			run(20);
		return done.getAsBoolean();
	}

	/** Pauses the game loop (the window loses focus), so a test steps HoopsView.update() itself. */
	void pauseLoop() {
		controller.windowFocusChanged(false);
		run(50);
	}

	/** A shot while the loop is paused, followed to its end. */
	void shoot(float x1, float y1, float x2, float y2) {
		drag(x1, y1, x2, y2);
		for (int i = 0; i < 700; i++)
			view.update();
	}

	/** A HoopsView field that the game keeps to itself; null target for a static one. */
	static Object get(Object target, String name) {
		try {
			return field(name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) {
		try {
			Field field = HoopsView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the game loop and the main thread run for ms milliseconds. */
	void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(Math.min(20, Math.max(0, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the whole window as the screen shows it. */
	Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap after a drawn frame, as menus hit-test against the last frame's layout. */
	void tap(float x, float y) {
		draw();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void drag(float x1, float y1, float x2, float y2) {
		draw();
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
		touch(MotionEvent.ACTION_UP, x2, y2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen, or null. */
	AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(String text) {
		findEditText(dialog().getWindow().getDecorView()).setText(text);
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The window loses focus and the activity pauses, then both come back. */
	void leaveAndReturn() {
		controller.windowFocusChanged(false).pause();
		controller.resume().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

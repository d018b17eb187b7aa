package com.dravalix.hoops;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the game in Robolectric, the host, on an 800x480 landscape screen, plays the steps in
 * the "steps" property and saves the window after each as target/screens/NN.png. Not a test:
 * run it with -Dtest=Launcher (see README). Steps, separated by spaces:
 * tap:X,Y  drag:X1,Y1,X2,Y2  key:up|down  type:TEXT  ok  cancel  pause  wait:MS
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launcher {

	private Player player;
	private AlertDialog lastDialog;
	private int shot;

	@Test
	public void launch() throws IOException {
		player = new Player();
		settle();
		String steps = System.getProperty("steps", "wait:3500").trim();
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			System.out.println("step: " + step);
			play(step);
			settle();
		}
	}

	private void play(String step) {
		String[] parts = step.split(":", 2);
		String arg = parts.length > 1 ? parts[1] : "";
		String[] n = arg.split(",");
		switch (parts[0]) {
		case "tap": player.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1])); break;
		case "drag": player.drag(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3])); break;
		case "key": player.key(arg.equals("up") ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN); break;
		case "type": player.type(arg); break;
		case "ok": player.press(DialogInterface.BUTTON_POSITIVE); break;
		case "cancel": player.press(DialogInterface.BUTTON_NEGATIVE); break;
		case "pause": player.leaveAndReturn(); break;
		case "wait": player.run(Long.parseLong(arg)); break;
		default: throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** Lets the game run a moment, reports dialogs and intents, and saves the window. */
	private void settle() throws IOException {
		player.run(300);
		AlertDialog dialog = player.dialog();
		if (dialog != null && dialog != lastDialog) {
			ShadowAlertDialog shadow = shadowOf(dialog);
			System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
		}
		lastDialog = dialog;
		Intent intent;
		while ((intent = shadowOf(player.activity).getNextStartedActivity()) != null)
			System.out.println("intent: " + intent.getAction() + " " + intent.getData());
		File file = new File("target/screens", String.format("%02d.png", shot++));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			player.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}

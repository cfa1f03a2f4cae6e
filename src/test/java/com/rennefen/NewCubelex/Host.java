/*
 * Runs GameActivity the way a device host would, for the tests and for Play's scripts. The
 * constructor registers the sound files with the media shadow and builds the activity. It then
 * takes the Screen from the surface's ScreenShadow, fires surfaceCreated and surfaceChanged at the
 * display's size, and from then on the game draws into that Screen. Sleep interleaves real sleeps
 * with main-looper time so the draw thread and posted work both advance. The input methods
 * dispatch touches and keys, and the dialog helpers find and fill dialogs. Stop must follow each
 * Host.
 */
package com.rennefen.NewCubelex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the start command and the tests: starts GameActivity, creates its
 * surface, and hands it time, touches and keys.
 */
class Host {
	ActivityController<GameActivity> controller;
	GameActivity activity;
	DrawSurface surface;
	ScreenShadow.Screen screen;

	Host() {
		RegisterSounds();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		surface = activity.surface;
		screen = ((ScreenShadow) Shadow.extract(surface)).screen;
		// The loop runs over a copy, so callbacks that register or unregister during the call
		// cannot disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks())) {
			callback.surfaceCreated(screen);
		}
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getResources().getDisplayMetrics().widthPixels,
				surface.getResources().getDisplayMetrics().heightPixels);
	}

	// MediaPlayer plays only what the host knows; long tracks, since short looping ones flood the
	// main looper
	static void RegisterSounds() {
		for (int id : GameActivity.SOUNDS) {
			// Each resource id gets a URI under the app's package, with a duration of 600000 ms
			// and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.rennefen.NewCubelex/" + id),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
	}

	// lets the draw thread run, and the main looper with it
	void Sleep(long ms) throws InterruptedException {
		// Time passes in 20 ms steps, and a length that is not a multiple of 20 rounds up, so 50
		// ms runs three steps (60 ms).
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	void Touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	void Tap(float x, float y) throws InterruptedException {
		Touch(MotionEvent.ACTION_DOWN, x, y);
		// Holding the press for 60 ms lets the draw thread see it before the release.
		Sleep(60);
		Touch(MotionEvent.ACTION_UP, x, y);
		Sleep(60);
	}

	void Drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		Touch(MotionEvent.ACTION_DOWN, x1, y1);
		Sleep(60);
		// Five moves land on fifths of the path, so a drag from x 0 to x 100 passes 20, 40, 60, 80
		// and 100. With its pauses the whole drag takes about 870 ms.
		for (int i = 1; i <= 5; i++) {
			Touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			Sleep(150);
		}
		Touch(MotionEvent.ACTION_UP, x2, y2);
		Sleep(60);
	}

	void Back() throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Sleep(60);
	}

	AlertDialog Dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no dialog was ever made and when the latest one is no longer
		// showing. Type needs a showing dialog.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	// types into the showing dialog's text field, then presses its positive button
	void Type(String text) throws InterruptedException {
		AlertDialog dialog = Dialog();
		EditText field = Field(dialog.getWindow().getDecorView());
		field.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sleep(60);
	}

	/**
	 * Searches depth first and returns the first EditText it finds, or null.
	 */
	static EditText Field(View view) {
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText field = Field(((ViewGroup) view).getChildAt(i));
			if (field != null) return field;
		}
		return null;
	}

	// the texts of a view and of all views under it
	static void Texts(View view, List<String> texts) {
		// Any TextView subclass, EditText and Button included, adds its text here, in order from
		// parent to child.
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	void Stop() {
		// The surface is destroyed before the activity pauses, stops and is destroyed.
		for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks())) {
			callback.surfaceDestroyed(screen);
		}
		controller.pause().stop().destroy();
	}
}

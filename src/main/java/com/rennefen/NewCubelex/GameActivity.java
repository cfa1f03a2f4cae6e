package com.rennefen.NewCubelex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: picks the screen class, loads the sounds, starts vibration and shows
 * the DrawSurface.
 */
public class GameActivity extends Activity {
	// 1 on a large tablet, where ScaleRes scales by 7/4
	static int xoom = 0;
	// 1 on the small, slow phones, which get fewer particles
	static int tatoo_mini = 0;
	static int g1 = 0;

	/**
	 * Music first (0 menu, 1 game), then the effects: 2 a beep, which nothing plays, 3 bomb, 4 a group's cube, 5 a cube caught
	 * in a blast, 6 a line, 7 a slide, 8 a cube blown at game over, 9 to 17 the environment, 18
	 * game over, 19 a cube on a cube, 20 a cube on the floor.
	 */
	static final int[] SOUNDS = { R.raw.music_menu, R.raw.music_gameplay12, R.raw.beep,
			R.raw.bomb_explo1, R.raw.colorexplosion, R.raw.cubes_shaking, R.raw.crystalsmall,
			R.raw.slide_box_short5, R.raw.stone_box_break1, R.raw.environment_bird1,
			R.raw.environment_bird2, R.raw.environment_bird3, R.raw.environment_bird4,
			R.raw.environment_flies, R.raw.environment_jaguar2, R.raw.environment_jaguar3,
			R.raw.environment_monkey1, R.raw.environment_monkey2, R.raw.game_over,
			R.raw.impact_cube_on_cube_1, R.raw.impact_cube_on_stone1 };
	static final int NUM_MUSIC_TRACKS = 2;

	DrawSurface surface;
	// one table for each difficulty: easy, normal, hard
	Highscore[] highscores = new Highscore[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base screen is 480x320; about 800x480 scales it by 3/2, a tablet by 7/4.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = Math.max(dm.widthPixels, dm.heightPixels);
		int height = Math.min(dm.widthPixels, dm.heightPixels);
		xoom = (width >= 1280 && height >= 800) ? 1 : 0;
		tatoo_mini = (width < 480 || Build.MODEL.contains("Tattoo")) ? 1 : 0;
		g1 = Build.MODEL.contains("G1") ? 1 : 0;
		if (xoom == 1) ScaleRes.setScaleFactor(7, 4);
		else ScaleRes.setScaleFactor(3, 2);
		ScaleRes.setNeedScale(width >= 800);

		LoadScores();
		SoundManager.loadSounds(this, SOUNDS, NUM_MUSIC_TRACKS);
		VibrateManager.init(this);
		surface = new DrawSurface(this);
		setContentView(surface);
	}

	// the tables are kept in the preferences, an entry's fields under its table and rank
	void LoadScores() {
		SharedPreferences prefs = getSharedPreferences("highscores", MODE_PRIVATE);
		for (int level = 0; level < highscores.length; level++) {
			highscores[level] = new Highscore();
			highscores[level].Init(10);
			int count = prefs.getInt(level + "_count", 0);
			for (int i = 0; i < count; i++) {
				String key = level + "_" + i + "_";
				highscores[level].AddNewScore(prefs.getString(key + "name", ""), prefs.getInt(key + "score", 0),
						(byte) prefs.getInt(key + "submitted", 0), prefs.getLong(key + "time", 0),
						prefs.getString(key + "model", ""));
			}
		}
	}

	void SaveScores(int level) {
		Highscore table = highscores[level];
		SharedPreferences.Editor editor = getSharedPreferences("highscores", MODE_PRIVATE).edit();
		editor.putInt(level + "_count", table.scoresNo);
		for (int i = 0; i < table.scoresNo; i++) {
			String key = level + "_" + i + "_";
			editor.putString(key + "name", table.getName(i));
			editor.putInt(key + "score", table.getScore(i));
			editor.putInt(key + "submitted", table.getSubmitted(i));
			editor.putLong(key + "time", table.getTimeStamp(i));
			editor.putString(key + "model", table.getPhoneModel(i));
		}
		editor.apply();
	}

	// asks the player's name for a score that the table takes, then shows the tables
	void AskName(final int level, final int score) {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this).setTitle("New high score: " + score + ". Your name?").setView(name)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						highscores[level].AddNewScore(name.getText().toString(), score, (byte) 0,
								System.currentTimeMillis(), Build.MODEL);
						SaveScores(level);
						ShowScores();
					}
				}).show();
	}

	// the three tables in turn, each entry with its difficulty's icon
	void ShowScores() {
		List<TableItem> items = new ArrayList<TableItem>();
		for (int level = 0; level < highscores.length; level++) {
			for (int i = 0; i < highscores[level].scoresNo; i++) {
				items.add(new TableItem(String.valueOf(i + 1), highscores[level].getName(i),
						String.valueOf(highscores[level].getScore(i)), String.valueOf(level)));
			}
		}
		new AlertDialog.Builder(this).setTitle("High scores").setAdapter(new TableListAdapter(this, items), null)
				.setPositiveButton("OK", null).show();
	}

	@Override
	public void onBackPressed() {
		if (!surface.Back()) super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// sounds paused twice would forget the music that was playing
		synchronized (surface.getHolder()) {
			if (surface.state == DrawSurface.ST_GAME) surface.Pause();
			else if (surface.state != DrawSurface.ST_PAUSE) SoundManager.pauseSounds();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a paused game keeps its sounds paused until it resumes
		if (surface.state != DrawSurface.ST_PAUSE) SoundManager.resumeSounds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundManager.release();
	}
}

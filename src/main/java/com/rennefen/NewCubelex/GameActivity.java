package com.rennefen.NewCubelex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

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
	 * Music first (0 menu, 1 game), then the effects: 3 bomb, 4 a group's cube, 5 a cube caught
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

		SoundManager.loadSounds(this, SOUNDS, NUM_MUSIC_TRACKS);
		VibrateManager.init(this);
		surface = new DrawSurface(this);
		setContentView(surface);
	}

	@Override
	public void onBackPressed() {
		if (!surface.Back()) super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (surface.getHolder()) {
			if (surface.state == DrawSurface.ST_GAME) surface.Pause();
		}
		SoundManager.pauseSounds();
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

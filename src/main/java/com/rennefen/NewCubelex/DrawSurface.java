package com.rennefen.NewCubelex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The game's screen. DrawThread calls onDraw once a frame with the locked canvas; onDraw advances
 * the clock, runs the current screen and draws it. Touches come in under the same lock.
 */
class DrawSurface extends SurfaceView implements SurfaceHolder.Callback {
	static int SCREEN_WIDTH = 480;
	static Bitmap easy_icon, normal_icon, hard_icon;

	GameActivity theGame;
	DrawThread thread;

	// the clock, in seconds, advanced on the draw thread
	long lastFrameNanos = 0;
	double timer = 0;
	Random rand = new Random();

	Bitmap imgBackground, imgTitle, imgSoundOn, imgSoundOff;
	MenuCat catBasic, catAll, catScores, catInfo, catSound, catExit;
	MenuCat[] menuCats;

	public DrawSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		easy_icon = LoadImage(R.drawable.easy_icon);
		normal_icon = LoadImage(R.drawable.normal_icon);
		hard_icon = LoadImage(R.drawable.hard_icon);
		imgBackground = LoadImage(R.drawable.background00);
		imgTitle = LoadImage(R.drawable.cubelex_titlu);
		imgSoundOn = LoadImage(R.drawable.sound_normal);
		imgSoundOff = LoadImage(R.drawable.sound_off_normal);

		catBasic = MakeCat(R.drawable.play_basic, 130, 130);
		catAll = MakeCat(R.drawable.play_all, 350, 130);
		catScores = MakeCat(R.drawable.high_scores, 130, 200);
		catInfo = MakeCat(R.drawable.info_normal, 350, 200);
		catSound = MakeCat(R.drawable.sound_normal, 50, 280);
		catExit = MakeCat(R.drawable.exit_normal, 430, 280);
		menuCats = new MenuCat[] { catBasic, catAll, catScores, catInfo, catSound, catExit };
		ShowMenu();
	}

	Bitmap LoadImage(int resId) {
		return ScaleRes.getScaleBitmap(getResources(), ScaleRes.needScale(), resId);
	}

	MenuCat MakeCat(int resId, int x, int y) {
		MenuCat cat = new MenuCat();
		cat.SetImage(LoadImage(resId));
		cat.SetPosition(ScaleRes.scaleInt(x), ScaleRes.scaleInt(y));
		return cat;
	}

	// the buttons float in from their places' left side
	void ShowCats(MenuCat[] cats) {
		for (MenuCat cat : cats) {
			cat.SetCurrPosition(cat.px - cat.buttonWidth, cat.py);
		}
	}

	void ShowMenu() {
		ShowCats(menuCats);
		SoundManager.playSound(0, true);
	}

	// the buttons that take touches on the current screen
	MenuCat[] ActiveCats() {
		return menuCats;
	}

	void Clicked(MenuCat cat) {
		if (cat == catSound) {
			SoundManager.mute(SoundManager.isEnabledSounds());
			cat.SetImage(SoundManager.isEnabledSounds() ? imgSoundOn : imgSoundOff);
		} else if (cat == catExit) {
			theGame.finish();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		long now = System.nanoTime();
		double dt = lastFrameNanos == 0 ? 0 : (now - lastFrameNanos) / 1e9;
		lastFrameNanos = now;
		timer += dt;

		MenuCat[] cats = ActiveCats();
		for (MenuCat cat : cats) {
			cat.Update((int) (dt * 1000), rand);
		}
		if (canvas == null) return;

		canvas.drawBitmap(imgBackground, 0, ScaleRes.scaleInt(-160), null);
		canvas.drawBitmap(imgTitle, (SCREEN_WIDTH - imgTitle.getWidth()) / 2, ScaleRes.scaleInt(20), null);
		for (MenuCat cat : cats) {
			DrawCat(canvas, cat);
		}
	}

	// frame 0 of a button's image is its left half, the pressed frame 1 its right half
	void DrawCat(Canvas canvas, MenuCat cat) {
		int w = cat.buttonWidth, h = cat.buttonHeight;
		cat.srcRect.set(cat.currFrame * w, 0, (cat.currFrame + 1) * w, h);
		cat.dstRect.set(cat.currX - w / 2, cat.currY - h / 2, cat.currX + w - w / 2, cat.currY + h - h / 2);
		canvas.drawBitmap(cat.imgButton, cat.srcRect, cat.dstRect, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (getHolder()) {
			int x = (int) event.getX(), y = (int) event.getY();
			MenuCat[] cats = ActiveCats();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (MenuCat cat : cats) {
					cat.PointerDown(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				MenuCat clicked = null;
				for (MenuCat cat : cats) {
					if (cat.PointerUp(x, y)) clicked = cat;
				}
				if (clicked != null) Clicked(clicked);
				break;
			}
		}
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		thread = new DrawThread(this, getContext());
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		SCREEN_WIDTH = width;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.killMe();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}
}

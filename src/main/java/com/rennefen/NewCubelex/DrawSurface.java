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

	static final int ST_MENU = 0, ST_GAME = 1, ST_PAUSE = 2;
	int state = ST_MENU;
	CubeGrid grid;

	Bitmap imgBackground, imgTitle, imgSoundOn, imgSoundOff;
	MenuCat catBasic, catAll, catScores, catInfo, catSound, catExit, catResume, catQuit;
	MenuCat[] menuCats, pauseCats;
	// the button whose difficulties are shown, or null
	MenuCat openCat;

	// the game's art: the cubes by colour (1 to 4), the back planes, the score and the level
	Bitmap[] imgCubes, imgPlanes, imgBombs;
	Bitmap imgLine, imgImmobile, imgChameleon, imgScore, imgLevel, imgWarn, imgGameOver;
	DecimalDisplay scoreDisplay = new DecimalDisplay(), levelDisplay = new DecimalDisplay();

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
		AddDifficulties(catBasic);
		AddDifficulties(catAll);
		catResume = MakeCat(R.drawable.resume_normal, 240, 140);
		catQuit = MakeCat(R.drawable.exit_normal, 240, 210);
		pauseCats = new MenuCat[] { catResume, catQuit };

		imgCubes = LoadImages(R.drawable.cub_transparent, R.drawable.cub_rosu, R.drawable.cub_verde,
				R.drawable.cub_albastru, R.drawable.cub_galben);
		imgPlanes = LoadImages(R.drawable.background00, R.drawable.background01, R.drawable.stalp,
				R.drawable.frunze);
		imgBombs = LoadImages(R.drawable.bomba1, R.drawable.bomba2, R.drawable.bomba3);
		imgLine = LoadImage(R.drawable.raza);
		imgImmobile = LoadImage(R.drawable.cub_fix);
		imgChameleon = LoadImage(R.drawable.cub_transparent);
		imgScore = LoadImage(R.drawable.score);
		imgLevel = LoadImage(R.drawable.level);
		imgWarn = LoadImage(R.drawable.stack_too_tall);
		imgGameOver = LoadImage(R.drawable.game_over);
		scoreDisplay.arrDigitBmps = LoadImages(R.drawable.d0, R.drawable.d1, R.drawable.d2, R.drawable.d3,
				R.drawable.d4, R.drawable.d5, R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9);
		scoreDisplay.setWidths();
		levelDisplay.arrDigitBmps = scoreDisplay.arrDigitBmps;
		levelDisplay.setWidths();
		ShowMenu();
	}

	Bitmap LoadImage(int resId) {
		return ScaleRes.getScaleBitmap(getResources(), ScaleRes.needScale(), resId);
	}

	Bitmap[] LoadImages(int... resIds) {
		Bitmap[] images = new Bitmap[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			images[i] = LoadImage(resIds[i]);
		}
		return images;
	}

	// easy, normal and hard, as sub-categories of ids 0, 1 and 2
	void AddDifficulties(MenuCat parent) {
		int[] images = { R.drawable.easy_button, R.drawable.normal_button, R.drawable.hard_button };
		parent.SetSubCategoriesNo(3);
		for (int i = 0; i < 3; i++) {
			MenuCat cat = MakeCat(images[i], 0, 0);
			cat.id = i;
			parent.AddSubCategory(i, cat);
		}
		parent.SetDisplayArea(ScaleRes.scaleInt(100), ScaleRes.scaleInt(220), ScaleRes.scaleInt(280), 0);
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
		state = ST_MENU;
		openCat = null;
		ShowCats(menuCats);
		SoundManager.playSound(0, true);
	}

	// gameMode 0 is basic, 1 all features; level 0 easy, 1 normal, 2 hard
	void StartGame(int gameMode, int level) {
		grid = new CubeGrid();
		grid.generator.difficulty = grid.generator.DIFF_EASY + level;
		timer = 0;
		grid.GenerateInitialConfig(timer, gameMode);
		grid.generator.bAllowAutoGeneration = true;
		state = ST_GAME;
		SoundManager.playSound(1, true);
	}

	void Pause() {
		grid.bPaused = true;
		SoundManager.pauseSounds();
		ShowCats(pauseCats);
		state = ST_PAUSE;
	}

	void Resume() {
		grid.bPaused = false;
		SoundManager.resumeSounds();
		state = ST_GAME;
	}

	// the game has ended: its blowing is over
	void EndGame() {
		ShowMenu();
	}

	/**
	 * The back key: pauses a game, resumes a paused one, closes the difficulties; false in the
	 * menu, where Android's back applies.
	 */
	boolean Back() {
		synchronized (getHolder()) {
			if (state == ST_GAME) Pause();
			else if (state == ST_PAUSE) Resume();
			else if (openCat != null) ShowMenu();
			else return false;
			return true;
		}
	}

	// the buttons that take touches on the current screen
	MenuCat[] ActiveCats() {
		switch (state) {
		case ST_MENU:
			return openCat != null ? openCat.arrSubcats : menuCats;
		case ST_PAUSE:
			return pauseCats;
		}
		return new MenuCat[0];
	}

	void Clicked(MenuCat cat) {
		if (cat == catBasic || cat == catAll) {
			openCat = cat;
			for (MenuCat sub : cat.arrSubcats) {
				sub.SetCurrPosition(cat.currX, cat.currY);
			}
		} else if (cat.parentCat != null) {
			StartGame(cat.parentCat == catBasic ? 0 : 1, cat.id);
		} else if (cat == catResume) {
			Resume();
		} else if (cat == catQuit) {
			ShowMenu();
		} else if (cat == catSound) {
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

		if (state != ST_MENU) ProcessGame(dt);
		// the buttons count whole milliseconds; the rest carries over to the next frame
		int ms = (int) (timer * 1000) - (int) ((timer - dt) * 1000);
		MenuCat[] cats = ActiveCats();
		for (MenuCat cat : cats) {
			cat.Update(ms, rand);
		}
		if (canvas == null) return;

		if (state == ST_MENU) {
			canvas.drawBitmap(imgBackground, 0, ScaleRes.scaleInt(-160), null);
			canvas.drawBitmap(imgTitle, (SCREEN_WIDTH - imgTitle.getWidth()) / 2, ScaleRes.scaleInt(20), null);
			if (openCat != null) DrawCat(canvas, openCat);
		} else {
			DrawGame(canvas);
		}
		for (MenuCat cat : cats) {
			DrawCat(canvas, cat);
		}
	}

	void ProcessGame(double dt) {
		int result = grid.Process(timer, dt, true);
		if ((result & 8) != 0) EndGame();
	}

	void DrawGame(Canvas canvas) {
		float offsetY = (float) grid.offsetY;
		for (int i = 0; i < imgPlanes.length; i++) {
			canvas.drawBitmap(imgPlanes[i], 0, ScaleRes.scaleInt((int) grid.arrBackPlaneOffsets[i])
					+ grid.arrBackPlaneFactors[i] * offsetY, null);
		}
		for (Cube pc : grid.depositCubes) {
			if (pc.used == 1) DrawCube(canvas, pc);
		}

		canvas.drawBitmap(imgScore, ScaleRes.scaleInt(8), ScaleRes.scaleInt(6), null);
		scoreDisplay.setValue((int) grid.generator.scoreDisplay);
		scoreDisplay.draw(canvas, ScaleRes.scaleInt(8) + imgScore.getWidth(), ScaleRes.scaleInt(6));
		canvas.drawBitmap(imgLevel, ScaleRes.scaleInt(380), ScaleRes.scaleInt(6), null);
		levelDisplay.setValue(grid.generator.crtDifficulty + 1);
		levelDisplay.draw(canvas, ScaleRes.scaleInt(380) + imgLevel.getWidth(), ScaleRes.scaleInt(6));
		// a level message rises from its place at its speed, with the new level
		for (CGridMessage message : grid.msg) {
			if (message.lUserData == CubeGrid.msg_level) {
				float y = (float) (message.pos.y - message.speed * (timer - message.time));
				canvas.drawBitmap(imgLevel, message.pos.x - imgLevel.getWidth(), y, null);
				levelDisplay.draw(canvas, message.pos.x + ScaleRes.scaleInt(4), y);
			}
		}
		if (grid.bGameOver) {
			canvas.drawBitmap(imgGameOver, (SCREEN_WIDTH - imgGameOver.getWidth()) / 2, ScaleRes.scaleInt(120), null);
		} else if (grid.bWarn) {
			canvas.drawBitmap(imgWarn, (SCREEN_WIDTH - imgWarn.getWidth()) / 2, ScaleRes.scaleInt(40), null);
		}
	}

	void DrawCube(Canvas canvas, Cube pc) {
		float x = grid.GetScreenPointX(pc.pos.x, pc.pos.y);
		float y = grid.GetScreenPointY(pc.pos.x, pc.pos.y);
		switch (pc.cubeType) {
		case Cube.CT_BOMB:
			canvas.drawBitmap(imgBombs[0], x, y, null);
			break;
		case Cube.CT_LINE:
			canvas.drawBitmap(imgLine, x, y, null);
			break;
		case Cube.CT_CHAMELEON:
			canvas.drawBitmap(imgChameleon, x, y, null);
			break;
		default:
			canvas.drawBitmap(imgCubes[pc.colour], x, y, null);
			if (pc.cubeType == Cube.CT_IMMOBILE) canvas.drawBitmap(imgImmobile, x, y, null);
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
				if (state == ST_GAME) grid.BeginTouch(timer, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == ST_GAME) grid.MoveTouch(timer, x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (state == ST_GAME) grid.EndTouch();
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

/*
 * Runs every screen of the game on one SurfaceView: each frame, onDraw advances a seconds clock,
 * lets CubeGrid process unless the menu is up, updates the buttons of the current screen, then
 * draws the back planes, cubes, effects, overlays and those buttons. Touches go first to the
 * active buttons and, when none is pressed, to the grid as a drag; a button released under the
 * finger goes to Clicked, which moves between screens through ShowMenu, StartGame, StartTutorial,
 * Pause and Resume. The state field decides which button array is live and whether the grid runs.
 * The constructor loads every bitmap through ScaleRes and places the buttons before the first
 * frame; the surface callbacks start the drawing thread and stop it again.
 */
package com.rennefen.NewCubelex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The game's screen. DrawThread calls onDraw once a frame with the locked canvas; onDraw advances
 * the clock, runs the current screen and draws it. Touches come in under the same lock.
 */
class DrawSurface extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set from the display width in the constructor and from surfaceChanged; MarginX reads it, so
	 * buttons placed in the constructor keep the margin of the width at that time.
	 */
	static int SCREEN_WIDTH = 480;
	/**
	 * Static, so each new DrawSurface overwrites them with freshly loaded bitmaps.
	 */
	static Bitmap easy_icon, normal_icon, hard_icon;

	GameActivity theGame;
	DrawThread thread;

	// the clock, in seconds, advanced on the draw thread
	long lastFrameNanos = 0;
	/**
	 * StartGame resets it to 0, so during play it counts from the game's start; CubeGrid, blowAnim
	 * and the level messages all compare their times against it.
	 */
	double timer = 0;
	Random rand = new Random();

	static final int ST_MENU = 0, ST_GAME = 1, ST_PAUSE = 2, ST_TUTORIAL = 3;
	/**
	 * Picks the buttons ActiveCats returns and whether onDraw calls ProcessGame, which it does in
	 * every state but ST_MENU.
	 */
	int state = ST_MENU;
	CubeGrid grid;
	static final String[] TUTORIAL_TITLES = { "Groups", "Stacks", "Lines", "Bombs", "Chameleons", "Immobile",
			"Finals" };
	/**
	 * Indexes both TUTORIAL_TITLES and SpawnTutorialPage's cases 0 to 6; NextTutorialPage leaves
	 * the tutorial once it reaches 7.
	 */
	int tutorialPage;
	Paint titlePaint = new Paint();

	Bitmap imgTitle, imgSoundOn, imgSoundOff;
	MenuCat catBasic, catAll, catScores, catInfo, catSound, catExit, catResume, catQuit, catNext;
	MenuCat[] menuCats, pauseCats, tutorialCats;
	// the button whose difficulties are shown, or null
	MenuCat openCat;

	// the game's art: the cubes by colour (1 to 4; 0 is the chameleon's mark), the back planes
	Bitmap[] imgCubes, imgPlanes, imgBombs, imgStones, imgBlows;
	Bitmap imgLine, imgImmobile, imgChameleon, imgScore, imgLevel, imgWarn, imgGameOver;
	Bitmap imgFuse, imgFragment, imgSmoke, imgRecord;
	// the spin frames of a cube moving sideways: the chameleon's (0), then colours 1 to 4
	Bitmap[][] imgSpins;
	// the particles' colours by cube colour; a cube of no colour (7) gives white ones
	static final int[] COLOURS = { Color.WHITE, 0xffd02020, 0xff20b020, 0xff2040e0, 0xffe0d020 };
	Paint fragmentPaint = new Paint(), smokePaint = new Paint();
	/**
	 * One filter per COLOURS entry; SRC_IN keeps the fragment bitmap's shape and paints it in that
	 * colour.
	 */
	PorterDuffColorFilter[] fragmentFilters = new PorterDuffColorFilter[COLOURS.length];
	// the bomb blows' explosion frames, started by each new blow
	CustomAnim blowAnim = new CustomAnim();
	/**
	 * The head of grid.headBombBlows as seen in the previous frame; a different head means a new
	 * blow was added.
	 */
	CBombBlow lastBlow;
	/**
	 * The level display reuses the score display's digit bitmaps, set further down.
	 */
	DecimalDisplay scoreDisplay = new DecimalDisplay(), levelDisplay = new DecimalDisplay();
	// how far CubeGrid moves the pit down on a tablet, where it takes 5/2 for its vertical constants
	int shiftY;

	public DrawSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		easy_icon = LoadImage(R.drawable.easy_icon);
		normal_icon = LoadImage(R.drawable.normal_icon);
		hard_icon = LoadImage(R.drawable.hard_icon);
		imgTitle = LoadImage(R.drawable.cubelex_titlu);
		imgSoundOn = LoadImage(R.drawable.sound_normal);
		imgSoundOff = LoadImage(R.drawable.sound_off_normal);

		// Coordinates are on the 480-wide base screen; MakeCat scales them and adds MarginX.
		catBasic = MakeCat(R.drawable.play_basic, 130, 130);
		catAll = MakeCat(R.drawable.play_all, 350, 130);
		catScores = MakeCat(R.drawable.high_scores, 130, 200);
		catInfo = MakeCat(R.drawable.info_normal, 350, 200);
		catSound = MakeCat(R.drawable.sound_normal, 50, 280);
		catExit = MakeCat(R.drawable.exit_normal, 430, 280);
		menuCats = new MenuCat[] { catBasic, catAll, catScores, catInfo, catSound, catExit };
		// Both play buttons get the same three difficulty buttons, each with its level as id.
		AddDifficulties(catBasic);
		AddDifficulties(catAll);
		catResume = MakeCat(R.drawable.resume_normal, 240, 140);
		catQuit = MakeCat(R.drawable.exit_normal, 240, 210);
		pauseCats = new MenuCat[] { catResume, catQuit };
		catNext = MakeCat(R.drawable.tasta_mare_normala, 410, 40);
		tutorialCats = new MenuCat[] { catNext };
		titlePaint.setColor(Color.WHITE);
		titlePaint.setShadowLayer(2, 1, 1, Color.BLACK);
		titlePaint.setTextSize(ScaleRes.scaleInt(24));
		titlePaint.setTextAlign(Paint.Align.CENTER);

		imgCubes = LoadImages(R.drawable.cub_transparent, R.drawable.cub_rosu, R.drawable.cub_verde,
				R.drawable.cub_albastru, R.drawable.cub_galben);
		imgPlanes = LoadImages(R.drawable.background00, R.drawable.background01, R.drawable.stalp,
				R.drawable.frunze);
		imgBombs = LoadImages(R.drawable.bomba1, R.drawable.bomba2, R.drawable.bomba3);
		imgStones = LoadImages(R.drawable.normal_piatra1, R.drawable.normal_piatra2, R.drawable.normal_piatra3,
				R.drawable.normal_piatra4, R.drawable.normal_piatra5, R.drawable.normal_piatra6);
		imgBlows = LoadImages(R.drawable.expozie00, R.drawable.expozie01, R.drawable.expozie02,
				R.drawable.expozie03, R.drawable.expozie04);
		imgSpins = new Bitmap[][] {
				LoadImages(R.drawable.transparent1, R.drawable.transparent2, R.drawable.transparent3,
						R.drawable.transparent4, R.drawable.transparent5),
				LoadImages(R.drawable.rosu1, R.drawable.rosu2, R.drawable.rosu3, R.drawable.rosu4, R.drawable.rosu5),
				LoadImages(R.drawable.verde1, R.drawable.verde2, R.drawable.verde3, R.drawable.verde4, R.drawable.verde5),
				LoadImages(R.drawable.albastru1, R.drawable.albastru2, R.drawable.albastru3, R.drawable.albastru4,
						R.drawable.albastru5),
				LoadImages(R.drawable.galben1, R.drawable.galben2, R.drawable.galben3, R.drawable.galben4,
						R.drawable.galben5) };
		imgFuse = LoadImage(R.drawable.fulger);
		imgRecord = LoadImage(R.drawable.coroana1);
		imgFragment = LoadImage(R.drawable.cube_fragment);
		imgSmoke = LoadImage(R.drawable.fum);
		for (int i = 0; i < COLOURS.length; i++) {
			fragmentFilters[i] = new PorterDuffColorFilter(COLOURS[i], PorterDuff.Mode.SRC_IN);
		}
		// Five frames of 1.2/5 = 0.24 s each, so the animation lasts 1.2 s, the same span for
		// which DrawEffects draws a bomb blow.
		blowAnim.init(imgBlows.length);
		for (int i = 0; i < imgBlows.length; i++) {
			blowAnim.frameSequence[i] = i;
			blowAnim.frameTimes[i] = 1.2f / imgBlows.length;
		}
		blowAnim.bResetOnFinish = false;
		imgLine = LoadImage(R.drawable.raza);
		imgImmobile = LoadImage(R.drawable.cub_fix);
		// The chameleon's overlay is the colourless cube image at index 0.
		imgChameleon = imgCubes[0];
		imgScore = LoadImage(R.drawable.score);
		imgLevel = LoadImage(R.drawable.level);
		imgWarn = LoadImage(R.drawable.stack_too_tall);
		imgGameOver = LoadImage(R.drawable.game_over);
		scoreDisplay.arrDigitBmps = LoadImages(R.drawable.d0, R.drawable.d1, R.drawable.d2, R.drawable.d3,
				R.drawable.d4, R.drawable.d5, R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9);
		scoreDisplay.setWidths();
		// Shares the score's digit array, so the level's widths are computed from the same
		// bitmaps.
		levelDisplay.arrDigitBmps = scoreDisplay.arrDigitBmps;
		levelDisplay.setWidths();
		CubeGrid pit = new CubeGrid();
		// Measured on a fresh grid: the screen y of cell (0,0) without the grid's scroll offset,
		// less 260 base pixels scaled; it is 0 when the two match, and it is added to every back
		// plane.
		shiftY = (int) (pit.GetScreenPointY(0, 0) - pit.offsetY) - ScaleRes.scaleInt(260);
		// Called last, so the buttons it shows already exist; it also starts the menu music.
		ShowMenu();
	}

	Bitmap LoadImage(int resId) {
		// ScaleRes.needScale, set by GameActivity, decides whether the bitmap is scaled.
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
		// The sub-category count is set before any AddSubCategory call.
		parent.SetSubCategoriesNo(3);
		for (int i = 0; i < 3; i++) {
			MenuCat cat = MakeCat(images[i], 0, 0);
			// The id is the level that Clicked passes to StartGame.
			cat.id = i;
			parent.AddSubCategory(i, cat);
		}
		parent.SetDisplayArea(MarginX() + ScaleRes.scaleInt(100), ScaleRes.scaleInt(220), ScaleRes.scaleInt(280), 0);
	}

	MenuCat MakeCat(int resId, int x, int y) {
		MenuCat cat = new MenuCat();
		cat.SetImage(LoadImage(resId));
		cat.SetPosition(MarginX() + ScaleRes.scaleInt(x), ScaleRes.scaleInt(y));
		return cat;
	}

	// the base 480 wide screen, scaled, stands centred on the screen as CubeGrid centres the pit
	static int MarginX() {
		// Example: on a screen 854 pixels wide where the scaled base width is 720, the margin is
		// (854 - 720) / 2 = 67.
		return (SCREEN_WIDTH - ScaleRes.scaleInt(480)) / 2;
	}

	// the buttons float in from their places' left side
	void ShowCats(MenuCat[] cats) {
		for (MenuCat cat : cats) {
			// px and py are the resting place; each call resets the current position, so a screen
			// shown again replays its entry.
			cat.SetCurrPosition(cat.px - cat.buttonWidth, cat.py);
		}
	}

	void ShowMenu() {
		state = ST_MENU;
		// Clearing openCat brings back the main menu buttons in place of any open difficulty list.
		openCat = null;
		ShowCats(menuCats);
		// Sound 0 is the menu music in GameActivity's SOUNDS.
		SoundManager.playSound(0, true);
	}

	// gameMode 0 is basic, 1 all features; level 0 easy, 1 normal, 2 hard
	void StartGame(int gameMode, int level) {
		grid = new CubeGrid();
		// The inverse of this sum in EndGame and ProcessGame gives the index of the high-score
		// table.
		grid.generator.difficulty = grid.generator.DIFF_EASY + level;
		// Reset before GenerateInitialConfig, which takes the current time.
		timer = 0;
		grid.GenerateInitialConfig(timer, gameMode);
		// Switched on only after the initial cubes are placed.
		grid.generator.bAllowAutoGeneration = true;
		state = ST_GAME;
		SoundManager.playSound(1, true);
	}

	// the tutorial's pages play like a game, with no generation
	void StartTutorial() {
		// All features at normal level; StartGame sets ST_GAME, which is replaced by ST_TUTORIAL
		// below, and generation is turned off so only each page's cubes appear.
		StartGame(1, 1);
		grid.generator.bAllowAutoGeneration = false;
		tutorialPage = 0;
		SpawnTutorialPage();
		ShowCats(tutorialCats);
		state = ST_TUTORIAL;
	}

	void SpawnTutorialPage() {
		switch (tutorialPage) {
		case 0:
			grid.TutSpawnGroup();
			break;
		case 1:
			grid.TutSpawnStack();
			break;
		case 2:
			grid.TutSpawnLine();
			break;
		case 3:
			grid.TutSpawnBomb();
			break;
		case 4:
			grid.TutSpawnChameleon();
			break;
		case 5:
			grid.TutSpawnImmobile();
			break;
		case 6:
			grid.TutSpawnFinals();
			break;
		}
	}

	void NextTutorialPage() {
		tutorialPage++;
		// With seven titles, the page after 6 returns to the menu.
		if (tutorialPage < TUTORIAL_TITLES.length) SpawnTutorialPage();
		else ShowMenu();
	}

	void Pause() {
		// onDraw still calls ProcessGame while paused; the grid's bPaused flag is what holds its
		// clock, fuses and generation.
		grid.bPaused = true;
		SoundManager.pauseSounds();
		ShowCats(pauseCats);
		state = ST_PAUSE;
	}

	void Resume() {
		grid.bPaused = false;
		SoundManager.resumeSounds();
		// No buttons are shown again; in ST_GAME ActiveCats returns an empty array.
		state = ST_GAME;
	}

	// the game has ended: its blowing is over; a score that its table takes asks a name
	void EndGame() {
		// Read from the grid before the menu takes over; the score is truncated to an int.
		final int level = grid.generator.difficulty - grid.generator.DIFF_EASY;
		final int score = (int) grid.generator.scoreTotal;
		ShowMenu();
		// The level is 0 to 2, matching the three tables.
		if (theGame.highscores[level].isHighscore(score)) {
			// EndGame runs on the drawing thread inside onDraw, and an Android dialog has to be
			// built on the UI thread.
			theGame.runOnUiThread(new Runnable() {
				public void run() {
					theGame.AskName(level, score);
				}
			});
		}
	}

	/**
	 * The back key: pauses a game, resumes a paused one, closes the difficulties; false in the
	 * menu, where Android's back applies.
	 */
	boolean Back() {
		// Called from the activity on the UI thread; the lock keeps the switch from landing in the
		// middle of a frame.
		synchronized (getHolder()) {
			if (state == ST_GAME) Pause();
			else if (state == ST_PAUSE) Resume();
			else if (state == ST_TUTORIAL || openCat != null) ShowMenu();
			else return false;
			return true;
		}
	}

	// the buttons that take touches on the current screen
	MenuCat[] ActiveCats() {
		switch (state) {
		case ST_MENU:
			// While a difficulty list is open, only its three buttons update, take touches and are
			// drawn through this array.
			return openCat != null ? openCat.arrSubcats : menuCats;
		case ST_PAUSE:
			return pauseCats;
		case ST_TUTORIAL:
			return tutorialCats;
		}
		// ST_GAME has no buttons; a new empty array is returned on each call.
		return new MenuCat[0];
	}

	void Clicked(MenuCat cat) {
		if (cat == catBasic || cat == catAll) {
			openCat = cat;
			for (MenuCat sub : cat.arrSubcats) {
				// The sub-buttons start at the parent's current spot before they move.
				sub.SetCurrPosition(cat.currX, cat.currY);
			}
		} else if (cat.parentCat != null) {
			// A difficulty button: its parent gives the mode (0 for catBasic, otherwise 1) and its
			// id gives the level.
			StartGame(cat.parentCat == catBasic ? 0 : 1, cat.id);
		} else if (cat == catScores) {
			theGame.ShowScores();
		} else if (cat == catInfo) {
			StartTutorial();
		} else if (cat == catNext) {
			NextTutorialPage();
		} else if (cat == catResume) {
			Resume();
		} else if (cat == catQuit) {
			ShowMenu();
		} else if (cat == catSound) {
			// Passes the current on-state, so enabled sounds are muted and muted ones enabled; the
			// image is then read from the new state.
			SoundManager.mute(SoundManager.isEnabledSounds());
			cat.SetImage(SoundManager.isEnabledSounds() ? imgSoundOn : imgSoundOff);
		} else if (cat == catExit) {
			theGame.finish();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		long now = System.nanoTime();
		// The first frame gets dt 0, so the clock does not jump by the whole nanoTime value.
		double dt = lastFrameNanos == 0 ? 0 : (now - lastFrameNanos) / 1e9;
		lastFrameNanos = now;
		timer += dt;

		// Runs in pause and in the tutorial too.
		if (state != ST_MENU) ProcessGame(dt);
		// the buttons count whole milliseconds; the rest carries over to the next frame
		int ms = (int) (timer * 1000) - (int) ((timer - dt) * 1000);
		MenuCat[] cats = ActiveCats();
		for (MenuCat cat : cats) {
			cat.Update(ms, rand);
		}
		// Without a canvas the frame still advances the game and the buttons; only the drawing is
		// skipped.
		if (canvas == null) return;

		canvas.drawColor(Color.BLACK);
		if (state == ST_MENU) {
			canvas.drawBitmap(imgPlanes[0], MarginX(), ScaleRes.scaleInt(-160) + shiftY, null);
			canvas.drawBitmap(imgTitle, (SCREEN_WIDTH - imgTitle.getWidth()) / 2, ScaleRes.scaleInt(20), null);
			// The open play button is drawn before its sub-buttons, so they appear on top of it.
			if (openCat != null) DrawCat(canvas, openCat);
		} else {
			DrawGame(canvas);
		}
		for (MenuCat cat : cats) {
			DrawCat(canvas, cat);
		}
	}

	void ProcessGame(double dt) {
		// The third argument is false in the tutorial, so no cubes are generated; the result is a
		// set of bits: 4 game over, 8 game ended.
		int result = grid.Process(timer, dt, state != ST_TUTORIAL);
		if ((result & 4) != 0) SoundManager.playSound(18, false);
		// Checked until it first turns true, then no more; an empty table never reports a record,
		// and only beating the top score counts.
		if (state != ST_TUTORIAL && !grid.bNewRecord) {
			Highscore table = theGame.highscores[grid.generator.difficulty - grid.generator.DIFF_EASY];
			grid.bNewRecord = table.scoresNo > 0 && grid.generator.scoreTotal > table.getScore(0);
		}
		// EndGame switches to the menu, but the rest of this frame still uses the same grid.
		if ((result & 8) != 0) EndGame();
		// New blows are compared by reference to the list head; each new head restarts one shared
		// animation at the current time.
		if (grid.headBombBlows != lastBlow) {
			lastBlow = grid.headBombBlows;
			if (lastBlow != null) blowAnim.start((float) timer);
		}
		blowAnim.process((float) timer, (float) dt);
	}

	void DrawGame(Canvas canvas) {
		float offsetY = (float) grid.offsetY;
		for (int i = 0; i < imgPlanes.length; i++) {
			// Each plane moves by the grid's scroll offset times its own factor, so the planes
			// move at different rates.
			canvas.drawBitmap(imgPlanes[i], MarginX(), ScaleRes.scaleInt((int) grid.arrBackPlaneOffsets[i])
					+ grid.arrBackPlaneFactors[i] * offsetY + shiftY, null);
		}
		ISQuad quad = new ISQuad(canvas);
		for (Cube pc : grid.depositCubes) {
			// Only slots marked used are live cubes.
			if (pc.used == 1) DrawCube(canvas, quad, pc);
		}
		DrawEffects(canvas);

		if (state == ST_TUTORIAL) {
			canvas.drawText(TUTORIAL_TITLES[tutorialPage], SCREEN_WIDTH / 2, ScaleRes.scaleInt(30), titlePaint);
			// The tutorial shows its page title instead of score, level and warnings.
			return;
		}
		canvas.drawBitmap(imgScore, ScaleRes.scaleInt(8), ScaleRes.scaleInt(6), null);
		// The displayed score counts up toward the real one.
		scoreDisplay.setValue((int) grid.generator.scoreDisplay);
		scoreDisplay.draw(canvas, ScaleRes.scaleInt(8) + imgScore.getWidth(), ScaleRes.scaleInt(6));
		if (grid.bNewRecord) canvas.drawBitmap(imgRecord, ScaleRes.scaleInt(170), ScaleRes.scaleInt(6), null);
		canvas.drawBitmap(imgLevel, ScaleRes.scaleInt(380), ScaleRes.scaleInt(6), null);
		// crtDifficulty starts at 0, so the first level shows as 1.
		levelDisplay.setValue(grid.generator.crtDifficulty + 1);
		levelDisplay.draw(canvas, ScaleRes.scaleInt(380) + imgLevel.getWidth(), ScaleRes.scaleInt(6));
		// a level message rises from its place at its speed, with the new level
		for (CGridMessage message : grid.msg) {
			if (message.lUserData == CubeGrid.msg_level) {
				// The message rises speed × elapsed from its start; example: speed 40 and 0.5 s
				// give 20 pixels above pos.y.
				float y = (float) (message.pos.y - message.speed * (timer - message.time));
				canvas.drawBitmap(imgLevel, message.pos.x - imgLevel.getWidth(), y, null);
				levelDisplay.draw(canvas, message.pos.x + ScaleRes.scaleInt(4), y);
			}
		}
		// The game-over image takes the place of the stack warning.
		if (grid.bGameOver) {
			canvas.drawBitmap(imgGameOver, (SCREEN_WIDTH - imgGameOver.getWidth()) / 2, ScaleRes.scaleInt(120), null);
		} else if (grid.bWarn) {
			canvas.drawBitmap(imgWarn, (SCREEN_WIDTH - imgWarn.getWidth()) / 2, ScaleRes.scaleInt(40), null);
		}
	}

	void DrawCube(Canvas canvas, ISQuad quad, Cube pc) {
		float x = grid.GetScreenPointX(pc.pos.x, pc.pos.y);
		float y = grid.GetScreenPointY(pc.pos.x, pc.pos.y);
		// After game over, each cube turns to stone once its own freezeTime passes, using the
		// stone image given by freezeTex.
		if (grid.bGameOver && timer > pc.freezeTime) {
			canvas.drawBitmap(imgStones[pc.freezeTex], x, y, null);
		} else if (pc.cubeType == Cube.CT_BOMB) {
			// The slider is scaled to 0–3 and clamped to frame 2; example: 0.7 gives 2.1, which
			// becomes frame 2, and 1.0 gives 3, which also becomes 2.
			canvas.drawBitmap(imgBombs[Math.min(2, (int) (grid.GetAnimSlider(pc, timer) * 3))], x, y, null);
			if (pc.bBombTriggered) canvas.drawBitmap(imgFuse, x + ScaleRes.scaleInt(30), y, null);
		} else if (pc.cubeType == Cube.CT_LINE) {
			canvas.drawBitmap(imgLine, x, y, null);
		} else if (pc.state == Cube.CS_MOVING && pc.animCrt.p0.x != pc.animCrt.p1.x) {
			// sliding: the spin frame, flipped by scaleX and moved by ofsX
			CSpinFrame sf = grid.GetSpinFrame(pc, true);
			quad.offset.x = x + sf.ofsX;
			quad.offset.y = y;
			quad.scale.x = sf.scaleX;
			canvas.save();
			quad.Transform(canvas);
			// Chameleons use spin set 0; other cubes use the set of their colour.
			canvas.drawBitmap(imgSpins[pc.cubeType == Cube.CT_CHAMELEON ? 0 : pc.colour][sf.frameNo], 0, 0, null);
			canvas.restore();
		} else if (pc.cubeType == Cube.CT_CHAMELEON) {
			// GetColourCrt's value is shifted by one because index 0 of imgCubes is the
			// chameleon's mark; the mark is then drawn over the colour.
			canvas.drawBitmap(imgCubes[grid.GetColourCrt(pc, timer) + 1], x, y, null);
			canvas.drawBitmap(imgChameleon, x, y, null);
		} else {
			canvas.drawBitmap(imgCubes[pc.colour], x, y, null);
			if (pc.cubeType == Cube.CT_IMMOBILE) canvas.drawBitmap(imgImmobile, x, y, null);
		}
	}

	// the particles of the groups' cubes, their smokes and the bombs' blows (a new grid's first
	// smoke and blow have no pos: they are no cube's)
	void DrawEffects(Canvas canvas) {
		ISQuad quad = new ISQuad(canvas);
		// The pivot is the fragment's centre, so each fragment turns around its middle.
		quad.pivot.x = imgFragment.getWidth() / 2;
		quad.pivot.y = imgFragment.getHeight() / 2;
		for (CParticleSystem2d ps = grid.headCubeBlows; ps != null; ps = ps.next) {
			// A colour index beyond COLOURS, such as 7, falls back to index 0, which is white.
			fragmentPaint.setColorFilter(fragmentFilters[ps.iUserData < COLOURS.length ? ps.iUserData : 0]);
			for (int i = 0; i < ps.nParticles; i++) {
				CParticle2d p = ps.arrParticles[i];
				if (!p.bLiving) continue;
				// Particle positions are offsets from the system's root, turned into screen points
				// one axis at a time.
				quad.offset.x = grid.GetScreenPointX(ps.root.x + p.pos.x, 0);
				quad.offset.y = grid.GetScreenPointY(0, ps.root.y + p.pos.y);
				// Particle angles are in radians; the quad takes degrees.
				quad.angle = (float) Math.toDegrees(p.angle);
				canvas.save();
				quad.Transform(canvas);
				canvas.drawBitmap(imgFragment, 0, 0, fragmentPaint);
				canvas.restore();
			}
		}
		for (CBombBlow smoke = grid.headCubeSmokes; smoke != null; smoke = smoke.next) {
			double age = timer - smoke.timeStart;
			if (smoke.pos == null || age > 0.3) continue;
			// The smoke fades linearly over 0.3 s; example: at age 0.15 s the alpha is 127.
			smokePaint.setAlpha((int) (255 * (1 - age / 0.3)));
			canvas.drawBitmap(imgSmoke, grid.GetScreenPointX(smoke.pos.x, 0), grid.GetScreenPointY(0, smoke.pos.y), smokePaint);
		}
		// Every blow on screen shows the same current frame of blowAnim.
		Bitmap blow = imgBlows[blowAnim.frameSequence[blowAnim.idxCrt]];
		for (CBombBlow bomb = grid.headBombBlows; bomb != null; bomb = bomb.next) {
			if (bomb.pos == null || timer - bomb.timeStart > 1.2) continue;
			// Centres the blow image on the cube's cell.
			float x = grid.GetScreenPointX(bomb.pos.x, 0) + (CubeGrid.cubeSize.x - blow.getWidth()) / 2;
			float y = grid.GetScreenPointY(0, bomb.pos.y) + (CubeGrid.cubeSize.y - blow.getHeight()) / 2;
			canvas.drawBitmap(blow, x, y, null);
		}
	}

	// frame 0 of a button's image is its left half, the pressed frame 1 its right half
	void DrawCat(Canvas canvas, MenuCat cat) {
		int w = cat.buttonWidth, h = cat.buttonHeight;
		cat.srcRect.set(cat.currFrame * w, 0, (cat.currFrame + 1) * w, h);
		// Centres the button on currX, currY; w - w/2 keeps odd widths whole, e.g. w = 41 spans 20
		// to the left and 21 to the right.
		cat.dstRect.set(cat.currX - w / 2, cat.currY - h / 2, cat.currX + w - w / 2, cat.currY + h - h / 2);
		canvas.drawBitmap(cat.imgButton, cat.srcRect, cat.dstRect, null);
	}

	boolean Playing() {
		// The tutorial takes drags just as a game does.
		return state == ST_GAME || state == ST_TUTORIAL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (getHolder()) {
			int x = (int) event.getX(), y = (int) event.getY();
			MenuCat[] cats = ActiveCats();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean pressed = false;
				for (MenuCat cat : cats) {
					// Every button sees the press, not only the first one hit.
					pressed |= cat.PointerDown(x, y);
				}
				// A press on a button does not also start a drag.
				if (Playing() && !pressed) grid.BeginTouch(timer, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Playing()) grid.MoveTouch(timer, x, y);
				break;
			case MotionEvent.ACTION_UP:
				// The drag ends before any click runs, since a click can replace the screen or the
				// grid.
				if (Playing()) grid.EndTouch();
				MenuCat clicked = null;
				for (MenuCat cat : cats) {
					// If several buttons report the release, the last one in the array is clicked.
					if (cat.PointerUp(x, y)) clicked = cat;
				}
				if (clicked != null) Clicked(clicked);
				break;
			}
		}
		// Returning true for every event keeps Android sending the move and up events that follow
		// a down.
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread on each creation, since a Java Thread can only be started once.
		thread = new DrawThread(this, getContext());
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the width is updated; buttons already placed keep their positions.
		SCREEN_WIDTH = width;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Joining waits for the thread's last frame to end before the surface goes away; an
		// interrupt ends the wait early.
		thread.killMe();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}
}

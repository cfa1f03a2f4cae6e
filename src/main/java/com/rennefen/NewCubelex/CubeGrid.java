/*
 * Runs a seven-column stack of cubes drawn from a fixed pool of 128, one frame of play per call to
 * Process: it finishes moves, drops unsupported cubes, explodes same-colour groups and full rows
 * of line cubes, moves the dragged cube, spawns new cubes and watches the stack height for game
 * over. Each cell is tracked twice: busy counts how many cubes have claimed it, and node holds the
 * cube resting there. A moving cube claims its target before it leaves, so the two tables differ
 * during moves. The touch methods pick and release the dragged cube (actor) that ProcessGrab
 * moves. The screen mapping methods convert grid pixels to screen pixels using the pan offset
 * offsetY that ProcessPan updates. Process returns OR-ed flags: the generator's bits, 4 when game
 * over starts and 8 when its last cube has blown.
 */
package com.rennefen.NewCubelex;

import java.util.ArrayList;
import java.util.Random;

class CubeGrid {

	static final int MAX_DIFFICULTY = 64;

	/**
	 * Static, so it is shared by every CubeGrid; each constructor replaces it with a 60 by 60 size
	 * passed through ScaleRes.scaleInt, and every grid-to-pixel conversion multiplies or divides
	 * by it.
	 */
	static ISGLPoint cubeSize;
	public static ArrayList <Cube> cubes;

	//**********************************
	//table idx 1
	int hSize, failHeight, warnHeight;
	/**
	 * Top cube of each column as found by CalculateGridStats, or the last cube AddNode placed
	 * there; SpawnCubes avoids giving a new regular or immobile cube the colour of this cube.
	 */
	Cube topLayer[]=new Cube[16];
	/**
	 * Claim count per cell, indexed [column][row]: Occupy adds one and UnOccupy takes one away,
	 * and a cell counts as free only at 0. A moving cube keeps its old claim until ProcessVacancy
	 * releases it, so during a move it holds two cells.
	 */
	int busy[][];
	/**
	 * Row of each column's top cube, written by CalculateGridStats only for columns that hold a
	 * cube.
	 */
	int height[];

	// table idx 2
	Cube node[][];
	/**
	 * A slot takes part in play only while its used field is 1; AddNode takes the first slot with
	 * used 0, and StartExplosion or RemoveNode hand it back by setting used to 0.
	 */
	Cube depositCubes[];

	// table idx 3
	ISGLPoint point[];
	/**
	 * Both arrays are eight-slot rings: each conversion writes the next slot and returns it, so a
	 * returned point is overwritten eight calls later and must be copied if it is kept longer.
	 */
	ISGridPoint grid_point[];
	int curent_point = 0, curent_grid_point = 0;	
	static final byte msg_points=0;
	static final byte msg_level=1;
	static final byte msg_general=2;
	/**
	 * Vertical pan added to every screen y; ProcessPan keeps it between -31 and 320.
	 */
	double offsetY;
	int blow_stone_index=0;
	boolean bPaused=false;
	/**
	 * Set to 1 by ProcessFailEffect once the last cube of the game-over sequence has blown.
	 */
	int ready_for_keyboard=0;

	//**********************************	

	Random r;

	/**
	 * Set by TriggerFailProcess and cleared by GenerateInitialConfig; while set, touches are
	 * ignored, groups no longer blow and Process runs the fail effect instead of generation.
	 */
	boolean bGameOver;
	boolean bBugIdentified=false;
	boolean bNewRecord;
	ArrayList <CGridMessage> msg;
	/**
	 * Run length of explosions that followed each other closely, capped at 20, and the time of the
	 * last one; CheckChain reads and updates both.
	 */
	int chainLength;
	double timeChain;
	String bonusMessage;
	float timeEnvSound;

	/**
	 * Seconds between single-cube blasts once the fail effect is blowing the board.
	 */
	double blowInterval = 0.1;
	boolean bBlowingAll;
	double timeLastBlow;
	double timeGameOver;

	float envDelay;
	float timeBeep;
	int sndBeep;
	float offsDown;
	double tgtY;

	ArrayList <CBombBlow> cubesBombBlows;
	/**
	 * Newest cube particle system; each one links to older systems through next.
	 */
	CParticleSystem2d headCubeBlows;

	float maxRange, springSize;
	// bomb explosion settings
	double fuseLength,explosionDuration;
	/**
	 * Blast radius measured in cube diagonals, so it follows the scaled cube size.
	 */
	float blastRadius;
	/**
	 * Pixel width of each spin frame, filled by InitSpin; GetSpinFrame uses it to centre a frame
	 * over a cube.
	 */
	float spinWidth[];
	CSpinFrame spin_frame;
	/**
	 * bWarn and bFail follow the stack height with the warnHeight and failHeight limits; timeWarn
	 * and timeFail hold when each was last set.
	 */
	boolean bWarn;
	boolean bFail;
	double timeWarn;
	double timeFail;
	/**
	 * Sets up a 7-column board that warns at stack row 8 and fails at row 11, fills the pool with
	 * fresh cubes, allocates the conversion rings and sets touch, blast and pan defaults.
	 */
	public CubeGrid(){		
		int iTmp=0;
		spinWidth = new float[8];
		spin_frame= new CSpinFrame();
		chainLength=0;
		timeChain=0;
		bonusMessage="";	

		hSize = 7;
		failHeight = 11;
		warnHeight = 8;
		busy = new int[16][64];
		height = new int[16];
		// init table idx 1
		for (int i = 0; i < 16; ++i) {
			topLayer[i] = null;
		}
		// init table idx 2
		node = new Cube[16][];
		for (iTmp = 0; iTmp < 16; iTmp++) {
			node[iTmp] = new Cube[64];
			for (int j = 0; j < 64; j++)
				node[iTmp][j] = null;
		}
		depositCubes = new Cube[128];		
		for (iTmp=0; iTmp < 128; iTmp++)
			depositCubes[iTmp] = new Cube();
		for (int i = 0; i < depositCubes.length; ++i) {			
			depositCubes[i].headSimilar = null;
			depositCubes[i].nextSimilar = null;
			depositCubes[i].groupSize = 0;			
		}
		// init table idx 3
		point = new ISGLPoint[8];
		grid_point = new ISGridPoint[8];
		for (iTmp = 0; iTmp < 8; iTmp++) {
			point[iTmp] = new ISGLPoint();
			grid_point[iTmp] = new ISGridPoint();
		}

		r = new Random();
		msg = new ArrayList<CGridMessage>();
		cubesBombBlows = new ArrayList<CBombBlow>();
		cubesCubeSmokes = new ArrayList<CBombBlow>();
		headCubeBlows = new CParticleSystem2d();		

		cubeSize = new ISGLPoint(ScaleRes.scaleInt(60),ScaleRes.scaleInt(60));
		// With a 60 by 60 cube the diagonal is about 84.9, so a touch must land within about 63.6
		// pixels of a cube to grab it, and a drag must pass 30 pixels to move it.
		maxRange = (float) (0.75 * cubeSize.Length());
		springSize = 0.5f * cubeSize.x;
		explosionDuration = 0;
		fuseLength = 3;
		blastRadius = 1.6f;
		cubes=new ArrayList<Cube>();
		temp_cube=new Cube();
		// When xoom is 1 the scale factor is switched to (5, 2) only for this scaleInt call and
		// then set to (7, 4); the same wrap recurs around the screen-offset scaleInt calls below.
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		offsetY = -ScaleRes.scaleInt(31);
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		// Only the first four back-plane entries are given values here.
		arrBackPlaneOffsets = new float[8];
		arrBackPlaneFactors = new float[8];
		arrBackPlaneFactors[0] = 0.5f;
		arrBackPlaneOffsets[0] = -160f;
		arrBackPlaneFactors[1] = 0.80f;
		arrBackPlaneOffsets[1] = 112 - 53;
		arrBackPlaneFactors[2] = 1.0f;
		arrBackPlaneOffsets[2] = 112 - 53;

		arrBackPlaneFactors[3] = 1.2f;
		arrBackPlaneOffsets[3] = 112 - 53;
		
		InitSpin();
		bTouching = false;
		// -211 is the pan target ProcessPan computes for an empty stack (0 - 31 - 180), so the
		// view starts at rest.
		autoPanSmooth = -211;
		manualPanSmooth=0;
		headBombBlows = new CBombBlow();
		headCubeSmokes = new CBombBlow();

	}

	/**
	 * Horizontal distance from the grabbed cube's left edge to the touch, so ProcessGrab measures
	 * the drag from where the cube was picked up.
	 */
	float xOfsDrag;
	/**
	 * Cube being dragged, or null; cleared when the touch ends or the cube is removed or blown.
	 */
	Cube actor;

	// -------------------------------------------------------------
	public void AddCubeExplosion(Cube pc, double timer) {
		// Pushes a new particle system onto the front of headCubeBlows, rooted half a cube right
		// of pos.x and half a cube below pos.y, carrying the cube colour in iUserData. Start gets
		// 10 as its second argument, or 3 when tatoo_mini or g1 is 1.
		CParticleSystem2d pp = new CParticleSystem2d();
		pp.root.x = (float) (pc.pos.x + 0.5 * cubeSize.x);
		pp.root.y = (float) (pc.pos.y + 0.5 * cubeSize.y);
		pp.root.y -= cubeSize.y;
		pp.next = headCubeBlows;
		pp.iUserData = pc.colour;
		headCubeBlows = pp;

		pp.PreStart(0.4f, 0.8f, 8.5f, 8.5f, 3f, 3f, -30, 30, 120, 560,
				(float) -CParticleSystem2d.M_PI, (float) CParticleSystem2d.M_PI, 0.02f);

		if (GameActivity.tatoo_mini != 1 && GameActivity.g1 != 1) pp.Start(timer, 10);
		else pp.Start(timer, 3);
	}

	// -------------------------------------------------------------
	public void ProcessCubeExplosions(double timer, double dt) {
		// Advances every system, then unlinks the dead ones. The loop checks every entry after the
		// head first and the head last, so after the call every remaining entry is alive.
		CParticleSystem2d pp = headCubeBlows;

		while (pp != null) {
			pp.Process(timer,dt);
			pp = pp.next;
		}

		// Eliminate dead items
		pp = headCubeBlows;
		while (pp != null && pp.next != null) {
			if (!pp.next.bLiving) {
				pp.next = pp.next.next;
			} else {
				pp = pp.next;
			}
		}

		if (headCubeBlows != null) {
			if (!headCubeBlows.bLiving)
				headCubeBlows = headCubeBlows.next;
		}
	}

	// -------------------------------------------------------------
	public void ClearCubeList() {
		// Hands back all 128 pool slots and empties every cell of busy and node; topLayer,
		// stackHeight and each cube's own fields are left as they are.
		for (int i = 0; i < 128; ++i) {
			depositCubes[i].used = 0;
		}
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 64; ++j) {
				busy[i][j] = 0;
				node[i][j] = null;
			}

		}
	}

	// -------------------------------------------------------------
	public void ClearCubeBlows() {

	}

	// -------------------------------------------------------------
	public void ClearBombBlows() {
		// Drops the whole bomb-blow list at once by clearing its head.
		headBombBlows = null;
	}

	// -----------------------------
	public void ClearCubeSmokes() {
		for (int i=0;i<cubesCubeSmokes.size();i++){
			cubesCubeSmokes.remove(i);
		}
	}

	// -------------------------------------------
	// @remove cube grid
	public void removeCubeGrid(){
		ClearCubeList();
		ClearCubeBlows();
		ClearBombBlows();
		ClearCubeSmokes();		
	}

	// -------------------------------------------
	// @GenerateInitialConfig
	// -------------------------------------------
	public void GenerateInitialConfig(double timer, int gameMode) {	

		// Resets game-over, warning and pan state and the cell tables. The generator is
		// initialised before SpawnCubes, which reads crtGenTotal, cubeCountNext and generationY
		// from it.
		bBlowingAll = false;
		bFail = false;
		bWarn = false;
		bGameOver = false;
		manualPan = 0;
		autoPanSmooth = -211;
		autoPan = -211;
		for (int i = 0; i < 16; ++i) {
			for (int j = 0; j < 64; ++j) {
				busy[i][j] = 0;
				node[i][j] = null;
			}
		}
		generator.Init(gameMode);
		stackHeight = 0;
		bNewRecord = false;
		SpawnCubes(timer);
	}

	Cube temp_cube;

	// ---------------------
	// @AddNode
	// ---------------------
	public void AddNode(int x, int y, int colour, byte tp) {

		// Takes the first pool slot with used 0, clears its group links and places it in cell (x,
		// y) with its position already on that cell, so it starts at rest rather than moving
		// there; the slot is marked used as the last step.
		Cube pc=temp_cube;
		int idx_cub=-1;
		for (int k=0;k<128;++k){
			if (depositCubes[k].used==0){
				pc=depositCubes[k];
				idx_cub=k;
				break;
			}
		}
		pc.headSimilar=null;
		pc.nextSimilar=null;
		pc.groupSize=0;
		pc.InitCubeForUse();

		// A colour of -1 picks 1 to 4 at random.
		if (colour == -1) {
			pc.colour = rand.nextInt(4) + 1;
		} else {
			pc.colour = colour;
		}
		// Every type but regular and immobile cubes gets colour 7, whatever colour was asked for.
		if (tp != Cube.CT_REGULAR && tp != Cube.CT_IMMOBILE) {
			pc.colour = 7;
		}
		pc.cubeType = tp;

		int xi = x;
		int yi = y;
		pc.pos.x = GetGridPosX(xi, yi);
		pc.pos.y = GetGridPosY(xi, yi);
		Occupy(pc, xi, yi);
		node[xi][yi] = pc;
		// The new cube becomes its column's top cube even if cubes sit above it;
		// CalculateGridStats recomputes the column tops later.
		topLayer[xi] = pc;
		depositCubes[idx_cub].used=1;
	}

	// --------------------------------------------------
	// @GetGridPos
	// --------------------------------------------------
	public ISGLPoint GetGridPos(int xi, int yi) {
		// Cell to grid pixels; with 60-pixel cubes cell (2, 3) gives (120, 180).
		point[curent_point].x = xi * cubeSize.x;
		point[curent_point].y = yi * cubeSize.y;
		int idx = curent_point;
		++curent_point;
		curent_point %= 8;
		return point[idx];
	}

	// ----------------------------------------------------
	// @GetGridPosX
	// ----------------------------------------------------
	public float GetGridPosX(int xi, int yi) {
		float x = xi * cubeSize.x;
		return x;
	}

	// --------------------------------------------------
	// @GetGridPosY
	// --------------------------------------------------
	public float GetGridPosY(int xi, int yi) {
		float y = yi * cubeSize.y;
		return y;
	}

	// ----------------------------------------------------
	// @GetDiscreetePos
	// ----------------------------------------------------
	public ISGridPoint GetDiscreetePos(ISGLPoint pt) {
		// Truncates toward zero, so with 60-pixel cubes pixel 119 maps to column 1 and 120 to
		// column 2; any pixel between -60 and 0 also maps to 0.
		grid_point[curent_grid_point].x = (int) (pt.x / cubeSize.x);
		grid_point[curent_grid_point].y = (int) (pt.y / cubeSize.y);
		int idx = curent_grid_point;
		++curent_grid_point;
		curent_grid_point %= 8;
		return grid_point[idx];
	}

	// ----------------------------------------------------
	// @GetDiscreetePosX
	// ----------------------------------------------------
	public int GetDiscreetePosX(float xi, float yi) {
		int x = (int) (xi / cubeSize.x);
		return x;
	}

	// ----------------------------------------------------
	// @GetDiscreetePosY
	// ----------------------------------------------------
	public int GetDiscreetePosY(float xi, float yi) {
		int y = (int) (yi / cubeSize.y);
		return y;
	}

	// -------------------------------------
	// @GetScreenPoint
	// -------------------------------------
	public ISGLPoint GetScreenPoint(ISGLPoint pt) {
		// Centres the hSize columns across the screen and flips y so grid y grows up the screen;
		// for a 480-pixel screen and 60-pixel cubes the left edge is at (480 - 420) / 2 = 30.
		point[curent_point].x = (DrawSurface.SCREEN_WIDTH - hSize * cubeSize.x) / 2 + pt.x;
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		point[curent_point].y = ScaleRes.scaleInt(260) - pt.y;
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		point[curent_point].y += offsetY;
		int idx = curent_point;
		++curent_point;
		curent_point %= 8;
		return point[idx];
	}

	// -------------------------------------------------------
	// @GetScreenPointX
	// -------------------------------------------------------
	public float GetScreenPointX(float xi, float yi) {
		float x = (DrawSurface.SCREEN_WIDTH - hSize * cubeSize.x) / 2 + xi;
		return x;
	}

	// ---------------------------------------------------------
	// @GetScreenPointY
	// ---------------------------------------------------------
	public float GetScreenPointY(float xi, float yi) {
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		float y = ScaleRes.scaleInt(260) - yi;
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		return (float) (y + offsetY);
	}

	// --------------------------------------------------------
	// @GetInverseScreenPoint
	// --------------------------------------------------------
	public ISGLPoint GetInverseScreenPoint(ISGLPoint pt) {
		// The y formula is the same as in GetScreenPoint because solving y' = S - y + offsetY for
		// y gives y = S - y' + offsetY; only x needs the opposite sign.
		point[curent_point].x = pt.x - (DrawSurface.SCREEN_WIDTH - hSize * cubeSize.x) / 2;
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		point[curent_point].y = ScaleRes.scaleInt(260)- pt.y;

		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		point[curent_point].y += offsetY;
		int idx = curent_point;
		++curent_point;
		curent_point %= 8;
		return point[idx];
	}

	// ---------------------------------------------------------
	// @GetInverseScreenPointX
	// ---------------------------------------------------------
	public float GetInverseScreenPointX(float xi, float yi) {
		float x = xi - (DrawSurface.SCREEN_WIDTH - hSize * cubeSize.x) / 2;
		return x;
	}

	// -----------------------------------------------------------
	// @GetInverseScreenPointY
	// -----------------------------------------------------------
	public float GetInverseScreenPointY(float xi, float yi) {
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		float y = ScaleRes.scaleInt(260) - yi;

		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		return (float) (y + offsetY);
	}

	// -----------------------------------------------------------
	// @RotatePointX
	// -----------------------------------------------------------
	float RotatePointX(float xi, float yi) {
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		// Swaps the axes and mirrors the new x against scaleInt(480); RotatePointY returns the old
		// x unchanged.
		float x =  ScaleRes.scaleInt(480) - yi;
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		return x;
	}

	// ---------------------------------------------------------------
	// @RotatePointY
	// ----------------------------------------------------------------
	float RotatePointY(float xi, float yi) {
		return xi;
	}

	/**
	 * Latest touch in screen pixels (touchCrt) and in grid pixels (gridTouch); ProcessGrab reads
	 * gridTouch every frame.
	 */
	ISGLPoint touchCrt = new ISGLPoint(0, 0), gridTouch = new ISGLPoint(0, 0);

	/**
	 * Where the current touch began; MoveTouch measures the pan from it.
	 */
	ISGLPoint touchDown = new ISGLPoint(0, 0);

	//@BeginTouch
	public int BeginTouch(double timer, float x, float y) {
		// Ignored after game over. Picks the used, unblown cube nearest the touch, measured to a
		// point half a cube right of pos.x and half a cube below pos.y, and drops the pick when it
		// is farther than maxRange. Grabbing a bomb lights its fuse for fuseLength seconds unless
		// it is already lit. Returns 1 when a cube was grabbed, else 0.
		int ret = 0;

		if (!bGameOver) {
			bTouching = true;
			float xi = GetInverseScreenPointX(x, y);
			float yi = GetInverseScreenPointY(x, y);
			gridTouch.x = xi;
			gridTouch.y = yi;
			touchCrt.x = x;
			touchCrt.y = y;
			touchDown.x = x;
			touchDown.y = y;
			float rangeMin = 10000000f;
			// pick the closest cube still in play
			for (int i = 0; i < 128; ++i) {
				if (depositCubes[i].used==1) {
					float center_x=depositCubes[i].pos.x;
					float center_y=depositCubes[i].pos.y;
					center_x += 0.5 * cubeSize.x;
					center_y -= 0.5 * cubeSize.y;
					float temp_x,temp_y;
					temp_x=xi-center_x;
					temp_y=yi-center_y;
					float rng=(float) Math.sqrt(temp_x*temp_x+temp_y*temp_y);
					if (rng<rangeMin && depositCubes[i].state != Cube.CS_BLOWN){
						actor=depositCubes[i];
						rangeMin=rng;
					}
				}
			}
			if (rangeMin > maxRange)
				actor = null;

			if (actor != null) {
				if (actor.cubeType == Cube.CT_BOMB && !actor.bBombTriggered) {
					actor.StartFuse(timer, fuseLength);
				}
				// xOfsDrag is measured in grid pixels, like gridTouch.
				xOfsDrag = xi - actor.pos.x;
				ret=1;
				timeSelected=timer;
			}
			return ret;
		}
		return ret;
	}

	// ----------------------------------------
	// @MoveTouch
	// ----------------------------------------
	public void MoveTouch(double timer, float x, float y) {
		if (!bGameOver) {
			float xi = GetInverseScreenPointX(x, y);
			float yi = GetInverseScreenPointY(x, y);
			gridTouch.x = xi;
			gridTouch.y = yi;
			touchCrt.x = x;
			touchCrt.y = y;

			// without a grabbed cube the drag pans the view
			if (actor == null) {
				// Screen-pixel drag distance since the touch began; ProcessPan eases
				// manualPanSmooth toward it.
				manualPan = touchCrt.y - touchDown.y;
			}
		}
	}
	
	double timeSelected;
	
	//---------------------------
	// @EndTouch
	//---------------------------
	public void EndTouch() {
		  // Resetting manualPan lets ProcessPan ease the view back to the automatic pan.
		  actor = null;
		  manualPan = 0;
		  bTouching = false;
	}

	//-----------------------------------
	// @Fall
	//-----------------------------------
	public void Fall(Cube base, double timer, int x, int y) {
		// Moves base to cell (x, y) and each cube resting on it to the cells above, the topmost
		// first through recursion. Each cube claims its target, clears its old node entry and
		// starts moving; ProcessVacancy later writes node at the arrival cell and releases the old
		// claim. OnTop returns null for a cube that is not at rest, so the stack ends at the first
		// moving cube.
		Cube ontop = OnTop(base);
		int xi, yi;
		xi = x;
		yi = y + 1;
		if (ontop != null) {
			Fall(ontop, timer, xi, yi);
		}

		base.dst0.x = GetGridPosX(x, y);
		base.dst0.y = GetGridPosY(x, y);
		Occupy(base, x, y);
		xi = GetDiscreetePosX(base.pos.x, base.pos.y);
		yi = GetDiscreetePosY(base.pos.x, base.pos.y);
		node[xi][yi] = null;
		base.Go(timer);
	}

	//----------------------------------------
	// @Slide
	//----------------------------------------
	public void Slide(Cube base, double timer, int x, int y) {
		// Works like Fall, and plays sound 7 once per call, from the top cube of the stack.
		Cube onTop = OnTop(base);
		int yi = y + 1;
		int xi = x;
		if (onTop != null) {
			Slide(onTop, timer, xi, yi);
		} else {
			SoundManager.playSound(7, false);
		}
		base.dst0.x = GetGridPosX(x, y);
		base.dst0.y = GetGridPosY(x, y);
		Occupy(base, x, y);
		xi = GetDiscreetePosX(base.pos.x, base.pos.y);
		yi = GetDiscreetePosY(base.pos.x, base.pos.y);
		node[xi][yi] = null;
		base.Go(timer);
	}

	//---------------------------------------
	// @Climb
	//--------------------------------------

	public void Climb(Cube base, double timer, int x0, int y0, int x1, int y1) {
		// Each cube of the stack first moves one cell up in its own column, k rows above (x0, y0),
		// with bFollowThrough set and a second target k rows above (x1, y1). Only the first cell
		// is claimed here; ProcessVacancy slides to the second when the first leg ends and that
		// column is clear.
		Cube onTop = OnTop(base);
		int xi, yi, xii, yii;
		xi = x0;
		yi = y0 + 1;
		xii = x1;
		yii = y1 + 1;
		if (onTop != null) {
			Climb(onTop, timer, xi, yi, xii, yii);
		}
		base.dst0.x = GetGridPosX(x0, y0);
		base.dst0.y = GetGridPosY(x0, y0);
		Occupy(base, x0, y0);
		base.dst1.x = GetGridPosX(x1, y1);
		base.dst1.y = GetGridPosY(x1, y1);
		base.bFollowThrough = true;
		xi = GetDiscreetePosX(base.pos.x, base.pos.y);
		yi = GetDiscreetePosY(base.pos.x, base.pos.y);
		node[xi][yi] = null;
		base.Go(timer);
	}

	CubeGenerator generator = new CubeGenerator();

	//------------------------------------------
	// @ProcessBombBlows
	//------------------------------------------

	public void ProcessBombBlows(double timer) {
		// New blows are pushed at the head, so the head is the newest; once it is older than 1.2 s
		// every entry is, and one entry is dropped per call until the list is empty.
		if (headBombBlows != null
				&& timer - headBombBlows.timeStart > 1.2) {
			headBombBlows = headBombBlows.next;
		}
	}

	CBombBlow headBombBlows;

	//-------------------------------------------
	// @ProcessCubeSmokes
	//-------------------------------------------
	public void ProcessCubeSmokes(double timer) {
		// Same scheme as ProcessBombBlows, with smokes lasting 0.3 s.
		if (headCubeSmokes != null
				&& timer - headCubeSmokes.timeStart > 0.3) {
			headCubeSmokes = headCubeSmokes.next;
		}
	}
	
	//--------------------------------------------
	// @ProcessFailEffect
	//--------------------------------------------
	public int ProcessFailEffect(double timer) {
		// Waits 5 s after game over, then blows the used cube with the highest pool index every
		// blowInterval seconds, one per call; with 20 cubes left that takes about 2 s. When none
		// remain it empties the cell tables, sets ready_for_keyboard and returns 8.
		if (!bBlowingAll) {
			if (timer - timeGameOver > 5) {
				timeLastBlow = timer;
				bBlowingAll = true;
			}
		} else {
			if (timer - timeLastBlow > blowInterval) {
				boolean list_not_empty=false;				
				for (int i = 127; i >=0 ;--i) {					
					if (depositCubes[i].used==1){
						list_not_empty=true;
						Cube pc=depositCubes[i];
						StartExplosion(pc, timer);
						SoundManager.playSound(8, false);
						timeLastBlow = timer;
						break;
					}
				}
				if (!list_not_empty){
					bBlowingAll = false;
					ready_for_keyboard=1;
					ClearCubeList();
					return 8;
				}
			}
		}
		return 0;
	}

	//----------------------------------
	// @ProcessMessages
	//----------------------------------
	public void ProcessMessages(double timer) {
		// The index moves on only past a kept message, so removing one does not skip the message
		// that slides into its place.
		int m=0;
		while (m<msg.size()) {
			if (timer - msg.get(m).time > msg.get(m).duration) {
				msg.remove(m);
			}
			else {
				m++;
			}				
		}
	}

	// ----------------------------------------
	// @ProcessEnvSounds
	// ----------------------------------------
	public void ProcessEnvSounds(double timer) {
		// one of the nine environment sounds (9 to 17), then 5 to 15 s until the next
		if (timer - timeEnvSound > envDelay) {
			SoundManager.playSound(9 + r.nextInt(9), false);
			timeEnvSound = (float) timer;
			envDelay = 5 + 10 * r.nextFloat();
		}
	}

	public int Process(double timer,double dt,boolean bAutoSpawn) {
		// A paused frame only shifts timers through Pause. Otherwise the order matters:
		// ProcessVacancy settles finished moves into node before ProcessFall and ProcessGroups
		// read it, and CheckStackHeight runs after the fall pass has raised stackHeight. Each
		// step's flags are OR-ed into the result.
		int case_result=0;
		if (bPaused){
			Pause(dt);
		}else{
			ProcessVacancy(timer);
			ProcessFall(timer);
			ProcessGroups(timer);
			ProcessLines(timer);
			// The bonus text is cleared 2 s after the last blast that went through CheckChain.
			if (timer - timeChain > 2)
				bonusMessage = "";
			ProcessGrab(timer);
			ProcessBombBlows(timer);
			ProcessCubeSmokes(timer);
			ProcessCubeExplosions(timer,dt);
			generator.ProcessScore(timer);			
			if (bGameOver) {				
				case_result |= ProcessFailEffect(timer);
			} else {
				if (bAutoSpawn){
					case_result |= ProcessGeneration(timer);				
				}
			}			
			case_result |= CheckStackHeight(timer);
			ProcessPan(timer,dt);
			ProcessMessages(timer);
			ProcessEnvSounds(timer);
		}
		return case_result;
	}

	//---------------------------------------------
	// @IsClear
	//---------------------------------------------
	public boolean IsClear(Cube pc, int x, int y, boolean bCheckTopOnly) {
		// With bCheckTopOnly false, true only when every cell the stack would fill from (x, y)
		// upward is unclaimed, one cell per cube; with true, only the cell for the topmost cube is
		// tested. For pc carrying two cubes at (3, 5), false tests (3, 5), (3, 6) and (3, 7), and
		// true tests only (3, 7).
		int xi, yi;
		xi = x;
		yi = y + 1;
		Cube onTop = OnTop(pc);
		return onTop != null ? bCheckTopOnly ? 
		IsClear(OnTop(pc), xi, yi, bCheckTopOnly)
		: IsClear(OnTop(pc), xi, yi, bCheckTopOnly)
		&& busy[x][y] == 0
		: busy[x][y] == 0;
	}

	//--------------------------------------------------
	// @ProcessVacancy
	//--------------------------------------------------
	public int ProcessVacancy(double timer) {
		// Advances each moving cube. For a non-zero result the cube is written into node at its
		// current cell; any result other than 2 releases the claim at the tail of its queue, which
		// Occupy fills from the head. On 2 the cube slides on to dst1 if the whole stack fits
		// there, and stackHeight is raised to that row. Returns 1 when any cube returned 1.
		int bAnythingMoved = 0;		
		for (int index=0;index<128;++index) {
			Cube pc=depositCubes[index];
			if (pc.used==1){
				if (pc.state == Cube.CS_MOVING) {
					int prret = pc.ProcessMovement(timer);					
					if (prret != 0) {
						int xi = GetDiscreetePosX(pc.pos.x, pc.pos.y);
						int yi = GetDiscreetePosY(pc.pos.x, pc.pos.y);
						node[xi][yi] = pc;
						if (prret != 2) {
							UnOccupy(pc);
							node[xi][yi] = pc;
						} else {
							int x1 = GetDiscreetePosX(pc.dst1.x, pc.dst1.y);
							int y1 = GetDiscreetePosY(pc.dst1.x, pc.dst1.y);
							if (IsClear(pc, x1, y1, false)) {
								UnOccupy(pc);
								Slide(pc, timer, x1, y1);
								if (stackHeight < y1) {
									stackHeight = y1;
								}
							}
						}
						if (prret == 1) {
							bAnythingMoved = 1;
						}
					}
				}
					// A fuse only fires on a cube at rest. Pause shifts fuseTime, so
					// paused time does not burn the fuse.
					if (pc.bBombTriggered&& (timer - pc.fuseTime) > pc.fuseLength&&pc.state==Cube.CS_READY) {
						ExplodeBomb(pc, timer);
					}
		}}
		return bAnythingMoved;
	}

	//----------------------------------------------------
	// @ProcessFall
	//----------------------------------------------------
	public void ProcessFall(double timer) {
		// For each resting cube, drops it and its stack one row when the cell below is unclaimed;
		// row -1 is never tested, so row 0 is the floor. When a cube that was falling stops, sound
		// 20 plays on row 0 and 19 elsewhere, once, because bFalling is then cleared.
		for (int index=0;index<128;++index) {
			if (depositCubes[index].used==1){
				Cube cube = depositCubes[index];
				if (cube.state == Cube.CS_READY) {
					int x0,x1, y0, y1;
					x0 = GetDiscreetePosX(cube.pos.x, cube.pos.y);
					y0 = GetDiscreetePosY(cube.pos.x, cube.pos.y);

					float xlft = cube.pos.x;
					x1 = GetDiscreetePosX(xlft, cube.pos.y);
					y1 = GetDiscreetePosY(xlft, cube.pos.y);
					y1--;
					if (y1 >= 0 && IsClearBelow(cube, x1, y1)) {
						Fall(cube, timer, x1, y1);
						cube.bFalling=true;
					}
					else{
						if (cube.bFalling){
							cube.bFalling=false;
							if (y0==0)SoundManager.playSound(20, false);
							else SoundManager.playSound(19, false);
						}
						// stackHeight is raised only to a cube with every cell below it claimed,
						// so a cube still hanging above a gap does not count.
						if (y0 > stackHeight && ReachDown(x0, y0))
							stackHeight = y0;
					}
				}
				}			
		}
	}

	// ---------------------------------------------------------------
	// @ReachDown
	// ---------------------------------------------------------------
	public boolean ReachDown(int x, int y) {
		// Row 0 has no cells below it, so the loop is empty and the result is true.
		for (int i = 0; i < y; ++i) {
			if (busy[x][i] == 0)
				return false;
		}
		return true;
	}

	//-------------------------------
	// @ProcessGrab
	//-------------------------------
	public void ProcessGrab(double timer) {
		// decide to which side the grabbed cube moves
		float xCenter, direction, sideDst;
		// Only a resting, non-immobile grabbed cube moves. direction becomes +1 or -1; when the
		// touch sits on the grab point, sideDst is 0 and direction is NaN, but the springSize test
		// then fails and it is never used. With springSize 30, a touch 40 pixels right of the grab
		// point slides the cube one column right if that column lies inside 0 to hSize - 1.
		if (actor != null) {
			if (actor.state == Cube.CS_READY) {
				// Immobile cubes cannot be dragged.
				if (actor.cubeType != Cube.CT_IMMOBILE) {
					xCenter = actor.pos.x + xOfsDrag;
					direction = gridTouch.x - xCenter;
					sideDst = Math.abs(direction);
					direction /= sideDst;

					// shall we react to this gesture ?
					if (sideDst > springSize) {
						int x0,x1,y0,y1;
						x0 = GetDiscreetePosX(actor.pos.x, actor.pos.y);
						y0 = GetDiscreetePosY(actor.pos.x, actor.pos.y);
						x1 = x0;
						y1 = y0;
						x1 += (int) direction;
						if (x1 >= 0 && x1 < hSize) {
							if (IsClear(actor, x1, y1, false)) {								
								Slide(actor, timer, x1, y1);
							} else {
								// The side cell is blocked, so the cube climbs instead: there must
								// be room above its own stack and in the whole target column
								// starting one row up.
								y1++;
								int x2,y2;
								x2 = x0;
								y2 = y0 + 1;
								// climb over the blocking cube if there is room above
								if (IsClear(actor, x2, y2, true)) {
									if (IsClear(actor, x1, y1, false)) {
										Climb(actor, timer, x2, y2, x1, y1);											
									}
								}
							}
						}
					}
				}
			}
		}
	}

	//-------------------------------------------
	// @CheckSimilar
	//-------------------------------------------
	public void CheckSimilar(Cube pc, Cube cubesSm) {
		// Bombs and line cubes never join a colour group.
		if (pc.cubeType == Cube.CT_BOMB || pc.cubeType == Cube.CT_LINE) {
			return;
		}
		// mark cubesSm as item head
		cubesSm.groupSize++;
		pc.headSimilar = cubesSm;

		if (pc != cubesSm) {
			pc.nextSimilar = cubesSm.nextSimilar;
			cubesSm.nextSimilar = pc;
			// a wildcard cube takes the colour of its group
			if (pc.cubeType == Cube.CT_CHAMELEON) {
				pc.cubeType = Cube.CT_REGULAR;
				pc.colour = cubesSm.colour;
			}
		}

		int xi = GetDiscreetePosX(pc.pos.x, pc.pos.y);
		int yi = GetDiscreetePosY(pc.pos.x, pc.pos.y);

		if (xi > 0) {
			Cube tmpc = node[xi - 1][yi];
			if (tmpc != null) {
				if (tmpc.headSimilar == null) {
					if (tmpc.colour == cubesSm.colour || tmpc.cubeType == Cube.CT_CHAMELEON) {
						CheckSimilar(tmpc, cubesSm);
					}
				}
			}
		}
		if (xi < hSize - 1) {
			Cube tmpc = node[xi + 1][yi];
			if (tmpc != null) {
				if (tmpc.headSimilar == null) {
					if (tmpc.colour == cubesSm.colour || tmpc.cubeType == Cube.CT_CHAMELEON) {
						CheckSimilar(tmpc, cubesSm);
					}
				}
			}
		}
		if (yi > 0) {
			Cube tmpc = node[xi][yi - 1];
			if (tmpc != null) {
				if (tmpc.headSimilar == null) {
					if (tmpc.colour == cubesSm.colour || tmpc.cubeType == Cube.CT_CHAMELEON) {
						CheckSimilar(tmpc, cubesSm);
					}
				}
			}
		}
		// Rows stop at 63 to match node's 64 rows, while columns stop at hSize.
		if (yi < 64 - 1) {
			Cube tmpc = node[xi][yi + 1];
			if (tmpc != null) {
				if (tmpc.headSimilar == null) {
					if (tmpc.colour == cubesSm.colour || tmpc.cubeType == Cube.CT_CHAMELEON) {
						CheckSimilar(tmpc, cubesSm);
					}
				}
			}
		}

	}

	//-----------------------------------------------
	// @CheckChain
	//----------------------------------------------
	public int CheckChain(double timer) {
		// A blast within chainDuration of the previous one extends the chain; otherwise it
		// restarts at 1 with chainDuration back to its base. Below the cap, chainDuration grows by
		// the multiplier while it is under genTimeNext. With base 2, multiplier 1.5 and
		// genTimeNext 5, blasts 1 s apart give chains 2, 3, 4 with durations 3, 4.5, 6.75, after
		// which it stops growing.
		if (timer - timeChain < generator.chainDuration) {
			chainLength++;
			if (chainLength > 20) {
				chainLength = 20;
			} else {
				if (generator.chainDuration < generator.genTimeNext) {
					generator.chainDuration *= generator.chainDurationMultiplier;
				}
			}
		} else {
			chainLength = 1;
			generator.chainDuration = generator.chainDurationBase;
		}
		timeChain = timer;
		return chainLength;
	}

	//---------------------------------------------------
	//@ProcessGroups
	//---------------------------------------------------
	public void ProcessGroups(double timer) {
		// Groups are rebuilt from scratch every frame, so all links are cleared first.
		for (int index = 0; index < depositCubes.length; ++index) {
			if (depositCubes[index].used==1){
				Cube pc=depositCubes[index];
				pc.headSimilar = null;
				pc.nextSimilar = null;
				pc.groupSize = 0;
			}
		}
		for (int index = 0; index < depositCubes.length; ++index) {
			if (depositCubes[index].used==1){

				Cube pc=depositCubes[index];

				// Only resting regular or immobile cubes that are not yet in a group can start a group.
				if (pc.headSimilar == null && pc.state == Cube.CS_READY
						&& (pc.cubeType == Cube.CT_REGULAR || pc.cubeType == Cube.CT_IMMOBILE)) {
					pc.groupSize = 0;
					CheckSimilar(pc, pc); // pc is its own group head
				}
				// Three or more linked cubes explode. Each member already adds cubeScore (three
				// times as much if immobile) inside StartChainExplosion. The returned base is then
				// multiplied by groupSize-2 for groups over 3, and by the chain length. For
				// example, five cubes at cubeScore 10 give 50 × 3 × chain 2 = 300 extra.
				if (pc.groupSize > 2 && !bGameOver) {
					int tmpscr = StartChainExplosion(pc, timer, 1);
					if (pc.groupSize > 3)
						tmpscr *= (pc.groupSize - 2);
					float xi, yi;
					xi = GetScreenPointX(pc.pos.x, pc.pos.y);
					yi = GetScreenPointY(pc.pos.x, pc.pos.y);
					if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
					xi += ScaleRes.scaleInt(30);
					yi += ScaleRes.scaleInt(30);
					if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);

					int chlen=CheckChain(timer);
					if (chlen>1){
						System.out.println(" "+chlen+" "+tmpscr+" ");
					}
					else{
						System.out.println(" "+tmpscr+" ");
					}

					tmpscr *= chlen;
					generator.scoreTotal += tmpscr;
				} else {
					// Members of a group too small to blow, and cubes that started no group, lose
					// their head link here.
					pc.headSimilar = null;
				}
			}
		}
	}

	//----------------------------------------------
	//@ProcessLines
	//----------------------------------------------
	public void ProcessLines(double timer) {
		// Only rows 0 to 15 are checked, each starting from column 0.
		for (int i = 0;i < 16; ++i) {
			if (node[0][i] != null) {
				if (node[0][i].cubeType == Cube.CT_LINE) {
					if (IsThereALineCubeToTheRight(0, i)) {
						// A line blows when every column from 0 to hSize-1 in row y holds a line
						// cube. The score is 15 × cubeScore × chain length.
						BlowLine(i, timer);
					}
				}
			}
		}
	}

	//------------------------------------------------------
	// @IsThereALineCubeToTheRight
	//------------------------------------------------------
	public boolean IsThereALineCubeToTheRight(int x, int y) {
		// Reaching the last column means every column to its left held a line cube.
		if (x == hSize - 1) {
			return true;
		}
		if (node[x + 1][y] != null) {
			if (node[x + 1][y].cubeType == Cube.CT_LINE) {
				return IsThereALineCubeToTheRight(x + 1, y);
			}
		}
		return false;
	}

	//-----------------------------------------------------
	// @BlowLine
	//-----------------------------------------------------
	public void BlowLine(int y, double timer) {
		// Blows every cube in row y; for cubeScore 10 and a chain of 3 the line adds 15 × 10 × 3 =
		// 450.
		int tmpscr;
		float xi, yi;
		tmpscr = 15*generator.cubeScore;
		xi = GetScreenPointX(node[0][y].pos.x, node[0][y].pos.y);
		yi = GetScreenPointY(node[0][y].pos.x, node[0][y].pos.y);
		SoundManager.playSound(6, false);		
		for (int i = 0; i < hSize; ++i) {
			if (node[i][y] != null) {
				StartExplosion(node[i][y], timer);
			}
		}
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(5, 2);
		xi=ScaleRes.scaleInt(480/2);
		yi += ScaleRes.scaleInt(30);
		if (GameActivity.xoom==1)ScaleRes.setScaleFactor(7, 4);
		int chlen=CheckChain(timer);
		if (chlen>1){
			System.out.println(" "+chlen+" "+tmpscr);
		}
		else{
			System.out.println(" "+tmpscr);
		}
		tmpscr *= chlen;
		generator.scoreTotal += tmpscr;
	}

	//---------------------------------------------------
	// @AddCubeSmoke
	//---------------------------------------------------
	public void AddCubeSmoke(double timer, ISGLPoint pos, int colour) {
		// The pos object is stored as passed in; no copy is made here.
		CBombBlow pb;
		pb=new CBombBlow();
		pb.pos = pos;
		pb.timeStart = timer;
		pb.iUserData=colour;
		pb.next = headCubeSmokes;
		headCubeSmokes=pb;
	}

	float arrBackPlaneOffsets[];
	float arrBackPlaneFactors[];

	
	ArrayList <CBombBlow> cubesCubeSmokes;
	CBombBlow headCubeSmokes;

	/**
	 * Releases every cell the cube still claims, clears its node entry and drops it as actor, then
	 * returns the cube if it was in use. StartExplosion sets used to 0 first, so from there the
	 * result is null.
	 */
	Cube RemoveNode(Cube cube) {
		while (cube.QueueLength() > 0)
			UnOccupy(cube);
		int xi = GetDiscreetePosX(cube.pos.x, cube.pos.y);
		int yi = GetDiscreetePosY(cube.pos.x, cube.pos.y);
		node[xi][yi] = null;
		if (cube == actor)
			actor = null;
		if (cube.used != 0) {
			cube.used=0;
			return cube;
		}
		else return null;
	}

	/**
	 * Frame count of the spin animation, set by InitSpin.
	 */
	int nSpinFrames;
	/**
	 * Picks a spin frame from how far the current animation has moved from p0.x to p1.x; the same
	 * spin_frame object is returned every call. With 5 frames and bSymetric false the limits are
	 * 0.1, 0.3, 0.5, 0.7, 0.9, so progress 0.45 gives frame 2. With bSymetric true the progress is
	 * folded to at most 0.5 and the limits are (i + 0.5) / 9. If no limit exceeds the progress,
	 * frame 0 is kept.
	 */
	CSpinFrame GetSpinFrame(Cube pc,boolean bSymetric) {

		CSpinFrame sf;
		sf = spin_frame;
		ISAnim pa;

		pa = pc.animCrt;

		float nAnimFrames = nSpinFrames;

		float factor=0;

		sf.frameNo = 0;

		sf.scaleX = 1;
		sf.ofsX = 0;

		if (!(pa.p0.x == pa.p1.x)){
			factor = (pa.pCrt.x - pa.p0.x) / (pa.p1.x - pa.p0.x);
			if (bSymetric){
				if (factor>0.5 && pa.p1.x>pa.p0.x)sf.scaleX=-1;
				if (factor<0.5 && pa.p1.x<pa.p0.x)sf.scaleX=-1;
				if (factor>0.5)factor=1-factor;
			}
			else{
				if (pa.p1.x < pa.p0.x)factor=1-factor;
			}

			float interval;
			if (bSymetric)interval=1/(nAnimFrames*2-1);
			else interval=1/(nAnimFrames*2);

			for (int i = 0; i < nAnimFrames; ++i) {
				float cnd;
				if (bSymetric)cnd= (float) (i * 1+0.5) * interval;
				else cnd= (float) (i * 2 + 1.0) * interval;
				if (factor < cnd) {
					sf.frameNo = i;
					break;
				}
			}
			// Centres the frame on the cube: for frame 2 (83 wide) over a 60-pixel cube ofsX is
			// -11.5, and a mirrored frame adds 83 to give 71.5.
			sf.ofsX=(float) (-0.5*(spinWidth[sf.frameNo]-cubeSize.x));
			if (sf.scaleX<0)sf.ofsX+=spinWidth[sf.frameNo];
		}
		return sf;
	}

	// ----------------------------------------------------------------------------------
	// @Add message
	// ----------------------------------------------------------------------------------

	public void AddMessage(double timer, double duration, float size, float speed,
			float x, float y, String text, long ud) {
		// Each message gets its own position object before Set fills it.
		CGridMessage pm = new CGridMessage();
		pm.pos = new ISGLPoint();
		pm.Set(timer, duration, size, speed, x, y, text, ud);
		msg.add(pm);
	}

	//-----------------------------
	// @StartExplosion
	//-----------------------------
	public void StartExplosion(Cube pc, double timer) {
		// The cube is marked blown and its slot freed; the explosion and smoke read its pos and
		// colour before RemoveNode releases its cells.
		pc.state = Cube.CS_BLOWN;
		pc.timeChState = timer;
		pc.used=0;
		if (pc == actor)
			actor = null;
		AddCubeExplosion(pc, timer);
		AddCubeSmoke(timer, pc.pos, pc.colour);
		RemoveNode(pc);
	}

	//---------------------------------------------------
	// @StartChainExplosion
	//---------------------------------------------------
	public int StartChainExplosion(Cube pc, double timer, int level) {
		// Walks the group list from pc through recursion, adding cubeScore to the total for each
		// member and twice as much again for immobile ones, and returns cubeScore times the
		// members from pc to the end. Each cube explodes after its recursive call returns, so the
		// list is blown from its tail back to pc, and recursion depth equals the group size.
		int rez = generator.cubeScore;
		SoundManager.playSound(4, false);
		generator.scoreTotal += generator.cubeScore;
		if (pc.cubeType == Cube.CT_IMMOBILE) {
			generator.scoreTotal += 2 * generator.cubeScore;
		}
		if (pc.nextSimilar != null) {
			rez += StartChainExplosion(pc.nextSimilar, timer, level + 1);
		}
		StartExplosion(pc, timer);
		return rez;
	}

	//-----------------------------------------------------
	// @Occupy
	//-----------------------------------------------------
	public void Occupy(Cube pc, int x, int y) {
		// Rows below 0 are ignored, so nothing is claimed or queued for them.
		if (y >= 0) {
			busy[x][y]++;
			pc.AddToHead(x, y);
		}
	}

	//------------------------------------------------------
	// @UnOccupy
	//------------------------------------------------------
	public void UnOccupy(Cube pc) {
		// Releases the claim at the tail of the cube's queue.
		ISGridPoint tmpp = pc.getTail();
		int x = tmpp.x;
		int y = tmpp.y;
		busy[x][y]--;
		pc.RemoveTail();
	}

	//---------------------------------------------------------
	// @IsClearBelow
	//---------------------------------------------------------
	public boolean IsClearBelow(Cube pc, int x, int y) {
		// Only the claim count is tested; the cube argument is not used.
		return busy[x][y] == 0;
	}

	// ---------------------------------
	// @OnTop
	//----------------------------------
	Cube OnTop(Cube pc) {
		// A cube that is not at rest reports nothing on top; otherwise the cell one row up is read
		// from node.
		if (pc.state != Cube.CS_READY)
			return null;
		int xi = GetDiscreetePosX(pc.pos.x, pc.pos.y);
		int yi = GetDiscreetePosY(pc.pos.x, pc.pos.y);
		return node[xi][yi + 1];
	}

	//----------------------------------
	// @AddBombBlow
	//----------------------------------
	public void AddBombBlow(double timer, ISGLPoint pos) {
		// Pushed at the head of the list, where ProcessBombBlows ages it out.
		CBombBlow pb;
		pb=new CBombBlow();
		pb.pos = pos;
		pb.timeStart = timer;
		pb.next = headBombBlows;
		headBombBlows=pb;
	}

	//--------------------------------------------
	// @ExplodeBomb
	//--------------------------------------------
	public void ExplodeBomb(Cube pc, double timer) {
		// With 60-pixel cubes the radius is 1.6 × 84.9, about 135.8 pixels: neighbours one cell
		// diagonally (84.9) or two cells straight (120) are hit, two cells diagonally (169.7) are
		// not. Unlit bombs in range get a fuse of 0.1 × distance / radius, so one 60 pixels away
		// waits about 0.044 s. The bomb's own slot is freed before the loop, so it is skipped.
		float radDbl = (float) (blastRadius * cubeSize.Length());
		StartExplosion(pc, timer);
		AddBombBlow(timer, pc.pos);
		PlayBombSnd();
		VibrateManager.vibratePhone(300);
		for (int i = 0; i < 128; ++i) {
			if (depositCubes[i].used==1) {
				if (depositCubes[i].state != Cube.CS_BLOWN) {
					float xi = pc.pos.x - depositCubes[i].pos.x;
					float yi = pc.pos.y - depositCubes[i].pos.y;

					double dst = Math.sqrt(xi * xi + yi * yi);
					if (dst <= radDbl) {
						// bombs in range get a short fuse, other cubes blow at once
						if (depositCubes[i].cubeType == Cube.CT_BOMB
								&& !depositCubes[i].bBombTriggered) {
							double fl = 0.1 * dst / radDbl;
							depositCubes[i].StartFuse(timer, fl);
						} else {
								SoundManager.playSound(5, false);
								StartExplosion(depositCubes[i], timer);
								while (depositCubes[i].QueueLength() > 0)
									UnOccupy(depositCubes[i]);
						}
					}
				}
			}
		}
	}

	//--------------------------
	// @InitSpin
	//--------------------------
	public void InitSpin(){
		// Widths rise to the middle frames and fall back, matching five frames.
		nSpinFrames=5;
		spinWidth[0]=60;
		spinWidth[1]=76;
		spinWidth[2]=83;
		spinWidth[3]=83;
		spinWidth[4]=76;
	}

	//--------------------------------------
	// @GetAnimSlider
	//-------------------------------------
	double GetAnimSlider(Cube pc, double timer) {
		// Bombs get a sawtooth that climbs from 0 to 1 once per second; other cubes get a cosine
		// between 0 and 1 with a period of 2π/3, about 2.09 s. The position terms shift the phase
		// per cube.
		double tmpd;
		if (pc.cubeType == Cube.CT_BOMB) {
			tmpd = pc.pos.x * 0.5 + timer + pc.pos.y * 0.2;
			tmpd-=Math.floor(tmpd);
		} else {
			tmpd = 3 * timer + pc.pos.x * 0.5 + pc.pos.y * 0.2;
			tmpd = 0.5 + Math.cos(tmpd) * 0.5;
		}
		return tmpd;
	}

	//------------------------------
	// @GetColourCrt
	//------------------------------
	public int GetColourCrt(Cube pc, double timer) {
		// Steps through 0 to 3 four times per second, shifted by position; at pos (0, 0) and timer
		// 1.3 this is (int) 5.2 = 5, and 5 % 4 = 1.
		return (int)( 4 * (0.06* pc.pos.x+timer+ 0.03*pc.pos.y))%4;
	}

	Random rand = new Random();

	//--------------------------------
	// @SpawnCubes
	//--------------------------------
	public void SpawnCubes(double timer) {
		
		// Spawns cubeCountNext cubes only while crtGenTotal is positive. Each cube retries random
		// cells until it finds an unclaimed one and, for regular or immobile types in a column
		// with a top cube, a colour different from that top cube.
		int nCubes=0;
		if (generator.crtGenTotal>0) nCubes = (int) (generator.cubeCountNext);

		for (int i=0;i<nCubes;++i) {			
			int clr;
			boolean ok;
			int xd;
			int yd;
			byte tp;
			do{			
				clr =  -1;
				ok=true;
				// New cubes appear on one of the five rows starting at generationY.
				xd=r.nextInt(hSize);yd=generator.generationY + r.nextInt(5);
				tp=(byte) generator.GetType();
				if (busy[xd][yd]!=0)ok=false;
				// cube type checking
				if (topLayer[xd] != null) {
					if (tp == Cube.CT_REGULAR || tp == Cube.CT_IMMOBILE) {
						clr=r.nextInt(4)+1;
						if (clr==topLayer[xd].colour)ok=false;
					}
				}
			}while(!ok);
			AddNode(xd, yd, clr, tp);
		}
	}

	/**
	 * Scans each column downward from generationY + 5 for its top cube; an empty column gets a
	 * null top and keeps its old height.
	 */
	public void CalculateGridStats() {
		for (int x = 0; x < hSize; ++x) {
			topLayer[x] = null;
			for (int y = generator.generationY + 5; y >= 0; --y) {
				if (node[x][y] != null) {
					topLayer[x] = node[x][y];
					height[x] = y;
					break;
				}
			}
		}
	}

	//--------------------------------------------------------
	// @ProcessGeneration
	//--------------------------------------------------------
	public int ProcessGeneration(double timer) {
		// Column tops are recomputed before spawning so SpawnCubes compares colours against the
		// current board.
		int res = generator.Process(timer);
		// bit 0: spawn new cubes
		if ((res & 1) != 0) {
			CalculateGridStats();
			if (generator.bAllowAutoGeneration) {
				SpawnCubes(timer);
			}
		}
		// bit 1: a new level was reached
		if ((res & 2) != 0) {
			System.out.println(" LEVEL "+ (generator.crtDifficulty +1));
			AddMessage(timer, 5, 1, 50, 240, 160, "", msg_level);
		}
		return res;
	}	

	//------------------------------------------------------------
	// @CheckStackHeight
	//------------------------------------------------------------
	public int CheckStackHeight(double timer) {
		// Scans down from stackHeight to the highest row with any claimed cell, or row 0. If
		// stackHeight is 9 and row 7 is the highest claimed, the scan tests 9, 8, 7 and stores 7.
		// Only a height reached through ProcessFall or ProcessVacancy can raise it.
		boolean bFull;
		for (int i = stackHeight; i >= 0; --i) {
			bFull = false;
			for (int j = 0; j < hSize; ++j) {
				if (busy[j][i] != 0) {
					bFull = true;
					break;
				}
			}
			if (bFull || i == 0) {
				stackHeight = i;
				break;
			}
		}
		if (!bWarn) {
			if (stackHeight >= warnHeight) {
				bWarn = true;
				timeWarn = timer;
			}
		} else {
			if (stackHeight < warnHeight) {
				bWarn = false;
			}
		}

		// Failure needs the stack at failHeight or above for more than 5 s: reaching row 11 at t =
		// 100 and staying past t = 105 starts game over and returns 4, while dropping to 10 at t =
		// 103 clears bFail so the 5 s start again.
		if (!bFail) {
			if (stackHeight >= failHeight) {
				timeFail = timer;
				bFail = true;
			}
		} else {
			if (stackHeight < failHeight) {
				bFail = false;
			}
			if (timer - timeBeep > 1 && !bGameOver) {
				timeBeep = (float) timer;
			}
		}
		if (bFail) {
			if ((timer - timeFail > 5 && !bGameOver)) {
				TriggerFailProcess(timer);
				return 4;
			}
		}
		return 0;
	}

	//---------------------------------------------------------------
	// @TriggerFailProcess
	//----------------------------------------------------------------
	public void TriggerFailProcess(double timer) {
		// Gives each used cube a freeze time that grows with its distance below generationY + 120
		// pixels, scaled by a random 0.0026 to 0.0044 s per pixel: with generationY 12 and
		// 60-pixel cubes, a cube at y 120 freezes 720 × that, about 1.9 to 3.2 s later. Lit bomb
		// fuses are put out.
		bGameOver = true;
		timeGameOver = timer;
		Random r = new Random();
		for (int i = 0; i < 128; i++) {
			if (depositCubes[i].used==1) {
				Cube pc = depositCubes[i];
				pc.freezeTime = (120.0f + generator.generationY* cubeSize.y - pc.pos.y)
						* (0.0026 + 0.0018 * r.nextFloat()) + timer;
				pc.freezeTex = r.nextInt(6);
				pc.freezeSpeed = 0.1 + 0.2 * r.nextFloat();
				pc.bBombTriggered = false;
			}
		}
	}

	//  -------------------------------------------------------------
	// @ProcessPan
	//  -------------------------------------------------------------
	int stackHeight;	
	double autoPan,autoPanSmooth,manualPan,manualPanSmooth;
	boolean bTouching;	 

	public void ProcessPan(double timer, double dt) {

		// The automatic target follows the stack: with stackHeight 4 and 60-pixel cubes it is 240
		// - 31 - 180 = 29. autoPanSmooth moves 2 × dt of the gap per frame, so from -211 with dt
		// 0.02 the first step is 9.6.
		autoPan = GetGridPosY(0, stackHeight);
		autoPan-=31;
		autoPan-=180;
		
		double tmpf = 2 * dt * (autoPan-autoPanSmooth);
		double tmpf2;		
		if (bTouching&&actor == null) {
			// respond fast
			tmpf2 = (float) (5 * dt * (manualPan - manualPanSmooth));
		} else {
			// respond slower
			tmpf2 = (float) (1 * dt * (manualPan - manualPanSmooth));
		}
		// Stops the manual step from passing its target when dt is large.
		if (Math.abs(tmpf2)>Math.abs(manualPan - manualPanSmooth))tmpf2=manualPan - manualPanSmooth;
			manualPanSmooth += tmpf2;		

		// define a small zone around the 0 of speed
		if (tmpf < 1 && tmpf > 0.05)    tmpf = 1;
		// Steps between 0.05 and 1 in size are raised to 1 so the view does not creep slowly at
		// the end; smaller steps are kept as they are.
		if (tmpf > -1 && tmpf < -0.05)  tmpf = -1;		
		autoPanSmooth +=tmpf;

		// The sum of both pans is clamped to the -31 to 320 range.
		offsetY = manualPanSmooth+autoPanSmooth;
		if (offsetY < -31) offsetY = -31;
		if (offsetY > 320) offsetY = 320;
	}

	public  void ClearMessages(){
		// Removing the list from itself empties it.
		msg.removeAll(msg);
	}
	//---------------------------------------------------------------
	// @GetCubeCount
	//---------------------------------------------------------------
	public int GetCubeCount(){
		// Counts the static cubes list, not the used slots of the pool.
		return cubes.size();
	}

	public void TutSpawnGroup(){
		// Fixed layouts for the tutorial steps; cubes placed above empty cells fall in the
		// following frames.
		ClearCubeList();
		AddNode(5, 8, 2, Cube.CT_REGULAR);
		AddNode(6, 7, 2, Cube.CT_REGULAR);
		AddNode(6, 8, 1, Cube.CT_REGULAR);
		AddNode(6, 10, 1, Cube.CT_REGULAR);
		AddNode(0, 7, 1, Cube.CT_REGULAR);
	}
	public void TutSpawnStack(){
		AddNode(0, 7, 3, Cube.CT_REGULAR);
		AddNode(0, 10, 3, Cube.CT_REGULAR);
		AddNode(0, 6, 2, Cube.CT_REGULAR);

		AddNode(5, 7, 3, Cube.CT_REGULAR);
		AddNode(5, 10, 3, Cube.CT_REGULAR);
		AddNode(0, 5, 2, Cube.CT_REGULAR);
	}
	public void TutSpawnLine(){
		ClearCubeList();
		AddNode(0, 6, -1, Cube.CT_LINE);
		AddNode(1, 7, -1, Cube.CT_LINE);
		AddNode(2, 8, -1, Cube.CT_LINE);
		AddNode(3, 10, -1, Cube.CT_LINE);
		AddNode(5, 9, -1, Cube.CT_LINE);
		AddNode(6, 7, -1, Cube.CT_LINE);
		AddNode(1, 9, -1, Cube.CT_LINE);
	}

	public void TutSpawnBomb(){
		ClearCubeList();
		AddNode(0, 5, 3, Cube.CT_REGULAR);
		AddNode(0, 6, 4, Cube.CT_REGULAR);
		AddNode(0, 8, 3, Cube.CT_REGULAR);
		AddNode(1, 7, 2, Cube.CT_REGULAR);
		AddNode(2, 5, 3, Cube.CT_REGULAR);
		AddNode(3, 5, 4, Cube.CT_REGULAR);
		AddNode(3, 6, 2, Cube.CT_REGULAR);
		AddNode(3, 8, 1, Cube.CT_REGULAR);
		AddNode(3, 11, 4, Cube.CT_REGULAR);
		AddNode(4, 6, 1, Cube.CT_REGULAR);
		AddNode(4, 10, 1, Cube.CT_REGULAR);
		
		AddNode(1, 9, -1, Cube.CT_BOMB);
	}	
	public void TutSpawnChameleon(){
		ClearCubeList();
		AddNode(0, 5, -1, Cube.CT_CHAMELEON);
		AddNode(2, 6, 1, Cube.CT_REGULAR);
		AddNode(2, 7, 2, Cube.CT_REGULAR);
		AddNode(2, 10, 2, Cube.CT_REGULAR);
		AddNode(4, 8, -1, Cube.CT_CHAMELEON);
		AddNode(6, 6, 2, Cube.CT_REGULAR);
		AddNode(6, 9, 4, Cube.CT_REGULAR);
	}
	public void TutSpawnImmobile(){
		ClearCubeList();
		AddNode(0, 6, 1, Cube.CT_IMMOBILE);
		AddNode(0, 9, 4, Cube.CT_IMMOBILE);
		AddNode(1, 11, 2, Cube.CT_REGULAR);
		AddNode(1, 9, 2, Cube.CT_REGULAR);
		AddNode(1, 8, 3, Cube.CT_IMMOBILE);
		AddNode(2, 9, 4, Cube.CT_IMMOBILE);
		AddNode(4, 7, 4, Cube.CT_IMMOBILE);
		AddNode(6, 11, 4, Cube.CT_REGULAR);
		AddNode(6, 9, 4, Cube.CT_REGULAR);
		AddNode(6, 7, 2, Cube.CT_IMMOBILE);
	}
	public void TutSpawnFinals(){
		ClearCubeList();
		AddNode(0, 5, -1, Cube.CT_LINE);
		AddNode(0, 6, 3, Cube.CT_REGULAR);
		AddNode(0, 11, 3, Cube.CT_REGULAR);
		AddNode(1, 6, -1, Cube.CT_LINE);
		AddNode(2, 5, -1, Cube.CT_LINE);
		AddNode(3, 8, 2, Cube.CT_REGULAR);
		AddNode(3, 11, -1, Cube.CT_LINE);
		AddNode(4, 6, 3, Cube.CT_IMMOBILE);
		AddNode(5, 5, -1, Cube.CT_LINE);
		AddNode(5, 6, 2, Cube.CT_REGULAR);
		AddNode(5, 10, -1, Cube.CT_LINE);
		AddNode(6, 7, 2, Cube.CT_REGULAR);
		AddNode(6, 9, -1, Cube.CT_LINE);
	}

	/**
	 * Shifting every start time by dt keeps all elapsed-time tests where they were, so paused time
	 * does not advance chains, warnings, failure, fuses or freezes.
	 */
	public void Pause(double dt) {
		timeChain+=dt;
		timeWarn+=dt;
		timeFail+=dt;
		generator.Pause(dt);
		for (int index = 0; index < depositCubes.length; ++index) {
			if (depositCubes[index].used==1){
				depositCubes[index].fuseTime+=dt;				
				depositCubes[index].freezeTime+=dt;
			}						
		}
	}

	public void PlayFallSnd(boolean bStone) {

	}

	public void PlayGroupSnd() {

	}

	/**
	 * Sound 3 is the bomb sound; ExplodeBomb calls this method.
	 */
	public void PlayBombSnd() {
		SoundManager.playSound(3, false);
	}

	void PlayMoveSnd() {

	}

	public void PlayPopSnd() {
	}

	public void PlayComboSnd() {
	}

	public void PlayEnvSound(double timer) {
	}

	public void SaveToStream(  ) {
	}

	public void LoadFromStream( ) {
	}

}

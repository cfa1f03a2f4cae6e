/*
 * Runs CubeGrid under Robolectric with the game's sounds loaded, stepping it in fixed 20 ms frames
 * through Run and OR-ing each Process result into results. Tests place cubes with AddNode, drag
 * them with touches at their screen points, and then check cube counts, grid positions, score,
 * flags, sounds played and vibration.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's rules, run through CubeGrid as DrawSurface runs it: Process once a frame. */
@RunWith(RobolectricTestRunner.class)
public class CubeGridTest {
	CubeGrid grid;
	double timer;
	int results;

	@Before
	public void setUp() {
		// Loaded before each test because Process plays effect sounds; the bomb test checks one.
		SoundManager.loadSounds(RuntimeEnvironment.getApplication(), GameActivity.SOUNDS, GameActivity.NUM_MUSIC_TRACKS);
		Start(0);
	}

	void Start(int gameMode) {
		grid = new CubeGrid();
		// Every test runs at normal difficulty.
		grid.generator.difficulty = grid.generator.DIFF_NORMAL;
		timer = 0;
		grid.GenerateInitialConfig(timer, gameMode);
		grid.generator.bAllowAutoGeneration = true;
	}

	// frames of 20 ms, with or without generation
	void Run(double seconds, boolean autoSpawn) {
		// timer carries across calls, and results keeps its bits until a test resets it.
		for (double t = 0; t < seconds; t += 0.02) {
			timer += 0.02;
			results |= grid.Process(timer, 0.02, autoSpawn);
		}
	}

	int Count() {
		int n = 0;
		for (Cube pc : grid.depositCubes) {
			// used is 0 or 1, so the sum is the number of live cubes.
			n += pc.used;
		}
		return n;
	}

	void Drag(Cube pc, float dx) {
		// The +30 puts the touch inside the cube's image, away from its corner; the 0.6 s run lets
		// the slide finish before the touch ends.
		float x = grid.GetScreenPointX(pc.pos.x, pc.pos.y) + 30, y = grid.GetScreenPointY(pc.pos.x, pc.pos.y) + 30;
		grid.BeginTouch(timer, x, y);
		grid.MoveTouch(timer, x + dx, y);
		Run(0.6, false);
		grid.EndTouch();
	}

	@Test
	public void eachModeSpawnsItsCubesAfterTheGenerationTime() {
		for (int mode = 0; mode < 2; mode++) {
			Start(mode);
			results = 0;
			// Just before genTimeNext no cube exists; after that, frames run one at a time until
			// the spawn bit 1 appears.
			Run(grid.generator.genTimeNext - 0.1, true);
			assertEquals(0, Count());
			while ((results & 1) == 0) {
				Run(0.02, true);
			}
			assertEquals((int) grid.generator.cubeCountNext, Count());
			// they fall to rest below the rows they came in
			Run(4, false);
			for (Cube pc : grid.depositCubes) {
				assertTrue(pc.used == 0 || pc.state == Cube.CS_READY && pc.pos.y < 5 * 60);
			}
		}
	}

	@Test
	public void aDragSlidesOrClimbsButNotAnImmobileCube() {
		grid.AddNode(2, 0, 1, Cube.CT_REGULAR);
		Cube pc = grid.node[2][0];
		// A drag of 60 to the right moves the cube from column 2 to column 3.
		Drag(pc, 60);
		assertSame(pc, grid.node[3][0]);
		assertNull(grid.node[2][0]);

		grid.AddNode(4, 0, 2, Cube.CT_REGULAR);
		// Column 4 is taken, so the cube climbs onto it at row 1.
		Drag(pc, 60);
		assertSame(pc, grid.node[4][1]);

		grid.AddNode(0, 0, 3, Cube.CT_IMMOBILE);
		// The immobile cube stays in column 0 and column 1 stays empty.
		Drag(grid.node[0][0], 60);
		assertNotNull(grid.node[0][0]);
		assertNull(grid.node[1][0]);
	}

	@Test
	public void aGroupOfThreeExplodesAndScores() {
		grid.AddNode(0, 0, 1, Cube.CT_REGULAR);
		grid.AddNode(1, 0, 1, Cube.CT_REGULAR);
		grid.AddNode(3, 0, 1, Cube.CT_REGULAR);
		grid.AddNode(5, 0, 2, Cube.CT_REGULAR);
		// A short run lets the cubes settle with no match, since the colour-1 cubes are not yet
		// three in a row.
		Run(0.1, false);
		assertEquals(4, Count());
		// Moving column 3 to column 2 lines up the three colour-1 cubes; 300 points are expected,
		// and only the colour-2 cube is left.
		Drag(grid.node[3][0], -60);
		Run(1, false);
		assertEquals(1, Count());
		assertEquals(3 * 50 + 3 * 50, grid.generator.scoreTotal);
		Run(5, false);
		assertEquals(grid.generator.scoreTotal, grid.generator.scoreDisplay);
	}

	@Test
	public void aRowOfLineCubesBlows() {
		Start(1);
		for (int x = 0; x < 7; x++) {
			// The seventh line cube starts at row 3 and falls into place, completing the row.
			grid.AddNode(x, x == 6 ? 3 : 0, -1, Cube.CT_LINE);
		}
		Run(0.1, false);
		assertEquals(7, Count());
		Run(1, false);
		assertEquals(0, Count());
		assertEquals(15 * 100, grid.generator.scoreTotal);
	}

	@Test
	public void aLitBombClearsItsNeighboursAfterItsFuse() throws Exception {
		Start(1);
		grid.AddNode(3, 0, -1, Cube.CT_BOMB);
		grid.AddNode(2, 0, 1, Cube.CT_REGULAR);
		grid.AddNode(4, 0, 2, Cube.CT_REGULAR);
		grid.AddNode(3, 1, 3, Cube.CT_REGULAR);
		grid.AddNode(6, 0, 4, Cube.CT_REGULAR);
		Cube bomb = grid.node[3][0];
		// Initialised so the shadow vibrator exists for the check at the end.
		VibrateManager.init(RuntimeEnvironment.getApplication());
		// A drag of zero distance lights the bomb.
		Drag(bomb, 0);
		assertTrue(bomb.bBombTriggered);
		// After 2.2 s all five cubes remain; by 2.6 s the blast has cleared the three neighbours
		// and the bomb, leaving only the cube in column 6.
		Run(2.2, false);
		assertEquals(5, Count());
		Run(0.4, false);
		assertEquals(1, Count());
		assertNotNull(grid.node[6][0]);
		assertNotNull(grid.headBombBlows.pos);
		assertTrue(SoundManagerTest.Pool().wasResourcePlayed(R.raw.bomb_explo1));
		assertEquals(300, shadowOf(VibrateManager.vibe).getMilliseconds());
	}

	@Test
	public void aLevelUpAddsItsMessage() {
		// As in the generator test, 5000 points raise the level at the next generation.
		grid.generator.scoreTotal = 5000;
		Run(grid.generator.genTimeNext + 0.1, true);
		assertEquals(1, grid.generator.crtDifficulty);
		assertEquals(1, grid.msg.size());
		assertEquals(CubeGrid.msg_level, grid.msg.get(0).lUserData);
		assertTrue((results & 2) != 0);
	}

	@Test
	public void aTallStackWarnsThenEndsTheGameAndBlowsItsCubes() {
		for (int y = 0; y < 12; y++) {
			// Colours alternate between 1 and 2, so no group forms and the stack stays twelve
			// high.
			grid.AddNode(0, y, 1 + y % 2, Cube.CT_REGULAR);
		}
		Run(0.5, false);
		assertTrue(grid.bWarn);
		assertFalse(grid.bGameOver);
		Run(5, false);
		assertTrue(grid.bGameOver);
		// Game over sets bit 4 first; bit 8 comes only after the remaining cubes have blown.
		assertEquals(4, results & 4);
		assertEquals(0, results & 8);
		Run(7, false);
		assertEquals(8, results & 8);
		assertEquals(1, grid.ready_for_keyboard);
		assertEquals(0, Count());
	}

	@Test
	public void pausedTimeBurnsNoFuse() {
		Start(1);
		grid.AddNode(3, 0, -1, Cube.CT_BOMB);
		Cube bomb = grid.node[3][0];
		Drag(bomb, 0);
		grid.bPaused = true;
		// Ten paused seconds with generation on add no cube and do not burn the fuse.
		Run(10, true);
		grid.bPaused = false;
		assertEquals(1, Count());
		// After resuming, the fuse runs the same 2.2 to 2.6 s window as an unpaused bomb.
		Run(2.2, false);
		assertEquals(1, Count());
		Run(0.4, false);
		assertEquals(0, Count());
	}
}

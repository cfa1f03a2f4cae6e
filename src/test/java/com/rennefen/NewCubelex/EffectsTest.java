/*
 * Checks the game's visual and sound effects on a bare CubeGrid, with no activity and no draw
 * thread. setUp loads the effects into SoundManager and builds a fresh grid for each test, so the
 * grid field is never shared between tests. The tests cover the spin frames of a sliding cube, the
 * stepping of CustomAnim, the list of explosion particle systems, ISQuad's canvas transform and
 * the timing of environment sounds. Time is always given as an absolute value, and the helpers
 * read it against the start time that the test sets.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of what the game shows and plays beyond plain cubes. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	CubeGrid grid;

	@Before
	public void setUp() {
		// Loads the effects so that the environment-sound test can inspect the SoundPool that
		// SoundManagerTest.Pool reads.
		SoundManager.loadSounds(RuntimeEnvironment.getApplication(), GameActivity.SOUNDS, GameActivity.NUM_MUSIC_TRACKS);
		grid = new CubeGrid();
		grid.generator.difficulty = grid.generator.DIFF_NORMAL;
		grid.GenerateInitialConfig(0, 1);
	}

	// where a slide of 0.13 s stands at the fraction given, and the spin frame it shows
	CSpinFrame SpinAt(Cube pc, double fraction) {
		// ProcessMovement takes an absolute time, and every slide in this class starts at 10. A
		// fraction of 0.25 therefore gives 10 + 0.0325 = 10.0325.
		pc.ProcessMovement(10 + 0.13 * fraction);
		return grid.GetSpinFrame(pc, true);
	}

	@Test
	public void aSlidingCubeSpinsThroughItsFramesAndFlipsHalfWay() {
		grid.AddNode(2, 0, 1, Cube.CT_REGULAR);
		Cube pc = grid.node[2][0];
		// The slide starts at time 10, which SpinAt builds on. With a third argument of 3 the cube
		// turns unmirrored in its first half. The second slide below passes 1 and is mirrored from
		// the start.
		grid.Slide(pc, 10, 3, 0);
		CSpinFrame sf = SpinAt(pc, 0.25);
		assertEquals(2, sf.frameNo);
		assertEquals(1, sf.scaleX, 0);
		assertEquals(-11.5, sf.ofsX, 1e-4);
		// Past the halfway point the same frame number comes back with scaleX at -1, and the
		// offset moves from -11.5 to 71.5.
		sf = SpinAt(pc, 0.75);
		assertEquals(2, sf.frameNo);
		assertEquals(-1, sf.scaleX, 0);
		assertEquals(71.5, sf.ofsX, 1e-4);
		// Near the end of the slide (0.98) the spin is back at frame 0.
		sf = SpinAt(pc, 0.98);
		assertEquals(0, sf.frameNo);

		grid.AddNode(2, 0, 2, Cube.CT_REGULAR);
		pc = grid.node[2][0];
		grid.Slide(pc, 10, 1, 0);
		assertEquals(-1, SpinAt(pc, 0.25).scaleX, 0);
	}

	@Test
	public void anAnimationStepsFrameByFrameThenStopsOrLoops() {
		CustomAnim anim = new CustomAnim();
		// Three frames of 0.1 s each, so one pass lasts 0.3 s. Each call to process gets the
		// absolute time and the step since the last call.
		anim.init(3);
		anim.frameTimes[0] = anim.frameTimes[1] = anim.frameTimes[2] = 0.1f;
		anim.bResetOnFinish = false;
		anim.start(0);
		anim.process(0.05f, 0.05f);
		assertEquals(0, anim.idxCrt);
		anim.process(0.11f, 0.06f);
		assertEquals(1, anim.idxCrt);
		// At 0.2 s the second frame is still showing.
		anim.process(0.2f, 0.09f);
		assertEquals(1, anim.idxCrt);
		anim.process(0.22f, 0.02f);
		// At 0.33 s the third frame is reached and the animation stops. Because bResetOnFinish is
		// false, idxCrt stays on the last frame instead of resetting.
		anim.process(0.33f, 0.11f);
		assertEquals(2, anim.idxCrt);
		assertFalse(anim.bRunning);
		anim.bLoop = true;
		anim.start(1);
		// Starting at 1, the loop processes times 1.11, 1.22 and 1.33. That is 0.33 s, past one
		// full 0.3 s pass, so with bLoop set idxCrt wraps to 0 and the animation keeps running.
		for (float t = 1.11f; t < 1.4f; t += 0.11f) {
			anim.process(t, 0.11f);
		}
		assertEquals(0, anim.idxCrt);
		assertTrue(anim.bRunning);
	}

	@Test
	public void explosionParticlesLiveTheirSpanAndTheDeadAreDropped() {
		grid.AddNode(2, 0, 3, Cube.CT_REGULAR);
		grid.AddCubeExplosion(grid.node[2][0], 0);
		GameActivity.g1 = 1;
		// New systems go to the head of the list. The head is this second call, made while g1 was
		// 1, and it has 3 particles; the first call's system, with 10 particles, follows it.
		grid.AddCubeExplosion(grid.node[2][0], 1);
		// g1 is static, so it is put back to 0 before other tests see it.
		GameActivity.g1 = 0;
		assertEquals(3, grid.headCubeBlows.nParticles);
		assertEquals(10, grid.headCubeBlows.next.nParticles);
		assertEquals(3, grid.headCubeBlows.iUserData);
		// life spans within 0.4 to 0.8 s, angles anywhere in the turn, not whole steps
		for (int i = 0; i < 10; i++) {
			CParticle2d p = grid.headCubeBlows.next.arrParticles[i];
			assertTrue(p.lifeSpan >= 0.4 && p.lifeSpan <= 0.8);
			assertTrue(p.angle != Math.floor(p.angle));
		}
		// the older system's particles live 0.5 s, the newer one's 2 s
		for (int i = 0; i < 10; i++) {
			grid.headCubeBlows.next.arrParticles[i].lifeSpan = 0.5;
			grid.headCubeBlows.arrParticles[i].lifeSpan = 2;
		}
		// At 0.4 s the 0.5 s particles are still alive. At 1.5 s the older system has died and is
		// unlinked, which leaves the head alone. At 3.5 s the head's 2 s particles are dead too,
		// so the list is empty.
		grid.ProcessCubeExplosions(0.4, 0.4);
		assertTrue(grid.headCubeBlows.next.bLiving);
		grid.ProcessCubeExplosions(1.5, 1.1);
		assertTrue(grid.headCubeBlows.bLiving);
		assertNull(grid.headCubeBlows.next);
		grid.ProcessCubeExplosions(3.5, 2);
		assertNull(grid.headCubeBlows);
	}

	@Test
	public void aQuadPutsItsPivotAtItsOffsetScaledAndTurned() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		ISQuad quad = new ISQuad(canvas);
		// The pivot (5,5) maps onto the offset (100,50). The point (15,5) lies 10 to the right of
		// the pivot. Scale x = -1 moves it to (-10,0), and turning it 90 degrees on the y-down
		// canvas gives (0,-10). Added to the offset, that is (100,40).
		quad.pivot.x = quad.pivot.y = 5;
		quad.offset.x = 100;
		quad.offset.y = 50;
		quad.scale.x = -1;
		quad.angle = 90;
		quad.Transform(canvas);
		float[] points = { 5, 5, 15, 5 };
		canvas.getMatrix().mapPoints(points);
		assertEquals(100, points[0], 1e-3);
		assertEquals(50, points[1], 1e-3);
		assertEquals(100, points[2], 1e-3);
		assertEquals(40, points[3], 1e-3);
	}

	@Test
	public void anEnvironmentSoundPlaysThenWaitsItsDelay() throws Exception {
		// The first call at time 1 picks a delay between 5 and 15 s.
		grid.ProcessEnvSounds(1);
		assertTrue(grid.envDelay >= 5 && grid.envDelay <= 15);
		SoundManagerTest.Pool().clearPlayed();
		// 0.1 s before the delay runs out, none of SOUNDS[9] through SOUNDS[17] have played. 0.1 s
		// after it, at least one of them has.
		grid.ProcessEnvSounds(1 + grid.envDelay - 0.1);
		for (int i = 9; i < 18; i++) {
			assertFalse(SoundManagerTest.Pool().wasResourcePlayed(GameActivity.SOUNDS[i]));
		}
		grid.ProcessEnvSounds(1 + grid.envDelay + 0.1);
		boolean played = false;
		for (int i = 9; i < 18; i++) {
			played |= SoundManagerTest.Pool().wasResourcePlayed(GameActivity.SOUNDS[i]);
		}
		assertTrue(played);
	}
}

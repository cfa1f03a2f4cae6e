/*
 * Opens the tutorial through the info button and steps it frame by frame. Frames advances timer
 * and ProcessGame together in 0.02 s steps. Count adds up used across depositCubes to get the
 * number of cubes in play. Touch sends raw events straight to onTouchEvent, skipping view
 * dispatch.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info button's tutorial, run frame by frame through DrawSurface. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	DrawSurface surface;

	@Before
	public void setUp() {
		surface = Robolectric.buildActivity(GameActivity.class).setup().get().surface;
		surface.Clicked(surface.catInfo);
	}

	void Frames(double seconds) {
		for (double t = 0; t < seconds; t += 0.02) {
			surface.timer += 0.02;
			surface.ProcessGame(0.02);
		}
	}

	int Count() {
		int n = 0;
		for (Cube pc : surface.grid.depositCubes) {
			n += pc.used;
		}
		return n;
	}

	void Touch(int action, float x, float y) {
		surface.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void thePagesComeInOrderAndTheLastReturnsToTheMenu() {
		// the stack page adds to the group page's cubes
		int[] counts = { 5, 11, 7, 12, 7, 10, 13 };
		for (int page = 0; page < 7; page++) {
			assertEquals(DrawSurface.ST_TUTORIAL, surface.state);
			assertEquals(page, surface.tutorialPage);
			assertEquals(counts[page], Count());
			// Each click on next advances one page, and the seventh click returns to the menu.
			surface.Clicked(surface.catNext);
		}
		assertEquals(DrawSurface.ST_MENU, surface.state);
	}

	@Test
	public void aPageSpawnsNothingOverTime() {
		// 30 s later, the first page still has its 5 cubes.
		Frames(30);
		assertEquals(5, Count());
	}

	@Test
	public void oneDragOnTheGroupPageMakesAGroupExplode() {
		Frames(2);
		CubeGrid grid = surface.grid;
		Cube red = grid.node[0][0];
		// The touch starts 30 pixels inside the cube at node [0][0]. It moves 300 pixels right and
		// is held for 1.5 s before release. After half a second 2 cubes are left and points have
		// been scored.
		float x = grid.GetScreenPointX(red.pos.x, red.pos.y) + 30, y = grid.GetScreenPointY(red.pos.x, red.pos.y) + 30;
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Touch(MotionEvent.ACTION_MOVE, x + 300, y);
		Frames(1.5);
		Touch(MotionEvent.ACTION_UP, x + 300, y);
		Frames(0.5);
		assertEquals(2, Count());
		assertTrue(grid.generator.scoreTotal > 0);
	}
}

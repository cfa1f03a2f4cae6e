/*
 * Walks one game the way a player would: open the menu, start a hard game, pause it with back,
 * resume, pause and resume the activity itself, exit to the menu and leave with back. setUp sleeps
 * 1 s so the floating menu buttons settle before the first tap. Every tap position is a button's
 * place on the 480x320 screen.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A game as the player reaches it: the menu's buttons, the back key, the activity's pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = ScreenShadow.class)
public class GameFlowTest {
	Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		host.Sleep(1000);
	}

	@After
	public void tearDown() {
		host.Stop();
	}

	@Test
	public void aDifficultyStartsAGameThatBackPausesAndExitLeaves() throws Exception {
		// The first tap opens a category. The tap at (380,220) then starts a hard game with bombs
		// enabled, and music track 1 begins.
		host.Tap(350, 130);
		host.Sleep(1000);
		host.Tap(380, 220);
		DrawSurface surface = host.surface;
		assertEquals(DrawSurface.ST_GAME, surface.state);
		assertEquals(surface.grid.generator.DIFF_HARD, surface.grid.generator.difficulty);
		assertTrue(surface.grid.generator.bAllowAutoGeneration);
		// all features: bombs may come
		assertTrue(surface.grid.generator.weightPerType[Cube.CT_BOMB] > 0);
		assertEquals(1, SoundManager.lastMusicStart);

		host.Back();
		assertEquals(DrawSurface.ST_PAUSE, surface.state);
		assertTrue(surface.grid.bPaused);
		host.Sleep(1000);
		// The tap at (240,140) on the pause screen resumes the game.
		host.Tap(240, 140);
		assertEquals(DrawSurface.ST_GAME, surface.state);
		assertFalse(surface.grid.bPaused);

		// Pausing the activity puts the game in ST_PAUSE, while SoundManager still reports music
		// as playing.
		host.controller.pause();
		assertEquals(DrawSurface.ST_PAUSE, surface.state);
		assertTrue(SoundManager.bIsMusicPlaying);
		host.controller.resume();
		host.Sleep(1000);
		// The tap at (240,210) on the pause screen leaves to the menu, which starts music track 0.
		host.Tap(240, 210);
		assertEquals(DrawSurface.ST_MENU, surface.state);
		assertEquals(0, SoundManager.lastMusicStart);
		host.Back();
		assertTrue(host.activity.isFinishing());
	}
}

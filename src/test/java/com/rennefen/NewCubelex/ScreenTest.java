package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tablet's screen, where CubeGrid takes its own vertical scale, run frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScreenTest {
	// the screen class is static: the tests that make a CubeGrid alone take the 480x320 base
	@After
	public void tearDown() {
		GameActivity.xoom = 0;
		ScaleRes.setScaleFactor(3, 2);
		ScaleRes.setNeedScale(false);
		DrawSurface.SCREEN_WIDTH = 480;
	}

	@Test
	public void aGamesFirstCubesLandOnTheDrawnFloorBetweenTheWalls() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		DrawSurface surface = activity.surface;
		// as DrawThread does when the surface is created
		surface.theGame = activity;
		assertEquals(1, GameActivity.xoom);
		// the menu stands centred as its title
		assertEquals(640, (surface.catBasic.px + surface.catAll.px) / 2, 1);
		surface.Clicked(surface.catBasic);
		surface.Clicked(surface.catBasic.arrSubcats[1]);
		CubeGrid grid = surface.grid;
		Cube landed = null;
		for (double t = 0; t < 30 && landed == null; t += 0.02) {
			surface.timer += 0.02;
			surface.ProcessGame(0.02);
			for (Cube pc : grid.depositCubes) {
				if (pc.used == 1 && pc.state == Cube.CS_READY && pc.pos.y == 0) landed = pc;
			}
		}
		Bitmap screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		surface.onDraw(new Canvas(screen));

		Bitmap walls = surface.imgPlanes[2];
		int brown = walls.getPixel(walls.getWidth() / 2, walls.getHeight() - 1);
		int x = (int) grid.GetScreenPointX(landed.pos.x, 0), y = (int) grid.GetScreenPointY(0, 0);
		int size = (int) CubeGrid.cubeSize.x;
		assertEquals(brown, screen.getPixel(x + size / 2, y + size + 3));
		int left = (int) grid.GetScreenPointX(0, 0), right = (int) grid.GetScreenPointX(grid.hSize * size, 0);
		assertEquals(brown, screen.getPixel(left - 3, y));
		assertEquals(brown, screen.getPixel(right + 3, y));
		assertTrue(screen.getPixel(left + 3, y - size) != brown);
		assertTrue(screen.getPixel(right - 3, y - size) != brown);
	}
}

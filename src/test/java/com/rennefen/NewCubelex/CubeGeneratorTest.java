/*
 * Drives CubeGenerator on its own, without a grid: Generator sets the difficulty before Init, and
 * the tests check which cube types each mode draws, when generation fires and levels rise, and how
 * the shown score counts up.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The generator's rules: the types each mode draws, the levels, the score shown. */
public class CubeGeneratorTest {
	static CubeGenerator Generator(int gameMode, int difficulty) {
		CubeGenerator generator = new CubeGenerator();
		generator.difficulty = difficulty;
		generator.Init(gameMode);
		return generator;
	}

	@Test
	public void basicModeDrawsNoLinesOrBombsAndAllFeaturesDoes() {
		// 20000 draws make it very unlikely that any of the five types is missing from the
		// all-features generator by chance.
		CubeGenerator basic = Generator(0, 3), all = Generator(1, 1);
		int[] counts = new int[5];
		for (int i = 0; i < 20000; i++) {
			int type = basic.GetType();
			assertTrue(type != Cube.CT_LINE && type != Cube.CT_BOMB);
			counts[all.GetType()]++;
		}
		for (int type = 0; type < 5; type++) {
			assertTrue(counts[type] > 0);
		}
	}

	@Test
	public void aLevelComesWithItsScoreAndSpeedsUpGeneration() {
		CubeGenerator generator = Generator(0, 2);
		generator.bAllowAutoGeneration = true;
		// Nothing is generated at 7.9 s; the 8 s generation fires by 8.1 s.
		assertEquals(0, generator.Process(7.9));
		assertEquals(1, generator.Process(8.1));
		generator.scoreTotal = 5000;
		// With 5000 points, the next generation also raises the level: 3 is the spawn bit plus the
		// level bit 2.
		assertEquals(3, generator.Process(16.2));
		assertEquals(1, generator.crtDifficulty);
		// Each level cuts the generation time by 8% and raises the cube count by 4%.
		assertEquals(8.0 * 0.92, generator.genTimeNext, 1e-6);
		assertEquals(7.0 * 1.04, generator.cubeCountNext, 1e-5);
		// the next level needs 10000
		assertEquals(1, generator.Process(24));
		// After a 100 s pause, 124 s is not yet due for generation.
		generator.Pause(100);
		assertEquals(0, generator.Process(124));
	}

	@Test
	public void theScoreShownCountsUpToTheScore() {
		CubeGenerator generator = Generator(1, 2);
		generator.scoreTotal = 1500;
		// One step moves the shown score 100 toward the total of 1500.
		generator.ProcessScore(0);
		assertEquals(100, generator.scoreDisplay);
		for (int i = 0; i < 100; i++) {
			generator.ProcessScore(0);
		}
		assertEquals(1500, generator.scoreDisplay);
	}
}

/*
 * Checks MenuCat on its own with blank bitmaps. Button builds a 200x40 image holding two 100x40
 * frames and places the button by its centre. The tests cover the hit area, which
 * press-and-release pairs count as a click, the floating motion with a seeded Random and how
 * subcategories are laid out.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MenuCatTest {
	// a button of 100x40: its image holds the normal and the pressed frame side by side
	static MenuCat Button(int x, int y) {
		MenuCat cat = new MenuCat();
		cat.SetImage(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
		cat.SetPosition(x, y);
		return cat;
	}

	@Test
	public void touchesCountWithinEightyPercentOfTheButton() {
		MenuCat cat = Button(100, 100);
		// 80% of 100x40 is 80x32, or 40 by 16 each side of the centre (100,100). So x 141 and y
		// 117 miss, (140,116) hits, and the release at (60,84) is still inside.
		assertFalse(cat.PointerDown(141, 100));
		assertFalse(cat.PointerDown(100, 117));
		assertTrue(cat.PointerDown(140, 116));
		assertEquals(1, cat.currFrame);
		assertTrue(cat.PointerUp(60, 84));
		assertEquals(0, cat.currFrame);
	}

	@Test
	public void aClickNeedsThePressToBeginAndEndOnTheButton() {
		MenuCat cat = Button(100, 100);
		// A release with no press is not a click. A press released off the button is cancelled and
		// clears bPressed, so a later release on the button is still not a click.
		assertFalse(cat.PointerUp(100, 100));
		cat.PointerDown(100, 100);
		assertFalse(cat.PointerUp(200, 100));
		assertFalse(cat.bPressed);
		assertFalse(cat.PointerUp(100, 100));
	}

	@Test
	public void aButtonFloatsInFromWhereItIsShownAndStaysNearItsPlace() {
		MenuCat cat = Button(200, 100);
		// The button is shown at x 50 with its place at x 200. It stays at 50 through the first
		// update, then floats in and keeps drifting within x 195 to 204 and within 5 of y 100. The
		// seed 7 makes the run repeatable.
		cat.SetCurrPosition(50, 100);
		Random rand = new Random(7);
		cat.Update(16, rand);
		assertEquals(50, cat.currX);
		int minX = 200, maxX = 0;
		for (int t = 0; t < 5000; t += 16) {
			cat.Update(16, rand);
			if (t > 800) {
				minX = Math.min(minX, cat.currX);
				maxX = Math.max(maxX, cat.currX);
				assertTrue(Math.abs(cat.currY - 100) <= 5);
			}
		}
		assertTrue(minX >= 195 && maxX <= 204);
		assertTrue(maxX > minX);
	}

	@Test
	public void subCategoriesSpreadOverTheDisplayArea() {
		MenuCat parent = Button(100, 100);
		parent.SetSubCategoriesNo(3);
		for (int i = 0; i < 3; i++) {
			parent.AddSubCategory(i, Button(0, 0));
		}
		// In an area starting at x 100, y 200, the second and third subcategories sit at x 200 and
		// 300, and the third at y 240. Each subcategory is linked back to its parent.
		parent.SetDisplayArea(100, 200, 200, 40);
		assertEquals(parent, parent.arrSubcats[2].parentCat);
		assertEquals(200, parent.arrSubcats[1].px);
		assertEquals(300, parent.arrSubcats[2].px);
		assertEquals(240, parent.arrSubcats[2].py);
	}
}

/*
 * A menu button that drifts around its home point (px,py), detects presses, and can hold a tree of
 * subcategories. SetImage treats the bitmap as two frames: buttonWidth is half its width, and
 * currFrame becomes 1 while pressed. Update moves currX/currY from the start point to the end
 * point over floatTimerFull ms, then picks a new random end point near home. SetDisplayArea sets
 * the home points of the children.
 */
package com.rennefen.NewCubelex;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

class MenuCat{
	//Prop
	public int buttonHeight;
	public int buttonWidth;
	public int imgButtonWidth;
	public int imgButtonHeight;
	public int currFrame = 0;
	public boolean bPressed = false;
	public int logEvolutions = 0;
	public int touchWidth;
	public int touchHeight;
	public int floatTimerFull = 2000;
	public int floatAnimTimer = 0;
	int id = 0;
	String szTitle = "";	
	int px,py;
	public int startX,startY,endX,endY,currX, currY;
	MenuCat[] arrSubcats = null;
	MenuCat parentCat = null;
	MenuCat linkCat = null;
	
	//Graphics
	public Bitmap imgButton = null;
	
	Rect srcRect = new Rect(0,0,0,0);
	Rect dstRect = new Rect(0,0,0,0);
	
	public MenuCat() {
	};

	public void SetImage(Bitmap img)
	{
		this.imgButton = img;
		imgButtonWidth = imgButton.getWidth();
		imgButtonHeight = imgButton.getHeight();
		buttonWidth = imgButtonWidth / 2;
		buttonHeight = imgButtonHeight; 

		// The touch box is 80% of a frame; a 100x60 frame gives 80x48.
		touchWidth = buttonWidth * 8 / 10;
		touchHeight = buttonHeight * 8 / 10;
	}

	/**
	 * The previous target becomes the start, and a new target is drawn in a small box around home.
	 * If buttonWidth is below 12, randWidth is 0 and Random.nextInt throws.
	 */
	public void MakeNewFloatTarget(Random rand) {
		startX = endX;
		startY = endY;
		int randWidth = buttonWidth/12;
		int randHeight = buttonWidth/10;

		endX = px - randWidth/2 + rand.nextInt(randWidth);
		endY = py - randHeight/2 + rand.nextInt(randHeight);
	}

	/**
	 * Hit test against a box centred on the current drifting position, using integer half-sizes.
	 */
	public boolean PointerDown(int x, int y) {
		if (x >= currX - touchWidth/2
				&& x <= currX + touchWidth/2
				&& y >= currY - touchHeight/2
				&& y <= currY + touchHeight/2) {
			currFrame = 1;
			bPressed = true;
			return true;
		}
		return false;
	}

	/**
	 * A release counts as a click only when the press began on this button and the release is also
	 * inside it; bPressed is cleared either way.
	 */
	public boolean PointerUp(int x, int y) {
		currFrame = 0;
		if (bPressed && x >= currX - touchWidth/2
				&& x <= currX + touchWidth/2
				&& y >= currY - touchHeight/2
				&& y <= currY + touchHeight/2)
		{
			bPressed = false;
			return true;
		}
		bPressed = false;
		return false;
	}

	/**
	 * floatAnimTimer counts down in ms. When it drops below 0, a new target is chosen and the
	 * timer is reloaded by adding, which keeps the overshoot. While logEvolutions is positive, a
	 * segment lasts 700 ms and is eased with sin of (timer*90/full) degrees; otherwise it lasts
	 * 500 to 799 ms and moves linearly. Linear example: start 10, end 20, timer 250 of 500 gives
	 * 15.
	 */
	public void Update(int dt,Random rand) {
		floatAnimTimer -= dt;
		if (floatAnimTimer < 0)
		{
			MakeNewFloatTarget(rand);
			logEvolutions--;
			if (logEvolutions>0)
			{
				floatTimerFull = 700;
			}else{
				floatTimerFull = rand.nextInt(300) + 500;
			}
			floatAnimTimer += floatTimerFull;
		}
		if (logEvolutions>0)
		{
			// The sine factor goes from 1 to 0 as the timer runs down. At 350 of 700 the angle is
			// 45 degrees and the factor is about 0.707. At 0, 180/0 is float infinity, so the
			// factor is 0 and the button sits at endX.
			currX = (int) (endX + (startX - endX) * Math.sin(Math.PI / (180.0F / (floatAnimTimer * 90 / floatTimerFull)) ));
			currY = (int) (endY + (startY - endY) * Math.sin(Math.PI / (180.0F / (floatAnimTimer * 90 / floatTimerFull)) ));
		}else{
			currX = endX + (startX - endX) * floatAnimTimer / floatTimerFull;
			currY = endY + (startY - endY) * floatAnimTimer / floatTimerFull;
		}
	}

	/**
	 * Snaps the button to a point without changing home. Because logEvolutions is decremented
	 * before it is tested, the value 2 gives exactly one 700 ms eased segment at the next expiry,
	 * then linear drift resumes.
	 */
	public void SetCurrPosition(int px, int py) {
		endX = px;
		endY = py;
		startX = px;
		startY = py;
		currX = px;
		currY = py;
		floatAnimTimer = 0;
		logEvolutions = 2;
	}

	/**
	 * Sets home and snaps to it; with the timer at 0, the next Update with dt>0 picks a new target
	 * at once.
	 */
	public void SetPosition(int x, int y) {
		px = x;
		py = y;
		endX = px;
		endY = py;
		startX = px;
		startY = py;
		currX = px;
		currY = py;
		floatAnimTimer = 0;
	}

	/**
	 * Discards any previous children. A count of 0 or less leaves arrSubcats null, which
	 * SetDisplayArea treats as no children. AddSubCategory indexes must be below no.
	 */
	public void SetSubCategoriesNo(int no) {
		arrSubcats = null;
		if (no>0) {
			arrSubcats = new MenuCat[no];} 
	}

	public void AddSubCategory(int idx, MenuCat subCat)
	{
		arrSubcats[idx] = subCat;
		subCat.parentCat = this;
	}
	
	/**
	 * A single child goes at the centre. Otherwise the children are spread from (x,y) toward
	 * (x+width,y+height) in integer steps. Example: 3 children, width 100, height 0 gives x, x+50,
	 * x+100. With 4 children the step is 33, so the last child lands at x+99.
	 */
	public void SetDisplayArea(int x, int y, int width, int height) 
	{
		if (arrSubcats == null) return;
		if (arrSubcats.length == 0) return;
		
		if (arrSubcats.length == 1)
		{
			arrSubcats[0].px = x + width/2;
			arrSubcats[0].py = y + height/2;
		}
		else 
		{
			int xStep = width/(arrSubcats.length-1);
			int yStep = height/(arrSubcats.length-1);
			int i=0;
			
			while(i<arrSubcats.length)
			{
				arrSubcats[i].px = x + xStep*i;
				arrSubcats[i].py = y + yStep*i;
				i++;
			}
			
		}
				
	}
}

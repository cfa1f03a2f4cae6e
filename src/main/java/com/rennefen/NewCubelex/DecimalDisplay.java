package com.rennefen.NewCubelex;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// PENDING - this uses bitmaps, not GL. What will happen ?
class DecimalDisplay
{
	// maximum number of digits
	public final static int MAX_DIGITS = 64;
	// bitmaps used for digits
	Bitmap arrDigitBmps[] = new Bitmap[10];
	// array of sizes for bitmaps
	public int arrSizes[] = new int[10];
	// array of values of digits
	public int arrDigits[] = new int[MAX_DIGITS];
	// number of digits
	public int nDigits;
	// value of number to display
	public int value;
	
	public DecimalDisplay()
	{
		value = 0;
	}
	
	// sets the digit widths from the digit bitmaps
	public void setWidths()
	{
		int i=0;
		
		for(i=0;i<10;i++)
			arrSizes[i] = arrDigitBmps[i].getWidth();
	}
	
	// sets a value to display
	public void setValue(int val)
	{
		value = val;
		
		// store digits, least significant first
		int valLocal = value;
		nDigits = 0;
		// The do-while stores one digit even for 0; val must not be negative, since a negative
		// remainder would index the bitmaps. 305 gives 5, 0, 3 with nDigits 3.
		do
		{
			arrDigits[nDigits] = valLocal%10;
			valLocal/=10;
			nDigits++;
		}while(valLocal>0);		
	}
	
	// draws the value at coordinates x,y
	public void draw(Canvas canvas, float x, float y)
	{
		// Drawn most significant first; each step advances by that digit's width, so setWidths
		// must run after the bitmaps are loaded and before draw.
		float xCrt = x;
		
		int i=0;
		for(i=nDigits - 1;i>=0;i--)
		{
			canvas.drawBitmap(arrDigitBmps[arrDigits[i]], xCrt, y, null);
			xCrt += arrSizes[arrDigits[i]];
		}
	}
}

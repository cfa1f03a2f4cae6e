/*
 * Scales resource sizes and plain ints by the global ratio scaleFactor1/scaleFactor2, 3/2 unless
 * setScaleFactor changes it. The needScale flag is read only by scaleInt; the two resource methods
 * take their own flag.
 */
package com.rennefen.NewCubelex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ScaleRes {
	private static int scaleFactor1 = 3;
	private static int scaleFactor2 = 2;
	private static boolean bNeadScale = false;
	
	public static void setScaleFactor(int scaleF1, int scaleF2)
	{
		scaleFactor1 = scaleF1;
		scaleFactor2 = scaleF2;		
	}
	
	public static void setNeedScale(boolean scale)
	{
		bNeadScale = scale;	
	}
	
	public static boolean needScale()
	{
		return bNeadScale;	
	}
	
	public static int getScaleDimensionPixelSize(Resources res,boolean scale,int resId)
	{
		if(scale)
		{
			// Multiplying before dividing keeps integer precision; 20 px with the defaults becomes
			// 20*3/2 = 30.
			return res.getDimensionPixelSize(resId) * scaleFactor1 / scaleFactor2;
					
		}
		else {
			return res.getDimensionPixelSize(resId);
		}
	}
	
	public static Bitmap getScaleBitmap(Resources res,boolean scale,int resId)
	{
		Bitmap image;
		Bitmap tmp = ((BitmapDrawable)res.getDrawable(resId)).getBitmap();
		if(scale)
		{
			// Scales with filtering; a 64x64 bitmap becomes 96x96 with the defaults. Without
			// scaling, the drawable's own bitmap is returned.
			image = Bitmap.createScaledBitmap(tmp, tmp.getWidth()*scaleFactor1/scaleFactor2, tmp.getHeight()*scaleFactor1/scaleFactor2, true);
		}
		else {
			image = tmp;
		}
		return image;
	}
	
	public static int scaleInt(int number)
	{
		return needScale() ? number * scaleFactor1 / scaleFactor2 : number;	
	}
}

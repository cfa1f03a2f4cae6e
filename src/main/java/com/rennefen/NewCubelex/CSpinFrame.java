package com.rennefen.NewCubelex;

class CSpinFrame
{
	// number of current frame
	int frameNo;
	// x scale for the current frame
	float scaleX;			
	// x offset for the current frame relative to the center of it's parent
	float ofsX;	
	
	public CSpinFrame()
	{
		frameNo = 0;
		scaleX = 0.0f;
		ofsX = 0.0f;
	}
}

package com.rennefen.NewCubelex;

// frame-based animation driven by a timer
class CustomAnim  
{
	boolean bRunning = false;
	int frameCount;

	// current frame we're rendering
	int idxCrt;
	// frame indices of the animation
	int[] frameSequence;
	// how long each frame is displayed
	float[] frameTimes;
	// the time we changed frame
	float timeFrameChange;
	// loop through the animation
	boolean bLoop = false;
	// reset the animation once it's done
	boolean bResetOnFinish = true;
	
	/**
	 * Arrays start zeroed and the caller fills them; frameCnt must be at least 1 because process
	 * reads frameTimes[idxCrt].
	 */
	public void init(int frameCnt)
	{
		frameCount = frameCnt;
		frameSequence = new int[frameCnt];
		frameTimes = new float[frameCnt];
	}
	
	// starts playing the current animation
	// NOTE: there can only ever be one instance of an animation with given properties living at any given time
	// since the system doesn't make copies.
	public void start(float timer)
	{
		// start from beginning
		idxCrt = 0;
		
		timeFrameChange = timer;
		
		bRunning = true;
	}
	
	// advances to the next frame once the current frame's time has elapsed
	public void process(float timer, float dt)
	{
		if(bRunning)
		{
			// Strict comparison; a frame time of 0 advances one frame per call.
			if((timer - timeFrameChange) > frameTimes[idxCrt])
			{
				// Measured from this call, not from when the frame was due, so overshoot is
				// dropped rather than carried to the next frame.
				timeFrameChange = timer;
				
				idxCrt++;
				
				if(idxCrt >= frameCount)
				{
					if(bLoop)
						idxCrt = 0;
					else
					{
						bRunning = false;
						// if we don't reset, leave it pointing to the last frame
						if(bResetOnFinish)
							idxCrt = 0;
						else
							idxCrt--;
					}
				}
			}
		}			
	}
	
	public void reset()
	{
		bRunning = false;
		idxCrt = 0;
	}
}

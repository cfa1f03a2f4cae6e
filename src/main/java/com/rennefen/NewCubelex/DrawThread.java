package com.rennefen.NewCubelex;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Repeatedly locks the surface's canvas, has the surface draw on it and posts it, until killMe
 * clears mAlive.
 */
class DrawThread extends Thread {
	/** Pointer to the surface to draw to */
	private DrawSurface surface;
	
	/** The Surface Holder reference which gives access to the surface to be drawn */
	private SurfaceHolder surfaceHolder;
	
	/** Is the game engine running ? */
	private volatile boolean isRunning;
	
	private volatile boolean mAlive = true;
	
	
	/**
	 * Constructor of the <code>DrawThread</code> class. Initializes whatever is
	 * needed to draw in the specified surface. The surface will
	 * therefore be owned by this thread until the reference is dismissed.
	 * 
	 * @param surface
	 *            to draw to.
	 * @param context
	 *            the game activity that owns the surface.
	 */
	public DrawThread(DrawSurface surface, Context context) {
		this.surface = surface;
		this.surfaceHolder = surface.getHolder();
		this.isRunning = false;
		// The cast requires the passed context to be a GameActivity; any other context throws
		// ClassCastException here.
		this.surface.theGame = (GameActivity) context;
	}

	/**
	 * Sets the running state for this engine.
	 * 
	 * @param value
	 *            if the process should be running.
	 */
	public void setRunning(boolean value) {
		isRunning = value;
		synchronized (surfaceHolder) {
			surfaceHolder.notifyAll();
		}
	}

	public void killMe(){
		mAlive = false;
		synchronized (surfaceHolder) {
			surfaceHolder.notifyAll();
		}
	}
	
	/**
	 * Main loop of the process responsible for refreshing the screen.
	 */
	public void run() {
		Canvas c = null;

		// Checked once per pass, so after killMe the frame in progress still finishes before the
		// loop exits.
		while (mAlive) {
			
			// Check if we are paused
			if (!isRunning) {
				try {
					synchronized (surfaceHolder) {
						while (!isRunning && mAlive) surfaceHolder.wait();
					}
				} catch (Exception e) {}
			}

			// Draw the screen
			try {
				c = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					surface.onDraw(c);
				}
			} catch (Exception e) {
				Log.e("exception", "display loop");
				try {
					synchronized (surfaceHolder) {
						surface.onDraw(c);
					}
				} catch (Exception e2) {
					Log.e("exception", "display loop retry");
				}
			} finally {
				// lockCanvas can return null when the surface is not ready, so only a canvas that
				// was actually locked is unlocked and posted.
				if (c != null) {
					// Unlock the canvas and post the drawings
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}	

}

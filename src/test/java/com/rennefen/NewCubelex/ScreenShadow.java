package com.rennefen.NewCubelex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The test host's screen: a SurfaceView whose holder gives DrawThread a canvas over a bitmap of
 * the display's size and keeps the last frame it posted.
 */
@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return screen;
	}

	// two bitmaps, drawn and posted in turn
	class Screen extends FakeSurfaceHolder {
		Bitmap drawing, posted;

		@Override
		public Canvas lockCanvas() {
			if (drawing == null) {
				DisplayMetrics dm = realView.getResources().getDisplayMetrics();
				drawing = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
				posted = drawing.copy(Bitmap.Config.ARGB_8888, true);
			}
			drawing.eraseColor(0);
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap frame = posted;
			posted = drawing;
			drawing = frame;
		}

		synchronized Bitmap Frame() {
			return posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}

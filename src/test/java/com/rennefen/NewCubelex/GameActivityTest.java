/*
 * Runs the real GameActivity through Host on a 480x320 landscape screen, with ScreenShadow
 * collecting the posted frames. Each test gets a new Host, and tearDown stops it so the surface is
 * destroyed and the activity is torn down. The first test checks the static setup, reads pixels
 * from the last posted menu frame and taps the sound and exit buttons. The second test drives its
 * own DrawThread over a DrawSurface whose onDraw throws. This checks that the loop survives the
 * failure and only draws while it is running.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = ScreenShadow.class)
public class GameActivityTest {
	Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.Stop();
	}

	@Test
	public void startDrawsTheMenuWhoseButtonsAnswer() throws Exception {
		assertEquals(0, GameActivity.xoom);
		assertFalse(ScaleRes.needScale());
		assertEquals(480, DrawSurface.SCREEN_WIDTH);
		assertTrue(VibrateManager.isEnabledVibrate());
		assertEquals(GameActivity.NUM_MUSIC_TRACKS, SoundManager.NUM_MUSIC);
		// Gives the draw thread time to post menu frames before pixels are read.
		host.Sleep(800);
		Bitmap frame = host.screen.Frame();
		assertNotNull(frame);
		// the title's yellow at the top, the exit button's red above its word, wherever it floats
		assertEquals(0xffe0c040, frame.getPixel(240, 25));
		assertEquals(0xffb02a2a, frame.getPixel(430, 265));

		// The button at (50,280) toggles sound. The first tap turns sound off and swaps in the
		// sound-off image, and the second tap turns it back on.
		host.Tap(50, 280);
		assertFalse(SoundManager.isEnabledSounds());
		assertSame(host.surface.imgSoundOff, host.surface.catSound.imgButton);
		host.Tap(50, 280);
		assertTrue(SoundManager.isEnabledSounds());

		// The exit button finishes the activity.
		host.Tap(430, 280);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void theDrawThreadOutlivesAFailedFrameAndWaitsWhileNotRunning() throws Exception {
		final AtomicInteger frames = new AtomicInteger();
		DrawSurface surface = new DrawSurface(host.activity) {
			@Override
			public void onDraw(Canvas canvas) {
				// the first frame fails, and so does its retry
				if (frames.incrementAndGet() <= 2) throw new IllegalStateException();
				super.onDraw(canvas);
			}
		};
		DrawThread thread = new DrawThread(surface, host.activity);
		thread.setRunning(true);
		thread.start();
		host.Sleep(200);
		assertTrue(thread.isAlive());
		// More than three frames means drawing went on after the two frames that threw.
		assertTrue(frames.get() > 3);

		thread.setRunning(false);
		host.Sleep(100);
		// Once running is false, the frame count taken here must not grow over the next 200 ms.
		// When running is set true again, it must grow.
		int drawn = frames.get();
		host.Sleep(200);
		assertEquals(drawn, frames.get());
		thread.setRunning(true);
		host.Sleep(100);
		assertTrue(frames.get() > drawn);
		// killMe and then join, so the thread has ended before tearDown destroys the surface.
		thread.killMe();
		thread.join();
	}
}

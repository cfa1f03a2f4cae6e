/*
 * Drives SoundManager directly after registering the sound files and loading them. Player reads
 * one of SoundManager's private static fields by reflection, and Pool wraps its SoundPool in
 * Robolectric's shadow; EffectsTest uses Pool too. The tests show that flagged indices switch
 * music tracks while the rest play effects, and that mute blocks both until it is undone.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Before
	public void setUp() {
		Host.RegisterSounds();
		SoundManager.loadSounds(RuntimeEnvironment.getApplication(), GameActivity.SOUNDS, GameActivity.NUM_MUSIC_TRACKS);
	}

	// one of SoundManager's private players
	static Object Player(String name) throws Exception {
		Field field = SoundManager.class.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) works because the fields are static.
		return field.get(null);
	}

	// the effects' pool, as the game plays them
	static ShadowSoundPool Pool() throws Exception {
		return shadowOf((SoundPool) Player("soundPool"));
	}

	@Test
	public void musicIndicesPlayTracksAndTheRestPlayEffects() throws Exception {
		// The menu track's player is taken before playSound switches tracks.
		MediaPlayer menuPlayer = (MediaPlayer) Player("musicPlayer");
		SoundManager.playSound(1, true);
		assertEquals(1, SoundManager.lastMusicStart);
		// the track's player is let go when another track starts
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuPlayer).getState());
		assertFalse(Pool().wasResourcePlayed(GameActivity.SOUNDS[1]));
		// Unflagged indices go to the pool: only SOUNDS[4] is played, not its neighbour.
		SoundManager.playSound(4, false);
		assertTrue(Pool().wasResourcePlayed(GameActivity.SOUNDS[4]));
		assertFalse(Pool().wasResourcePlayed(GameActivity.SOUNDS[5]));
	}

	@Test
	public void muteSilencesUntilUnmuted() throws Exception {
		SoundManager.playSound(0, true);
		SoundManager.mute(true);
		assertFalse(SoundManager.isEnabledSounds());
		// While muted, the effect is not played and the music request leaves lastMusicStart at 0.
		// The music is still marked as playing.
		SoundManager.playSound(7, false);
		SoundManager.playSound(1, true);
		assertFalse(Pool().wasResourcePlayed(GameActivity.SOUNDS[7]));
		assertEquals(0, SoundManager.lastMusicStart);
		assertTrue(SoundManager.bIsMusicPlaying);
		SoundManager.mute(false);
		SoundManager.playSound(7, false);
		assertTrue(Pool().wasResourcePlayed(GameActivity.SOUNDS[7]));
	}
}

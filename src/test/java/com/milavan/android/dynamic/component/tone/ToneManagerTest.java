/*
 * Drives the ToneManager singleton through load, play, pause, resume and stop for one resource id.
 * Playbacks are counted on the shadow of its SoundPool, which is read by reflection from the field
 * mSoundPool.
 */
package com.milavan.android.dynamic.component.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToneManagerTest {

    @Test
    public void loadedToneIsPlayedPausedResumedAndStopped() {
        ToneManager tones = ToneManager.getInstance();
        ShadowSoundPool pool = shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(tones, "mSoundPool"));

        tones.load(0x7f120001);
        tones.play(0x7f120001);
        assertEquals(1, pool.getResourcePlaybacks(0x7f120001).size());
        // Pause, resume and stop are only checked not to throw; no pool state is asserted after
        // them.
        tones.pause(0x7f120001);
        tones.resume(0x7f120001);
        tones.stop(0x7f120001);
        // a tone that was never loaded plays nothing
        tones.play(0x7f120002);
        assertFalse(pool.wasResourcePlayed(0x7f120002));
    }
}

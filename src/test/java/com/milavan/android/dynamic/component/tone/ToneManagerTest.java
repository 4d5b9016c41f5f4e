package com.milavan.android.dynamic.component.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.milavan.android.dynamic.GlobalHolder;
import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToneManagerTest {

    private static final int TONE = 0x7f120001;
    private static final int OTHER = 0x7f120002;

    @Test
    public void loadedToneIsPlayedPausedResumedAndStopped() {
        LogUtil.initialize("test");
        GlobalHolder.setApplication(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(ToneManager.class, "mInstance", null);
        ToneManager tones = ToneManager.getInstance();
        SoundPool pool = ReflectionHelpers.getField(tones, "mSoundPool");
        ShadowSoundPool shadowPool = shadowOf(pool);

        tones.load(TONE);
        tones.play(TONE);
        assertTrue(shadowPool.wasResourcePlayed(TONE));
        assertEquals(1, shadowPool.getResourcePlaybacks(TONE).size());
        tones.pause(TONE);
        tones.resume(TONE);
        tones.stop(TONE);
        // a tone that was never loaded plays nothing
        tones.play(OTHER);
        assertFalse(shadowPool.wasResourcePlayed(OTHER));
    }
}

package pt.fraunhofer.homesmartcompanion.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pt.fraunhofer.camera.MediaProviderStandIn;
import pt.fraunhofer.homesmartcompanion.Phone;

import static org.junit.Assert.assertTrue;

/** The app's alarm sounds become the phone's ringtones at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    @Test
    public void theStartInstallsTheAlarmSoundsAsRingtones() throws Exception {
        MediaProviderStandIn.install();
        Phone.setUp();
        File tones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        // They are copied on a thread of their own.
        for (SoundVibrationUtils.SoundEntry sound : SoundVibrationUtils.SOUNDS) {
            File tone = new File(tones, sound.getName() + sound.getExtension());
            for (int wait = 0; wait < 100 && tone.length() == 0; wait++) {
                Thread.sleep(50);
            }
            assertTrue(tone.getName(), tone.length() > 0);
        }
    }
}

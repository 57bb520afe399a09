package pt.fraunhofer.homesmartcompanion.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's alarm sounds become the phone's ringtones at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    @Test
    public void theStartInstallsTheAlarmSoundsAsRingtones() throws Exception {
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
        // The siren, found by its title among the phone's ringtones, becomes GuideMe's alert tone; the falls tone is a
        // media store entry too.
        ISoundSettings settings = SettingsManager.getInstance().getRepository().getSoundSettings();
        CouchTestHost.waitFor(() -> settings.getGuidemeToneUri() != null && settings.getFallsToneUri() != null);
        assertTrue(settings.getFallsToneUri().startsWith("content://media/"));
        try (Cursor tone = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(settings.getGuidemeToneUri()),
                new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            assertTrue(tone.moveToFirst());
            assertEquals("Siren", tone.getString(0));
        }
    }
}

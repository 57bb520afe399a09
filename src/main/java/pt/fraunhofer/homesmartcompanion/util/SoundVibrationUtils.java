/*
 * Alerts the user with vibration and a sound played through LoopingSoundPlayer, and manages which
 * tone each alert kind uses. Both notifyUser methods go through notifyUserInternal. It reads the
 * vibration setting, holds a wake lock, vibrates, picks volume levels and a tone, and starts the
 * player. Tone choices live in the sound settings repository and fall back to system defaults or
 * the bundled raw sounds. installRingtones copies the bundled sounds into the public ringtones
 * folder, registers them with MediaStore, then fills missing fall and guideme tones from them.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SoundVibrationUtils {
    private static final String TAG = SoundVibrationUtils.class.getSimpleName();

    /**
     * Each constant selects volume, vibration length and wake lock time: mild 50% of maximum, 500
     * ms, 20 s; loud 75%, 1000 ms, 30 s; harsh 100%, 1500 ms, 60 s; dynamic all three levels, 1500
     * ms, 60 s.
     */
    public enum NotificationType {
        MILD_SOUND,
        LOUD_SOUND,
        HARSH_SOUND,
        DYNAMIC_SOUND
    }

    /**
     * Order matters: index 0 is the default and fallback for fall alerts and index 1 for guideme
     * alerts, both in getToneForType and in initDefaultTones.
     */
    public static final SoundEntry[] SOUNDS = new SoundEntry[]{
            new SoundEntry("Alarm", ".m4a", "audio/m4a", R.raw.alarm),
            new SoundEntry("Siren", ".wav", "audio/wav", R.raw.siren)
    };

    /**
     * Describes one bundled raw sound; name plus extension forms the installed file name, and name
     * is the title looked up among ringtones.
     */
    public static class SoundEntry {
        final String name;
        final String extension;
        final String mimeType;
        final int resId;

        public SoundEntry(String name, String extension, String mimeType, int resId) {
            this.name = name;
            this.extension = extension;
            this.mimeType = mimeType;
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public String getExtension() {
            return extension;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * Plays the tone once without looping and returns the player, or null when no tone could be
     * resolved or playing failed.
     */
    public static LoopingSoundPlayer notifyUser(final Context context, final int toneType, final NotificationType type) {
        return notifyUserInternal(context, toneType, type, true, false, 0);
    }


    /**
     * Same as notifyUser, but the player loops, with durationSeconds passed through to
     * LoopingSoundPlayer.
     */
    public static LoopingSoundPlayer notifyUserLooping(final Context context, final int toneType, final NotificationType type, int durationSeconds) {
        return notifyUserInternal(context, toneType, type, true, true, durationSeconds);
    }


    /**
     * Vibration and the wake lock happen before the try, so they run even when no sound plays.
     * Only the sound part reports failures to AlertManager and returns null.
     */
    private static LoopingSoundPlayer notifyUserInternal(final Context context, final int toneType, final NotificationType type, boolean keepScreenOnWakeLock, boolean loop, int duration) {

        // access settings repository to get the option on whether the user enabled vibration or not.
        final boolean isVibrationEnabled = SettingsManager.getInstance().getRepository().getSoundSettings().isVibrationEnabled();
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (keepScreenOnWakeLock) {
            // The wake lock lasts as long as the type's sound timeout, for example 30000 ms for
            // LOUD_SOUND; both public entry points request it.
            final long duration_wakelock = getSoundTimeout(type);
            DeviceInfo.acquireWakeLockWithFlags("notifyUser", duration_wakelock, false, false);
        }

        // notify the user that there's something happening, by using the vibration sensor
        // only vibrate when vibration is enabled
        if (isVibrationEnabled) {
            vibrator.vibrate(getVibrationDuration(type));
        }


        // Notify the user using sound
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            final List<Integer> levels = getSoundLevels(audioManager, type);

            // play the tone
            Uri toneUri = getToneForType(context, toneType);

            if (toneUri == null) {
                AppLog.logErrorWithTag(TAG, "Unable to notify user with sound because default notification ringtone is null");

                AlertManager.getInstance().getModelFactory()
                        .createFromError(null, "notifyUser() failed because there's no default notification sound set (silent?)")
                        .saveAsync();
                return null;
            }

            // The player receives the volume levels, loop flag and duration unchanged.
            final LoopingSoundPlayer loopingSoundPlayer = new LoopingSoundPlayer(context, loop, duration, levels);

            loopingSoundPlayer.play(toneUri);

            return loopingSoundPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            AlertManager.getInstance().getModelFactory()
                    .createFromError(e, null)
                    .saveAsync();
            return null;
        }
    }


    private static List<Integer> getSoundLevels(AudioManager mAudioManager, NotificationType type) {
        // Levels are truncated fractions of the notification stream maximum: with a maximum of 15,
        // mild is 7, loud 11 and harsh 15.
        final float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        final int MILD_LEVEL = (int) (0.5f * maxVolume);
        final int LOUD_LEVEL = (int) (0.75f * maxVolume);
        final int HARSH_LEVEL = (int) (1.0f * maxVolume);

        final List<Integer> levels = new ArrayList<>();

        // default sits with LOUD_SOUND, so any constant without its own case gets the loud value;
        // the vibration and timeout switches use the same layout.
        switch (type) {
            default:
            case LOUD_SOUND:
                levels.add(LOUD_LEVEL);
                break;
            case MILD_SOUND:
                levels.add(MILD_LEVEL);
                break;
            case HARSH_SOUND:
                levels.add(HARSH_LEVEL);
                break;
            // Dynamic returns the three levels in rising order, mild first.
            case DYNAMIC_SOUND:
                levels.add(MILD_LEVEL);
                levels.add(LOUD_LEVEL);
                levels.add(HARSH_LEVEL);
                break;
        }

        return levels;
    }

    private static int getVibrationDuration(NotificationType type) {
        switch (type) {
            default:
            case LOUD_SOUND:
                return 1000;
            case MILD_SOUND:
                return 500;
            case HARSH_SOUND:
            case DYNAMIC_SOUND:
                return 1500;
        }
    }

    private static long getSoundTimeout(NotificationType type) {
        final long duration_mild = TimeUnit.SECONDS.toMillis(20);
        final long duration_loud = TimeUnit.SECONDS.toMillis(30);
        final long duration_harsh = TimeUnit.SECONDS.toMillis(60);

        switch (type) {
            default:
            case LOUD_SOUND:
                return duration_loud;
            case MILD_SOUND:
                return duration_mild;
            case HARSH_SOUND:
            case DYNAMIC_SOUND:
                return duration_harsh;
        }
    }

    //////////////////////////////////
    // Ringtone management

    public static void setDefaultRingtone(final Context context, final Uri uri) {
        // Stores the choice in the sound settings and also sets it as the system default ringtone;
        // uri must be non-null.
        SettingsManager.getInstance().getRepository().getSoundSettings().setRingToneUri(uri.toString());
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    /**
     * Reads the system value, not the one stored in settings.
     */
    public static Uri getDefaultRingtone(final Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    // type codes: 0 texts, 1 glw, 2 falls, 3 guideme, 4 reminder, 5 notification
    public static void setToneForType(final Context context, int typeCode, Uri uri) {
        // uri must be non-null, since toString is called before the code is checked.
        final String uriStr = uri.toString();
        final ISoundSettings soundSettings = SettingsManager.getInstance().getRepository().getSoundSettings();
        switch (typeCode) {
            case 0:
                soundSettings.setTextToneUri(uriStr);
                break;
            case 1:
                soundSettings.setGlwToneUri(uriStr);
                break;
            case 2:
                soundSettings.setFallsToneUri(uriStr);
                break;
            case 3:
                soundSettings.setGuidemeToneUri(uriStr);
                break;
            case 4:
                soundSettings.setReminderToneUri(uriStr);
                break;
            // Code 5 is the only one that also changes the system default notification sound.
            case 5:
                soundSettings.setNotificationToneUri(uriStr);

                setDefaultNotificationRingtone(context, uri);
                break;
            default:
                // Unknown codes change nothing and are only logged.
                AppLog.logDebugWithTag(TAG, "Wrong notification sound code: " + typeCode);
        }
    }

    /**
     * A stored string is parsed whenever present, since Uri.parse returns a Uri for any non-null
     * string; the fallback applies only when the setting is null.
     */
    public static Uri getToneForType(final Context context, int typeCode) {
        switch (typeCode) {
            case 0: {
                String uriStr = SettingsManager.getInstance().getRepository().getSoundSettings().getTextToneUri();
                final Uri uri = uriStr != null ? Uri.parse(uriStr) : null;
                return uri != null ? uri : RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }
            case 1: {
                String uriStr = SettingsManager.getInstance().getRepository().getSoundSettings().getGlwToneUri();
                final Uri uri = uriStr != null ? Uri.parse(uriStr) : null;
                return uri != null ? uri : RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }
            case 2: {
                String uriStr = SettingsManager.getInstance().getRepository().getSoundSettings().getFallsToneUri();
                final Uri uri = uriStr != null ? Uri.parse(uriStr) : null;
                // Fall alerts fall back to the bundled Alarm sound through an android.resource URI
                // built from the package name and the raw resource id.
                return uri != null ? uri : Uri.parse("android.resource://" + context.getPackageName() + "/" + SOUNDS[0].getResId());
            }
            case 3: {
                String uriStr = SettingsManager.getInstance().getRepository().getSoundSettings().getGuidemeToneUri();
                final Uri uri = uriStr != null ? Uri.parse(uriStr) : null;
                // Guideme alerts fall back to the bundled Siren sound the same way.
                return uri != null ? uri : Uri.parse("android.resource://" + context.getPackageName() + "/" + SOUNDS[1].getResId());
            }
            case 4: {
                String uriStr = SettingsManager.getInstance().getRepository().getSoundSettings().getReminderToneUri();
                final Uri uri = uriStr != null ? Uri.parse(uriStr) : null;
                return uri != null ? uri : RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }
            case 5: {
                // Code 5 ignores any stored notification tone and always reads the system default,
                // which setToneForType keeps in step.
                return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }
            default:
                return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    public static void setDefaultNotificationRingtone(final Context context, final Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
    }

    /**
     * Fills only unset fall and guideme tones, looking them up by title among installed ringtones.
     * If none matches, the setting is set to null and saved anyway. saveAsync runs at most once.
     */
    private static void initDefaultTones(Context context) {
        final ISoundSettings settings = SettingsManager.getInstance().getRepository().getSoundSettings();
        boolean save = false;
        if (settings.getFallsToneUri() == null) {
            final String uri = findRingtoneUri(context, SoundVibrationUtils.SOUNDS[0].getName());
            settings.setFallsToneUri(uri);
            save = true;
        }

        if (settings.getGuidemeToneUri() == null) {
            final String uri = findRingtoneUri(context, SoundVibrationUtils.SOUNDS[1].getName());
            settings.setGuidemeToneUri(uri);
            save = true;
        }

        if (save) {
            settings.saveAsync();
        }
    }

    // copies all the ringtones
    public static void installRingtones(final Context context) {
        // Copies and MediaStore inserts run on a new background thread, so the call returns before
        // anything is installed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File tonesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                tonesDir.mkdirs();
                for (SoundEntry sound : SOUNDS) {

                    final File outputFile = new File(tonesDir, sound.getName() + sound.getExtension());
                    // An existing file is taken as already installed, so its MediaStore row is not
                    // inserted again.
                    if (outputFile.exists()) {
                        continue;
                    }

                    try {
                        copyRawResource(context, sound.getResId(), outputFile.getAbsolutePath());
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, sound.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
                        values.put(MediaStore.Audio.AudioColumns.ARTIST, "golivephonePlaystore");

                        // The row marks the file as a notification sound only, not a ringtone,
                        // alarm or music.
                        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
                        final Uri newUri = context.getContentResolver().insert(uri, values);
                        AppLog.logDebugWithTag(TAG, "Added new ringtone, uri: " + newUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLog.logErrorWithTag(TAG, "Unable to copy " + sound.getName() + sound.getExtension() + " sound file!");
                    }

                }

                // the default tones are looked up among the installed ringtones, so they are set up only after adding them.
                initDefaultTones(context);
            }
        }).start();
    }

    private static void copyRawResource(final Context context, int resId, String filePath) throws IOException {
        // Copies in 1024-byte chunks until read returns no bytes, and closes the streams in
        // finally.
        final byte[] buffer = new byte[1024];

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = context.getResources().openRawResource(resId);
            out = new FileOutputStream(filePath);

            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    //Utility method
    private static String findRingtoneUri(final Context context, final String filename) {
        // TYPE_ALL scans ringtone, notification and alarm sounds; the first exact title match
        // wins.
        final RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_ALL);
        final Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            final String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            if (filename.equals(notificationTitle)) {
                // The result is the row's base content URI with its id appended after a slash;
                // null is returned when no title matches.
                return cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getLong(RingtoneManager.ID_COLUMN_INDEX);
            }
        }
        return null;
    }
}

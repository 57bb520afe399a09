package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Alert utility for handling sound and vibrate
 */
@SuppressWarnings("UnusedDeclaration")
public class AlertPlayer {

    /*==============================================================================================
    *    Definitions
    *============================================================================================*/

    /**
     * Logging tag
     */
    private static final String LOG_TAG = "p";

    /*==============================================================================================
    *    Fields
    *============================================================================================*/

    /**
     * AndroidContext
     */
    private final Context context;

    /**
     * Sound
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * The type of sound to be played
     */
    private final int soundType;

    /**
     * Vibrator
     */
    private Vibrator vibrator = null;

    /**
     * Vibrator pattern parameter
     */
    private long[] vibratePattern = {200, 400};

    /**
     * Whether vibrator should be used
     */
    private boolean vibrateEnabled = false;

    /**
     * The duration the sound is supposed to be played
     */
    private final long duration;

    /**
     * The interval on how often to change the volume
     */
    private final long interval;

    /**
     * The initial volume so it can be restored
     */
    private int previousVolume = -1;

    /**
     * The timer to handle stopping the sound
     */
    private Timer stopTimer;

    /**
     * The timer to handle increasing the volume of the sound
     */
    private Timer repeatTimer;

    /**
     * Volume step to increase the volume
     */
    private final int volumeStep;

    /**
     * Audio Manager to change device related audio volume setting
     */
    private AudioManager audioManager;

    /*==============================================================================================
    *    Constructor
    *============================================================================================*/

    /**
     * Constructor
     *
     * @param context   {@link Context}
     * @param duration  The duration the sound is supposed to be played
     * @param volumeFraction    defines the percentage of increase = 1/volumeFraction
     * @param interval  The interval on how often to change the volume
     * @param soundType The type of sound to be played
     */
    @SuppressWarnings("WeakerAccess")
    public AlertPlayer(Context context, long duration, int volumeFraction, long interval, int soundType) {
        // Every constructor ends here. The audio service is looked up before the volume step is
        // computed because the step depends on the music stream's maximum volume.
        this.context = context;
        this.duration = duration;
        this.interval = interval;
        this.soundType = soundType;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: a maximum of 15 with volumeFraction 3 gives a step of 5, and a
        // fraction larger than the maximum gives 0. A volumeFraction of 0 throws
        // ArithmeticException.
        this.volumeStep = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/volumeFraction;
    }

    /**
     * Constructor
     *
     * @param context   {@link Context}
     * @param duration  The duration the sound is supposed to be played
     */
    public AlertPlayer(Context context, long duration, int soundType) {
        // Uses three ramp steps spread over the duration. For example, duration 9000 ms gives a
        // volume change every 3000 ms.
        this(context, duration, 3, duration == -1 ? -1 : duration / 3, soundType);
    }

    /**
     * Constructor
     *
     * @param context   {@link Context}
     * @param duration  The duration the sound is supposed to be played
     * @param vibrate   Whether vibrate is enabled
     */
    @SuppressWarnings("WeakerAccess")
    public AlertPlayer(Context context, long duration, int soundType, boolean vibrate) {
        this(context, duration, soundType);
        this.vibrateEnabled = vibrate;
        // Only this constructor looks up the Vibrator. With the other constructors it stays null
        // and vibration never starts.
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /*==============================================================================================
    *    Public functionality
    *============================================================================================*/

    public void start() {
        // Stops the timers, player, vibration and raised volume left from an earlier start() so
        // that two MediaPlayers never play at once.
        stop();

        startFeedback();

        // A duration of -1 means the alert plays until stop() is called.
        if (duration != -1) {
            // Daemon timer threads do not keep the process alive.
            this.stopTimer = new Timer(true);
            this.stopTimer.schedule(new StopTask(), duration);
        }

        // The first volume step comes one interval after the start and repeats every interval. An
        // interval of -1 keeps the starting volume.
        if (interval != -1) {
            this.repeatTimer = new Timer(true);
            this.repeatTimer.schedule(new VolumeTask(), interval, interval);
        }
    }

    /**
     * Also runs on the stop timer's thread through StopTask, so it may overlap a call from the
     * caller's thread.
     */
    public void stop() {
        AppLog.logDebugWithTag(LOG_TAG, "Stopping media player");
        // The ramp is cancelled before the volume is restored so that a pending VolumeTask cannot
        // raise the volume again afterwards.
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
        stopFeedback();
        restoreVolume();
        // Cancelling from inside StopTask is allowed. It only prevents further runs of this timer.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
    }

    /*==============================================================================================
     *    Private functionality
     *============================================================================================*/

    private void startFeedback() {
        // Vibration still starts when the sound fails, because startSound reports its errors
        // instead of throwing them.
        startSound();
        startVibration();
    }

    private void stopFeedback() {
        stopSound();
        stopVibration();
    }

    /** Starts the playing of the media player */
    private void startSound() {
        // Any failure while creating, preparing or starting the player is logged and saved as an
        // error log. The alert then has no sound.
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(context, SoundVibrationUtils.getToneForType(context, soundType));

            // The stream type must be set before prepare(). It also selects the stream whose
            // volume this class changes.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.prepare();

            // Looping keeps a short tone audible until stop() or the stop timer ends it.
            mediaPlayer.setLooping(true);

            // Sets the starting volume before playback begins, so the first audible sample is
            // already at the step level.
            maximizeVolume();

            mediaPlayer.start();

            Log.d(LOG_TAG, "Starting media player");
        } catch (Exception e) {
            AppLog.logErrorWithTag(LOG_TAG, "Unable to notify user with sound because media player failed to create and play");
            AlertManager.getInstance().getModelFactory().createFromError(e, LOG_TAG + " - Mediaplayer creation/play has failed!").saveAsync();
        }
    }

    /** Stops the playing of the media player */
    @SuppressWarnings("EmptyCatchBlock")
    private void stopSound() {
        // Lets stop() and start() run when nothing is playing.
        if(mediaPlayer == null) return;

        try {
            // Errors from stop(), for example a player that never started, are ignored so that
            // release() in finally still runs.
            mediaPlayer.stop();
        } catch (Exception ignored) {
        } finally {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                AppLog.logWarnWithTag(LOG_TAG, "Media player failed to release its resources properly..");
            }
        }
    }

    /** Starts the vibration */
    private void startVibration() {
        if (vibrateEnabled && vibrator != null) {
            // Repeat index 0 replays the whole pattern until cancel(). The pattern waits 200 ms,
            // then vibrates for 400 ms.
            vibrator.vibrate(vibratePattern, 0);
        }
    }

    /** Stops the vibration */
    private void stopVibration() {
        if (vibrateEnabled && vibrator != null) {
            vibrator.cancel();
        }
    }

    /** Saves the current volume and sets the initial sound volume */
    private void maximizeVolume() {
        // The starting volume is one step, not the maximum. The ramp raises it from there.
        int volume = volumeStep;
        // Fall back to the maximum music stream volume
        if (volumeStep == -1) {
            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Saved so that restoreVolume can return the stream to the user's level.
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        AppLog.logDebugWithTag(LOG_TAG, "mPreviousVolume: " + previousVolume);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** Restores the previous sound volume (if it has changed) */
    private void restoreVolume() {
        // -1 means maximizeVolume never ran or the volume was already restored.
        if (previousVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
            previousVolume = -1;
        }
    }

    /** Increases the sound volume */
    private void increaseVolume() {
        AppLog.logDebugWithTag(LOG_TAG, "Updating Volume");
        // Stops raising the volume once the next step would pass the maximum. With a maximum of 15
        // and a step of 5, 10 becomes 15, but 12 stays 12.
        int nextVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + volumeStep;
        if (nextVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0);
    }

    /*==============================================================================================
    *    Inner tasks
    *============================================================================================*/

    private class VolumeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the repeat timer's thread.
            AlertPlayer.this.increaseVolume();
        }
    }

    private class StopTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the stop timer's thread after the duration has passed.
            AlertPlayer.this.stop();
        }
    }
}

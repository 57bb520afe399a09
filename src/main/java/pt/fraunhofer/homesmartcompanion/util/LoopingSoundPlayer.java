package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for playing a sound in a loop for a given predefined amount of time.
 */
public class LoopingSoundPlayer {

    private static final String TAG = "m";
    //The time to repeat the sound.
    private int durationSeconds = 60;
    /**
     * A single thread runs the first play, the replays, the volume steps and the final stop one at
     * a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture loopFuture;
    private ScheduledFuture volumeFuture;
    private Ringtone ringtone;
    private final boolean loop;
    private int previousVolume = -1;
    private List<Integer> volumes;
    private int volumeIndex;
    private AudioManager audioManager;
    private final Context context;

    public LoopingSoundPlayer(Context context, boolean loop, int range,
                              List<Integer> volumes) {
        this.context = context;
        this.loop = loop;

        // A range of zero or less keeps the 60 second default.
        if (range > 0) {
            this.durationSeconds = range;
        }

        this.volumes = volumes;
        this.volumeIndex = 0;

        this.audioManager =
                (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Class used to replay the sound every a given predefined amount of time. This must be implemented in a inner
     * class so that the play ringtone method can be invoked.
     */
    private class Replayer implements Runnable {

        @Override
        public void run() {
            ringtone.play();
        }
    }

    /**
     * Class used to update the volume while the sound is playing/looping.
     */
    private class VolumeUpdater implements Runnable {
        @Override
        public void run() {
            // Once every volume in the list has been applied, later runs do nothing until the
            // future is cancelled.
            if (audioManager != null && volumeIndex < volumes.size()) {
                AppLog.logDebugWithTag(TAG, "Updating sound volume: " + volumes.get(volumeIndex));
                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                        volumes.get(volumeIndex), 0);
                ++volumeIndex;
            }
        }
    }

    /**
     * Play the sound using the given {@link Uri}, in a loop.
     */
    public void play(final Uri uri) {

        // Returns at once; the ringtone is fetched and started on the scheduler thread.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                startPlaying(uri);
            }
        });
    }

    /**
     * The synchronized method handles the stating of the ringtone player, respecting the repeat interval and duration, plus the starting volume and
     * its updates.
     */
    private synchronized void startPlaying(final Uri uri) {
        AppLog.logDebugWithTag(TAG, "Getting sound: "  + uri.toString());
        if (loop) {
            // This acts only while an earlier loop is still active. On a first call loopFuture is
            // null and nothing happens.
            stop();
        }
        ringtone = RingtoneManager
                .getRingtone(context, uri);

        ringtone.play();

        if (loop) {
            //To be used in order to repeat a notification ringtone every few seconds
            saveAndSetVolume();
            // The first replay comes 5 seconds after the initial play, then one every 5 seconds.
            loopFuture = scheduler.scheduleAtFixedRate(new Replayer(), 5, 5, TimeUnit.SECONDS);
            final ScheduledFuture scheduledLoop = loopFuture;

            if (volumes.size() > 1) {
                // Integer division, e.g. 60 s with 4 volumes gives 15 s per step. There must be at
                // least one second per volume, because a period of 0 makes scheduleAtFixedRate
                // throw.
                final long volumePeriod = durationSeconds / volumes.size();

                volumeFuture =
                        scheduler.scheduleAtFixedRate(
                                new VolumeUpdater(), 0, volumePeriod, TimeUnit.SECONDS);
            }

            //Stop replaying sounds after the given period defined by the parameter durationSeconds
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (loopFuture != scheduledLoop) {
                        return;
                    }
                    AppLog.logDebugWithTag(TAG, "Removing loop!");
                    stop();
                }
            }, durationSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Stop the currently playing looping sound.
     */
    public void stop() {
        // The ringtone is stopped and the volume restored only while the loop is still running, so
        // repeated calls do this once.
        if (loopFuture != null && !loopFuture.isCancelled() && !loopFuture.isDone()) {
            loopFuture.cancel(true);

            if (volumeFuture != null) {
                volumeFuture.cancel(true);
                volumeIndex = 0;
            }
            ringtone.stop();
            restoreVolume();
        }
    }

    /**
     * Save the previous volume of the ringtone and set it to the value used to override the normal default.
     */
    private void saveAndSetVolume() {
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        AppLog.logDebugWithTag(TAG, "mPreviousVolume: " + previousVolume);
        // When loop is true, volumes must hold at least one entry.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumes.get(0),
                0);
    }

    /**
     * Restore the user set ringtone volume.
     */
    private void restoreVolume() {
        // -1 means no volume was saved, so no looping play has started.
        if (previousVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, previousVolume,
                    0);
        }
    }
}

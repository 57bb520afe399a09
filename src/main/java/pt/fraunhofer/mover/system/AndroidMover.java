/*
 * Android implementation of Mover that builds its components from a Context. These are a
 * SensorController over a DefaultSensorFactory, a DefaultFallService, a PhoneUsageDetector and a
 * DailyRiskAlgorithm. It owns a partial wake lock, which isHeld checks keep from being acquired
 * twice or released when not held. On shutdown the lock is released before the base class stops
 * the components, and then the context is dropped. getContext reaches the context through the
 * singleton, so it throws while no instance runs or one is shutting down. alertUser picks
 * vibration, the notification sound or nothing from the ringer mode.
 */
package pt.fraunhofer.mover.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import pt.fraunhofer.mover.algorithms.fall.DefaultFallService;
import pt.fraunhofer.mover.algorithms.fallrisk.DailyRiskAlgorithm;
import pt.fraunhofer.mover.algorithms.phoneusage.PhoneUsageDetector;
import pt.fraunhofer.mover.sensors.DefaultSensorFactory;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;

public class AndroidMover extends Mover {

    Context context;
    PowerManager.WakeLock wakeLock;

    public static Context getContext() throws MoverNotCreatedException {
        // The cast holds because Mover.start creates the singleton as an AndroidMover.
        return ((AndroidMover) Mover.getInstance()).context;
    }

    public AndroidMover(Context c, MoverSettings settings) {
        super(settings);
        context = c;
    }

    @Override
    public synchronized void initSensors() throws MoverNotCreatedException {
        sensorManager = new SensorController(new DefaultSensorFactory(context));
    }

    @Override
    public synchronized void  initFallDetection() throws MoverNotCreatedException {
        // Any previous fall service is stopped before it is replaced, so two never run together.
        if (fallDetection != null) {
            fallDetection.stop();
        }
        fallDetection = new DefaultFallService();
        // With the PHONE source the new service is created but not started here; only
        // EXTERNAL_SENSOR starts it. This works during startup because Mover.start assigns the
        // instance before startComponents runs.
        if (Mover.getInstance().getSettings().getSensorSource() == MoverConstants.SensorSource.EXTERNAL_SENSOR) {
            fallDetection.start();
        }
    }

    @Override
    public synchronized void shutdown() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.shutdown();
        // Cleared only after super.shutdown, so components stopping in the base class can still
        // use it.
        context = null;
    }

    @Override
    public synchronized void acquireWakeLock() {
        // A lock that is already held is kept as it is, so repeated calls never stack a second
        // lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            LoggerFactory.getInstance().debug(TAG, "acquireWakeLock: no");
        } else {
            LoggerFactory.getInstance().debug(TAG, "acquireWakeLock: yes");
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SensorStream wakelock");
            wakeLock.acquire();
        }
    }

    @Override
    public synchronized void releaseWakeLock() {
        // Releasing only when held avoids releasing a lock that was never acquired or was already
        // released.
        if (wakeLock != null && wakeLock.isHeld()) {
            LoggerFactory.getInstance().debug(TAG, "releaseWakeLock: yes");
            wakeLock.release();
        } else {
            LoggerFactory.getInstance().debug(TAG, "releaseWakeLock: no");
        }
    }

    @Override
    public synchronized void initUsageDetector() throws MoverNotCreatedException {
        usageDetector = new PhoneUsageDetector();
        usageDetector.start();
    }

    public static void alertUser(Context c) {
        AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
                // A 500 ms vibration when the ringer is set to vibrate.
                v.vibrate(500);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // A missing ringtone or a playback failure is caught and printed, so the alert is
                // skipped without sound.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(c, notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                //do nothing...
                break;
        }
    }

    @Override
    public synchronized void initFallRisk() {
        // Created once per instance and kept on later calls, so startComponents can call
        // fallRisk.start() right after.
        if (fallRisk == null) {
            fallRisk = new DailyRiskAlgorithm();
        }
    }
}

/*
 * Starts and stops logging GPS locations to a file through a PoiTextLogger set as the location
 * listener of the shared GpsManager. onCreate takes the GpsManager from GuideMeFacade, finishes if
 * there is none, and reuses an existing listener, creating one only when none is set. A recording
 * started earlier can therefore still be stopped after this screen is reopened. Button clicks go
 * to startRecording or stopRecording, which check the logger's initialized state so it is not
 * started twice or stopped while idle. Starting also writes the current points of interest to a
 * timestamped file on a background thread.
 */
package pt.fraunhofer.homesmartcompanion.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.util.ToastUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ActivityTrackRecorder extends FragmentActivity {

    private static final String logTag = ActivityTrackRecorder.class.getSimpleName();

    /** The recorder of locations */
    private PoiTextLogger recorder = null;

    /** The GPS manager */
    private GpsManager gpsManager;

    @Override
    public void onCreate(Bundle bundleAddressbook) {
        super.onCreate(bundleAddressbook);
        setContentView(R.layout.guideme_activity_trackrecorder);

        gpsManager = GuideMeFacade.getInstance().getGpsManager();
        if (gpsManager == null) {
            AppLog.logWarnWithTag(logTag, "GpsManager can't be null!");
            finish();
            return;
        }

        if (gpsManager.getLocationListener() == null) {
            // gpsManager is not tracking yet. create new logger
            gpsManager.setLocationListener(new PoiTextLogger());
        }
        // The listener is read back from the manager, so an existing logger is shared rather than
        // replaced.
        recorder = gpsManager.getLocationListener();
    }

    /**
     * Called when an action button is pressed.
     *
     * @param pView
     *            the pressed button
     */
    public void onActionButtonClick(final View pView) {
        // Dispatches on the clicked view's id; any id other than the two option containers is
        // ignored.
        switch (pView.getId()) {
            case R.id.container_first_option:
                startRecording();
                break;
            case R.id.container_second_option:
                stopRecording();
                break;
        }
    }

    /**
      * start the recording to a file...
      */
    private void startRecording() {
        // Starting is refused both while a recording is initialized and when there is no recorder.
        if (recorder != null && !recorder.isInitialized()) {
            CheckBox searchBias = (CheckBox)findViewById(R.id.algorithm_locations_only_checkbox);
            // Only the checked mode records: the points of interest are exported first, then the
            // logger is initialized. Unchecked shows a notice and records nothing.
            if (searchBias.isChecked()) {
                this.exportPointsOfInterest();
                recorder.init();
                ToastUtils.showToast("recording started...");
            } else {
                ToastUtils.showToast("not implemented yet");
            }
        } else {
            ToastUtils.showToast("stop the previous recording first");
        }
    }

    /**
     * end the recording to a file...
     */
    private void stopRecording() {
        // Shutdown runs only on an initialized logger; otherwise stopping just shows a toast.
        if (recorder != null && recorder.isInitialized()) {
            recorder.shutdown();
            ToastUtils.showToast("recording stopped.");
        } else {
            ToastUtils.showToast("not recording yet");
        }
    }


	/*
	 * Creates a file listing the points of interest currently in use
	 */
    private void exportPointsOfInterest() {
        // The list belongs to the POI helper; the writer thread locks on it while iterating.
        final List<PointOfInterest> pointsOfInterest = gpsManager.getPoiHelper().getPointsOfInterest();
        Time time = new Time();
        time.setToNow();
        final File file;
        try {
            // The name is built from day of month, month, hour, minute and second, without zero
            // padding. Time.month is zero-based, so day 5 of the third month at 14:03:09 gives
            // 5_2-14-3-9-poisInUse.txt.
            file = new File(
                    PoiTextLogger.getLogsPersistencePath() + File.separator 
                            + time.monthDay + "_" + time.month + "-"
                            + time.hour + "-" + time.minute + "-" + time.second
                            + "-poisInUse.txt");
        } catch (IllegalStateException pException) {
            // Nothing is rethrown here, so startRecording still goes on to initialize the logger
            // without an export.
            AppLog.logErrorWithTag(logTag, "poisInUse.txt could not be created.");
            return;
        }

        // Export on a separate thread...
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // createNewFile returns false if a file of the same name exists, for example
                    // after two exports in the same second. The IllegalStateException thrown then
                    // is caught below and ends the export.
                    if (!file.createNewFile()) {
                        Log.e(logTag, "Could not create file to write logs. Exiting");
                        throw new IllegalStateException("Could not create file to write logs.");
                    }

                    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                    try {
                        synchronized (pointsOfInterest) {
                            for (PointOfInterest poi : pointsOfInterest) {
                                // Each point becomes one line "<address>;<latitude>;<longitude>",
                                // for example "<address>;41.15;-8.61".
                                bw.append(poi.getAddress() + ";" + poi.getLatitude() + ";" + poi.getLongitude() + "\n");
                            }
                        }
                    } finally {
                        // Closing in finally flushes the buffered lines and releases the file even
                        // if an append throws.
                        bw.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        };
        // The thread is not joined, so recording starts while the export may still be writing.
        Thread t = new Thread(runnable);
        t.start();
    }
}

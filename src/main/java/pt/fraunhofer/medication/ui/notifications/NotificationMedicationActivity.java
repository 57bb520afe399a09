/*
 * Shows a full-screen medication reminder and records whether the dose was taken. createIntent
 * packs the event id, time, name and dosage into extras, and onCreate reads them back through
 * loadExtras under the same keys. loadExtras then loads the event from the repository and fills in
 * the title, photo, text and buttons. The host alert starts in onCreate and is stopped either by a
 * button press or by onStop. The actionTaken and windowFocused flags decide whether onStop snoozes
 * the reminder and shows it again ten minutes later.
 */
package pt.fraunhofer.medication.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.smartcompanion.lib.activities.NotificationActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Activity that Displays the Medication Notification.
 */
public class NotificationMedicationActivity extends NotificationActivity {

    /**
     * Each extra key starts with the simple class name, so createIntent and loadExtras must keep
     * using these same constants.
     */
    private static final String LOG_TAG = NotificationMedicationActivity.class.getSimpleName();
    private static final String EXTRA_ID_KEY = LOG_TAG + ".EXTRA_ID";
    private static final String EXTRA_HOUR_KEY = LOG_TAG + ".EXTRA_HOUR";
    private static final String EXTRA_NAME_KEY = LOG_TAG + ".EXTRA_NAME";
    private static final String EXTRA_DOSAGE_KEY = LOG_TAG + ".EXTRA_DOSAGE";
    /**
     * Stays null when the repository has no event for eventId; markTaken and markNotTaken then
     * skip recording history.
     */
    private EventModelMedication medicationEvent;
    private MedicationHost host;
    private long eventId;
    private String medicationName;
    private String dosage;
    /**
     * Set by either action button, so onStop does not snooze a reminder the user has already
     * answered.
     */
    private boolean actionTaken = false;

    /**
     * Becomes true the first time the window gains focus and never goes back to false.
     */
    private boolean windowFocused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Without extras there is no event to show, so the activity closes before it starts the
        // host alert.
        if (null == extras) {
            Log.e(LOG_TAG, "Activity called without sending extras");
            finish();
            return;
        }

        // The alert is started before the extras are loaded, so it runs even if the event lookup
        // fails.
        host = MedicationRegistry.getInstance().getHost();
        host.startAlert(getApplicationContext() );
        loadExtras(extras);

    }

    private void loadExtras(Bundle extras) {

        // Bundle.getLong returns 0 when a key is absent, so a bad intent looks up event 0.
        eventId = extras.getLong(EXTRA_ID_KEY);
        notificationTime = extras.getLong(EXTRA_HOUR_KEY);
        medicationName = extras.getString(EXTRA_NAME_KEY);
        dosage = extras.getString(EXTRA_DOSAGE_KEY);

        medicationEvent = MedicationRegistry.getInstance().getRepository().getMedication(eventId);
        // Returning here skips the title, message and buttons, so only the base layout is shown.
        if (medicationEvent == null) {
            //TODO define what to do if the event is null.
            AppLog.logWarnWithTag(LOG_TAG, "Could not load event: " + eventId);
            return;
        }
        AppLog.logInfo( LOG_TAG, "has pic: " + medicationEvent.hasMedicationPhoto());
        setTitleText(getString(R.string.medication_reminder_app_label));

        // When photos are supported, the image is loaded from the cache by medication name on a
        // background task; otherwise it is decoded from the event's Base64 field.
        if(host.isPhotoSupported() ) {
            new MedicationPhotoTask().execute(medicationEvent.getMedicationName());
        } else  {
            if (medicationEvent != null && medicationEvent.hasMedicationPhoto()) {
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                Bitmap medicationPhoto = ImageCodec.decodeBase64Image(medicationEvent.getMedicationPhoto());
                if (medicationPhoto != null) {
                    // Scales the photo to 100 density-independent pixels square, for example 200 x
                    // 200 pixels at a density of 2.0.
                    final Bitmap cover = Bitmap.createScaledBitmap(medicationPhoto, (int) (metrics.density * 100.0F), (int) (metrics.density * 100.0F), false);
                    setIconBitmap(cover);
                } else {
                    setIconResource(R.drawable.ic_medicationreminder);
                }
            } else {
                setIconResource(R.drawable.ic_medicationreminder);
            }
        }

        setMessage(medicationName );
        if (dosage != null) {
            setMessageSub(dosage );
        }
        setTime(notificationTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setConfirmButton(getString(R.string.taken), getResources().getDrawable(R.drawable.ic_check, null));
            setNeutralButton(getString(R.string.not_taken), getResources().getDrawable(R.drawable.ic_cross, null));
        } else {
            setConfirmButton(getString(R.string.taken), ContextCompat.getDrawable(this, R.drawable.ic_check));
            setNeutralButton(getString(R.string.not_taken), ContextCompat.getDrawable(this, R.drawable.ic_cross));
        }
    }

    @Override
    public void onRefresh() {
        // Within one minute on either side of notificationTime no warning is shown. With the dose
        // due at 10:00, the time since is shown at 10:05, and the time until is shown at 9:55.
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (timeInMillis - notificationTime >= DateUtils.MINUTE_IN_MILLIS) {
            setTimeWarning(GeneralUtils.RelativeTime.getTimeSince(getApplicationContext(), notificationTime) );
        } else if (notificationTime - timeInMillis >= DateUtils.MINUTE_IN_MILLIS) {
            setTimeWarning(GeneralUtils.RelativeTime.getTimeUntil(getApplicationContext(), notificationTime) );
        } else {
            hideTimeWarning();
        }
    }

    @Override
    public void onActionButtonClick(View v) {
        // The alert stops before either branch runs, and both branches finish the activity.
        host.stopAlert();
        actionTaken = true;
        if (v.getId()==R.id.confirmation_button) {
            markTaken();
        }
        else {
            markNotTaken();
        }
    }

    private void markTaken() {
        if(medicationEvent!=null) {
            logIntake(medicationEvent, notificationTime, true);
            MedicationRegistry.getInstance().getHost().recordHistoryResult(true);
        }
        finish();
    }

    private void markNotTaken() {
        if (medicationEvent != null) {
            logIntake(medicationEvent, notificationTime, false);
            MedicationRegistry.getInstance().getHost().recordHistoryResult(false);
        }
        finish();
    }

    private void snoozeReminder() {
        final NotificationMedicationActivity self = this;
        // The Handler is created on the calling thread's looper and reopens the reminder with the
        // same values after ten minutes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(createIntent(self, eventId, notificationTime, medicationName, dosage));
            }
        }, TimeUnit.MINUTES.toMillis( 10) );
        // closeNotification runs right away, while the repost is still waiting to fire.
        closeNotification();
    }

    private void logIntake(EventModelMedication eventModelMedication, long notificationTime, boolean taken) {
        MedicationRegistry.getInstance().getRepository().recordHistory(eventModelMedication, notificationTime, taken);
    }

    private class MedicationPhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadPhoto(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showPhoto(bitmap);
        }

        /**
         * Returns null for a missing or null name, or once the task is cancelled; showPhoto then
         * falls back to the default icon.
         */
        protected Bitmap loadPhoto(String... params) {
            Bitmap bitmap = null;
            if (params.length != 0 && params[0] != null) {
                if (!isCancelled()) {
                    bitmap = ImageCodec.loadThumbnail( getApplicationContext(), ImageCodec.getCachePath(params[0]) );
                }
            }
            return bitmap;
        }



        protected void showPhoto(Bitmap photo) {
            // A task cancelled after loading has finished still discards its bitmap.
            if (isCancelled()) {
                photo = null;
            }
            if (photo != null) {
                setLargeImage(photo );
            } else {
                //set default image
                setIconResource(R.drawable.ic_medicationreminder);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(windowFocused || !hasFocus) {
            return;
        }
        windowFocused = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving because of a focus change (for example, another activity on top) before the
        // window was ever focused keeps the alert on; once finishing or once focused, the alert
        // stops.
        if (!isFinishing() && !windowFocused) return;

        host.stopAlert();
        // Leaving without pressing a button counts as a snooze.
        if (!actionTaken) {
            snoozeReminder();
        }
    }

    public static Intent createIntent(Context context, long eventId, long notificationTime, String medicationName, String dosage) {
        // The flag keeps the reminder out of the recent apps list.
        final Intent intent = MedicationRegistry.getInstance().getHost().createIntentForClass(context, NotificationMedicationActivity.class, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_ID_KEY, eventId );
        intent.putExtra(EXTRA_HOUR_KEY, notificationTime );
        intent.putExtra(EXTRA_NAME_KEY, medicationName );
        intent.putExtra(EXTRA_DOSAGE_KEY, dosage );
        return intent;
    }
}

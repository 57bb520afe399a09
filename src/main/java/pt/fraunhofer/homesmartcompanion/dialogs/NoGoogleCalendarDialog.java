/*
 * Offers to create a missing Google calendar and records its id in the calendar settings. The
 * caller sets EXTRA_CREATE_CALENDAR_TYPE to 1, 2 or 3, which picks the appointment, medication or
 * reminder message and the calendar name suffix. On requestCode 0 setupCalendar either reuses a
 * calendar with that name or creates one while a spinner activity is shown, then saves the id and
 * finishes with RESULT_OK. Errors show an inform dialog and auth problems launch the recovery
 * intent once; onActivityResult routes each returned request code back into this flow.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.agenda.domain.utils.CreateCalendarTask;
import pt.fraunhofer.agenda.ui.dialogs.DialogOKWithIntent;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

public class NoGoogleCalendarDialog extends DialogActivity {
    private static final String TAG = NoGoogleCalendarDialog.class.getSimpleName();
    /**
     * Uses the full class name as the prefix, unlike TAG, which is the simple name.
     */
    public static final String EXTRA_CREATE_CALENDAR_TYPE = NoGoogleCalendarDialog.class.getName() + ".CREATE_CALENDAR_TYPE_EXTRA";

    /**
     * Request codes for the child activities; each must be distinct so onActivityResult can tell
     * their results apart.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1;
    private static final int REQUEST_TRY_CONNECT = 2;
    private static final int REQUEST_TRY_UNEXPECTED = 40;
    private static final int REQUEST_TRY_RECOVERABLE = 3;

    @SuppressWarnings("FieldCanBeLocal")
    private int calendarType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when the extra is missing; then no message is set and no suffix is
        // chosen.
        calendarType = getIntent().getIntExtra(EXTRA_CREATE_CALENDAR_TYPE, -1);
        loadIconExtra();

        addButtonRes(1, R.string.yes, R.drawable.ic_check);
        addButtonRes(0, R.string.no, R.drawable.ic_cross);
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    protected void onButtonClicked(int requestCode) {
        switch (requestCode) {
            case 0:
                // Passing true allows one auth recovery attempt: onAuthRequired launches the
                // recovery intent only when reentry is true.
                createCalendar(true);
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    createCalendar(true);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            // This is the spinner's result: only a non-OK return cancels, while RESULT_OK leaves
            // the dialog open because the creation callbacks finish it.
            case REQUEST_TRY_CONNECT: {
                if (resultCode != RESULT_OK) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            break;
            // After the user deals with the auth prompt, creation is retried with reentry false,
            // so a second auth failure cancels instead of looping.
            case REQUEST_TRY_RECOVERABLE:
                createCalendar(false);
                break;
            // The inform dialog shown after an error always ends the flow with RESULT_CANCELED.
            case REQUEST_TRY_UNEXPECTED:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void createCalendar(boolean reentry) {
        String suffix = null;
        // Types 2 and 3 share the _med suffix, so medication and reminder requests target the same
        // calendar; e.g. type 1 gives the name Glp_cal and type 3 gives Glp_med.
        switch (calendarType) {
            case 1:
                suffix = "_cal";
                break;
            case 2:
            case 3:
                suffix = "_med";
                break;
        }
        // Passes this class's request codes so the child activities started in setupCalendar
        // report back to the matching onActivityResult cases.
        setupCalendar(suffix, reentry, REQUEST_TRY_CONNECT, REQUEST_TRY_UNEXPECTED, REQUEST_TRY_RECOVERABLE);
    }


    /**
     * Sets the message according to the calendar type
     */
    private void loadIconExtra() {

        // Any other type, including -1, leaves the message unset.
        if (calendarType == 1) {
            setMessage(getString(R.string.no_calendar_configured));
        } else if (calendarType == 2) {
            setMessage(getString(R.string.no_medication_calendar_configured));
        } else if (calendarType == 3) {
            setMessage(getString(R.string.no_reminder_calendar_configured));
        }
    }

    private void setupCalendar(final String suffix, final boolean reentry, final int tryConnects, final int tryUnexpected, final int tryRecoverable) {
        String version;
        String calendarName;
        try {
            // The first space-separated token becomes the name prefix, here Glp.
            final String[] versionPieces = "Glp 4.5.11.0 P RELEASE EU".split(" ");
            version = versionPieces[0];
        } catch (final Exception e) {
            version = "SmartCompanion";
            AppLog.logErrorWithTag(TAG, "Invalid BuildConfig VERSION_NAME setting up the calendar name as \"" + version + "\"");
        }
        calendarName = version + suffix;

        final Context context = getApplicationContext();
        final String accountName = CalendarUtils.getAccountName(context);
        // Looks up an existing calendar by name under the configured account; -1 means none was
        // found, so one must be created.
        long calendarId = CalendarUtils.findCalendarId(
                context,
                calendarName,
                accountName);
        if (calendarId != -1) {
            //Already created
            final SettingsManager manager = SettingsManager.getInstance();
            final ICalendarSettings settings = manager.getRepository().getCalendarSettings();
            // Type 3 also reaches the _med branch, so it sets the medication calendar ids.
            if (suffix.equals("_cal")) {
                // Replaces the stored ids with an array holding only this one id.
                settings.setAppointmentCalendarIds(new long[]{calendarId});
            } else if (suffix.equals("_med")) {
                settings.setMedicationCalendarIds(new long[]{calendarId});
            }
            // Saves in the background; the result is set and the activity finished without waiting
            // for the save.
            settings.saveAsync();
            setResult(RESULT_OK);
            finish();
        } else {
            // The spinner is started for a result under REQUEST_TRY_CONNECT, so its return is
            // handled by that case.
            showSpinner(tryConnects);
            CalendarUtils.createGoogleCalendar(
                    getApplicationContext(),
                    calendarName,
                    new CreateCalendarTask.CreateCalendarCallback() {
                        @Override
                        public void onCalendarId(final long calendarId) {

                            // Each callback first broadcasts the dismiss action to close the
                            // spinner before acting on the outcome.
                            findViews();
                            final SettingsManager manager = SettingsManager.getInstance();
                            final ICalendarSettings settings = manager.getRepository().getCalendarSettings();
                            if (suffix.equals("_cal")) {
                                settings.setAppointmentCalendarIds(new long[]{calendarId});
                            } else if (suffix.equals("_med")) {
                                settings.setMedicationCalendarIds(new long[]{calendarId});
                            }
                            settings.saveAsync();
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(final int errorCode) {
                            findViews();
                            // Unmatched codes keep the unexpected-error message; 0 maps to the
                            // Play Services message and 2 to the internet one.
                            int messageId = R.string.creating_glp_calendar_exception_unexpected;
                            switch (errorCode) {
                                case 0:
                                    messageId = R.string.creating_glp_calendar_exception_play_services;
                                    break;
                                case 2:
                                    messageId = R.string.creating_glp_calendar_exception_internet;
                                    break;
                            }
                            // The inform dialog returns under REQUEST_TRY_UNEXPECTED, which
                            // cancels and finishes this dialog.
                            showInformDialog(messageId, tryUnexpected);
                        }

                        @Override
                        public void onAuthRequired(final UserRecoverableAuthIOException exception) {
                            findViews();
                            // Only the first attempt may start the recovery intent; a retry that
                            // needs auth again gives up with RESULT_CANCELED.
                            if (reentry) {
                                Intent intent = exception.getIntent();
                                startActivityForResult(intent, tryRecoverable);
                            } else {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Show Info dialog
     *
     * @param messageId   - message String resource id
     * @param requestCode - request code to fire the intent with
     */
    private void showInformDialog(final int messageId, final int requestCode) {
        // The dismiss action string is handed to DialogOKWithIntent as its EXTRA_INTENT value, and
        // the type extra is set to 1.
        Intent intent = new Intent(NoGoogleCalendarDialog.this, DialogOKWithIntent.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(messageId));
        intent.putExtra(DialogOKWithIntent.EXTRA_INTENT, SpinnerDialogActivity.ACTION_DISMISS);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Started for a result so that its closing reaches onActivityResult under the given code.
     */
    private void showSpinner(final int requestCode) {
        Intent intent = new Intent(this, SpinnerDialogActivity.class);
        intent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.creating_glp_calendar));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Dismisses the spinner dialog
     */
    private void findViews() {
        // Sent only within this app's process through LocalBroadcastManager, so no reference to
        // the spinner activity is needed.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        lbm.sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));
    }

    @Override
    protected int getDefaultType() {
        return 1;
    }
}

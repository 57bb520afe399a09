/*
 * Lets the user pick one of four status answers and send it to caregivers. Tapping an answer
 * records selectedView. Send checks the caregiver email and phone settings and the network, saves
 * the status as an alert and a questionnaire result, then sends and finishes, queues, or shows a
 * spinner dialog bounded by a 15-second countdown whose outcome returns through onActivityResult.
 * Launched through createIntent, it also plays sound and vibration, keeps the screen on and
 * schedules a three-minute no-response timer, stopped by tapping an answer.
 */
package pt.fraunhofer.other_apps;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.domain.recurrence.RecurrenceActivity;
import pt.fraunhofer.guide_me.location.utils.LocationUpdatesManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IMyStatusAlert;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationManager;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

/**
 * Provides end-user option for sending a message about his specific status to the caregivers
 */
public class MyStatusAppActivity extends FragmentActivity {
    private static final String LOG_TAG = MyStatusAppActivity.class.getSimpleName();
    /**
     * Set to true only by createIntent; onCreate reads it to switch on the notification behaviour.
     */
    private static final String NOTIFICATION_BEHAVIOUR_EXTRA = LOG_TAG + ".Notification_behaviour";
    /**
     * 3 × 60 × 1000 = 180000 ms, copied into timeoutDelay for the no-response timer.
     */
    private final static long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(3);
    @BindView(R.id.activity_header)
    ActivityHeader mHeader;
    /**
     * Null until the first tap. getSelectedStatus, saveAlertStatus and saveQuestionnaire all read
     * its id and rely on handleSendStatus having checked it for null.
     */
    private View selectedView;
    private Context activityContext;
    /**
     * True only after the email branch with no network shows its spinner; the countdown's onFinish
     * and result 54564 then report QUEUED instead of TIMEOUT or NETWORK_ERROR, while
     * sendWithSpinner leaves it false.
     */
    private boolean spinnerShown = false;
    private boolean fromNotification = false;
    private LocationUpdatesManager locationHelper;
    private boolean statusSent = false;
    /**
     * Created only on the notification path; every other use of it is also guarded by
     * fromNotification.
     */
    private Timer timeoutTimer;
    private long timeoutDelay;

    /**
     * Instantiates the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView because it looks up mHeader and the click
        // targets in the inflated layout, and mHeader is used right after.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystatus_fragment);

        this.activityContext = this;

        // instantiates BV
        ButterKnife.bind(this);

        // apply the standard status bar color
        LauncherHelper.applyStandardStatusBar(this);

        mHeader.showActionButton(R.drawable.ic_reminder, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, RecurrenceActivity.class);
                intent.putExtra("RECURRENCE_ID", 0);
                intent.putExtra("QUESTIONNAIRE_ID", "MY_STATUS");
                startActivity(intent);
            }
        });

        // Launches without the extra default to false and never start the timer, sound or
        // keep-screen-on flag.
        fromNotification = getIntent().getBooleanExtra(NOTIFICATION_BEHAVIOUR_EXTRA, false);
        if (fromNotification) {
            timeoutDelay = TIMEOUT_MILLIS;
            startTimeout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check stops a repeated onStart, for example after returning from a dialog
        // activity, from creating a second listener; onDestroy stops the one created.
        if (locationHelper == null && SmartCompanionApplication.caregivers.isLocationTrackingEnabled()) {
            locationHelper = new LocationUpdatesManager(getApplicationContext());
            locationHelper.startListening(0, 0);
        }
    }

    /**
     * Destroys the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling whether or not the countdown was started keeps its onFinish from opening a
        // dialog after the activity is destroyed.
        responseCountdown.cancel();
        if (fromNotification) {
            timeoutTimer.cancel();
            SoundVibrationManager.stop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On the notification path, leaving without sending rejects the pending MY_STATUS
            // questionnaire result.
            if (!statusSent) {
                QuestionnaireController.getInstance().getDataSource().getResultBySubtype("MY_STATUS").reject();
            }
        }
        // Closes the spinner dialog started under request code 3564 if it is still open.
        finishActivity(3564);
        if (locationHelper != null) {
            locationHelper.stopListening();
        }
    }

    @OnClick(R.id.send_status_option)
    public void onSendStatus() {
        // Set before handleSendStatus runs when an answer is chosen, so a later onDestroy skips
        // rejecting the pending result.
        statusSent = selectedView != null;
        handleSendStatus();
    }

    @OnClick({R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4})
    public void onSmileSelected(View v) {
        // On the notification path, any answer tap stops the no-response timer and the sound, even
        // before Send is pressed.
        if (fromNotification) {
            timeoutTimer.cancel();
            SoundVibrationManager.stop();
        }
        switch (v.getId()) {
            case R.id.answer1:
                AppLog.logDebug(LOG_TAG + ".bad");
                break;
            case R.id.answer2:
                AppLog.logDebug(LOG_TAG + ".not_well");
                break;
            case R.id.answer3:
                AppLog.logDebug(LOG_TAG + ".fine");
                break;
            case R.id.answer4:
                AppLog.logDebug(LOG_TAG + ".very_good");
                break;
        }

        // Only one answer stays selected: the previous view is cleared before the tapped one is
        // marked.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        v.setSelected(true);
        selectedView = v;
    }

    /**
     * Shown when Send is tapped with no answer chosen; nothing is saved or sent in that case.
     */
    private void showSelectionPrompt() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_ask_for_selection);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);

        startActivity(intent);
    }

    /**
     * MSG_NOT_SENT and NETWORK_ERROR have no case in showResultDialog, so both show the default
     * network-error message.
     */
    enum Result {
        MSG_SENT,
        MSG_NOT_SENT,
        QUEUED,
        NETWORK_ERROR,
        TIMEOUT
    }

    /**
     * Message and type default to the network-error text with type 1; only MSG_SENT changes the
     * type to 0 and picks the call-center or plain confirmation from settings. The activity
     * finishes only for MSG_SENT and QUEUED, so after TIMEOUT or an error the user stays on the
     * screen and can send again.
     */
    private void showResultDialog(Result msgSent) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        int messageResId = R.string.dialog_inform_help_app_message_network_error;
        int type = 1;
        switch (msgSent) {
            case TIMEOUT:
                messageResId = R.string.dialog_message_timeout;
                break;
            case QUEUED:
                messageResId = R.string.message_queued;
                break;
            case MSG_SENT:
                messageResId = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCallCenter() ? R.string.dialog_inform_my_status_app_message_call_center : R.string.dialog_inform_my_status_app_message;
                type = 0;
                break;
        }
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, messageResId);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, type);

        startActivity(intent);

        if (msgSent.equals(Result.MSG_SENT) || msgSent.equals(Result.QUEUED)) {
            finish();
        }
    }

    /**
     * onActivityResult, onDestroy and the countdown's onFinish all use request code 3564 to match
     * or close this dialog.
     */
    private void showSpinnerDialog() {
        Intent intent = new Intent(this, SpinnerDialogActivity.class);
        intent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_sending_message));
        intent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);

        startActivityForResult(intent, 3564);
    }

    /**
     * Handles send status according to connection details
     */
    private void handleSendStatus() {
        // Reset on every send, so a QUEUED outcome is reported only for the attempt that actually
        // took the email spinner branch.
        spinnerShown = false;

        if (selectedView != null) {

            IMyStatusAlert.Status status = getSelectedStatus();

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            boolean networkAvailable = false;
            // A null NetworkInfo, meaning no active network, counts as unavailable, as does a
            // network that is not connected.
            if (networkInfo != null && networkInfo.isConnected()) {
                networkAvailable = true;
            }

            // caregivers contacts
            ICaregiversInformationSettings n = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
            boolean hasEmailsSet = !TextUtils.isEmpty(n.getEmailsMain()) || !TextUtils.isEmpty(n.getEmailsOptional1())
                || !TextUtils.isEmpty(n.getEmailsOptional2());
            boolean hasPhonesSet = !TextUtils.isEmpty(n.getPhonesMain()) || !TextUtils.isEmpty(n.getPhonesOptional1())
                || !TextUtils.isEmpty(n.getPhonesOptional2());

            boolean useCallCenter = n.isUseCallCenter();

            // With a call center the caregiver lists are ignored and the settings count as email
            // only. With a network the first branch below sends and finishes; without one,
            // emailOnly queues.
            if (useCallCenter) {
                hasEmailsSet = true;
                hasPhonesSet = false;
            }

            // Example: email and phone both set with no network makes neither flag true and fails
            // the first test, so the hasEmailsSet branch shows the spinner.
            boolean emailOnly = hasEmailsSet && !hasPhonesSet;
            boolean smsOnly = !hasEmailsSet && hasPhonesSet;

            // save the selected status as an alert
            saveAlertStatus();

            // persist the corresponding questionnaire for statistical purposes
            saveQuestionnaire();

            if ((emailOnly && networkAvailable) || (hasEmailsSet && hasPhonesSet && networkAvailable)) {
                sendAndFinish(status);

            } else if (emailOnly) {
                queueStatus(status);

            } else if (smsOnly) {
                // With phones only, sending always goes through the spinner whatever the network
                // state, and spinnerShown stays false, so expiry or result 54564 reports TIMEOUT
                // or NETWORK_ERROR rather than QUEUED.
                sendWithSpinner(status);

            } else if (hasEmailsSet) {
                showSpinnerDialog();

                // start timeout for status sending
                responseCountdown.start();

                // try to send the status
                SmartCompanionApplication.caregivers.sendStatusAlert(status, SpinnerDialogActivity.ACTION_DISMISS);
                spinnerShown = true;
            } else {
                AppLog.logErrorWithTag(LOG_TAG,"Unreachable condition on handleSendStatus");
            }

        } else {
            showSelectionPrompt();
        }

    }

    /**
     * Unlike sendWithSpinner, no spinner dismiss action is passed, because no spinner is open on
     * this path.
     */
    private void sendAndFinish(IMyStatusAlert.Status status) {
        SmartCompanionApplication.caregivers.sendStatusAlert(status, null);
        showResultDialog(Result.MSG_SENT);
    }

    /**
     * Makes the same send call as sendAndFinish; only the dialog text differs.
     */
    private void queueStatus(IMyStatusAlert.Status status) {
        SmartCompanionApplication.caregivers.sendStatusAlert(status, null);
        showResultDialog(Result.QUEUED);
    }

    private void sendWithSpinner(IMyStatusAlert.Status status) {
        showSpinnerDialog();

        // start timeout for status sending
        responseCountdown.start();

        SmartCompanionApplication.caregivers.sendStatusAlert(status, SpinnerDialogActivity.ACTION_DISMISS);
    }

    /**
     * Calls onFinish 15000 ms after start; its 1000 ms ticks do nothing. On expiry it closes the
     * spinner and shows QUEUED if the email spinner branch ran, otherwise TIMEOUT.
     * onActivityResult cancels it for every result code it handles.
     */
    private final CountDownTimer responseCountdown = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Nothing to do.
        }

        @Override
        public void onFinish() {
            finishActivity(3564);

            if (spinnerShown) {
                showResultDialog(Result.QUEUED);
            } else {
                showResultDialog(Result.TIMEOUT);
            }
        }
    };

    private void saveAlertStatus() {
        IMyStatusAlert.Status status = IMyStatusAlert.Status.VERY_GOOD;
        switch (selectedView.getId()) {
            case R.id.answer1:
                status = IMyStatusAlert.Status.BAD;
                break;
            case R.id.answer2:
                status = IMyStatusAlert.Status.NOT_WELL;
                break;
            case R.id.answer3:
                status = IMyStatusAlert.Status.FINE;
                break;
            case R.id.answer4:
                status = IMyStatusAlert.Status.VERY_GOOD;
                break;
        }

        // save this alert in history
        AlertManager.getInstance().getModelFactory().createStatusAlert(status).saveAsync();
    }

    /**
     * Answers question 0 with the index of the chosen answer, answer1 to answer4 giving 0 to 3; -1
     * stays only for an id outside those four.
     */
    private void saveQuestionnaire() {
        IQuestionnaireResult result = new CouchQuestionnaireResult("MY_STATUS");

        int answer = -1;
        switch (selectedView.getId()) {
            case R.id.answer1:
                answer = 0;
                break;
            case R.id.answer2:
                answer = 1;
                break;
            case R.id.answer3:
                answer = 2;
                break;
            case R.id.answer4:
                answer = 3;
                break;
        }
        result.answerQuestion(0, answer);
        result.finish();
    }

    private IMyStatusAlert.Status getSelectedStatus() {
        switch (selectedView.getId()) {
            case R.id.answer1:
                return IMyStatusAlert.Status.BAD;
            case R.id.answer2:
                return IMyStatusAlert.Status.NOT_WELL;
            case R.id.answer3:
                return IMyStatusAlert.Status.FINE;
            case R.id.answer4:
                return IMyStatusAlert.Status.VERY_GOOD;
        }
        return IMyStatusAlert.Status.VERY_GOOD;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3564) {
            AppLog.logDebugWithTag(LOG_TAG, "requestCode is: " + requestCode);
            switch (resultCode) {
                case RESULT_OK:
                    AppLog.logDebugWithTag(LOG_TAG, "\tRESULT_OK");
                    responseCountdown.cancel();
                    showResultDialog(Result.MSG_SENT);
                    finish();
                    break;
                case RESULT_CANCELED:
                    AppLog.logDebugWithTag(LOG_TAG, "\tRESULT_CANCELED");
                    responseCountdown.cancel();
                    finish();
                    break;
                case 54564:
                    responseCountdown.cancel();
                    if (spinnerShown) {
                        showResultDialog(Result.QUEUED);
                    } else {
                        showResultDialog(Result.NETWORK_ERROR);
                    }
                    break;
            }
        }
    }

    private void startTimeout() {
        //start notification sound and vibration
        SoundVibrationManager.start(this);
        // The sound, vibration and keep-screen-on flag set here are undone in onDestroy; the sound
        // also stops when an answer is tapped.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        AppLog.logDebugWithTag(LOG_TAG, "scheduleTimeout() called with: ");
        timeoutTimer = new Timer();
        // java.util.Timer runs this task once, after timeoutDelay, on the timer's own background
        // thread rather than the UI thread; cancelling the timer in onSmileSelected or onDestroy
        // stops it if it has not yet run.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeoutTimer != null) {
                    SmartCompanionApplication.caregivers.sendAlertWithoutDetails("NO_USER_RESPONSE");
                    finish();
                }
            }
        }, timeoutDelay);
    }

    /**
     * In this code, intents built here are the only ones that enable sound, keep-screen-on and the
     * three-minute no-response timer.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MyStatusAppActivity.class);
        intent.putExtra(NOTIFICATION_BEHAVIOUR_EXTRA, true);
        return intent;
    }
}

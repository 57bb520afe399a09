/*
 * Adapts the questionnaire package's QuestionnaireService calls onto the host application. It
 * builds intents for the recurrence settings and the status screen, forwards alerts to the sound
 * and vibration manager, reads whether the questionnaire app is active, and supplies the host
 * status bar and icon. It also owns at most one QuestionnaireResultListener at a time, which
 * registerResultListener adds to the storage's questionnaire result registry and
 * unregisterResultListener removes again, so both methods share that single field.
 */
package pt.fraunhofer.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.agenda.domain.recurrence.RecurrenceActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationManager;
import pt.fraunhofer.other_apps.MyStatusAppActivity;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.questionnaires.domain.QuestionnaireResultCallback;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Acts as a Facade between the questionnaires package and the host application.
 */
public class QuestionnaireFacade implements QuestionnaireService {
    /**
     * The one listener currently added to the result registry, or null when none has been
     * registered.
     */
    private QuestionnaireResultListener resultListener;

    private static final String LOG_TAG = "a";

    @Override
    public Intent createRecurrenceSettingsIntent(Context context, String questionnaireId) {
        AppLog.logDebugWithTag(LOG_TAG, "buildIntentToRecurrenceSettings() " +
                "called with: context = [" + context + "], " +
                "questionnaireId = [" + questionnaireId + "]");
        // The recurrence screen receives the questionnaire id and a recurrence id of 0 as extras.
        Intent i = new Intent(context, RecurrenceActivity.class);
        i.putExtra("QUESTIONNAIRE_ID", questionnaireId);
        i.putExtra("RECURRENCE_ID", 0);
        return i;
    }

    @Override
    public void registerResultListener(String questionnaireId, QuestionnaireResultCallback callback) {
        // Registering again replaces the earlier listener, so a second registration drops the
        // first caller's callback from the registry.
        if(resultListener != null){
            unregisterResultListener();
        }

        resultListener = new QuestionnaireResultListener(questionnaireId, callback);
        CouchManager.getInstance().getStorage().getQuestionnaireResultRegistry().addListener(resultListener);
    }

    @Override
    public void unregisterResultListener() {
        CouchManager.getInstance().getStorage().getQuestionnaireResultRegistry().removeListener(resultListener);
        // Clearing the field lets the next registerResultListener skip the removal step.
        resultListener = null;
    }

    @Override
    public boolean isQuestionnaireEnabled() {
        AppFacade questionnaireApp = SmartCompanionApplication.getAppsHolder().getApp(AppIds.QUESTIONNAIRE);
        // Reports the active flag of the app registered under the questionnaire id in the host's
        // apps holder.
        return questionnaireApp.isActive();
    }

    @Override
    public void startAlert(Context context) {
        SoundVibrationManager.start(context);
    }

    @Override
    public void stopAlert() {
        SoundVibrationManager.stop();
    }

    @Override
    public Intent createStatusIntent(Context context) {
        return MyStatusAppActivity.createIntent(context);
    }

    @Override
    public void applyStatusBar(Activity activity) {
        // Only the standard status bar is applied to the given activity.
        LauncherHelper.applyStandardStatusBar(activity);
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_reminder;
    }

}

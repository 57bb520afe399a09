/*
 * Reflects questionnaire state on the launcher button of the app registered under the
 * questionnaire id, either clearing its notifications or marking it through
 * LauncherButtonsManager.
 */
package pt.fraunhofer.questionnaires;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.questionnaires.ui.QuestionnaireLauncherCallback;

/**
 * Shows the questionnaire state on the launcher button.
 */
public class QuestionnaireNotifier implements QuestionnaireLauncherCallback {

    @Override
    public void updateBadge(int completed) {
        AppFacade app = SmartCompanionApplication.getAppsHolder().getApp(AppIds.QUESTIONNAIRE);
        // A count of 0 clears the button's notifications; any other count updates it, and the flag
        // is true for a positive count, so 3 passes true.
        if (completed == 0) {
            LauncherButtonsManager.getInstance().resetNotifications(app);
        } else {
            LauncherButtonsManager.getInstance().updateButton(app, completed > 0, null);
        }
    }

    @Override
    public void launchApp() {
        AppFacade app = SmartCompanionApplication.getAppsHolder().getApp(AppIds.QUESTIONNAIRE);
        // Marks the button unconditionally, the same call updateBadge makes for a positive count.
        LauncherButtonsManager.getInstance().updateButton(app, true, null);
    }
}

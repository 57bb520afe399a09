package pt.fraunhofer.questionnaires.ui;

/**
 * Allows the controller communicate with the view.
 */
public interface QuestionnaireLauncherCallback {

    /**
     * Shows the number of completed questionnaires.
     * @param completeQuestionnaire number of completed questionnaires
     */
    void updateBadge(int completeQuestionnaire);

    /**
     * Highlights the questionnaire button in the launcher.
     */
    void launchApp();
}

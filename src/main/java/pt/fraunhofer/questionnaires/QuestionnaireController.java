package pt.fraunhofer.questionnaires;

import android.os.AsyncTask;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.questionnaires.ui.QuestionnaireLauncherCallback;

/**
 * Holds the questionnaire data source, the facade and the launcher view.
 */
public final class QuestionnaireController {

    /**
     * Created lazily on first use. getInstance is synchronized so two threads cannot create
     * separate instances.
     */
    private static QuestionnaireController instance;

    private QuestionnaireService facade;
    private QuestionnaireDataSource dataSource;
    private QuestionnaireLauncherCallback view;

    public synchronized static QuestionnaireController getInstance() {
        if (instance == null) {
            instance = new QuestionnaireController();
        }
        return instance;
    }

    /**
     * Private constructor.
     */
    private QuestionnaireController(){
    }

    /**
     * Initializes the controller and counts the completed questionnaires in the background.
     * @param dataSource questionnaire data source
     * @param facade host application facade
     * @param view launcher view to update
     */
    public void initialize(QuestionnaireDataSource dataSource, QuestionnaireService facade,
            QuestionnaireLauncherCallback view) {
        // All three fields are set before the count task starts, because its background step reads
        // dataSource and its UI step reads view.
        this.dataSource = dataSource;
        this.facade = facade;
        this.view = view;
        // Count how many questionnaires have been answered
        new CountCompletedTask().execute();
    }

    /**
     * Returns null until initialize has been called. The same holds for getFacade and getView.
     */
    public QuestionnaireDataSource getDataSource() {
        return dataSource;
    }

    public QuestionnaireService getFacade() {
        return facade;
    }

    public QuestionnaireLauncherCallback getView() {
        return view;
    }

    /**
     * Counts the completed questionnaire results and updates the launcher badge.
     */
    private class CountCompletedTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            int completed = 0;
            for (IQuestionnaire questionnaire : dataSource.getQuestionnaires()) {
                IQuestionnaireResult result = dataSource.getResultBySubtype(questionnaire.getSubtype());
                // Status 1 counts as completed. The list presenter and adapter use the same check.
                if (result != null && result.getStatus() == 1) {
                    completed++;
                }
            }
            return completed;
        }

        @Override
        protected void onPostExecute(Integer completed) {
            // onPostExecute runs on the UI thread, so the view is updated there.
            showCompletedCount(completed);
        }

        protected void showCompletedCount(Integer completed) {
            view.updateBadge(completed);
        }
    }
}

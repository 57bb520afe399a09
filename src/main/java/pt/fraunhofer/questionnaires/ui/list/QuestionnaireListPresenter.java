/*
 * Loads questionnaires and their results in two chained background tasks and reports each stage to
 * a QuestionnaireListView. startLoading shows the spinner and runs the questionnaire task, which
 * resets the "ALIVE" subtype, reads the questionnaires, loads any of four expected subtypes that
 * are missing and loads the icons. When that task ends with at least one questionnaire, the list
 * is shown and the results task reads one result per questionnaire, counting those with status 1.
 * Selections then read both lists by shared index, and cancelAll stops whichever tasks are still
 * pending.
 */
package pt.fraunhofer.questionnaires.ui.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Contains all the logic to manage questionnaire list
 */
public class QuestionnaireListPresenter {

    private static final String LOG_TAG = "c";

    private final QuestionnaireListView view;
    private final QuestionnaireDataSource dataSource;

    private List<IQuestionnaire> questionnaires;
    /**
     * Written on the results task's worker thread and read on the UI thread, so volatile makes the
     * new list visible there; it holds one entry per questionnaire, possibly null, in the same
     * order.
     */
    private volatile List<IQuestionnaireResult> results;

    private LoadQuestionnaireTask questionnaireTask;
    private LoadResultsTask resultsTask;

    public QuestionnaireListPresenter(QuestionnaireListView view, QuestionnaireDataSource repository) {
        this.view = view;
        this.dataSource = repository;
    }

    public void startLoading(Context context) {
        view.showLoading();
        // Only one questionnaire task runs at a time; a restart cancels the previous one first.
        if (questionnaireTask != null){
            questionnaireTask.cancel(true);
        }
        questionnaireTask = new LoadQuestionnaireTask(context);
        // From Honeycomb on, the task runs on the thread pool rather than waiting behind other
        // tasks on the serial executor; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            questionnaireTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            questionnaireTask.execute();
        }
    }

    /**
     * Open the questionnaire at the given position, or its finished result if there is one.
     * @param position position in the list
     */
    public void onQuestionnaireSelected(int position) {
        AppLog.logDebugWithTag(LOG_TAG, "onQuestionnaireSelected() called with: " +
                "position = [" + position + "]");

        // Opens the blank questionnaire when results are not loaded yet, are shorter than the
        // position, hold null there, or hold a status other than 1; only a status 1 result opens
        // the result screen.
        if (results == null || results.size() <= position
                || results.get(position) == null
                || !(results.get(position).getStatus() == 1)
                ) {
            view.openQuestionnaire(questionnaires.get(position));
        } else {
            view.openResult(questionnaires.get(position), results.get(position));
        }
    }

    public void cancelAll() {
        AppLog.logDebugWithTag(LOG_TAG, "cancelEverything");
        if (resultsTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so neither task reaches the view
            // after this.
            resultsTask.cancel(true);
            resultsTask = null;
        }
        if (questionnaireTask != null) {
            questionnaireTask.cancel(true);
            questionnaireTask = null;
        }
    }

    private class LoadQuestionnaireTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        public LoadQuestionnaireTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Names the worker thread so it can be told apart in logs and debuggers.
            Thread.currentThread().setName(LOG_TAG + "#LoadQuestionnaireTask");
            dataSource.resetQuestionnaire("ALIVE");
            questionnaires = dataSource.getQuestionnaires();
            addMissingSubtypes();
            for (IQuestionnaire questionnaire : questionnaires) {
                questionnaire.loadIcon(context);
            }
            // An empty list reports failure, which stops the chain before the results task starts.
            return !questionnaires.isEmpty();
        }

        /**
         * Loads the delivered questionnaire subtypes that are missing from the loaded
         * questionnaires.
         */
        private void addMissingSubtypes() {
            // Delivered questionnaires, matched with "contains" so that suffixes are not taken into account
            List<String> subtypes = new ArrayList<>();
            subtypes.add("FES");
            subtypes.add("SLEEPING");
            subtypes.add("EATING");
            subtypes.add("RRD");

            // An expected subtype counts as present when any loaded subtype contains it; if only
            // "FES_2" and "RRD" are loaded, missing ends as SLEEPING and EATING, which are then
            // loaded before the list is read again.
            List<String> missing = new ArrayList<>();
            missing.addAll(subtypes);
            for (String subtype : subtypes) {
                for (IQuestionnaire quest  : questionnaires) {
                    if (quest.getSubtype().contains(subtype)) {
                        missing.remove(subtype);
                        break;
                    }
                }
            }
            if (!missing.isEmpty()) {
                dataSource.loadQuestionnaires(context, missing);
                questionnaires = dataSource.getQuestionnaires();
            }
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            onQuestionnairesLoaded(successful);
        }

        protected void onQuestionnairesLoaded(Boolean success) {
            if (!success) {
                AppLog.logErrorWithTag(LOG_TAG, "Did not find any questionnaire");
                // With no questionnaires the spinner stays visible and no results are loaded.
                return;
            }

            // results may still be null here; the results task started next fills them in and
            // reports them through updateResults.
            view.showQuestionnaires(questionnaires, results);
            if (resultsTask != null) {
                resultsTask.cancel(true);
            }
            resultsTask = new LoadResultsTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                resultsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                resultsTask.execute();
            }
        }
    }

    private class LoadResultsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            Thread.currentThread().setName(LOG_TAG + "#LoadResultsTask");

            int completed = 0;
            List<IQuestionnaireResult> loaded = new ArrayList<>();
            for (IQuestionnaire questionnaire  : questionnaires) {
                // Results are looked up by subtype and added even when null, keeping the list
                // aligned with questionnaires by index.
                IQuestionnaireResult result = dataSource.getResultBySubtype(questionnaire.getSubtype());
                loaded.add(result);

                if (result != null && result.getStatus() == 1) {
                    completed++;
                }
            }
            // Assigned once, after the whole list is built, so readers on the UI thread never see
            // a partly filled list.
            results = loaded;
            return completed;
        }

        @Override
        protected void onPostExecute(Integer completed) {
            onResultsLoaded(completed);
        }

        protected void onResultsLoaded(Integer completed) {
            view.updateResults(results, completed);
        }
    }
}

/*
 * Drives a questionnaire screen: it owns the pager adapter, decides which page comes next, keeps
 * the indicator bar in step with the answers, and saves or abandons the result. Each factory
 * builds the presenter in a different state. By ID, it loads everything in a background task and
 * sets up the view when that ends; with a questionnaire, it sets up at once or waits for the
 * stored score; with a previous result, it replays the answers to resume. Pages are laid out as
 * intro at 0, answer legend at 1, questions at 2 to N+1 and score at N+2, and every index
 * calculation below relies on that order. Saving an RRD result without a score waits for the
 * result service and offers retry after the timeout.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.questionnaires.domain.QuestionnaireResultCallback;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.questionnaires.ui.questionnaire.fragments.QolAnswersIntroFragment;
import pt.fraunhofer.questionnaires.ui.questionnaire.fragments.QolIntroFragment;
import pt.fraunhofer.questionnaires.ui.questionnaire.fragments.QuestionPageFragment;
import pt.fraunhofer.questionnaires.ui.questionnaire.fragments.ScorePageFragment;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * The func of this class is to do the navigation logic of the questionnaire and
 * the business logic to the repositories.
 */
public final class QuestionnairePresenter implements QuestionnaireResultCallback,
        QuestionPageFragment.AnswerListener {


    /**
     * How long to wait for onResultChanged after saving before the score page offers a retry.
     */
    public static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    /**
     * Used as the log tag and as the prefix of the loader thread's name.
     */
    private static final String TAG = "b";

    private final QuestionnaireView view;
    private final QuestionnairePresenter.QuestionPagerAdapter pagerAdapter;
    private final QuestionnaireDataSource repository;
    private final QuestionnaireService resultStore;
    /**
     * Set by the constructor or, when loading by ID, by LoadDataTask on its background thread; it
     * stays null until then.
     */
    private IQuestionnaire questionnaire;

    /**
     * The run being filled in; answers, status and scores are read from it and written to it
     * throughout.
     */
    private IQuestionnaireResult result;
    /**
     * -1 means no stored score; otherwise it holds the local score of the latest result for this
     * subtype, which only the intro page uses.
     */
    private float score = -1;
    /**
     * When true, onBackPressed skips notifyFinished. It is set for a resumed result, or when a
     * stored result of this subtype has status 1.
     */
    private boolean alreadyAnswered = false;

    /**
     * Non-null only while waiting for a result after saving; its identity lets a late timer
     * callback tell that it was cancelled or replaced.
     */
    private Timer timeoutTimer;
    /**
     * Once true, the next save just closes the activity instead of finishing the result again.
     */
    private boolean resultReceived = false;
    private LoadDataTask loadTask;
    /**
     * Timer tasks run on the timer's own thread; this handler moves the retry update onto the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    // ---------------------------------- Factory methods ------------------------------------

    public static QuestionnairePresenter createForId(
            QuestionnaireDataSource repository, QuestionnaireService resultStore,
            QuestionnaireView view,
            FragmentManager fragmentManager, String questionnaireId) {

        QuestionnairePresenter questionnairePresenter =
                new QuestionnairePresenter(repository, view, resultStore, fragmentManager);

        questionnairePresenter.cancelLoad();
        // The view is not set up yet: LoadDataTask fetches the questionnaire by ID, then calls
        // setupView or showQuestionnaireNotFound from onPostExecute.
        questionnairePresenter.loadTask =
                questionnairePresenter.new LoadDataTask(questionnaireId);
        questionnairePresenter.loadData();

        return questionnairePresenter;
    }

    public static QuestionnairePresenter createForQuestionnaire(
            QuestionnaireDataSource repository, QuestionnaireView view,
            QuestionnaireService resultStore, FragmentManager fragmentManager,
            IQuestionnaire itemsQuestionnaire) {

        QuestionnairePresenter questionnairePresenter =
                new QuestionnairePresenter(repository, view, resultStore, fragmentManager, itemsQuestionnaire);

        // Questionnaires without a score can be shown at once; those showing a score wait for the
        // load task, because the intro page needs the stored score before the adapter builds it.
        if (!questionnairePresenter.questionnaire.showScore()) {
            questionnairePresenter.setupView();
        }

        // Read synchronously so that question pages built by the adapter have a result to read
        // answers from; the load task reads it again in the background.
        IQuestionnaireResult result = repository.getResult(itemsQuestionnaire);
        questionnairePresenter.result = result;

        questionnairePresenter.cancelLoad();
        // Without an ID, the task keeps the given questionnaire; handleResult then sets up the
        // view only when it shows a score, so setupView runs once on either branch.
        questionnairePresenter.loadTask =
                questionnairePresenter.new LoadDataTask(); // Loads score
        questionnairePresenter.loadData();

        return questionnairePresenter;
    }

    public static QuestionnairePresenter createForResult(
            QuestionnaireDataSource repository, QuestionnaireView view,
            QuestionnaireService resultsStoreService, FragmentManager fragmentManager,
            IQuestionnaire itemsQuestionnaire, IQuestionnaireResult previousResult) {

        QuestionnairePresenter questionnairePresenter =
                new QuestionnairePresenter(repository, view, resultsStoreService, fragmentManager, itemsQuestionnaire);

        questionnairePresenter.setupView();

        questionnairePresenter.result = previousResult;
        // Marks the run as resumed, so leaving it later does not call notifyFinished.
        questionnairePresenter.alreadyAnswered = true;
        int i = 0;

        // Replays a Next press for each stored answer: the first call, onPageSelected(1), leaves
        // the legend for question 0, and each later call records the previous answer on its
        // indicator. The loop stops after moving onto the first question answered -1; for example,
        // answers {2, -1, 1} end on question 1's page with indicator 0 colored. With no -1, it
        // ends on the last question page.
        for (int answer : previousResult.getAnswers()) {
            Log.d(TAG, "QuestionnairePresenter result answers: " + i+ ": " + answer);
            i++;
            questionnairePresenter.onPageSelected(i);

            if (answer == -1) {
                break;
            }
        }

        return questionnairePresenter;
    }

    // ---------------------------------- Constructor ---------------------------------------

    private QuestionnairePresenter(QuestionnaireDataSource repository, QuestionnaireView view,
                                   QuestionnaireService resultsStoreService,
                                   FragmentManager fragmentManager) {
        this.view = view;
        this.repository = repository;
        this.resultStore = resultsStoreService;
        pagerAdapter = new QuestionnairePresenter.QuestionPagerAdapter(fragmentManager);
        // Every construction path starts with the reminder button shown; onPageSelected hides it,
        // and onPreviousPage shows it again when going back before the first question.
        view.showReminderButton();
    }

    private QuestionnairePresenter(QuestionnaireDataSource repository, QuestionnaireView view,
                                   QuestionnaireService resultsStoreService,
                                   FragmentManager fragmentManager, IQuestionnaire itemsQuestionnaire) {

        this(repository, view, resultsStoreService, fragmentManager);
        this.questionnaire = itemsQuestionnaire;
    }

    // ---------------------------------------- Loader fragments --------------------------------

    private void loadData() {
        // Guards against a missing task; each factory assigns loadTask just before calling this.
        if (loadTask == null) {
            AppLog.logErrorWithTag(TAG, "loadData: task is null!");
            return;
        }

        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void cancelLoad() {
        if (loadTask != null) {
            // cancel(true) may interrupt the background thread; clearing the field lets a new task
            // be assigned.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Loads the questionnaire and its previous results in the background.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Null means the questionnaire was passed in directly, so only the results are loaded.
         */
        private final String questionnaireId;

        public LoadDataTask(String questionnaireId) {
            this.questionnaireId = questionnaireId;
        }

        public LoadDataTask() {
            this.questionnaireId = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setName(TAG + "#LoadDataTask");
            // Only the by-ID path fetches the questionnaire; otherwise the one from the
            // constructor is kept.
            if (questionnaireId != null)
                questionnaire = repository.getQuestionnaire(questionnaireId);

            // FALSE is returned only when no questionnaire is available, and handleResult reports
            // it as not found.
            if (questionnaire == null)
                return Boolean.FALSE;

            // Called on the background thread, so icon and image loading for this questionnaire
            // happens off the UI thread.
            view.loadQuestionnaire(questionnaire);

            // Overwrites any result read earlier in createForQuestionnaire.
            result = repository.getResult(questionnaire);
            AppLog.logInfo(TAG, "doInBackground: showScore? " + questionnaire.showScore());
            // The latest result for the same subtype decides alreadyAnswered and the intro score.
            IQuestionnaireResult subtypeResult = repository.getResultBySubtype(questionnaire.getSubtype());

            // A result with status 1 for this subtype marks the questionnaire as already answered
            if (subtypeResult != null && subtypeResult.getStatus() == 1)
                alreadyAnswered = true;

            // Description score
            if (questionnaire.showScore() && subtypeResult != null)
                score = subtypeResult.getLocalScore();

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        private void handleResult(Boolean result) {
            // Only questionnaires loaded by ID or showing a score are set up here,
            // the others were already set up on creation
            if ( questionnaireId != null || questionnaire.showScore() ) {
                // FALSE here means the repository had no questionnaire for the ID; the view shows
                // a message and closes.
                if (!result) {
                    AppLog.logErrorWithTag(TAG, "Did not find the questionnaire requested: " + questionnaireId);
                    view.showQuestionnaireNotFound();
                } else {
                    setupView();
                }
            }
        }

    }

    // ----------------------------- View implementations ---------------------------------

    /**
     * Receives the registered result and shows its score.
     */
    @Override
    public void onResultChanged(IQuestionnaireResult result) {
        // Stops the pending retry timeout before the score page is updated.
        cancelTimeout();
        this.result = result;
        // Lets the next onSave close the activity directly.
        resultReceived = true;

        if (result.getScore() != -1) {
            // The float score is truncated for display, so 2.7 shows as 2; -1 means the service
            // could not compute a score.
            pagerAdapter.scorePage.showScore(Float.valueOf(result.getScore()).intValue());
        } else {
            pagerAdapter.scorePage.showScoreNotPossible();
        }
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            AppLog.logDebugWithTag(TAG, "Canceled timeout");
            timeoutTimer.cancel();
            // purge drops the cancelled task; the cleared field tells a task that already fired
            // not to post the retry.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private void setupView() {
        view.showTitle(questionnaire.getTitle());
        // createIndicators divides the screen width by the question count, so it is skipped for a
        // questionnaire without questions.
        if (questionnaire.getQuestions().size() > 0) {
            view.createIndicators(questionnaire.getQuestions().size()); // Navigation bar indicators
        }
        // The pager builds its pages from the current questionnaire, result and score, so these
        // must be ready by now.
        view.setAdapter(pagerAdapter);
    }

    /**
     * Handles going back: asks for confirmation if the questionnaire has questions
     * and has been started, otherwise goes back directly.
     */
    public void refreshNavigation(int currentPage) {
        if (questionnaire.getNumQuestions() > 0) {
            // Any status other than 0 asks for confirmation, and the dialog's OK then leads to
            // onBackPressed.
            if (result.getStatus() != 0) {
                view.showExitDialog();
                return;
            }
        }

        view.goBack();
    }

    /**
     * Keep the current answer.
     */
    @Override
    public void onAnswerSelected(int position, int answer) {
        // Stored under position, which the question pages and the indicator updates read back
        // through getAnswer.
        result.answerQuestion(position, answer);
    }

    /**
     * The next button has been pressed.
     * @param currentQuestion : It's the current page
     */
    public void onPageSelected(int currentQuestion) {
                // Moves the pager to the next page
                this.view.showPage(currentQuestion + 1);

                // Leaving the intro page, there is no indicator to update
                if (currentQuestion == 0)
                    return;

                // Maps the page being left to a question index: page 2 is question 0, so leaving
                // page 1, the legend, gives -1, and only the next indicator, question 0, is
                // touched.
                int currentIndicatorQuestion = currentQuestion - 2;
                int nextIndicatorQuestion = currentIndicatorQuestion + 1;

                // Update current indicator
                if (currentIndicatorQuestion >= 0)
                    view.setIndicatorState(currentIndicatorQuestion, result.getAnswer(currentIndicatorQuestion));

                // Update next indicator
                if (nextIndicatorQuestion < questionnaire.getNumQuestions()) {
                    // Moving onto a question page shows the bar and marks that question's
                    // indicator as current; leaving the last question gives next == N, which moves
                    // to the score page, where the bar is hidden.
                    view.showIndicators();
                    view.resetIndicator(nextIndicatorQuestion);
                } else {
                    view.hideIndicators();
                }

                // Show the current score
                if ( this.questionnaire.showScore() &&
                        nextIndicatorQuestion == this.questionnaire.getNumQuestions()) {

                    // Shown after leaving the last question; for example, a local score of 1.2
                    // falls in the second band and shows possible answer 1.
                    this.pagerAdapter.showLocalScore();
                }

                // Disables left slider
                view.hideReminderButton();
    }

    /**
     * In the questionnaire activity you have a button
     * to go to the previous question from it.
     */
    public void onPreviousPage(int currentQuestion) {
        view.showPage(currentQuestion - 1);

        // Example: going back from page 3 (question 1) resets indicator 0 to the neutral tint and
        // gives question 1 its answer tint; from page 2, the bar is hidden and the reminder button
        // comes back.
        int currentIndicatorQuestion = currentQuestion - 2;
        int previousIndicatorQuestion = currentIndicatorQuestion - 1;

        if (previousIndicatorQuestion >= 0) {

            view.resetIndicator(previousIndicatorQuestion);

        } else {

            // Going back to the legend or intro page, where no question indicator applies.
            view.hideIndicators();
            view.showReminderButton();
        }

        // Restores the tint of the question being left; from page 2 the bar is being hidden, so
        // this step is skipped.
        if (currentQuestion > 2)
            view.setIndicatorState(currentIndicatorQuestion, result.getAnswer(currentIndicatorQuestion));
    }

    /**
     * Handle the "Save button" while you are on score fragment.
     * For RRD questionnaires without a score yet, this starts a timeout of 15 secs;
     * in case the score is not received, "retry" is displayed.
     */
    public void onSave() {
        // A save after the score has arrived only closes the screen.
        if (resultReceived) {
            view.finish();
        } else {
            // Marks the result finished before deciding whether to wait for a score from the
            // result service.
            result.finish();
            AppLog.logInfo(TAG, "onSave: " + result.getQuestionnaireId());
            // Only RRD results without a score yet wait for onResultChanged; all others close
            // right away.
            if (questionnaire.getSubtype().equals("RRD") &&
                    result.getScore() < 0) {
                // Screen impression with loading
                pagerAdapter.scorePage.showLoading();
                // Registers this presenter for the result's ID; onResultChanged later cancels the
                // timeout.
                resultStore.registerResultListener( result.getId(), this);
                // Time job
                startTimeout();
            } else {
                AppLog.logInfo(TAG, "onSave: closing activity");
                // Removes any result listener before closing.
                resultStore.unregisterResultListener();
                view.finish();
            }
        }
    }


    /**
     * Called when leaving the questionnaire is confirmed: quits an unfinished result
     * and closes the activity.
     */
    public void onBackPressed() {
        // A result with status 3 is left as is; any other result is quit first.
        if (result.getStatus() != 3) {
            result.quit();
            // notifyFinished calls the controller view's launchApp, except for a resumed or
            // already answered run.
            if (!alreadyAnswered)
                view.notifyFinished();
        }

        // Also stops any pending save timeout and listener, so no callback reaches the closed
        // activity.
        cancelTimeout();
        resultStore.unregisterResultListener();
        view.finish();
    }

    public void onReminderClicked() {
        // Needs questionnaire to be set, which for the by-ID path happens only once the load task
        // has finished.
        view.openReminderSettings(questionnaire.getId());
    }

    private void startTimeout() {
        // Replaces any earlier timer, so only one timeout is pending at a time.
        cancelTimeout();
        AppLog.logDebugWithTag(TAG, "Started timeout timer");
        // Kept in a final local, so the posted runnable can compare it with the current field.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and skips posting if cancelTimeout has already cleared
                // the field.
                if (timeoutTimer != null) {
                    // The retry update touches fragment views, so it is posted to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips retry when this timeout was cancelled or replaced after posting.
                            if (timeoutTimer != timer) {
                                return;
                            }
                            AppLog.logDebugWithTag(TAG, "Timeout triggered");
                            pagerAdapter.scorePage.showRetry();
                        }
                    });
                }
            }
        }, TIMEOUT_MS);
    }

    // --------------------------------- Adapter items for the pager --------------------------

    private class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        // States variables
        ScorePageFragment scorePage;

        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page layout is 0 intro, 1 answer legend, 2 to N+1 questions, then the score page;
            // with N = 5, positions 2 to 6 are questions and 7 is the score page.
            if (position == 0) {
                return createIntroFragment();
            } else if (position == 1) {
                return createAnswersFragment();
            } else if (position < questionnaire.getNumQuestions() + 2) {
                int questionId = position - 2; // -2 Because the intro=0 and answers=1
                // Each question page gets the answer stored so far, so a resumed run shows the
                // earlier choices.
                return QuestionPageFragment.newInstance(questionnaire.getSubtype(),
                        questionnaire.getQuestions().get(questionId), result.getAnswer(questionId),
                        questionId, questionnaire.getPossibleAnswers());
            }

            // Kept so that onSave, onResultChanged and showLocalScore can update the score page;
            // they rely on getItem having built it first.
            scorePage = ScorePageFragment.newInstance(questionnaire.getSubtype());
            return scorePage;
        }


        /**
         * Creates the first page (the intro page) depending on the if a score will be presented
         * to the user or not.
         * @return : the intro fragment.
         */
        private Fragment createIntroFragment() {
            AppLog.logInfo(TAG, "Pager#getItem: IntroFragment Score: " + score);
            AppLog.logInfo(TAG, "Pager#getItem: Questionnaire: " + questionnaire.getSubtype());
            AppLog.logInfo(TAG, "getItem: showScore: " + questionnaire.showScore());
            // Set the QoL intro fragment if the questionnaire shows the score and has been taken before
            if ( questionnaire.showScore() && score != -1 ) {
                // RRD gets the raw stored score; other subtypes get a text and an icon picked by
                // the score bands below.
                if ( questionnaire.getSubtype().equals("RRD") ) {
                    AppLog.logInfo(TAG, "getItem: second");
                    String description = questionnaire.getDescription();
                    // The last argument tells the intro whether there are questions to continue
                    // to.
                    return QolIntroFragment.newInstance(description, score, questionnaire.getQuestions().size() > 0);
                } else {
                    AppLog.logInfo(TAG, "getItem: third");
                    String description = questionnaire.getDescription();
                    return QolIntroFragment.newInstance(description,
                            getScoreText(),
                            getScoreIconRes(),
                            questionnaire.getQuestions().size() > 0);
                }
            } else {
                // Intro fragment for standard questionnaires
                AppLog.logInfo(TAG, "getItem: first");
                String description = questionnaire.getDescription();
                return QolIntroFragment.newInstance(description, questionnaire.getQuestions().size() > 0);
            }
        }

        private Fragment createAnswersFragment() {
            // Four icons aligned with the first four possible answers; only slot 0 depends on the
            // subtype.
            int[] icons = new int[4];
            icons[1] = R.drawable.answer_not_well_selector;
            icons[2] = R.drawable.answer_neutral_selector;
            icons[3] = R.drawable.answer_very_good_selector;
            if ( questionnaire.getSubtype().equals("RRD") )
                icons[0] = R.drawable.answer_unknown_selector;
            else
                icons[0] = R.drawable.answer_very_bad_selector;

            return QolAnswersIntroFragment.newInstance(questionnaire.getPossibleAnswers(), icons);
        }

        @Override
        public int getCount() {
            // N questions plus three fixed pages, so 5 questions give 8 pages.
            return questionnaire.getNumQuestions() + 3; // Intro + Score page +  Answers fragment
        }

        public void showLocalScore() {
            int index;
            String[] items = questionnaire.getPossibleAnswers();
            // Uses this run's local score from the result, not the stored score field used by the
            // intro.
            float localScore = result.getLocalScore();
            String scoreText;

            // Bands 0.75 wide map the score to one of four answers: below 0.75 gives 0, below 1.5
            // gives 1, below 2.25 gives 2, and anything higher gives 3; for example, 1.6 gives 2.
            // getPossibleAnswers must hold at least four entries.
            if (localScore < 0.75f) {
                scoreText = items[0];
                index = 0;
            } else if (localScore < 1.5f) {
                scoreText = items[1];
                index = 1;
            } else if (localScore < 2.25f) {
                scoreText = items[2];
                index = 2;
            } else {
                scoreText = items[3];
                index = 3;
            }
            // Needs scorePage, which exists once the pager has built the last page.
            scorePage.showResult(index, scoreText);
        }

        private int getScoreIconRes() {
            int res;

            // Same bands as showLocalScore, but applied to the stored score; for example, 0.5
            // gives the very-bad icon.
            if (score < 0.75f) {
                res = R.drawable.answer_very_bad;
            } else if (score < 1.5f) {
                res = R.drawable.answer_not_well;
            } else if (score < 2.25f) {
                res = R.drawable.answer_neutral;
            } else {
                res = R.drawable.answer_very_good;
            }

            return res;
        }

        private String getScoreText() {
            String[] items = questionnaire.getPossibleAnswers();
            String scoreText;

            // Same bands again, returning the matching possible-answer text for the intro page.
            if (score < 0.75f) {
                scoreText = items[0];
            } else if (score < 1.5f) {
                scoreText = items[1];
            } else if (score < 2.25f) {
                scoreText = items[2];
            } else {
                scoreText = items[3];
            }

            return scoreText;
        }
    }

}

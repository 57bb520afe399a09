package pt.fraunhofer.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.agenda.domain.recurrence.RecurrenceActivity;
import pt.fraunhofer.questionnaires.domain.IQuestion;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.questionnaires.domain.QuestionnaireResultCallback;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.questionnaires.ui.QuestionnaireLauncherCallback;

/**
 * The questionnaire module wired as SmartCompanionApplication.initModules wires it, over an
 * in-memory store in place of the couch QuestionnaireRepository and with QuestionnaireFacade's and
 * QuestionnaireNotifier's answers, without the app's start (ModulesTestHost runs it). Results keep
 * the couch documents' status codes: 1 in progress, 2 postponed, 3 finished.
 */
public final class QuestionnaireTestSource implements QuestionnaireDataSource, QuestionnaireService,
        QuestionnaireLauncherCallback {

    public final Map<String, Result> results = new HashMap<>();
    public int badge = -1;
    public int sounds;
    private final List<IQuestionnaire> questionnaires = new ArrayList<>();

    public static QuestionnaireTestSource start() {
        QuestionnaireTestSource source = new QuestionnaireTestSource();
        source.questionnaires.add(new Questionnaire("FES", "Fear of falling", "Walking in the street?", "Climbing stairs?"));
        source.questionnaires.add(new Questionnaire("SLEEPING", "Sleep", "Did you sleep well?"));
        QuestionnaireController.getInstance().initialize(source, source, source);
        return source;
    }

    @Override public List<IQuestionnaire> getQuestionnaires() { return questionnaires; }
    @Override public IQuestionnaire getQuestionnaire(String id) {
        for (IQuestionnaire questionnaire : questionnaires) {
            if (questionnaire.getId().equals(id)) {
                return questionnaire;
            }
        }
        return null;
    }
    @Override public IQuestionnaireResult getResult(IQuestionnaire questionnaire) {
        Result result = results.get(questionnaire.getSubtype());
        if (result == null || result.status == 3) {
            result = new Result(questionnaire);
            results.put(questionnaire.getSubtype(), result);
        }
        return result;
    }
    @Override public void loadQuestionnaires(Context context, List<String> subtypes) { }
    @Override public void resetQuestionnaire(String subtype) { results.remove(subtype); }
    @Override public float getScore(String subType) { return -1; }
    @Override public IQuestionnaireResult getLastResult(String subType) { return results.get(subType); }
    @Override public IQuestionnaireResult getResultBySubtype(String subType) { return results.get(subType); }

    @Override public Intent createStatusIntent(Context context) { return new Intent("status"); }
    @Override public Intent createRecurrenceSettingsIntent(Context context, String questionnaireId) {
        return new Intent(context, RecurrenceActivity.class).putExtra("RECURRENCE_ID", 0).putExtra("QUESTIONNAIRE_ID", questionnaireId);
    }
    @Override public void applyStatusBar(Activity activity) { }
    @Override public void startAlert(Context context) { sounds++; }
    @Override public void stopAlert() { sounds--; }
    @Override public void registerResultListener(String id, QuestionnaireResultCallback callback) { }
    @Override public void unregisterResultListener() { }
    @Override public boolean isQuestionnaireEnabled() { return true; }
    @Override public int getIconResource() { return R.drawable.ic_questionmark; }

    @Override public void updateBadge(int completeQuestionnaire) { badge = completeQuestionnaire; }
    @Override public void launchApp() { }

    static final class Questionnaire implements IQuestionnaire {
        private final String subtype;
        private final String title;
        private final List<IQuestion> questions = new ArrayList<>();

        Questionnaire(String subtype, String title, String... texts) {
            this.subtype = subtype;
            this.title = title;
            for (final String text : texts) {
                questions.add(new IQuestion() {
                    @Override public int getType() { return 0; }
                    @Override public String getText() { return text; }
                    @Override public void loadImage(Context context) { }
                    @Override public int describeContents() { return 0; }
                    @Override public void writeToParcel(Parcel dest, int flags) { }
                });
            }
        }

        @Override public List<? extends IQuestion> getQuestions() { return questions; }
        @Override public String[] getPossibleAnswers() { return new String[]{"Very bad", "Not well", "Somewhat", "Good"}; }
        @Override public boolean showScore() { return false; }
        @Override public String getDescription() { return title; }
        @Override public String getTitle() { return title; }
        @Override public String getId() { return subtype; }
        @Override public int getIcon() { return R.drawable.ic_questionmark; }
        @Override public int getNumQuestions() { return questions.size(); }
        @Override public void loadIcon(Context context) { }
        @Override public String getSubtype() { return subtype; }
        // Robolectric hands intent extras over without parcelling them
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }

    public static final class Result implements IQuestionnaireResult {
        public int status;
        public final int[] answers;
        private final IQuestionnaire questionnaire;

        Result(IQuestionnaire questionnaire) {
            this.questionnaire = questionnaire;
            answers = new int[questionnaire.getNumQuestions()];
            Arrays.fill(answers, -1);
        }

        @Override public int getStatus() { return status; }
        @Override public void quit() { status = 1; }
        @Override public void postpone() { status = 2; }
        @Override public void reject() { }
        @Override public void finish() { status = 3; }
        @Override public float getScore() { return -1; }
        @Override public float getLocalScore() { return -1; }
        @Override public int[] getAnswers() { return answers; }
        @Override public void answerQuestion(int index, int answer) {
            answers[index] = answer;
            status = 1;
        }
        @Override public int getAnswer(int index) { return answers[index]; }
        @Override public String getId() { return questionnaire.getSubtype() + "-result"; }
        @Override public String getQuestionnaireId() { return questionnaire.getId(); }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }
    }
}

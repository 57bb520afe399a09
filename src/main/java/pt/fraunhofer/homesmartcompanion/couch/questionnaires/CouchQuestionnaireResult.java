/*
 * Records one attempt at a questionnaire as a Couch document. It holds one int answer per question
 * (-1 means unanswered), a status code and a score. Each id ends with the creation time, so the
 * repository can find the newest result per subtype with a descending key range. answerQuestion
 * stores an answer and resets the score to -1, which marks it stale. getLocalScore, finish and
 * quit then recompute it through computeScore. finish, quit and postpone set status 3, 1 and 2 and
 * call saveAsync. reject calls saveAsync without changing the status.
 */
package pt.fraunhofer.homesmartcompanion.couch.questionnaires;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchQuestionnaireResult extends ScCouchDocument implements IQuestionnaireResult {

    @JsonProperty("questionnaireId")
    private String questionnaireId;

    @JsonProperty("answers")
    private int[] answers;

    @JsonProperty("status")
    private int status = 0;

    /**
     * -1 means no score yet: either not computed since the last answer, or no question answered.
     */
    @JsonProperty("score")
    private float score = -1.0f;


    public CouchQuestionnaireResult() {
    }

    /**
     * Reads in the order writeToParcel writes: id, revision, questionnaire id, answer count,
     * answers, status, score.
     */
    public CouchQuestionnaireResult(Parcel in) {
        super(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType());

        setId(in.readString());
        setRevision(in.readString());

        this.questionnaireId = in.readString();

        this.answers = new int[in.readInt()];
        in.readIntArray(this.answers);

        this.status = in.readInt();
        this.score = in.readFloat();
    }

    /**
     * Used by getLastResult. It leaves questionnaireId null and creates a single unanswered slot,
     * so computeScore averages that one slot and yields -1 until it is answered.
     */
    public CouchQuestionnaireResult(String questionnaireSubtype) {
        super(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType());

        // The millisecond suffix keeps results of the same subtype apart and lets findLatestResult
        // order them by time.
        setId(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType() + "_" + questionnaireSubtype + "_" +
                System.currentTimeMillis());

        this.answers = new int[1];
        Arrays.fill(this.answers, -1);
    }

    public CouchQuestionnaireResult(IQuestionnaire questionnaire) {
        super(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType());

        setId(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType() + "_" + questionnaire.getSubtype() + "_" +
                System.currentTimeMillis());

        this.questionnaireId = questionnaire.getId();
        // One slot per question, each starting at -1 (unanswered).
        this.answers = new int[questionnaire.getNumQuestions()];
        Arrays.fill(this.answers, -1);
    }

    // Average of the given answers (-1 means unanswered); RRD results keep their score.
    private void computeScore() {
        // Skipped when the questionnaire id contains "RRD", as in the type followed by "_RRD", so
        // such results keep whatever score they hold. Example: answers {2, -1, 3} give (2 + 3) / 2
        // = 2.5.
        if (!(getQuestionnaireId() != null && getQuestionnaireId().contains("RRD"))) {
            score = 0.0f;

            float numberOfAnswers = 0.0f;

            for (int answer : answers) {
                if (answer != -1) {
                    score += answer;
                    numberOfAnswers++;
                }
            }

            // No answered question leaves the score at the -1 sentinel instead of dividing by
            // zero.
            if (numberOfAnswers == 0.0f)
                score = -1.0f;
            else
                score /= numberOfAnswers;
        }
    }

    @Override
    public String getQuestionnaireId() {
        return questionnaireId;
    }

    @Override
    public int[] getAnswers() {
        return Arrays.copyOf(answers, answers.length);
    }

    @Override
    public int getAnswer(int qIdx) {
        // No range check; an index outside the question count throws
        // ArrayIndexOutOfBoundsException.
        return answers[qIdx];
    }


    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public float getScore() {
        return score;
    }

    @JsonIgnore
    @Override
    public float getLocalScore() {
        // Recomputes only when the score is still the -1 sentinel, so a score set through setScore
        // is returned unchanged.
        if (score == -1.0f)
            computeScore();

        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public void finish() {
        // Keeps an existing score, for example one set by setScore, and computes one only if none
        // exists.
        status = 3;
        if (score == -1.0f)
            computeScore();

        saveAsync();
    }

    @Override
    public void quit() {
        status = 1;
        // Always recomputes, even over a score set with setScore.
        computeScore();
        saveAsync();
    }

    @Override
    public void reject() {
        saveAsync();
    }

    @Override
    public void postpone() {
        status = 2;
        saveAsync();
    }

    @Override
    public void answerQuestion(int currentQuestion, int answer) {
        // Any new answer invalidates the cached score so the next getLocalScore or finish
        // recomputes it; a currentQuestion out of range throws.
        score = -1.0f;
        answers[currentQuestion] = answer;
        status = 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getRevision());

        dest.writeString(this.questionnaireId);

        // The count goes first so the Parcel constructor can size the int array before
        // readIntArray.
        dest.writeInt(this.answers.length);
        dest.writeIntArray(this.answers);

        dest.writeInt(this.status);
        dest.writeFloat(this.score);
    }

    @JsonIgnore
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IQuestionnaireResult createFromParcel(Parcel in) {
            return new CouchQuestionnaireResult(in);
        }

        @Override
        public IQuestionnaireResult[] newArray(int size) {
            return new CouchQuestionnaireResult[size];
        }
    };
}

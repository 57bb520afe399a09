package pt.fraunhofer.questionnaires.domain;

import android.content.Context;
import android.os.Parcelable;

import java.util.List;

/**
 * A minimal representation for a questionnaire.
 */
public interface IQuestionnaire extends Parcelable{

    /**
     * Return list of questions.
     * @return questions of this questionnaire.
     */
    List<? extends IQuestion> getQuestions();

    /**
     * The possible answers for each question.
     * @return array with the list of possible answers
     */
    String[] getPossibleAnswers();

    /**
     * Return whether to show the score in UI or not.
     * @return true if shown, false otherwise.
     */
    boolean showScore();

    /**
     * Return the textual description to give details of the questionnaire.
     * @return textual description of the questionnaire, describing details.
     */
    String getDescription();

    /**
     * Return the textual title to display for this questionnaire. It is displayed in the
     * questionnaire list.
     * @return textual title of the questionnaire
     */
    String getTitle();

    /**
     * Return the identifier of the questionnaire.
     * @return identifier.
     */
    String getId();

    /**
     * Return the drawable resource to display for the questionnaire.
     * @return drawable resource id
     */
    int getIcon();

    /**
     * Return the number of questions.
     * @return number of questions in this questionnaire
     */
    int getNumQuestions();
    /**
     * Load the questionnaire icon if needed.
     * This is done before showing the questionnaire in the questionnaire list.
     */
    void loadIcon(Context context);

    /**
     * Return the questionnaire subtype.
     * @return questionnaire subtype.
     */
    String getSubtype();

}

package pt.fraunhofer.questionnaires.domain;

import android.content.Context;
import android.os.Parcelable;

/**
 * A minimal representation for a questionnaire question.
 */
public interface IQuestion extends Parcelable{

    /**
     * Return the question type.
     * @return question type.
     */
    int getType();

    /**
     * Return the text to display for the question.
     * @return textual representation of the question.
     */
    String getText();

    /**
     * Load the question resource if needed.
     * @param context used for loading the image.
     */
    void loadImage(Context context) ;
}

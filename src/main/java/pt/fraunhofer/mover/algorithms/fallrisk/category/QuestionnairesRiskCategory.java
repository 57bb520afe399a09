package pt.fraunhofer.mover.algorithms.fallrisk.category;

import pt.fraunhofer.mover.algorithms.fallrisk.FallRiskParameter;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;

/**
 * Represents the questionnaires fall risk category. The parameter that composes this risk category is the FES questionnaire
 * score.
 * Defines the FES questionnaire score parameter, setter and getter to configure and use it and a method that calculates
 * the current fall risk.
 */
public class QuestionnairesRiskCategory  implements RiskCategory {
    /**
     * This is the only parameter, so getFallRisk returns -1 until it is set or restored.
     */
    FallRiskParameter fesQuestionnaireScore;

    /**
     * Class constructor
     */
    public QuestionnairesRiskCategory() {

    }

    public QuestionnairesRiskCategory(MotionMetrics metrics){
        if(metrics.getSummaryState() != null)
           this.fesQuestionnaireScore = new FallRiskParameter(metrics.getSummaryState());
    }

    /**
     * NaN leaves the earlier parameter unchanged.
     */
    public void setFesQuestionnaireScore(float mfesQuestionnaireScore){
        if(Float.isNaN(mfesQuestionnaireScore))
            return;
        // The range 0 to 10 gives slope 1 and intercept 0. The score equals the input clamped to
        // 0–10, so 7.5 scores 7.5 and 12 scores 10.
        this.fesQuestionnaireScore = new FallRiskParameter(0.0f, 10.0f, mfesQuestionnaireScore); 
    }

    public FallRiskParameter getFesQuestionnaireScore() {
        return fesQuestionnaireScore;
    }

    /**
     * Method to calculate and get the questionnaires fall risk category score, by weighting each of its parameter score
     * based on their weights to the fall risk category. If a parameter is not set in the category, the fall risk is not
     * complete and -1 is returned as a null value.
     *
     * @return the value of the calculated fall risk category score or -1 if the fall risk values are not complete
     */
    public float getFallRisk(){
        // The early return covers a missing parameter, so the else branch never runs and the
        // divisor is always 1.
        if(!isComplete())
            return -1;

        float fallRisk = 0;
        float extraWeight = 0;

        if (fesQuestionnaireScore != null) {
            fallRisk = 1 * fesQuestionnaireScore.getScore();
        } else {
            extraWeight = 1;
        }

        return fallRisk / (1 - extraWeight);
    }

    /**
     * Method to check if this category as all of its parameters set to values.
     *
     * @return true if all the parameters are already set, and false otherwise
     */
    public boolean isComplete() {
        return fesQuestionnaireScore != null;
    }

    @Override
    public String toString() {
        return "QuestionnairesRiskCategory [mFesQuestionnaireScore=" + fesQuestionnaireScore + "]";
    }
}

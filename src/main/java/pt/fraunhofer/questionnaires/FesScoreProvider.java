package pt.fraunhofer.questionnaires;

import pt.fraunhofer.mover.algorithms.fallrisk.Scorable;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;

/**
 * Provides the FES questionnaire score to the fall risk algorithms.
 */
public class FesScoreProvider implements Scorable {

    @Override
    public float getScore() {
        QuestionnaireDataSource dataSource = QuestionnaireController.getInstance().getDataSource();
        float quanticoValue = dataSource.getScore("FES");
        // -1 means there is no score
        if (quanticoValue == -1.0F) {
            // NaN keeps a missing score apart from a real 0.
            return Float.NaN;
        } else {
            // Examples: 0 gives 10, 1.5 gives 5, 3 gives 0. Values above 3 give a negative result.
            return 10 - (quanticoValue * 10f / 3f);
        }
    }
}

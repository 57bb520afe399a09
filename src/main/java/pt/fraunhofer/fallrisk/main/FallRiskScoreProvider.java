/*
 * Reads the fall-risk score for the current date from the DailyRiskAlgorithm that
 * Mover.getInstance() supplies. It returns 0, which the view shows as low risk, when that instance
 * has not been created.
 */
package pt.fraunhofer.fallrisk.main;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.fallrisk.DailyRiskAlgorithm;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class FallRiskScoreProvider implements FallRiskMainContract.ScoreSource {
    @Override
    public float getScore() {
        try {
            return ((DailyRiskAlgorithm)Mover.getInstance().getFallRisk()).getRiskForDate(Calendar.getInstance());
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

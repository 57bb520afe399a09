/*
 * Maps a fall-risk score to level 0, 1 or 2 at cut-offs 0.33 and 0.67, and gives the maximum score
 * used when listing records.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

public class RiskLevels {

    public static int getMaxScore() {
        return 14;
    }
    static int toRiskLevel(float risk) {
        if (risk <= 0.33f) {
            return 0;
        }
        if (risk <= 0.67f) {
            return 1;
        }
        return 2;
    }
}

/*
 * Supplies one float score; calcQuestion uses it as the FES questionnaire score.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

public interface Scorable {
    float getScore();
}

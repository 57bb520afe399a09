/*
 * Callback that receives a new risk value together with the previous one.
 */
package pt.fraunhofer.mover.algorithms.fallrisk;

public interface RiskObserver {
    void update(int newRisk, int previousRisk);
}

package pt.fraunhofer.mover.algorithms.fallrisk;

/**
 * Represents a category that can be used to calculate a fall risk value
 */
public interface RiskCategory {

}

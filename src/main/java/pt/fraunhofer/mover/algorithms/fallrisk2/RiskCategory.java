package pt.fraunhofer.mover.algorithms.fallrisk2;

/**
 * Represents a category that can be used to calculate a fall risk value
 */
public interface RiskCategory {

}

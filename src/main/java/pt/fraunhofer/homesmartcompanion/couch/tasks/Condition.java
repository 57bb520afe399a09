package pt.fraunhofer.homesmartcompanion.couch.tasks;

/**
 * Subclasses supply the check; no state is kept here.
 */
public abstract class Condition {

    /**
     * Should return whether a query should execute or not
     */
    public abstract boolean isSatisfied();
}

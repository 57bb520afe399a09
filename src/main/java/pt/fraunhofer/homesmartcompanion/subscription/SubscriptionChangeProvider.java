/*
 * Supplies the subscription change model that SubscriptionManager attaches its observer to.
 */
package pt.fraunhofer.homesmartcompanion.subscription;

public interface SubscriptionChangeProvider {
    ISubscriptionChange getSubscriptionChange();
}

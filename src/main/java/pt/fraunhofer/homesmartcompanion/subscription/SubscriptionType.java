/*
 * Lists the four subscription tiers as plain constants without extra data.
 */
package pt.fraunhofer.homesmartcompanion.subscription;

public enum SubscriptionType {
    EASE, COMFORT, COMPLETE, BASIC
}

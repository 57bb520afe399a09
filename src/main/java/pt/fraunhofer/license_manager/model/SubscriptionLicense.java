package pt.fraunhofer.license_manager.model;

/**
 * The default license of a configuration: a valid subscription of one type until a given date.
 */
public class SubscriptionLicense extends License {

    public SubscriptionLicense(String subscriptionType, long expirationDate) {
        super(subscriptionType, expirationDate, true);
    }
}

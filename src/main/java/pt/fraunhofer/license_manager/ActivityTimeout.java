/*
 * Pairs a timeout in milliseconds with an activity class, both of which ResponseWaiter reads when
 * it is built.
 */
package pt.fraunhofer.license_manager;

public class ActivityTimeout {
    protected long timeoutMillis;
    protected Class activityClass;
}

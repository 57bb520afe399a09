/*
 * Exposes a SubscriptionChange document through ISubscriptionChange, adding nothing beyond the
 * base wrapper.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.subscription.ISubscriptionChange;

public class SubscriptionChangeWrapper extends DocumentInstanceWrapper<SubscriptionChange> implements
		ISubscriptionChange
{
	public SubscriptionChangeWrapper(SubscriptionChange document)
	{
		super(document);
	}
}

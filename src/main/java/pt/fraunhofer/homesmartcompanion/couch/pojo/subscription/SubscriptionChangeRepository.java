/*
 * Loads the subscription change document once, at construction, and hands it out wrapped behind
 * the ISubscriptionChange interface. The same wrapper is returned on every call.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.subscription.ISubscriptionChange;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionChangeProvider;

public class SubscriptionChangeRepository implements SubscriptionChangeProvider
{
	private final ISubscriptionChange subscriptionChange;

	public SubscriptionChangeRepository(DatabaseOperations databaseOperations)
	{
		this.subscriptionChange = new SubscriptionChangeWrapper(loadChange(databaseOperations));
	}

	@Override
	public ISubscriptionChange getSubscriptionChange()
	{
		return subscriptionChange;
	}

	private SubscriptionChange loadChange(DatabaseOperations databaseOperations)
	{
		// The temporary instance only supplies the id derived from the sync URL. If nothing is
		// stored under it, a new document is created asynchronously and returned right away.
		SubscriptionChange initialChange = new SubscriptionChange();
		initialChange = databaseOperations.getDocumentReader().retrieveSync(initialChange.getId(), SubscriptionChange.class);
		if (initialChange == null)
		{
			initialChange = new SubscriptionChange();
			initialChange.createAsync();
		}
		return initialChange;
	}
}

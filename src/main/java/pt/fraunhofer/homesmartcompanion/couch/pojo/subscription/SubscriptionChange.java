/*
 * Couch document with no fields of its own whose id ties it to the current sync URL. Example: a
 * type "x y" with URL u gives the id "x_y_u".
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionChange extends ScCouchDocument
{
	public SubscriptionChange()
	{
		super(DatabaseModelType.SUBSCRIPTION_CHANGE.getType());
		this.setId(DatabaseModelType.SUBSCRIPTION_CHANGE.getType().replace(" ", "_") + "_" + CouchManager.getInstance().getSyncUrl());

		this.setAndroidId(null);
	}
}

/*
 * Keeps one ping document in memory that records when the last pull replication happened, as a
 * Date string. getInstance loads the stored copy once or creates it. The update methods refresh
 * the pull time in memory and save only after enough time has passed since the document's
 * timestamp, so frequent calls do not write on every call.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.ping;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.configs.SyncConstants;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class PingObject extends ScCouchDocument
{
	private static final String TAG = "PingObject";
	private static PingObject instance;

	@JsonProperty("Last pull request")
	private String lastPullRequest;

	private PingObject()
	{
		super(DatabaseModelType.PING.getType());

		long lastReplication = CouchManager.getInstance()
				.getStore()
				.getLastPullTime();
		// A last pull time of 0 means no pull has happened yet, so lastPullRequest stays null.
		if (lastReplication != 0)
		{
			lastPullRequest = new Date(lastReplication).toString();
		}
	}

	public static PingObject getInstance()
	{
		if (instance == null)
		{
			// This throwaway instance exists only to supply the id for the lookup; the stored copy
			// replaces it, or a fresh one is created when nothing is stored.
			PingObject tempInstance = new PingObject();
			tempInstance = CouchManager.getInstance().getConnection().getDocumentReader().retrieveSync(tempInstance.getId(),
					PingObject.class);
			if (tempInstance == null)
			{
				tempInstance = new PingObject();
				tempInstance.createAsync();
			}
			PingObject.instance = tempInstance;
		}

		return PingObject.instance;
	}

	public static void updatePingObject()
	{
		PingObject instance = getInstance();

		long lastReplication = CouchManager.getInstance().getStore().getLastPullTime();
		if (lastReplication != 0)
		{
			// The pull time changes in memory on every call, even when the save below is skipped.
			instance.setLastPullRequest(new Date(lastReplication).toString());
		}
		// One second of slack lets a check that fires slightly early still save. Example: with an
		// interval of 60000 ms, a save happens once 59000 ms have passed.
		if ((System.currentTimeMillis() - instance.getTimestamp()) >= (SyncConstants.DEFAULT_PULL_INTERVAL - 1000))
		{
			instance.saveAsync();
		}
	}

	/**
	 * Two gates apply: first the caller's frequency, then the default-interval check inside
	 * updatePingObject().
	 */
	public static void updatePingObject(long pullFrequencyMillis)
	{
		PingObject instance = getInstance();
		long lastPingTimestamp = instance.getTimestamp();
		long timePassed = System.currentTimeMillis() - lastPingTimestamp;
		AppLog.logDebugWithTag(TAG, "updatePingObject: Time passed since last ping -> " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastPingTimestamp)
				+ "s (min interval: " + TimeUnit.MILLISECONDS.toSeconds(pullFrequencyMillis) + "s)");
		if (timePassed >= pullFrequencyMillis)
		{
			updatePingObject();
		}
	}

	public String getLastPullRequest()
	{
		return lastPullRequest;
	}

	public void setLastPullRequest(String lastPullRequest)
	{
		this.lastPullRequest = lastPullRequest;
	}
}

/*
 * Stores, as a single Couch document, when the last pull replication succeeded and whether a sync
 * should run at the next chance, and sets the alarm that triggers the next one-shot sync. Each
 * static helper fetches the stored tracker through getInstance, which reads the database every
 * time and creates the document if it is absent. The helper then changes one field and saves
 * asynchronously. The constructor and setters are private, so all changes go through these
 * helpers.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.util.ConnectivityAndOneShootBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This is to keep track of when last pull replication, which runs when phone/WiFi is connected
 * or an OneShot AlarmManager goes off, has successfully run.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class OneShotSyncTracker extends ScCouchDocument {

	public static final String TAG = "OneShotSyncTracker";

	/**
	 * Epoch milliseconds taken from System.currentTimeMillis; it stays 0 until the first recorded
	 * sync.
	 */
	@JsonProperty("last sync")
	private long lastSuccessfulSync;

	/**
	 * Set to true by scheduleToSyncWhenPossible; nothing in this class sets it back to false.
	 */
	@JsonProperty("sync when possible")
	private boolean syncWhenPossible;


	public long getLastSuccessfulSync() {
		return lastSuccessfulSync;
	}

	private void setLastSuccessfulSync(long lastSuccessfulSync) {
		this.lastSuccessfulSync = lastSuccessfulSync;
	}

	public boolean isSyncWhenPossible() {
		return syncWhenPossible;
	}

	private void setSyncWhenPossible(boolean syncWhenPossible) {
		this.syncWhenPossible = syncWhenPossible;
	}


	private OneShotSyncTracker() {
		super(DatabaseModelType.ONE_SHOT_SYNC_TRACKER.getType());
	}

	/**
	 * No instance is cached: each call builds a throwaway tracker for its id and returns the
	 * database copy. If none exists, it returns a new tracker holding defaults (0 and false) whose
	 * creation is still in progress asynchronously.
	 */
	public static OneShotSyncTracker getInstance() {
		DatabaseOperations mDatabaseConnection = CouchManager.getInstance().getConnection();
		OneShotSyncTracker tracker = new OneShotSyncTracker();
		OneShotSyncTracker temp = mDatabaseConnection.getDocumentReader().retrieveSync(tracker.getId(), OneShotSyncTracker.class);

		if ( temp == null ) {
			temp = new OneShotSyncTracker();
			temp.createAsync();
		}

		return temp;
	}

	/**
	 * Fetching first keeps the stored flag intact while only the timestamp changes.
	 */
	public static void updateLastSyncTimestamp() {
		OneShotSyncTracker tracker = getInstance();
		tracker.setLastSuccessfulSync( System.currentTimeMillis() );
		tracker.saveAsync();
	}

	public static void scheduleToSyncWhenPossible() {
		OneShotSyncTracker tracker = getInstance();
		tracker.setSyncWhenPossible(true);
		tracker.saveAsync();
	}

	/**
	 * The PendingIntent is always built with request code 1 and the same receiver intent, and
	 * FLAG_UPDATE_CURRENT is set. Each call therefore reuses the same PendingIntent, and
	 * AlarmManager.set replaces any alarm already pending on it.
	 */
	public static void scheduleNextOneShotSync() {

		AppLog.logDebugWithTag( SyncService.class.getSimpleName(), "scheduling next pull replication" );
		// if alarm exists, will get overridden
		AlarmManager alarmManager = (AlarmManager) SmartCompanionApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent( SmartCompanionApplication.getAppContext(), ConnectivityAndOneShootBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast( SmartCompanionApplication.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		// In a test environment the alarm fires one second after now; otherwise it fires after
		// SyncService.ONE_SHOT_SYNC_INTERVAL_MILLIS. RTC_WAKEUP wakes the device at that
		// wall-clock time.
		if (DeviceInfo.isTestEnvironment()) {
			// shorter sync interval for testing
			alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi );
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SyncService.ONE_SHOT_SYNC_INTERVAL_MILLIS, pi);
		}
	}
}

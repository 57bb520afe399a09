/*
 * Keeps the user's stored phone statistics document in memory and turns each SMS or call event
 * into a single-count increment followed by an asynchronous save. The constructor swaps the passed
 * document for the stored one, so the counters continue from what was saved. Getters read the same
 * in-memory document that the event methods change.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.device.statistics.SmsListener;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PhoneStatisticsWrapper extends DocumentInstanceWrapper<PhoneStatisticsDocument> implements SmsListener
{
	private static final String TAG = "PhoneStatisticsWrapper";

	public PhoneStatisticsWrapper(PhoneStatisticsDocument document)
	{
		super(document);
		// After this call, mCurrentDocument is the stored copy or a fresh one. The values of the
		// passed document are dropped; only its id is used.
		loadDocument();
	}

	@Override
	public void onSmsReceived()
	{
		AppLog.logDebugWithTag(TAG, "message received");
		// Read, add one, then save. Example: a stored count of 4 becomes 5, and the save writes 5.
		// The next event adds to this in-memory value, not to a reread one.
		mCurrentDocument.setSmsReceived(mCurrentDocument.getSmsReceived() + 1);
		mCurrentDocument.saveAsync();
	}

	@Override
	public void onSmsSent()
	{
		AppLog.logDebugWithTag(TAG, "message sent");
		mCurrentDocument.setSmsSent(mCurrentDocument.getSmsSent() + 1);
		mCurrentDocument.saveAsync();
	}

	public void onCallAnswered()
	{
		AppLog.logDebugWithTag(TAG, "answered call");
		mCurrentDocument.setCallsAnswered(mCurrentDocument.getCallsAnswered() + 1);
		mCurrentDocument.saveAsync();
	}

	public void onCallMissed()
	{
		AppLog.logDebugWithTag(TAG, "new missed call");
		mCurrentDocument.setCallsMissed(mCurrentDocument.getCallsMissed() + 1);
		mCurrentDocument.saveAsync();
	}

	public void onCallMade()
	{
		AppLog.logDebugWithTag(TAG, "new call is being made");
		mCurrentDocument.setCallsMade(mCurrentDocument.getCallsMade() + 1);
		mCurrentDocument.saveAsync();
	}

	public int getSmsSent()
	{
		return mCurrentDocument.getSmsSent();
	}

	public int getSmsReceived()
	{
		return mCurrentDocument.getSmsReceived();
	}

	public int getCallsAnswered()
	{
		return mCurrentDocument.getCallsAnswered();
	}

	public int getCallsMissed()
	{
		return mCurrentDocument.getCallsMissed();
	}

	public int getCallsMade()
	{
		return mCurrentDocument.getCallsMade();
	}

	// Loads the stored statistics document, creating it if it does not exist yet
	private void loadDocument()
	{
		// Looks up the stored copy by the passed document's id. If none exists, a new zeroed
		// document is created; it has the same id, because that id depends only on the type, the
		// subtype and the user database.
		mTempDocument = mDatabaseConnection.getDocumentReader()
				.retrieveSync(mCurrentDocument.getId(), PhoneStatisticsDocument.class);
		if (mTempDocument == null)
		{
			mTempDocument = new PhoneStatisticsDocument();
			mTempDocument.createAsync();
		}
		mCurrentDocument = mTempDocument;
	}
}

package pt.fraunhofer.messages.transaction;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.helpers.AddressUtils;
import pt.fraunhofer.messages.helpers.DraftStore;
import pt.fraunhofer.messages.helpers.ErrorReporter;

/**
 * Stores a message in the queued SMS folder and triggers sending it.
 */
public class QueuedSmsTask implements Runnable {

	private static final String TAG = "a";

	protected Context context;
	private long threadId;
	private String address;
	private String body;

	/**
	 * Enqueues the message to be delivered
	 */
	@Override
	public void run() {
		// Makes sure the recipients have a conversation thread before the message is stored.
		Conversation conversation = Conversation.get(context, AddressUtils.splitAddresses(address, false, true), false);
		conversation.ensureThreadId();

		sendQueuedMessage(context, address, body, threadId);
	}

	private static void sendQueuedMessage(final Context context, final String address, final String body, final long threadId) {
		// The message is stamped with the current time, so it sorts after older queued ones.
		long date = System.currentTimeMillis();
		try {
			DraftStore.MessageFolder.addMessageToUri(
					context.getContentResolver(),
					Uri.parse("content://sms/queued"),
					address,
					body,
					null, // subject is always null for an SMS
					date, // date
					true,
					false,
					threadId);

		} catch (SQLiteException e) {
			// The send broadcast below still goes out after a storage error.
			ErrorReporter.checkSQLiteException(e);
		}

		// Ask SmsReceiver to send the next queued message
		context.sendBroadcast(new Intent(
				"com.android.mms.transaction.SEND_MESSAGE", null, context, SmsReceiver.class));
	}

	/**
	 * Sets the context from which the task is to be invoked
	 *
	 * @param context
	 */
	public void setContext(final Context context) {
		this.context = context;
	}

	/**
	 * Sets the thread associated with this message
	 *
	 * @param threadId
	 *            the thread identifier
	 */
	public void setThreadId(final long threadId) {
		this.threadId = threadId;
	}

	/**
	 * Sets the address you are going to send the message to
	 *
	 * @param address
	 */
	public void setAddress(final String address) {
		this.address = address;
	}

	/**
	 * Sets the body of the message to be sent out
	 *
	 * @param body
	 *            the body of the message
	 */
	public void setBody(final String body) {
		this.body = body;
	}
}

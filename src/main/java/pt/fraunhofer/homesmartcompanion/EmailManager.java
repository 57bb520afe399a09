package pt.fraunhofer.homesmartcompanion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;

import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.util.Email;
import pt.fraunhofer.homesmartcompanion.util.EmailSender;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * The EmailManager keeps e-mails in a persisted queue and retries sending
 * them, e.g. when the connectivity changes.
 */
public class EmailManager implements EmailSender.SendCallback {
	/**
	 * Email queue with disk persistence. `queue` tracks every email still waiting for a final
	 * result, and `pendingEmails` feeds the sender thread. An email can sit in `queue` without
	 * being in `pendingEmails`.
	 */
	private static final String TAG = "b";

	private Context context;
	private EmailSender sender;
	/**
	 * Holds each email until it is sent or dropped. It is written to the "email_queue" file after
	 * each handled send result and read back in init.
	 */
	private Queue<Email> queue;
	/**
	 * Work list for SenderThread. `contains` checks before `put` keep one email from being queued
	 * for sending twice.
	 */
	private static BlockingQueue<Email> pendingEmails;
	private RetryHandler retryHandler;

	private SenderThread senderThread;

	// Handler extra code to avoid mem leak warnings regarding inner class usage
	// in Android
	static class RetryHandler extends Handler {
		/**
		 * Weak, so a delayed retry message does not keep the manager alive. If it has been
		 * collected, the message is dropped.
		 */
		final WeakReference<EmailManager> owner;

		public RetryHandler(EmailManager emailManager) {
			owner = new WeakReference<>(emailManager);
		}

		@Override
		public void handleMessage(Message msg) {
			EmailManager manager = owner.get();
			if (manager == null) {
				return;
			}
			if (!(msg.obj instanceof Email)) {
				// wrong type, probably a programming error
				return;
			}
			Email email = (Email) msg.obj;
			// The email was sent or dropped while the retry was waiting, so it must not be resent.
			if (!manager.queue.contains(email)) {
				AppLog.logDebugWithTag(
						TAG,
						"EmailManager WARN: Email to: "
								+ email.getRecipients()
								+ ", not in the queue anymore.");
				return;
			}
			AppLog.logDebugWithTag(TAG, "EmailManager: Retry sending email to: " + email.getRecipients());
			try {
				if (!pendingEmails.contains(email)) {
					pendingEmails.put(email);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Blocks on `take` and sends one email at a time. Results come back through onResult. The
	 * loop ends only when interrupted.
	 */
	private class SenderThread extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					sender.sendEmail(pendingEmails.take());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean initialized = false;

	/**
	 * Initializes instance
	 */
	public void init() {
		context = SmartCompanionApplication.getAppContext();
		sender = new EmailSender(this);
		retryHandler = new RetryHandler(this);
		// Restored emails replace this empty list but are not put into `pendingEmails`. They are
		// only resent on the next onConnectivityChanged with a network.
		queue = new LinkedList<>();
		pendingEmails = new LinkedBlockingQueue<>();
		restoreQueue();

		// Started after both queues exist, because the thread takes from `pendingEmails` at once.
		senderThread = new SenderThread();
		senderThread.start();

		// Activation framework DataHandlers setup for javamail
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		// Mailcap-style entries: each maps a MIME type to a content-handler class.
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

		CommandMap.setDefaultCommandMap(mc);

		initialized = true;
	}

	/**
	 * Executes when the connectivity state has changed, to retry sending the
	 * queued e-mails.
	 *
	 * 1. Clear the messages on the retry handler (if there were some waiting)
	 * 2. Re-add the queued e-mails to the pending e-mails of the sender thread
	 */
	public void onConnectivityChanged() {
		AppLog.logDebugWithTag(TAG, "EmailManager: State update...");
		// Offline: nothing is re-added; queued emails wait for the next change.
		if (!isNetworkAvailable()) {
			return;
		}

		// Remove any waiting messages on the retry queue
		retryHandler.removeMessages(0);

		// Add all e-mails that are in queue to the pending ones so that they are resent
        Email[] list = queue.toArray(new Email[queue.size()]);
        // Iterates over an array copy rather than the live list.
        for (Email email : list) {
            try {
                if (!pendingEmails.contains(email))
                    pendingEmails.put(email);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	}

	public void enqueue(String title, String content, String recipient) {
		Email email = new Email(title, content, recipient, null);
		enqueue(email);
	}

	/**
	 * Not persisted here; the file is only rewritten after a send result arrives.
	 */
	public void enqueue(Email email) {
		try {
			queue.add(email);
            pendingEmails.put(email);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@Override
	public void onResult(Email email, Exception exception) {
		// Success removes the email. SendFailedException or AddressException drops it. Any other
		// error schedules a retry after 10 s while retry() allows it.
		if (email == null) {
			Log.e(TAG, "EmailManager: E-mail should not be null!");
			return;
		}

		// Unknown emails are ignored and the file is left unchanged.
		if (!queue.contains(email)) {
			AppLog.logWarnWithTag(TAG, "EmailManager WARN: Email not in queue: "
					+ email.getRecipients() + ", " + email.getTimestamp());
			return;
		}

		// remove from list, it's already been processed
		if (exception == null) {
			AppLog.logVerbose(TAG,
					"EmailManager: Alert email sent successfully: "
							+ email.getRecipients() + ", "
							+ email.getTimestamp());
			queue.remove(email);
			deleteAttachments(email);
		} else {
			Log.e(TAG, "EmailManager: Problems sending email ("
					+ exception.getClass().getName() + ", "
					+ exception.getMessage() + "): ", exception);
			// save the error
            AlertManager.getInstance().getModelFactory().createFromError(exception, null).saveAsync();

			// send failures and bad addresses are dropped from the queue
			if (exception instanceof SendFailedException || exception instanceof AddressException) {
				AppLog.logDebugWithTag(TAG, "EmailManager: Removing email from queue.");
				queue.remove(email);
				deleteAttachments(email);
			}
			// retry e-mail sending after a delay
			else {
				// returns true if it should keep trying
				if (email.retry()) {
					Message msg = retryHandler.obtainMessage();
					// Must stay 0 so onConnectivityChanged can cancel it.
					msg.what = 0;
					msg.obj = email;

					retryHandler.sendMessageDelayed(msg, 10000); // 10 seconds
				}
			}
		}

		// Runs on every path that got past the checks above, so the file matches the in-memory
		// queue.
		persistQueue();
	}

	/**
	 * Helper method to check if network is currently available
	 *
	 * @return true or false, respectively
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Restores the queue serialized in the email_queue file.
	 */
	@SuppressWarnings("unchecked")
	private void restoreQueue() {
		// A missing or unreadable file leaves the empty queue from init.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// restore data from file
		FileInputStream in = null;
		try {
			in = context.openFileInput("email_queue");
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
		} catch (Exception e) {
			AppLog.logWarnWithTag(TAG, "Reading from email_queue file error: "
					+ e.getMessage());
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLog.logWarnWithTag(TAG,
							"Closing email_queue file error: " + e.getMessage());
				}
			}
		}

		Object obj;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(content.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();

			// Any other deserialized type is ignored and the queue stays empty.
			if (obj instanceof LinkedList) {
				this.queue = (LinkedList<Email>) obj;
			} else {
				AppLog.logDebugWithTag(TAG, "EmailManager: Queue file corrupted");
			}
		} catch (Exception e) {
			Log.e(TAG, "Deserializing email queue error: " + e.getMessage());
		}

		AppLog.logDebugWithTag(TAG, "EmailManager: queue read (" + queue.size()
				+ " elems)");
	}

	/**
	 * Serializes to memory first, so a serialization failure returns before the file is opened and
	 * overwritten.
	 */
	private void persistQueue() {
		// persist data to a file
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(this.queue);
			oos.close();
		} catch (IOException e) {
			Log.e(TAG, "Serializing EmailManager queue error: " + e.getMessage());
			return;
		}

		FileOutputStream out = null;
		try {
			out = context.openFileOutput("email_queue", Context.MODE_PRIVATE);
			out.write(bos.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "Writing EmailManager queue error: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		AppLog.logDebugWithTag(TAG, "EmailManager: queue saved (" + queue.size()
				+ " elems)");
	}

	/**
	 * Deletes only attachments marked disposable. Null or empty lists and files already gone are
	 * skipped.
	 */
	private static void deleteAttachments(Email email) {
		Email.Attachment[] attachments = email.getAttachmentsList();
		if (attachments != null && attachments.length > 0) {
			for (Email.Attachment a : attachments) {
				if (a.isDisposable()) {
					File f = new File(a.getUri());
					if (f.exists()) {
						//noinspection ResultOfMethodCallIgnored
						f.delete();
					}
				}
			}
		}
	}
}

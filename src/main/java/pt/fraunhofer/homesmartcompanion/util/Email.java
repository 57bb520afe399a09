/*
 * Holds one outgoing email with subject, body, recipients, optional attachments and a MIME type.
 * Each one is stamped at construction with a creation time and an id from a shared counter.
 * Equality and hashing use only that id, so two emails with identical text are still distinct.
 * retry() spends a small per-email budget of delivery attempts.
 */
package pt.fraunhofer.homesmartcompanion.util;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Email keeps our emails to be delivered.
 */
public class Email implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances in the process; as a static field it is not part of a serialized
     * Email.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);

    private final long mTimestamp;
    private long mEmailId;
    private String mSubject;
    private String mBody;
    private String mRecipients;
    private Attachment[] mAttachmentsList;
    /**
     * It can be "text/plain", "text/html", "image/*", "audio/*", etc
     */
    private String mType = "text/plain";
    /**
     * Initial maximum number of retries to deliver this email.
     */
    private int mRetries = 1;

    public Email(String subject, String body, String recipients, Attachment[] attachments) {

        generateId();

        mTimestamp = System.currentTimeMillis();

        setSubject(subject);
        setBody(body);
        setRecipients(recipients);
        setAttachments(attachments);
    }

    @Override
    public boolean equals(Object o) {
        // null check
        if (o == null) {
            return false;
        }

        Email savedEmail = null;
        if (o instanceof Email) {
            savedEmail = (Email) o;
        }

        // Non-Email objects fail the instanceof test and compare unequal; subject, body and the
        // other content fields play no part.
        return savedEmail != null && mEmailId == savedEmail.getEmailId();
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the id into the lower ones, so id 5 hashes to 5. This is
        // consistent with equals, since both use only the id.
        return (int) (mEmailId ^ (mEmailId >>> 32));
    }

    private void generateId() {
        mEmailId = ID_COUNTER.getAndIncrement();
        // After id MAX_VALUE - 1 is handed out, the counter reads MAX_VALUE and is reset to 0, so
        // ids cycle from 0 to MAX_VALUE - 1.
        ID_COUNTER.compareAndSet(Long.MAX_VALUE, 0);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getEmailId() {
        return mEmailId;
    }

    public String getSubject() {
        return mSubject;
    }

    private void setSubject(String subject) {
        mSubject = subject;
    }

    public String getBody() {
        return mBody;
    }

    private void setBody(String body) {
        mBody = body;
    }

    public String getRecipients() {
        return mRecipients;
    }

    private void setRecipients(String recipients) {
        mRecipients = recipients;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Attachment[] getAttachmentsList() {
        return mAttachmentsList;
    }

    private void setAttachments(Attachment[] attachments) {
        mAttachmentsList = attachments;
    }

    public boolean hasAttachments() {
        return (mAttachmentsList != null && mAttachmentsList.length > 0);
    }

    public boolean retry() {
        // Post-decrement: with the starting budget of 1, the first call returns true and leaves 0.
        // Every later call returns false while the count keeps falling.
        return (mRetries-- > 0);
    }

    public static class Attachment implements Serializable {

        final String mUri;
        final String mFilename;
        final boolean mDisposeOnDelivery;

        /**
         * Attachments made with this constructor are never marked for disposal after delivery.
         */
        public Attachment(String filename, String uri) {
            mUri = uri;
            mFilename = filename;
            mDisposeOnDelivery = false;
        }

        public Attachment(String filename, String uri, boolean disposeOnDelivery) {
            mUri = uri;
            mFilename = filename;
            mDisposeOnDelivery = disposeOnDelivery;
        }

        public boolean isDisposable() {
            return mDisposeOnDelivery;
        }

        public String getFilename() {
            return mFilename;
        }

        public String getUri() {
            return mUri;
        }
    }
}

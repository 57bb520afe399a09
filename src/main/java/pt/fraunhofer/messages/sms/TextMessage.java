/*
 * Holds one outgoing SMS: destination, text, creation time, remaining retries and an id that is
 * unique within the process. Equality and hashing use only the id, which lets SmsSender find a
 * message in its queue after it comes back as a copy from an intent. Custom serialization writes
 * the id, destination, text, time in milliseconds and a deprecated flag, in that order. Retries
 * are not written and come back as 1.
 */
package pt.fraunhofer.messages.sms;

import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import pt.fraunhofer.guide_me.util.Utils;

public class TextMessage implements Serializable {

    /**
     * Must match the value in any saved queue file, or reading that file fails and SmsSender keeps
     * its empty queue.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Shared by every instance in the process and starts at 0 whenever the class is loaded.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);

    private String mDestination;
    private String mText;
    private Time mTime;
    private int mRetries = 1;
    private long mTextMessageId;

    @Deprecated
    private boolean mUpdateBeforeSend = false;

    /**
     * The creation time set here is what SmsSender's twelve-hour expiry check measures against.
     */
    public TextMessage(String destination, String text) {

        assignId();

        this.mDestination = destination;
        this.mText = text;

        Time now = new Time();
        now.setToNow();
        mTime = now;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String destination) {
        this.mDestination = destination;
    }

    public String getText() {
        return mText;
    }

    public Time getTime() {
        return mTime;
    }

    @Override
    public String toString() {
        return "Dest: " + mDestination + "; text: " + mText
                + "; time: " + Utils.formatRelativeTime(mTime.toMillis(false));
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        // Any object that is not a TextMessage leaves this null, so equals returns false.
        TextMessage castObject = null;
        if (object instanceof TextMessage) {
            castObject = (TextMessage) object;
        }

        return castObject != null
                && this.mTextMessageId == castObject.getTextMessageId();
    }

    @Override
    public int hashCode() {
        // Folds the upper and lower 32 bits of the id together, so equal ids give equal hashes.
        return (int) (mTextMessageId ^ (mTextMessageId >>> 32));
    }

    /**
     * Hands out the current counter value, then wraps the counter to 0 once it reaches
     * Long.MAX_VALUE. The id MAX_VALUE - 1 is therefore the last before 0, and MAX_VALUE itself is
     * never used.
     */
    private void assignId() {
        mTextMessageId = idCounter.getAndIncrement();
        idCounter.compareAndSet(Long.MAX_VALUE, 0);
    }

    public long getTextMessageId() {
        return mTextMessageId;
    }

    /**
     * Post-decrement: returns whether an attempt was left before this call. Starting from 1, it
     * returns true and leaves 0, then returns false and leaves -1.
     */
    public boolean retry() {
        return mRetries-- > 0;
    }

    public int getRetries() {
        return mRetries;
    }

    public void setRetries(int retries) {
        this.mRetries = retries;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(mTextMessageId);
        out.writeObject(mDestination);
        out.writeObject(mText);
        out.writeLong(mTime.toMillis(false));
        out.writeBoolean(mUpdateBeforeSend);
    }

    /**
     * Fields must be read in the order writeObject wrote them. Retries are reset to 1, and the
     * time is rebuilt from its milliseconds.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        mTextMessageId = in.readLong();
        mRetries = 1;
        mDestination = (String) in.readObject();
        mText = (String) in.readObject();

        long mills = in.readLong();
        mUpdateBeforeSend = in.readBoolean();
        mTime = new Time();
        mTime.set(mills);
    }
}

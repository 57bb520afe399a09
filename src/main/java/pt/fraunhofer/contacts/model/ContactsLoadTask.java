/*
 * Loads a filtered, size-limited list of contact avatars off the main thread and hands it to a
 * listener on the main thread. doInBackground delegates to loadContacts, which queries
 * ContactsProviderUtils. onPostExecute delegates to deliverResult. Both hooks are protected, so a
 * subclass can replace the loading step or the delivery step. The copy constructor exists because
 * an AsyncTask instance can run only once, so a rerun needs a new task with the same context,
 * listener, filter and limit.
 */
package pt.fraunhofer.contacts.model;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ContactsLoadTask extends AsyncTask<Void, Void, List<ScContactAvatar>> {

    private final Context context;
    private final ContactsLoadListener listener;
    private final ContactsProviderUtils.ContactsFilter filter;
    private final int limit;

    /**
     * Set only by cancel() and read only by isActive(). It is separate from AsyncTask's own
     * cancellation state.
     */
    private boolean cancelled = false;

    public ContactsLoadTask(final Context context, final ContactsLoadListener listener,
                            final ContactsProviderUtils.ContactsFilter filter, final int limit) {
        this.context = context;
        this.listener = listener;
        this.filter = filter;
        this.limit = limit;
        this.cancelled = false;
    }

    public ContactsLoadTask(final ContactsLoadTask other) {
        this(other.context, other.listener, other.filter, other.limit);
        this.cancelled = false;
    }

    @Override
    protected List<ScContactAvatar> doInBackground(final Void... params) {
        return loadContacts(params);
    }

    protected List<ScContactAvatar> loadContacts(final Void... params) {
        return ContactsProviderUtils.queryAvatars(this.context, this.filter, this.limit);
    }


    @Override
    protected void onPostExecute(final List<ScContactAvatar> avatars) {
        deliverResult(avatars);
    }

    protected void deliverResult(final List<ScContactAvatar> result) {
        if (this.listener != null) {
            // isCancelled() is AsyncTask's flag, which AsyncTask.cancel(boolean) sets and the
            // no-argument cancel() below does not. A null listener means the result is dropped.
            if (!isCancelled()) {

                this.listener.onContactsLoaded(this, result);
            }
        }
    }

    /**
     * Only flips the local flag. The background query keeps running and the result is still
     * delivered.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isActive() {
        return !this.cancelled;
    }


    /**
     * Callback to return filtered contacts
     */
    public interface ContactsLoadListener {
        void onContactsLoaded(final ContactsLoadTask task, final List<ScContactAvatar> contacts);
    }
}

/*
 * Feeds conversation rows from a cursor into list item views. bindView builds a Conversation for
 * each row and hands it the shared showDetails flag. Views are inflated from one layout and
 * unbound when the list recycles them. Content changes on an open cursor are passed to an optional
 * DataChangedListener, and setShowDetails triggers the same path so the owner can refresh.
 */
package pt.fraunhofer.messages.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.ui.ConversationListItem;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class ConversationListAdapter extends CursorAdapter implements
        AbsListView.RecyclerListener {

    private static final String LOG_TAG = ConversationListAdapter.class.getSimpleName();

    /**
     * Static, so every construction of this adapter overwrites the one placeholder that all
     * instances share.
     */
    public static Drawable defaultPhoto;
    private boolean showDetails = false;
    private final LayoutInflater inflater;
    private DataChangedListener listener;

    public interface DataChangedListener {
        void onDataSetChanged();
    }

    public ConversationListAdapter(Context context, Cursor cursor) {
        // With autoRequery false, the base class registers a content observer but does not requery
        // on change, so onContentChanged mainly forwards to the listener.
        super(context, cursor, false);
        this.inflater = LayoutInflater.from(context);

        defaultPhoto = AndroidUtils.getPlaceholderDrawable(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A view of another type is logged and left as it was rather than cast.
        if (!(view instanceof ConversationListItem)) {
            Log.e(LOG_TAG, "Unexpected bound view: " + view);
            return;
        }

        Conversation conversation = Conversation.getConversation(context, cursor);
        ((ConversationListItem) view).bindConversation(conversation, showDetails);

    }


    /**
     * Sets whether the list items show their details and refreshes the content.
     */
    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        onContentChanged();
    }

    @Override
    public View newView(final Context context, final Cursor cursor,
                        final ViewGroup parent) {
        return inflater.inflate(R.layout.contact_list_item, parent, false);
    }

    @Override
    public void onMovedToScrapHeap(final View view) {
        ConversationListItem headerView = (ConversationListItem) view;
        headerView.unbind();
    }


    public void setListener(DataChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // The listener is told only while a cursor is set and still open, so nothing fires once
        // the cursor is null or closed.
        if (mCursor != null && !mCursor.isClosed() && listener != null) {
            listener.onDataSetChanged();
        }
    }

    public void clearSelection() {
        int itemCount = this.getCount();

        for (int i = 0; i < itemCount; i++) {
            // getItem moves the adapter's own cursor to row i, so after the loop that cursor rests
            // on the last row.
            Cursor cursor = (Cursor) this.getItem(i);
            Conversation conv = Conversation.getConversation(mContext, cursor);
            conv.setChecked(false);
        }
    }
}

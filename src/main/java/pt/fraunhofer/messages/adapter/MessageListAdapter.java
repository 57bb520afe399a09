/*
 * Binds rows of a combined SMS/MMS cursor to message list item views. Each row becomes a
 * MessageItem, fetched through a small cache keyed by transport type and id. The PROJECTION order
 * must match the fixed positions in ColumnIndices, which MessageItem reads. A data set change
 * clears the cache, scrolls to the last row and tells the MessageListener, while content changes
 * on an open cursor are only forwarded to it.
 */
package pt.fraunhofer.messages.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.data.MessageItem;
import pt.fraunhofer.messages.ui.MessageListItem;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class MessageListAdapter extends CursorAdapter {

	private static final String LOG_TAG = MessageListAdapter.class.getSimpleName();
	private final LinkedHashMap<Long, MessageItem> cache;
	private final ColumnIndices columnIndices;
	private final Context context;
	private final LayoutInflater inflater;
	private MessageListener listener;
	public static Drawable defaultPhoto;
	private final ListView listView;
	
	public static final String[] PROJECTION = {
		"transport_type", // 0
		"_id", // 1
		"thread_id", // 2
		"address",// 3
		"body", // 4
		"date", // 5
		"read", // 6
		"type", //7
		"status", // 8
		"locked", // 9
		"error_code", //10
		"sub", // 11
		"sub_cs", // 12
		// MMS headers
		"date", // 13
		"read", // 14
		"m_type", 		// 15
		"msg_box", 		// 16
		"d_rpt", 		// 17
		"rr", 			// 18
		"err_type", 	// 19
		"locked" 		// 20
	};

	/**
	 * Positions are fixed rather than looked up by column name, so reordering PROJECTION shifts
	 * every read. The read column appears twice: readIndex uses position 6 for SMS, and
	 * mmsReadIndex uses position 14 for MMS.
	 */
	public static class ColumnIndices {

		public int transportTypeIndex = 0;
		public int idIndex = 1;
		public int addressIndex = 3;
		public int bodyIndex = 4;
		public int dateIndex = 5;
		public int typeIndex = 7;
		public int statusIndex = 8;
		public int readIndex = 6;
		public int mmsReadIndex = 14;
		public int errorCodeIndex = 10;
		public int subjectIndex = 11;
		public int subjectCharsetIndex = 12;
		public int messageTypeIndex = 15;
		public int messageBoxIndex = 16;
		public int deliveryReportIndex = 17;
		public int readReportIndex = 18;
		public int errorTypeIndex = 19;
		public int lockedIndex = 20;
	}

	public MessageListAdapter(Context context, Cursor cursor, ListView listView) {
		super(context, cursor, false);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		// Access-ordered, so a get refreshes an entry. When a put brings the size to 51, the least
		// recently used item is evicted, which caps the cache at 50 items.
		this.cache = new LinkedHashMap<Long, MessageItem>(10, 1.0f, true /* access-order */) {
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > 50;
			}
		};
		this.columnIndices = new ColumnIndices();
		
		defaultPhoto = AndroidUtils.getPlaceholderDrawable(context);
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view instanceof MessageListItem) {

			String transportType = cursor.getString(columnIndices.transportTypeIndex);
			long id = cursor.getLong(columnIndices.idIndex);
			// Null when the cursor is not on a valid row or MessageItem construction failed, and
			// the view then keeps whatever it showed before.
			MessageItem msgItem = getMessageItem(transportType, id, cursor);

			if (msgItem != null) {
				((MessageListItem) view).bind(context, msgItem);
			}
		}
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		return inflater.inflate(R.layout.message_list_item, parent, false);
	}

	public static interface MessageListener {
		public void onContentChanged();
		public void onDataSetChanged();
	}

	private MessageItem getMessageItem(String type, long msgId, Cursor cursorForItem) {
		long key = cacheKey(type, msgId);
		MessageItem item = cache.get(key);
		// On a miss the item is built only if the cursor is open and on a row. Constructor
		// exceptions, such as an unknown type, are printed and null is returned.
		if ((item == null) && (cursorForItem != null) && isCursorValid(cursorForItem)) {
			try {
				item = new MessageItem(context, type, cursorForItem, columnIndices);
				// The key is recomputed from the item, which read the same type and _id column, so
				// it equals key.
				cache.put(cacheKey(item.getType(), item.getId()), item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	private boolean isCursorValid(Cursor cursor) {
		// Check whether the cursor is valid or not.
		if (cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return false;
		}
		return true;
	}

	/**
	 * Example: SMS id 7 is keyed as 7 and MMS id 7 as -7, so both can sit in the cache together.
	 */
	private static long cacheKey(String type, long msgId) {
		// MMS messages might conflict with SMS, so rewrite the requested id for MMS so that it does not conflict.
		if (type.equals("mms"))
			return -msgId;
		return msgId;
	}


	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	/*
	 * Handle the CursorAdapter events
	 */
	@Override
	protected void onContentChanged() {
		// Forwarded only while a cursor is set and still open.
		if ((getCursor() != null) && (!getCursor().isClosed())) {
			if (listener != null)
				listener.onContentChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		//Select the last message. The default is the first message in the listview(topper message)
		listView.setSelection(listView.getCount() - 1);
		// Cleared so that items built from the old data are rebuilt from the new cursor on the
		// next bind.
		cache.clear();
		
		if (listener != null)
			listener.onDataSetChanged();
	}

}

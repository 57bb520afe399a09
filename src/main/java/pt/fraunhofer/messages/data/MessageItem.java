/*
 * Holds one SMS or MMS message for display, built either from explicit values or from a cursor row
 * laid out as MessageListAdapter.PROJECTION. The cursor constructor branches on the type string.
 * SMS rows supply box, address, body, time, read flag, error code and a delivery status derived
 * from the status column. MMS rows supply box, message type, error type and read flag, look up the
 * sender through the MMS address table and get a placeholder body. Outgoing messages show the
 * sender-self string as both contact and address.
 */
package pt.fraunhofer.messages.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.text.MessageFormat;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.adapter.MessageListAdapter.ColumnIndices;
import pt.fraunhofer.messages.helpers.AddressUtils;
import pt.fraunhofer.messages.helpers.DraftStore;
import pt.fraunhofer.smartcompanion.lib.util.DatePatterns;

public class MessageItem {

	private final long id;
	private final String type;
	private final int box;
	private String contact;
	private String address;
	private int messageType;
	private String contentType;
	private Uri uri;
	private String subject;
	private long timestamp;
	private String formattedTimestamp;
	private String body;
	private boolean read;
	private DeliveryStatus deliveryStatus;
	private int errorType;
	private int errorCode;
	

	public enum DeliveryStatus {
		NONE,
		INFO,
		FAILED,
		PENDING,
		RECEIVED
	}


	/**
	 * For type "mms", messageType is never set here and stays 0, so isOutgoing is true and the
	 * sender becomes self. For "sms", the sender follows DraftStore.MessageFolder.isOutgoing(box).
	 */
	public MessageItem(Context context, long id, String contact, String address, String body, String timestamp, int box, String type) {
		this.id = id;
		this.contact = contact;
		this.address = address;
		this.body = body;
		this.formattedTimestamp = timestamp;
		this.box = box;
		this.type = type;

		
		if (isOutgoing()) {
			this.contact = this.address = context.getString(R.string.messagelist_sender_self);
		}
		
		
		if (isMms())
			this.uri = ContentUris.withAppendedId(DraftStore.MmsUris.uri, this.id);
		else
			this.uri = ContentUris.withAppendedId(DraftStore.MessageFolder.CONTENT_URI, this.id);

		
		/*
		 * Without contact and address, show the private number placeholder as contact.
		 */
		if (TextUtils.isEmpty(this.contact) && TextUtils.isEmpty(this.address)) {
			this.contact = context.getString(R.string.private_number);
		}
	}


	/**
	 * Populate the MessageItem based on the cursor
	 * 
	 * @param context
	 * @param type
	 * @param cursor - referenced cursor
	 * @param columnIndices
	 * @throws Exception if the type is neither sms nor mms
	 */
	public MessageItem(Context context, String type, Cursor cursor, ColumnIndices columnIndices) throws Exception {
		
		// id, type and box are final, so each branch must assign box, and the final else throws
		// instead.
		this.id = cursor.getLong(columnIndices.idIndex);
		this.type = type;
		
		if ( isSms() ) {
			
			// Set delivery status indicator
			long status = cursor.getLong(columnIndices.statusIndex);
			// Status ranges: -1 gives NONE, 64 and above FAILED, 32 to 63 PENDING, and any other
			// value RECEIVED. For example, 0 gives RECEIVED and 32 gives PENDING.
			if (status == -1) {
				this.deliveryStatus = DeliveryStatus.NONE;
			} else if (status >= 64) {
				this.deliveryStatus = DeliveryStatus.FAILED;
			} else if (status >= 32) {
				this.deliveryStatus = DeliveryStatus.PENDING;
			} else {
				this.deliveryStatus = DeliveryStatus.RECEIVED;
			}
			
			
			this.uri = ContentUris.withAppendedId(DraftStore.MessageFolder.CONTENT_URI, this.id);
			this.box = cursor.getInt(columnIndices.typeIndex);
			this.address = cursor.getString(columnIndices.addressIndex);
			
			// Incoming SMS resolve the raw address through ContactEntry.lookup and
			// AddressUtils.getDisplayAddress to get the contact shown.
			if (DraftStore.MessageFolder.isOutgoing(this.box)) {// check if it is outgoing
				this.contact = this.address = context.getString(R.string.messagelist_sender_self);
			} else {
				ContactEntry c = ContactEntry.lookup(address, false);
				this.contact = AddressUtils.getDisplayAddress(context, c);
			}
			this.body = cursor.getString(columnIndices.bodyIndex);
	        this.timestamp = cursor.getLong(columnIndices.dateIndex);
	        this.formattedTimestamp = DatePatterns.getRelativeDateTime(context, this.timestamp);
	        // Any non-zero read column counts as read.
	        this.read = cursor.getInt(columnIndices.readIndex) == 0 ? false : true;
	        this.errorCode = cursor.getInt(columnIndices.errorCodeIndex);
		} else if (isMms()) {
			this.uri = ContentUris.withAppendedId(DraftStore.MmsUris.uri, this.id);
			this.box = cursor.getInt(columnIndices.messageBoxIndex);
			this.messageType = cursor.getInt(columnIndices.messageTypeIndex);
			this.errorType = cursor.getInt(columnIndices.errorTypeIndex);
			this.read = cursor.getInt(columnIndices.mmsReadIndex) == 0 ? false : true;
			this.deliveryStatus = DeliveryStatus.NONE;
			// The date column is not read in this branch, so MMS items keep timestamp 0 and an
			// empty formatted time.
			this.formattedTimestamp = "";
			
			// Any message type other than 132 is treated as sent by self, and the same test drives
			// isOutgoing.
			if (messageType != 132) {
				this.contact = this.address = context.getString(R.string.messagelist_sender_self);
			} else {
				// Only type-132 messages query the MMS address table for the sender.
				this.address = queryAddress(context, this.id);
				ContactEntry c = ContactEntry.lookup(address, false);
				this.contact = AddressUtils.getDisplayAddress(context, c);
			}

			// MMS content is not loaded; show a placeholder body.
			this.body = context.getString(R.string.mms_unavailable);
		} else 
			throw new Exception("Unknown type of the message: " + type);
	}
	
	
	/*
	 * Query the address of the sender
	 */
	private String queryAddress(Context context, long msgId) {
		if (context == null)
			return null;
		
		String result = null;
		// The id is used twice: id 12 fills the {0} path segment and gives the selection
		// msg_id=12.
		final String selection = "msg_id=" + msgId;
		final Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr", String.valueOf(msgId)));
		Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						// A numeric address wins over others. With rows "foo" and "555-1234" the
						// result is "555-1234", and with rows "foo" and "bar" it stays "foo", the
						// first non-null. A later numeric row overwrites an earlier numeric one.
						String number = cursor.getString(cursor.getColumnIndex("address"));
						if (number != null) {
							try {
								// Hyphens are stripped before parsing, and digits too long for a
								// long also throw and are handled as non-numeric.
								Long.parseLong(number.replace("-", ""));
								result = number;
							} catch (NumberFormatException nfe) {
								if (result == null) {
									result = number;
								}
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even if a row read throws.
				cursor.close();
			}
		}

		return result;
	}
	
	private boolean isMms() {
		return this.type.equals("mms");
	}

	private boolean isSms() {
		return this.type.equals("sms");
	}
	public int getBox() {
		return box;
	}
	
	public String getContact() {
		return contact;
	}
	
	
	public String getAddress() {
		return address;
	}
	
	
	public String getBody() {
		return body;
	}
	
	
	public String getFormattedTimestamp() {
		return formattedTimestamp;
	}

	public Uri getUri() {
		return uri;
	}
	
	public String getType() {
		return type;
	}

	public long getId() {
		return id;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public boolean isOutgoing() {
		// && binds tighter than ||, so this reads as (SMS and outgoing box) or (MMS and message
		// type not 132), and any other type is never outgoing.
		return isSms() && DraftStore.MessageFolder.isOutgoing(this.box) || isMms() && this.messageType != 132;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ").append(this.id)
		.append(" type: ").append(this.type)
		.append(" box: ").append(this.box)
		.append(" uri: ").append(this.uri)
		.append(" address: ").append(this.address)
		.append(" contact: ").append(this.contact)
		.append(" delivery status: ").append(this.deliveryStatus)
		.append(" error code: ").append(this.errorCode)
		.append(" error type: ").append(this.errorType)
		.append(" timestamp: ").append(this.formattedTimestamp)
		.append(" message type: ").append(this.messageType)
		.append(" content type: ").append(this.contentType)
		.append(" subject: ").append(this.subject)
		.append(" body: ").append(this.body);
		return sb.toString();
	}
	
}

/*
 * Reads and edits device contacts through the Android contacts provider. Each query builds a
 * selection string, reads the rows through a cursor and returns avatars, data rows, phone data or
 * joined strings. queryAvatars narrows raw-entity rows by mime type with MimeTypeCursor and can
 * drop duplicate numbers; fillNamesAndFilter then adds names and starred state and sorts the list
 * by name. Edits go through ContentProviderOperation batches or direct updates. ContactDataRow
 * carries a row's original and edited value and type from queryDataItems to updateContactDetails.
 * A static map of soft references caches contact photo drawables for every caller.
 */
package pt.fraunhofer.contacts.model;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils.ArrayUtils;
import pt.fraunhofer.smartcompanion.lib.util.FavouritesStore;

/**
 * Every member is static. The only static state written after class loading is photoCache, which
 * all photo methods share.
 */
public class ContactsProviderUtils {

    /**
     * Tag passed to AppLog by the error and debug messages below.
     */
    private static final String TAG = ContactsProviderUtils.class.getSimpleName();
	/**
	 * Cursor wrapper that just matches certain mime-type rows.
	 */
	private static class MimeTypeCursor extends CursorWrapper {

		/**
		 * Lower-cased target that each row's mime type must contain as a substring. An empty value
		 * turns the filter off.
		 */
		private final String mimeType;
		private final int mimeTypeColumn;
		private int count    = 0;
		private int position = 0;

		/**
		 * Maps a filtered position to a position in the wrapped cursor. Only the first count
		 * entries are meaningful.
		 */
		private final int[] matchPositions;

		/**
		 * Scans the whole wrapped cursor once, when the wrapper is built, so the cost is one pass
		 * over every row. The wrapped cursor's position is changed by the scan.
		 */
		public MimeTypeCursor(Context context, Cursor c, int mimeTypeColumn, String mimeType) {
			super(c);

			this.mimeType          = mimeType.toLowerCase(context.getResources().getConfiguration().locale);
			this.mimeTypeColumn    = mimeTypeColumn;

			// With a non-empty mime type, only rows whose mime type contains it are kept. With an
			// empty one, the mapping is the identity.
			if (!this.mimeType.isEmpty()) {
				count = super.getCount();
				matchPositions = new int[count];

				for (int pos = 0; pos < count; pos++) {
					super.moveToPosition(pos);
					if (getString(this.mimeTypeColumn).contains(this.mimeType)) {
						// position is reused as the write index while scanning. Example: 5 rows
						// where rows 1 and 3 match give matchPositions {1, 3, 0, 0, 0} and a count
						// of 2.
						matchPositions[position++] = pos;
					}
				}
				// count drops to the number of matches and position goes back to 0, the first
				// filtered row.
				count    = position;
				position = 0;

				super.moveToFirst();
			} else {

				count = super.getCount();
				matchPositions = new int[count];

				// Identity mapping, so filtered position i is wrapped position i.
				for (int i=0; i<count; i++) {
					matchPositions[i] = i;
				}
			}
		}

		@Override
		public boolean move(int offset) {
			// Moves relative to the filtered position, not the wrapped one.
			return moveToPosition(position + offset);
		}

		@Override
		public boolean moveToNext() {
			return moveToPosition(position + 1);
		}

		@Override
		public boolean moveToPrevious() {
			return moveToPosition(position - 1);
		}

		@Override
		public boolean moveToFirst() {
			return moveToPosition(0);
		}

		@Override
		public boolean moveToLast() {
			return moveToPosition(count - 1);
		}


		@Override
		public boolean moveToPosition(int pos) {
			// The requested position is stored even when it is out of range. So after
			// moveToPosition(-1), the next moveToNext lands on 0.
			position = pos;
			// Out-of-range positions return false without touching the wrapped cursor. Example:
			// with count 2 at position 1, moveToNext stores 2 and returns false, which ends a
			// do/while loop.
			return (pos < count && pos >= 0) && super.moveToPosition(matchPositions[position]);
		}

		@Override
		public int getCount() {
			// Number of matching rows, not the size of the wrapped cursor.
			return count;
		}

		@Override
		public int getPosition() {
			return position;
		}
	}

	/**
	 * One editable phone row (kind 0) or e-mail row (kind 1). It holds the current value and type
	 * next to the values it was loaded with.
	 */
	public static class ContactDataRow {

		/**
		 * -1 means the row is not in the provider yet. updateContactDetails inserts such rows
		 * instead of updating them.
		 */
		private long   id          = -1;
		private long   rawContactId= -1;
		private int    type        = -1;
		/**
		 * Type as loaded. revert() restores it. It stays -1 when only the kind constructor is
		 * used.
		 */
		private int    originalType= -1;
		private String value       = null;
		/**
		 * Value as loaded. revert() restores it. It stays null when only the kind constructor is
		 * used.
		 */
		private String originalValue       = null;

		// 0 for phone rows, 1 for e-mail rows
		private final int kind;

		/**
		 * Set by setValue and setType, cleared by revert().
		 */
		private boolean dirty = false;

        /**
         * Two rows are equal when their values match once all whitespace is removed and their
         * types match. id and kind are ignored. A null value on either side makes them unequal.
         * Example: "202 555 0100" and "2025550100", both of type 2, are equal.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ContactDataRow)) {
                return false;
            }

            boolean result = false;
            ContactDataRow otherContact = (ContactDataRow) obj;
            if (value != null && otherContact.value != null) {
                result = TextUtils.equals(value.trim().replaceAll("\\s", ""),
                        otherContact.value.trim().replaceAll("\\s", ""));
                result = result && type == otherContact.type;
            }

            return result;
        }

        /**
         * Creates a blank row of the given kind: id -1, type -1, null value and null originals.
         */
        public ContactDataRow(int kind) {
			this.kind = kind;
		}

		/**
		 * Loads a row from the provider. The current and original value and type start equal, and
		 * dirty starts false.
		 */
		public ContactDataRow(long id, long rawContactId, int type, String value, int kind) {
			this.id         = id;
			this.rawContactId = rawContactId;
			this.type       = type;
			originalType = type;
			this.value      = value;
            originalValue = value;
			this.kind       = kind;
		}

		public boolean isDirty() {
			return dirty;
		}

		/**
		 * Puts back the loaded value and type and clears the dirty flag.
		 */
		public void revert() {
			type  = originalType;
			value = originalValue;
			dirty = false;
		}

		public long getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		/**
		 * Looks up the label resource in the Email or Phone tables according to kind. Any other
		 * kind gives -1.
		 */
		public int getTypeLabelResource() {
			if (kind == 1) {
				return  ContactsContract.CommonDataKinds.Email.getTypeLabelResource(type);
			} else if (kind == 0) {
				return  ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
			}

			return -1;
		}

		public String getValue() {
			return value;
		}

		public int getKind() {
			return kind;
		}

		/**
		 * Marks the row dirty even when the new value equals the old one.
		 */
		public void setValue(String value) {
			this.value = value;
			dirty      = true;

		}

		public void setType(int type) {
			this.type = type;
			dirty     = true;
		}
	}

	/**
	 * A data id, number and type that can be passed in a Parcel. Built by getPhones and
	 * getPhoneData.
	 */
	public static class PhoneData implements Parcelable {

		private int id = -1;
		private String number = "";
		private int    type   = -1;

		public PhoneData(int id, String number, int type) {
			this.id = id;
			this.number = number;
			this.type = type;
		}

		/**
		 * Reads int, string, int. This must stay in the same order that writeToParcel writes them.
		 */
		private PhoneData(Parcel p) {
			id = p.readInt();
			number = p.readString();
			type = p.readInt();
		}

		public String getNumber() {
			return number;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order must match the Parcel constructor above.
			dest.writeInt(id);
			dest.writeString(number);
			dest.writeInt(type);

		}

		public String getTypeLabel(Context context) {
			// Builds the type's label text, then ": ", then the number.
			return context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type))+ ": " + number;
		}

		/**
		 * Required by Parcelable. It rebuilds a PhoneData through the private Parcel constructor.
		 */
		public static final Parcelable.Creator<PhoneData> CREATOR
				= new Parcelable.Creator<PhoneData>() {
			public PhoneData createFromParcel(Parcel in) {
				return new PhoneData(in);
			}

			public PhoneData[] newArray(int size) {
				return new PhoneData[size];
			}
		};

        /**
         * Same rule as ContactDataRow.equals: numbers are compared with all whitespace removed,
         * types must match, id is ignored, and a null number is never equal.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PhoneData)) {
                return false;
            }

            boolean result = false;
            PhoneData otherPhone = (PhoneData) obj;
            if (number != null && otherPhone.number != null) {
                result = TextUtils.equals(number.trim().replaceAll("\\s", ""),
                        otherPhone.number.trim().replaceAll("\\s", ""));
                result = result && type == otherPhone.type;
            }
            return result;
        }
    }

	/**
	 * Chooses which contacts fillNamesAndFilter keeps, based on the contact's STARRED column.
	 */
	public enum ContactsFilter {
		ALL_CONTACTS,
		NOT_STARRED,
		ONLY_STARRED
	}

	/**
	 * The phone and e-mail item types. hasMatchingContact uses them to count only rows of these
	 * two kinds as matches.
	 */
	private final static String[] PHONE_EMAIL_MIME_TYPES;

	/**
	 * Contact id mapped to a soft reference, so the garbage collector may clear a cached drawable
	 * under memory pressure. A cleared entry then reads as null.
	 */
	private static final AbstractMap<Long, SoftReference<Drawable>> photoCache = new HashMap<>();

	static {
		// Filled once at class load. The order is phone, then e-mail.
		PHONE_EMAIL_MIME_TYPES = new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
	}

	/**
	 * Column order matters: getLookupDisplayName reads index 1 (LOOKUP_KEY) by position, and other
	 * methods look columns up by the names at indexes 0, 2 and 3.
	 */
	@SuppressLint("InlinedApi")
	private static final String[] CONTACT_PROJECTION = {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.STARRED
	};

	/**
	 * Never passed as a projection in this class. Its entries only name columns read from
	 * DATA_DETAIL_PROJECTION cursors: index 0 RAW_CONTACT_ID, 3 DATA1, 4 DATA2, 7 _ID.
	 */
	private static final String[] CONTACT_DETAIL_PROJECTION = new String[] {
			ContactsContract.Data.RAW_CONTACT_ID,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.Data.DATA1, // Value
			ContactsContract.Data.DATA2, // Type
			ContactsContract.Data.DATA3, // Label
			ContactsContract.Data.STARRED,
			ContactsContract.Data._ID
	};

	/**
	 * Used by getRawContactId to map a contact id to its raw contact ids.
	 */
	private static final String[] RAW_CONTACT_ID_PROJECTION = new String[] {
			ContactsContract.RawContacts._ID,
			ContactsContract.RawContacts.CONTACT_ID
	};

	/**
	 * queryAvatars reads the names at indexes 2 (CONTACT_ID) and 4 (DATA1) from raw-entity
	 * cursors, where columns with those names also exist. Reordering this array would change which
	 * columns are read.
	 */
	private static final String[] DATA_PROJECTION = new String[] {
			ContactsContract.Data._ID,
			ContactsContract.Data.LOOKUP_KEY,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.MIMETYPE,
			ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2
	};

	/**
	 * Projection for data-row reads that need the primary flag to order results.
	 */
	private static final String[] DATA_DETAIL_PROJECTION = new String[] {
			ContactsContract.Data._ID,
			ContactsContract.Data.LOOKUP_KEY,
			ContactsContract.Data.RAW_CONTACT_ID,
			ContactsContract.Data.MIMETYPE,
			ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
			ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2
	};

	//this is where all the raw data is retrieved for every contact
	private static final String[] RAW_ENTITY_PROJECTION = new String[] {
		    ContactsContract.RawContactsEntity._ID,
		    ContactsContract.RawContactsEntity.CONTACT_ID,
		    ContactsContract.RawContacts.DELETED,
		    ContactsContract.RawContactsEntity.DATA_ID,
		    ContactsContract.RawContactsEntity.MIMETYPE,
		    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
		    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
		    ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET
	};

	/**
	 * Queries the contact avatars.
	 *
	 * @param type 1 or 3 for phone rows, 2 or 4 for e-mail rows, 5 for rows of any queried mime type,
	 *             anything else for name rows. 3, 4 and 5 keep every row of a contact, 3 then drops
	 *             numbers of the same contact that match.
	 */
	public static List<ScContactAvatar> queryAvatars(Context context, ContactsFilter filter, int type) {

		// selectionArgs and selection are set in every branch below. They only differ in which
		// mime types are bound.
		ContentResolver resolver                   = context.getContentResolver();
		List<ScContactAvatar> queriedContactAvatars= new ArrayList<>();
		String[] selectionArgs                     = null;
		String selection                           = null;

		// Non-deleted raw contacts with a contact id, from the three listed account types. The
		// mime type is then bound as a parameter.
		if (type == 1 || type == 3) {
			selection     = ContactsContract.RawContacts.DELETED + "=0"
                    + " AND " + DATA_PROJECTION[2] + " IS NOT NULL"
					+ " AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.google'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='vnd.sec.contact.sim'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.android.huawei.sim'" + ")";
			selection    += " AND "+ ContactsContract.RawContactsEntity.MIMETYPE +"=?";
			selectionArgs = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
		} else if (type == 2 || type == 4) {
			selection     = ContactsContract.RawContacts.DELETED + "=0"
					+ " AND " + DATA_PROJECTION[2] + " IS NOT NULL"
					+ " AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.google'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='vnd.sec.contact.sim'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.android.huawei.sim'" + ")";
			selection    += " AND "+ ContactsContract.RawContactsEntity.MIMETYPE +"=?";
			selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
		} else {
            // For any other type, name, phone and e-mail rows are all fetched. The switch below
            // then narrows them, except for type 5.
            selection     = ContactsContract.RawContacts.DELETED + "=0"
                    + " AND " + DATA_PROJECTION[2] + " IS NOT NULL"
					+ " AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.google'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='vnd.sec.contact.sim'" + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.android.huawei.sim'" + ")";

			selection += " AND (" + ContactsContract.RawContactsEntity.MIMETYPE + "=?"
                    + " OR " + ContactsContract.RawContactsEntity.MIMETYPE + "=?"
                    + " OR " + ContactsContract.RawContactsEntity.MIMETYPE + "=?)";
			selectionArgs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
		}

		// No sort order is given, so row order is whatever the provider returns.
		Cursor englishColumnCursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, RAW_ENTITY_PROJECTION, selection, selectionArgs, null);

		if (englishColumnCursor != null) {

			Cursor result = null;
			String       mimeType   = "";
			boolean firstTimeOnly   = false;
			boolean phone           = false;
			boolean email           = false;

			// phone or email chooses which avatar field receives DATA1. When firstTimeOnly is
			// true, the add condition below is always true, so every row yields an avatar. When it
			// is false, only the first row per contact is kept, unless a later primary row
			// replaces it.
			switch (type) {
				case 1:
					firstTimeOnly = false;
					phone         = true;
					mimeType      = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
					break;
				case 2:
					firstTimeOnly = false;
					email         = true;
					mimeType      = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
					break;
				case 3:
					firstTimeOnly = true;
					phone         = true;
					mimeType      = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
					break;
				case 4:
					firstTimeOnly = true;
					email         = true;
					mimeType      = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
					break;
				case 5:
					// No mime type and neither flag, so avatars get an empty number and e-mail,
					// and the raw cursor is used unfiltered.
					firstTimeOnly = true;
					break;
				default:
					mimeType      = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
					break;
			}

			// Only type 5 leaves mimeType empty and skips the wrapper.
			if (!mimeType.isEmpty()) {
				result = new MimeTypeCursor(context, englishColumnCursor,
						englishColumnCursor.getColumnIndex(ContactsContract.Data.MIMETYPE), mimeType);
			} else {
				result = englishColumnCursor;
			}

			// Contact ids already turned into an avatar. Only consulted when firstTimeOnly is
			// false.
			Set<Long> uniqueContacts = new HashSet<>();


			if (result.moveToFirst()) {
				long contactId = -1;
				do {
					contactId = result.getLong(result.getColumnIndex(DATA_PROJECTION[2]));
					String address = result.getString(result.getColumnIndex(DATA_PROJECTION[4]));

					// Read for every row. It only matters on the replacement path below.
					boolean isPrimary = result.getInt(result.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1;
					long dataId = -1;

					// Only phone avatars carry the data row id. Every other avatar gets -1.
					if(phone) {
						dataId = result.getLong(result.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
					}

					// Example for type 1: rows (contact 7, "555-0101", not primary) and then
					// (contact 7, "555-0102", primary). The first row adds an avatar. The second
					// row replaces it, because the last avatar belongs to contact 7.
					if (firstTimeOnly || uniqueContacts.add(contactId)) {
                        queriedContactAvatars.add(new ScContactAvatar(context, (long) result.getInt(result.getColumnIndex(DATA_PROJECTION[2])), "", phone ? address : "", email ? address : "", false, null, null, phone? dataId : -1, false));
					} else {
						// Replacement only looks at the last avatar. A primary row therefore
						// replaces the first one only when no other contact's row came between
						// them.
						if (isPrimary && queriedContactAvatars.get(queriedContactAvatars.size() - 1).getContactId() == contactId) {
							queriedContactAvatars.remove(queriedContactAvatars.size() - 1);
                            queriedContactAvatars.add(new ScContactAvatar(context, contactId, "", phone ? address : "", email ? address : "", false, null, null, phone? dataId : -1, false));
						}
					}
				} while (result.moveToNext());
			}

			// Closing a CursorWrapper also closes the cursor it wraps.
			result.close();

			// Needed when result was the raw cursor itself or the wrapper already closed it; this
			// avoids closing the same cursor twice.
			if (!englishColumnCursor.isClosed()) {
				englishColumnCursor.close();
			}
		}

		// Type 3 keeps every phone row above, so numbers of the same contact that only differ in
		// formatting are merged here.
		if (type == 3) {
			queriedContactAvatars = dedupeByNumber(queriedContactAvatars);
		}

		// Avatars whose contact has no matching name row are dropped. The result follows name
		// order.
		return fillNamesAndFilter(resolver, queriedContactAvatars, filter);
	}

	/**
	 * Keeps a single avatar for phone numbers of the same contact that are
	 * formatted differently
	 */
	private static List<ScContactAvatar> dedupeByNumber(List<ScContactAvatar> avatars) {
		// Keeps input order. Kept: the first avatar of each contact, and any later avatar whose
		// number PhoneNumberUtils.compare finds different from every number already kept for that
		// contact. Example for one contact: "2125550142", "(212) 555-0142", "2125550199" keeps the
		// first and the third.
		List<ScContactAvatar> avatarsFiltered = new ArrayList<>();

		// indexed by person id, avatars with similar phone numbers (ex: "2025550100" and
		// "(202)555-0100") must be shown as a single avatar
		LongSparseArray<List<String>> map = new LongSparseArray<>();

		for (ScContactAvatar avatar : avatars) {
			Long personId = avatar.getContactId();
			String phoneNumber = avatar.getNumber();

			// A negative index means the contact has not been seen yet.
			if (map.indexOfKey(personId) < 0) {
				List<String> phoneNumbersList = new ArrayList<>(4);
				phoneNumbersList.add(phoneNumber);
				map.put(personId, phoneNumbersList);
				avatarsFiltered.add(avatar);
			} else {
				List<String> phoneNumbersList = map.get(personId);
				boolean duplicate = false;
				for (String number : phoneNumbersList) {
					if (PhoneNumberUtils.compare(number, phoneNumber)) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate) {
					phoneNumbersList.add(phoneNumber);
					avatarsFiltered.add(avatar);
				}
			}
		}

		return avatarsFiltered;
	}

    /***
     * Remove contacts without name and obtains the longname of the contact
     */
    private static List<ScContactAvatar> fillNamesAndFilter(ContentResolver resolver, List<ScContactAvatar> avatars, ContactsFilter filter) {

		// Only contacts whose display name comes from a structured name or a nickname are queried.
		// The starred filters add a STARRED term, and the flag read from each row is checked again
		// below before an avatar is kept.
		String selection = filter == ContactsFilter.NOT_STARRED
				? ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.STRUCTURED_NAME + " OR "
						+ ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.NICKNAME
				+ " AND " + ContactsContract.Contacts.STARRED +" =0"
				: filter == ContactsFilter.ONLY_STARRED
                ? ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.STRUCTURED_NAME + " OR "
				+ ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.NICKNAME
				+ " AND " + ContactsContract.Contacts.STARRED +" =1"
                : ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.STRUCTURED_NAME + " OR "
				+ ContactsContract.Contacts.DISPLAY_NAME_SOURCE + "=" + ContactsContract.DisplayNameSources.NICKNAME;

		// Sorting by display name with COLLATE UNICODE gives the output its name order. Within one
		// contact, avatars keep their input order.
		Cursor names = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, selection, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE UNICODE");
		List<ScContactAvatar> filteredContacts = new ArrayList<ScContactAvatar>();

		// A null cursor yields an empty list.
		while (names != null && names.moveToNext()) {
			long id          = names.getLong(names.getColumnIndex(CONTACT_PROJECTION[0]));
			String name      = names.getString(names.getColumnIndex(CONTACT_PROJECTION[2]));
            
			boolean isFavourite = false;
			
			// Any STARRED value above 0 counts as a favourite.
			if (names.getInt(names.getColumnIndex(CONTACT_PROJECTION[3])) > 0) {
                isFavourite = true;
			}
			
			// Each name row scans the whole avatar list, so the cost is the number of names times
			// the number of avatars.
			for (ScContactAvatar avatar : avatars) {

				if (avatar.getContactId() == id) {
					// Sets the name and starred state on every avatar of the contact, even on
					// those the filter then leaves out.
					avatar.setDisplayName(name);
                    avatar.setStarred(isFavourite);

					if  (filter == ContactsFilter.ALL_CONTACTS || (isFavourite && filter == ContactsFilter.ONLY_STARRED) || (!isFavourite && filter == ContactsFilter.NOT_STARRED)) {
						filteredContacts.add(avatar);
					}
				}
			}

		}

		if (names != null) {
			names.close();
		}

		return filteredContacts;
	}



    /**
     * Returns phone, SIP and e-mail rows of the contact behind contactUri, or only rows of the
     * given mime type. Rows are found by lookup key, duplicates under ContactDataRow.equals are
     * dropped, and primary rows are put first.
     */
    public static List<ContactDataRow> queryDataItems(ContentResolver resolver, Uri contactUri, String mime) {

        List<ContactDataRow> dataItems = new ArrayList<ContactDataRow>();

        // getLookupDisplayName returns the lookup key, or an empty string when the contact is not
        // found.
        String lookupKey = getLookupDisplayName(resolver, contactUri);

        String[] selection;
        String mimeTypeQuery;
        if (TextUtils.isEmpty(mime)) {
            // The argument order matches the placeholders: lookup key first, then the mime types.
            selection = new String[]{lookupKey, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
            mimeTypeQuery = "lookup = ? AND (" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ? OR " + ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?)";
        } else {
            selection = new String[]{lookupKey, mime};
            mimeTypeQuery = "lookup = ? AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?";
        }

        // Sorted by mime type in descending order before the primary rows are moved to the front.
        Cursor phones = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_DETAIL_PROJECTION,
                mimeTypeQuery, selection, "mimetype DESC", null);

        if (phones != null) {

            while (phones.moveToNext()) {
                // Columns are located by the names in CONTACT_DETAIL_PROJECTION, which are all
                // present in DATA_DETAIL_PROJECTION.
                int id = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[7]));
                long rawContactId = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[0]));
                String value = phones.getString(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[3]));
                int type = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[4]));
                int kind = 0; // phone

                // Only e-mail rows get kind 1. Phone and SIP rows both stay kind 0.
                if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.compareTo(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE))) == 0) {
                    kind = 1; // e-mail
                }

                ContactDataRow row = new ContactDataRow(id, rawContactId, type, value, kind);
                // The first of two equal rows wins. Each primary row is inserted at index 0, so a
                // later primary row ends up in front of an earlier one.
                if (!dataItems.contains(row)) {
                    if (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) == 1) {
                        dataItems.add(0, row);
                    } else {
                        dataItems.add(row);
                    }
                }
            }
            phones.close();

        }

        return dataItems;
    }

    /**
     * Get the lookup key of the contact
     */
    public static String getLookupDisplayName(ContentResolver resolver, Uri contact) {

        // Column 1 of CONTACT_PROJECTION is LOOKUP_KEY, which is what this returns. The result is
        // "" when no row is found.
        Cursor names = resolver.query(contact, CONTACT_PROJECTION, null, null, null);
        String name = "";
        if (names != null) {
            if (!names.isClosed()) {
                if (names.moveToFirst()) {
                    name = names.getString(1);
                }

                names.close();
            }

        }
        return name;
    }

    public static boolean isContactLookupUri(String uri) {
		return (uri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())
                && uri.contains("lookup"));
	}

    /**
     * Returns null for a URI that is not a lookup URI or for a contact with no row. Otherwise it
     * returns an avatar with only the id and the name filled in.
     */
    public static ScContactAvatar getAvatarFromUri(Context context, Uri contactUri){
        ScContactAvatar contact = null;
        if (!isContactLookupUri(contactUri.toString())) {
            return contact;
        }

        ContentResolver resolver = context.getContentResolver();

        Cursor names = null;
        try {
            names = resolver.query(contactUri, CONTACT_PROJECTION, null, null, null);

            if (names != null && names.moveToFirst()) {
                String name = names.getString(names.getColumnIndex(CONTACT_PROJECTION[2]));

                long id = names.getLong(names.getColumnIndex(CONTACT_PROJECTION[0]));
                contact = new ScContactAvatar(context, id, name, "", "", false, null, null, -1, true);
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            if (names != null && !names.isClosed()) {
                names.close();
            }
        }

        return contact;
    }

    /**
     * Display name of the contact with this id, or "" when there is none.
     */
    public static String getDisplayNameById(ContentResolver resolver, long id){
        String name = "";
        Cursor names = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION,
                ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(id)},
                ContactsContract.Contacts._ID + " asc", null);

        if (names != null) {


            if (names.moveToFirst()) {
                name = names.getString(names.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }

            names.close();
        }
        return name;
    }

    /**
     * Display name of the first row of the contact URI, or "" when the query is empty or null.
     */
    public static String getDisplayName(ContentResolver resolver, Uri contactUri) {

		Cursor names = resolver.query(contactUri, CONTACT_PROJECTION, null, null, ContactsContract.Contacts._ID + " asc", null);
		String name  = "";

		if (names != null) {
            if (names.moveToFirst()) {
                name = names.getString(names.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }

            names.close();
        }
		return name;
	}

	/**
	 * Get the distinct data values of the contact for the given mime type
	 * @param resolver - The Contact Resolver
	 * @param contact The contact uri
	 * @param mimeType The mime type of the data rows
	 * @param type The data type to match, or -1 for any type
	 * @return The List of contact data or the empty list if none was found
	 */
	public static List<String> queryDataValues(ContentResolver resolver, Uri contact, String mimeType, int type) {
		List<String> values = new ArrayList<String>();

		// The contact is matched by lookup key, so the values come from every raw contact that
		// makes it up.
		String lookupKey = getLookupDisplayName(resolver, contact);

		String selection;
		String mimeTypeArgs[];

		// A type of -1 or lower skips the DATA2 match. Example: type 2 adds "data2 = ?" bound to
		// "2".
		if (type > -1) {
			selection = ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.DATA2 + " = ?";
			mimeTypeArgs = new String[]{lookupKey, mimeType, "" + type};
		} else {
			selection = ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			mimeTypeArgs = new String[]{lookupKey, mimeType};
		}


		Cursor emails = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION,
				selection, mimeTypeArgs, null);

		if (emails != null) {

			try {
				while (emails.moveToNext()) {
					String value = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
					// Duplicates are removed by exact string equality. Unlike the equals methods
					// above, whitespace is not ignored.
					if (!values.contains(value)) {
						values.add(value);
					}
				}
			} finally {
				if (emails != null) {
					emails.close();
				}
			}
		}

		if (emails != null) {
			emails.close();
		}
		return values;
	}

	/**
	 * Joins the lists in a comma separated format
	 *
	 * @param items
	 * @return the empty string if items is empty or else the comma separated list
	 */
	public static String joinWithComma(List<String> items) {
		// Example: ["a", "b", "c"] gives "a,b,c", with no spaces. A single item is returned
		// unchanged.
		String result ="";

		if (!items.isEmpty()) {
			result = items.get(0);

			for (int i=1; i<items.size(); i++) {
				result +=   "," + items.get(i);
			}
		}
		return result;
	}

	/**
	 * Phone rows of the contact, deduplicated by PhoneData.equals, with primary rows moved to the
	 * front in the same way as queryDataItems.
	 */
	public static List<PhoneData> getPhones(ContentResolver resolver, Uri contactUri) {

        String lookupKey = getLookupDisplayName(resolver, contactUri);

		List<PhoneData> phoneDataList = new ArrayList<>();
        String[] selection = new String[]{lookupKey, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        // Rows are matched by lookup key and the phone mime type.
        Cursor phones = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_DETAIL_PROJECTION,
                ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", selection, "", null);


        if (phones != null) {

            while (phones.moveToNext()) {
                int id = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[7]));
                String value = phones.getString(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[3]));
                int type = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[4]));

                PhoneData row = new PhoneData(id, value, type);
                if (!phoneDataList.contains(row)) {
                    if (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) == 1) {
                        phoneDataList.add(0, row);
                    } else {
                        phoneDataList.add(row);
                    }
                }
            }
            phones.close();

        }

        return phoneDataList;
	}


    /**
     * With mobileOnly, only rows whose DATA2 equals TYPE_MOBILE are kept. Example: two distinct
     * mobile numbers give "n1,n2", and none gives "".
     */
    public static String getPhoneNumber(ContentResolver resolver, Uri contactUri, boolean mobileOnly) {
        List<String> numbers = queryDataValues(resolver, contactUri,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobileOnly ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : -1);
        return joinWithComma(numbers);
	}


    /**
     * Every distinct e-mail address of the contact, joined with commas.
     */
    public static String getEmailAddress(ContentResolver resolver, Uri contactUri) {
        return joinWithComma(queryDataValues(resolver, contactUri, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, -1));
	}


	/**
	 * The number is URI-encoded into the PhoneLookup filter path. The name of the first match is
	 * returned, or the number itself when nothing matches.
	 */
	public static String getDisplayNameForNumber(ContentResolver resolver, String number) {
		Cursor cursor = resolver.query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
			    new String[] {ContactsContract.Contacts.DISPLAY_NAME},
				null,
			    null,
				null);

		if (cursor != null) {
			try {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return number;
	}

	/**
	 * Returns true when another visible contact has a phone or e-mail row whose DATA1 equals one
	 * of the values in info. When other contacts share contactName, only those are searched. An
	 * empty info array returns false before any query.
	 */
	public static boolean hasMatchingContact(ContentResolver resolver, long contactId, String contactName, String[] info) {
		boolean hasContact = false;
		ArrayList<Long> contactIds = null;

		if (info.length < 1) {
			return false;
		}

		//where filter
		String filterWhere     = ContactsContract.RawContacts.DELETED + "=0"
				+ " AND " + ContactsContract.Data.CONTACT_ID + "!=?"
				+ " AND " + buildSameNameFilter(resolver, contactName, contactId);

		// add the data value fields to the where clause
		filterWhere += buildDataMatchClause(info) + ")";

		//Now look up all the contacts
		Cursor c = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, RAW_ENTITY_PROJECTION, filterWhere, ArrayUtils.concatObjects(new String[]{String.valueOf(contactId)}, info), null);


		if (c != null) {
			//traverse the contacts to obtain their ids
			while(c.moveToNext()) {
				String    mimeType      = c.getString(c.getColumnIndex(ContactsContract.RawContactsEntity.MIMETYPE));

				for (int i=0; i<PHONE_EMAIL_MIME_TYPES.length; i++) {
					// Only phone and e-mail rows count. Any other row that happens to match DATA1
					// is ignored.
					if (mimeType.contentEquals(PHONE_EMAIL_MIME_TYPES[i])) {
						if (contactIds == null) {
							contactIds = new ArrayList<Long>();
						}
						// A contact with several matching rows is added once per row. The IN list
						// below accepts repeated ids.
						contactIds.add(c.getLong(c.getColumnIndex(ContactsContract.RawContactsEntity.CONTACT_ID)));
					}
				}

			}

			if (!c.isClosed()) {
				c.close();
			}
		}

		//no contact ids were matched - the contact is unique
		if (contactIds != null) {
			// Skipped when nothing matched, so hasContact stays false.
			hasContact = hasVisibleContacts(resolver, contactIds);
		} 

		return hasContact;
	}

    /**
     * Check if there are visible contacts in a list of contact ids
     * return true if there is at least one contact visible
     */
	private static boolean hasVisibleContacts(ContentResolver resolver, ArrayList<Long> contactIds) {

        // Returns true when at least one id in the list belongs to a contact in a visible group.
        boolean hasVisibleContacts = false;
        int numIds = contactIds.size();

		// Guards toIdArgs and placeholders, which both need at least one id.
		if(numIds < 1) {
			return false;
		}

		// One placeholder per id. In the contacts table, _ID is the contact id.
		String filter = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1" +
				" AND "+ ContactsContract.Data._ID +" IN (" + placeholders(contactIds.size()) +")";


		Cursor visibleContacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, filter, toIdArgs(contactIds), null);

		if (visibleContacts != null && !visibleContacts.isClosed()) {
			// A successful moveToFirst already means there is at least one visible contact.
			if (visibleContacts.moveToFirst()) {
				if (visibleContacts.getCount() > 0) {
					hasVisibleContacts = true;
				}
			}
			visibleContacts.close();
		}
        return hasVisibleContacts;
    }


    private static String[] toIdArgs(List<Long> ids) {
        // Example: [3, 8] becomes "[3, 8]", then splitting on the brackets and taking part 1 gives
        // "3, 8", then splitting on ", " gives {"3", "8"}. An empty list has no part 1, so callers
        // check for emptiness first.
        return Arrays.toString(ids.toArray()).split("[\\[\\]]")[1].split(", ");
	}

    private static String placeholders(int len) {
        // Zero or a negative length throws instead of producing an empty IN list.
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // Example: len 3 gives "?,?,?", and the capacity 3*2-1 = 5 is exactly its length.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");

            for (int i = 1; i < len; ++i) {
                sb.append(",?");
            }
            return sb.toString();
    }
	}

    /**
     * Build a clause where contacts match against
     */
    private static String buildDataMatchClause(String[] info) {
        // Opens a parenthesis and joins one "data1=?" per value with OR. The caller adds the
        // closing parenthesis.
        String filterWhere = "";

        for (int i = 0; i < info.length; ++i) {
            if (i > 0) {
                filterWhere = filterWhere + " OR ";
            } else {
                filterWhere = filterWhere + '(';
            }
            filterWhere = filterWhere + ContactsContract.Data.DATA1;
            filterWhere = filterWhere + "=?";
        }
        return filterWhere;
    }

    /**
     * Returns "" when the cursor is null or no other contact has the same display name. Otherwise
     * it returns a prefix such as "(contact_id=5 OR contact_id=9) AND " to be put in front of the
     * data clause.
     */
    private static String buildSameNameFilter(ContentResolver resolver, String contactName, long contactId) {

        String sameNameFilter = "";
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION, ContactsContract.Contacts._ID + "!=" + contactId
                        + " AND " + ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[]{contactName},
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE UNICODE");

        if (contacts == null) {
            return sameNameFilter;
        }

        if (contacts.getCount() > 0) {
            // The first id opens the group. The loop adds the rest, each preceded by OR.
            contacts.moveToFirst();
            sameNameFilter += "(" + ContactsContract.Data.CONTACT_ID + "="
                    + contacts.getLong(contacts.getColumnIndex(ContactsContract.Contacts._ID));

            StringBuilder sB = new StringBuilder(sameNameFilter);
            while (contacts.moveToNext()) {
                sB.append(" OR ");
                sB.append(ContactsContract.Data.CONTACT_ID + "=");
                sB.append(contacts.getLong(contacts.getColumnIndex(ContactsContract.Contacts._ID)));
            }
            sameNameFilter = sB.toString() + ") AND ";
        }
        contacts.close();
        return sameNameFilter;
    }

	/**
	 * Inserts a raw contact and its structured-name row in one batch, then maps the new raw
	 * contact id to its contact id. Returns -1 when the batch fails or no contact row is found.
	 */
	public static long createContact(Context context, String contactName){
		ContentResolver cr = context.getContentResolver();

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(2);
		ContentValues values = new ContentValues();
		// Disabled aggregation keeps the provider from merging the new raw contact into an
		// existing contact with the same name.
		values.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		//Set the Account
		Account account = GoogleAuthHelper.getGoogleAccount(context);
		// Without an account, the raw contact is inserted with no account type or name.
		if (account != null) {
			values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
			values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
		}

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValues(values)
				.build());

		//Set the Name
		ops
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
								0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								contactName)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								contactName).build());

		long rawId;
		//results if successful
		try {
			// results[0] is the URI of the inserted raw contact, and parseId takes its trailing
			// id.
			final ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
			//parse raw contact id
			rawId = ContentUris.parseId(results[0].uri);
		} catch (OperationApplicationException e) {
			AppLog.logErrorWithTag(TAG, "OperationApplicationException while adding new contact");
			e.printStackTrace();
			return -1;
		} catch (RemoteException e) {
			AppLog.logErrorWithTag(TAG, "RemoteException while adding new contact");
			e.printStackTrace();
			return -1;
		}

		// Now the raw id is turned into the contact id that is used by most of the code
		ContactsContract.RawContacts.getContactLookupUri(cr, ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId));
		// Reads the aggregate contact id that the provider assigned to the new raw contact.
		Cursor rawContact = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID}, ContactsContract.RawContacts._ID +"=?", new  String[] {String.valueOf(rawId)}, null);

		long   contactId  = -1l;
		if (rawContact != null && rawContact.moveToFirst()) {
			contactId = rawContact.getLong(0);
			rawContact.close();
		} else {
            if(rawContact != null) {
                rawContact.close();
            }
        }

		return contactId;
	}

	public static void deleteContact(ContentResolver resolver, long contactId) {
		// The number of deleted rows is ignored.
		resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);

	}

	public static Uri getLookupUri(ContentResolver resolver, long contactId) {
		// Builds a lookup URI from the contact's id URI.
		return  ContactsContract.Contacts.getLookupUri(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
	}

	/**
	 * On every structured-name row of the contact, sets the display name and blanks the middle and
	 * family names.
	 */
	public static void updateDisplayName(ContentResolver resolver, long contactId, String displayName) {

		ContentValues nameValues = new ContentValues();
		nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
		nameValues.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "");
		nameValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");

		resolver.update(ContactsContract.Data.CONTENT_URI, nameValues, ContactsContract.RawContacts.CONTACT_ID + "=? AND "
				+ ContactsContract.Data.MIMETYPE + "=?", new String[] {String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
	}

	/**
	 * Returns the lowest non-deleted raw contact id of the contact, by ascending _ID, or -1 when
	 * there is none.
	 */
	public static long getRawContactId(ContentResolver resolver, long contactId) {
		long rawId = -1l;
		Cursor rawContactCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, RAW_CONTACT_ID_PROJECTION,
				ContactsContract.RawContacts.DELETED + "=0"
						+ " AND " + ContactsContract.RawContacts.CONTACT_ID + " =?",	new String[] {String.valueOf(contactId)},
						ContactsContract.RawContacts._ID + " asc");

		if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
			rawId = rawContactCursor.getLong(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
		}
		if (rawContactCursor != null) {
			rawContactCursor.close();
		}

		return rawId;
	}

	/**
	 * Builds one batch: an update for each row with an id, an insert under the contact's first raw
	 * contact for each new phone or e-mail row, and then a delete for each stored row in toDelete.
	 * Rows are written whether or not isDirty() is set.
	 */
	public static void updateContactDetails(Context context, long contactId, List<ContactDataRow> dataRows, List<ContactDataRow> toDelete) {
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>(dataRows.size() + toDelete.size());
		long rawContactId = getRawContactId(contentResolver, contactId);

		for (ContactDataRow row : dataRows) {

			long  id     = row.getId();
			int   kind   = row.getKind();

			String[] selectionArgs = new String[] { String.valueOf(id) };

			// Rows loaded from the provider are matched by their data _ID.
			if (id > -1) {
				updateOperations.add(buildUpdateOperation(row, ContactsContract.Data._ID + " =?", selectionArgs));
			} else if (id == -1 && (kind == 0 || kind == 1)) {
				if (row.getKind() == 0) {
					updateOperations.add(buildInsertPhoneOperation(row, rawContactId));
				} else if (row.getKind() == 1) {
					updateOperations.add(buildInsertEmailOperation(row, rawContactId));
				}
			}
		}
		for (ContactDataRow row : toDelete) {
			// Rows that were never stored have nothing to delete.
			if (row.getId() > -1) {
				updateOperations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getId())).build());
			}
		}

		try {
			// Failures are logged and not rethrown, so the caller cannot tell whether the batch
			// was applied.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, updateOperations);

		} catch (RemoteException e) {
			AppLog.logErrorWithTag(TAG, "RemoteException adding contact details");
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			AppLog.logErrorWithTag(TAG, "OperationApplicationException adding contact details");
			e.printStackTrace();
		}
	}

	/**
	 * Phone.TYPE and Phone.NUMBER name the DATA2 and DATA1 columns, which e-mail rows also use for
	 * type and address. So this update serves both kinds.
	 */
	private static ContentProviderOperation buildUpdateOperation(ContactDataRow row, String selection, String[] selectionArgs) {
		return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(selection, selectionArgs)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, row.getType())
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, row.getValue()).build();
	}

	/**
	 * New phone data row for the given raw contact, with type, number and the phone mime type.
	 */
	private static ContentProviderOperation buildInsertPhoneOperation(ContactDataRow phone, long rawContactId) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getType())
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getValue())
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.build();
	}

	/**
	 * New e-mail data row. Email.DATA is the DATA1 column that holds the address.
	 */
	private static ContentProviderOperation buildInsertEmailOperation(ContactDataRow email, long rawContactId) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId)
				.withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getType())
				.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getValue())
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.build();
	}

	/**
	 * False when the contact is not found. Otherwise true only when STARRED, column 1, equals 1.
	 */
	public static boolean isStarred(Context context, long contactId) {
		ContentResolver resolver     = context.getContentResolver();
		
		boolean         starred      = false;

		Cursor starredCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED},
				ContactsContract.Contacts._ID +"=?",        new String[]{String.valueOf(contactId)}, null);	

		if (starredCursor != null) {
			if  (starredCursor.moveToFirst()) {
				starred = starredCursor.getInt(1) == 1 ? true : false;
			}
			starredCursor.close();
		}
		
		return starred;
	}
	
	/**
	 * Sets STARRED on the contact row. The local favourites store is only changed when the
	 * provider reports an updated row.
	 */
	public static void setStarred(Context context, long contactId) {
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		ContentValues values   = new ContentValues();
		values.put(ContactsContract.Contacts.STARRED, 1);
		int result = context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID +"=?", selectionArgs);
		
		if (result != 0) {
			FavouritesStore.addFavourite(context, contactId);
		}
	}

	/**
	 * Marks as super-primary every data row of the contact whose NUMBER exactly equals
	 * phoneNumber. Returns true even when no row matched, and false only when the batch throws.
	 */
	public static boolean setSuperPrimary(Context context, long contactId, String phoneNumber) {

		String[] selectionArgs = new String[] { String.valueOf(contactId), phoneNumber };
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", selectionArgs)
				.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1).build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Phone rows of the contact found by lookup key, deduplicated and with primary rows first. The
	 * Boolean is true when a primary row was kept, and a primary row dropped as a duplicate does
	 * not set it.
	 */
	public static Pair<Boolean, List<PhoneData>> getPhoneData(ContentResolver resolver, Uri contactUri) {

		String lookupKey = getLookupDisplayName(resolver, contactUri);
		Cursor phones = resolver.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, DATA_DETAIL_PROJECTION,
				ContactsContract.Data.LOOKUP_KEY + " = ?",  new String[]{lookupKey}, null);		

		List<PhoneData> phoneDataList = new ArrayList<ContactsProviderUtils.PhoneData>();
		Boolean         hasPrimary    = false;

		try {
			while (phones != null && phones.moveToNext()) {
				int id = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[7]));
				String value = phones.getString(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[3]));
				int type = phones.getInt(phones.getColumnIndex(CONTACT_DETAIL_PROJECTION[4]));

				PhoneData row = new PhoneData(id, value, type);
				if (!phoneDataList.contains(row)) {
					if (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) == 1) {
                        hasPrimary    = true;
						phoneDataList.add(0, row);
					} else {
						phoneDataList.add(row);
					}
				}
			}

        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return new Pair<> (hasPrimary, phoneDataList);

    }

	/**
	 * Clears STARRED on the contact row, and removes the contact from the local favourites store
	 * only when a row changed.
	 */
	public static void unsetStarred(Context context, long contactId) {

		ContentValues values   = new ContentValues();
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		values.put(ContactsContract.Contacts.STARRED, 0);
		int result = context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID +"=?", selectionArgs);
		if (result != 0) {
			FavouritesStore.removeFavourite(context, contactId);
		}
		
	}

	/**
	 * A null drawable is ignored. Only a contact that already has an entry, added by
	 * getContactPhoto, gets its drawable replaced.
	 */
	public static void cachePhotoDrawable(long contactid, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (photoCache.containsKey(contactid)) {
            photoCache.put(contactid, new SoftReference<>(drawable));
        }
    }

	/**
	 * The contact's photo (the placeholder when it has none), kept in the cache once loaded.
	 */
	public static Drawable getContactPhoto(Context context, long contactId) {
		// A missing entry and a cleared soft reference both lead to reloading the photo.
		SoftReference<Drawable> cached = photoCache.get(contactId);
		Drawable photo = cached != null ? cached.get() : null;
		if (photo == null) {
			// The freshly loaded drawable replaces the entry, including one whose reference was
			// cleared.
			photo = ScContactAvatar.fromContactId(context, contactId, true).getDrawable();
			photoCache.put(contactId, new SoftReference<>(photo));
		}
		return photo;
	}


	public static int getMaxPhotoDimension(ContentResolver resolver) {
		// 96 stays the result below API 14 or when the query returns no cursor.
		int size = 96;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The provider reports the largest display photo edge it stores.
			Cursor cursor = resolver.query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, new String[]{ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM}, null, null, null);
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					size = cursor.getInt(0);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return size;
	}

	/**
	 * Sets the photo of the contact on its first raw contact
	 * @param resolver The contact resolver
	 * @param contactId The id of the contact whose image is being set
	 * @param photo The photo of the contact
	 * @param photoId Not used
	 */
	public static void setContactPhoto(ContentResolver resolver, long contactId, Bitmap photo, Integer photoId) {

		//scale the bitmap if it is larger that the max image dimension for any given photo
		int maxPhotoDim = getMaxPhotoDimension(resolver);
		// Example with a max of 720: 2000x1000 gives a factor of 2.0, so 720x360. 1000x2000 gives
		// 0.5, so 360x720. 1500x1500 gives 720x720. Photos within the limit are stored as they
		// are.
		if (photo != null && (photo.getHeight() > maxPhotoDim || photo.getWidth() > maxPhotoDim)) {
			float   scalingFactor      = (float) photo.getWidth()/photo.getHeight();
			boolean shoulScaleToWidth  = photo.getWidth() >= photo.getHeight() ?  true : false;

			int     scaledWidth  = 0;
			int     scaledHeight = 0;

			if (shoulScaleToWidth) {
				scaledWidth  = maxPhotoDim;
				scaledHeight = Math.round(scaledWidth / scalingFactor);
			} else {
				scaledHeight  = maxPhotoDim;
				scaledWidth   = Math.round(maxPhotoDim * scalingFactor);
			}

			photo = Bitmap.createScaledBitmap(photo, scaledWidth, scaledHeight, true);

		}

		//first make sure that a raw contact exists for the contact
		long         rawContactId = getRawContactId(resolver, contactId);

		// Without a raw contact, nothing is written.
		if (rawContactId < 0) {
			return;
		}

		int          id           = -1;
		//check to see if a photo object already exists for the given rawContact
		String photoRow   = ContactsContract.Data.RAW_CONTACT_ID + " =? AND "
								+ ContactsContract.Data.MIMETYPE + "=?";

		String[] photoArgs= new String[] {String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
		// Looks for an existing photo row on the first raw contact, so that it is updated instead
		// of a second one being added.
		Cursor   rawCursor= resolver.query(ContactsContract.Data.CONTENT_URI, null, photoRow, photoArgs, null);

		if (rawCursor != null) {
			int idCol = rawCursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

			if (rawCursor.moveToFirst()) {
				id = rawCursor.getInt(idCol);
			}

			rawCursor.close();

		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try{

			byte[] byteArray = null;

			// A null bitmap stores a null PHOTO value.
			if (photo != null) {
				// Stored as JPEG at quality 100.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byteArray = stream.toByteArray();
			}

			ContentValues values = new ContentValues();

			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
			values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

			// Updates the existing photo row by its id, or inserts a new one.
			if (id >= 0) {
				int result = resolver.update(ContactsContract.Data.CONTENT_URI, values,
						ContactsContract.Data._ID + " = " + id, null);
				AppLog.logDebugWithTag(TAG, "Contact Photo update result: "+ result);
			} else {
				Uri result = resolver.insert(ContactsContract.Data.CONTENT_URI,(values));
				AppLog.logDebugWithTag(TAG, " Contact Photo insert with result: "+ result);
			}

		}	catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			AppLog.logDebugWithTag(TAG, "Contact Photo SQLiteDiskIOException");
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Asks for a forced sync of the contacts authority for the account returned by
     * GoogleAuthHelper. Does nothing when there is no account.
     */
    public static void requestSync(Context context) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);

        Account account = GoogleAuthHelper.getGoogleAccount(context.getApplicationContext());
        if (account != null) {
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, settingsBundle);
        }
    }

	public static void clearImageCache(long contactId) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The cache key is the contact's content URI string, so only images loaded under that
		// exact URI are removed.
		String uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId).toString();
		// Removes the key from both the memory cache and the disk cache of the shared ImageLoader.
		MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
	}
}

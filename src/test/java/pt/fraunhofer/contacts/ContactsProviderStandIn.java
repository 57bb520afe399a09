package pt.fraunhofer.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric lacks: raw
 * contacts, their data rows and one aggregate contact per raw contact in an in-memory SQLite
 * database, reached through the ContactsContract URIs that the contacts code uses.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    public static ContactsProviderStandIn install() {
        return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                   + " display_name_source INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, photo_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0,"
                   + " account_type TEXT, account_name TEXT, aggregation_mode INTEGER)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                                               + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL(data.append(')').toString());
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id, r.deleted, r.account_type,"
                   + " c.lookup, c.display_name, c.starred FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                   + " JOIN contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW raw_contacts_view AS SELECT r.*, c.lookup FROM raw_contacts r JOIN contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW raw_contact_entities AS SELECT r._id, r.contact_id, r.deleted, r.account_type,"
                   + " r.account_type AS account_type_and_data_set, d._id AS data_id, d.mimetype, d.is_primary,"
                   + " d.is_super_primary, d.data1, d.data2, d.data3 FROM raw_contacts r JOIN data d ON d.raw_contact_id = r._id");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
            case "contacts":
                return "contacts";
            case "raw_contacts":
                return "raw_contacts";
            case "raw_contact_entities":
                return "raw_contact_entities";
            default:
                return "data_view";
        }
    }

    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (uri.getPathSegments().size() > 1 && last.matches("\\d+")) {
            String id = "_id=" + last;
            return selection == null ? id : "(" + selection + ") AND " + id;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String first = uri.getPathSegments().get(0);
        if (first.equals("phone_lookup")) {
            return phoneLookup(uri.getLastPathSegment(), projection);
        }
        if (uri.getPathSegments().contains("photo") || first.equals("photo_dimensions")) {
            return null;
        }
        String where = byId(uri, selection);
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones")) {
            where = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'" + (where == null ? "" : " AND (" + where + ")");
        }
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE UNICODE", "COLLATE NOCASE");
        String table = table(uri);
        Cursor cursor = db.query(table.equals("raw_contacts") ? "raw_contacts_view" : table, projection, where, args, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private Cursor phoneLookup(String number, String[] projection) {
        Cursor phones = db.query("data_view", new String[]{"contact_id", "display_name", "data1", "lookup"},
                                 "mimetype=? AND deleted=0", new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, null);
        MatrixCursor result = new MatrixCursor(projection);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(2))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals("_id") ? phones.getLong(0) : column.equals("number") ? phones.getString(2)
                            : column.equals("lookup") ? phones.getString(3) : phones.getString(1);
                }
                result.addRow(row);
            }
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id;
        if (table.equals("raw_contacts")) {
            long contactId = db.insert("contacts", "display_name", new ContentValues());
            ContentValues lookup = new ContentValues();
            lookup.put("lookup", "lookup" + contactId);
            db.update("contacts", lookup, "_id=" + contactId, null);
            values = new ContentValues(values);
            values.put("contact_id", contactId);
            id = db.insert("raw_contacts", null, values);
        } else {
            id = db.insert("data", null, values);
            syncName(id);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * A structured name gives its contact the display name.
     */
    private void syncName(long dataId) {
        db.execSQL("UPDATE contacts SET display_name = (SELECT data1 FROM data WHERE _id=?), display_name_source=40"
                   + " WHERE _id = (SELECT contact_id FROM data_view WHERE _id=? AND mimetype=?)",
                   new Object[]{dataId, dataId, StructuredName.CONTENT_ITEM_TYPE});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        int count;
        if (table.equals("data_view")) {
            String ids = "_id IN (SELECT _id FROM data_view WHERE " + (selection == null ? "1" : selection) + ")";
            Cursor rows = db.query("data", new String[]{"_id"}, byId(uri, ids), args, null, null, null);
            count = db.update("data", values, byId(uri, ids), args);
            while (rows.moveToNext()) {
                syncName(rows.getLong(0));
            }
            rows.close();
        } else {
            count = db.update(table, values, byId(uri, selection), args);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        int count;
        if (table.equals("contacts")) {
            String where = byId(uri, selection);
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN"
                       + " (SELECT _id FROM contacts" + (where == null ? "" : " WHERE " + where) + "))", args == null ? new Object[0] : args);
            db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN (SELECT _id FROM contacts"
                       + (where == null ? "" : " WHERE " + where) + ")", args == null ? new Object[0] : args);
            count = db.delete("contacts", where, args);
        } else {
            count = db.delete(table.equals("data_view") ? "data" : table, byId(uri, selection), args);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

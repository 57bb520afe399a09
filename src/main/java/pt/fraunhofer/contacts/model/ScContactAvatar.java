/*
 * Represents one contact with its name, number and an optional photo drawable, and can be passed
 * between components as a Parcelable. The static factories query the Contacts provider by contact
 * id or by phone number to fill the id and name. They then call the private constructor, which
 * loads the photo at once when asked. That load runs provider queries and bitmap decoding on the
 * calling thread. Identity for equals and hashCode is the contact id alone. Parceling carries the
 * data fields but not the context or the drawable.
 */
package pt.fraunhofer.contacts.model;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;

public class ScContactAvatar implements Parcelable {

    public static final String TAG = "ScContactAvatar";
    private Context context;
    /**
     * -1 marks a contact that was not found in the provider. loadAvatar then uses the placeholder,
     * and all such instances compare equal.
     */
    private long contactId = -1;
    private String displayName;
    private String number;
    private String phone;
    private boolean selected = false;
    private String phoneticName;
    private String lookupKey;
    private boolean favorite = false;
    private long photoId;
    private boolean photoLoaded = false;
    // Photo
    private Drawable drawable;
    private boolean circleCrop;

    /**
     * When load is true the photo is loaded here. ctx must then be non-null, and for a real
     * contactId the call blocks on provider and image I/O.
     */
    private ScContactAvatar(final boolean load, final boolean circleCrop, final Context ctx, final long id, final String name,
                            final String number, final String phone) {
        this.context = ctx;
        this.contactId = id;
        this.displayName = name;
        this.number = number;
        this.phone = phone;
        this.circleCrop = circleCrop;
        if (load) {
            loadAvatar();
        }
    }

    public ScContactAvatar(final Context ctx, final long id, final String name, final String number, final String phone,
                           final boolean selected, final String phoneticName, final String lookupKey, final long photoId,
                           final boolean load) {
        // Always circle-crops. The fields set after this call are not read by loadAvatar, so it
        // does not matter that they are assigned after loading.
        this(load, true, ctx, id, name, number, phone);
        this.selected = selected;
        this.phoneticName = phoneticName;
        this.lookupKey = lookupKey;
        this.photoId = photoId;
    }

    /**
     * Creates a ScContactAvatar for the given contactId.
     */
    public static ScContactAvatar fromContactId(final Context ctx, final long contactId, final boolean load) {
        String name = null;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                    new String[]{Contacts.DISPLAY_NAME}, null, null, null);
            if (c != null) {
                // If several rows come back, the last row's name wins. With no rows, name stays
                // null.
                while (c.moveToNext()) {
                    name = c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ScContactAvatar(load, true, ctx, contactId, name, null, null);
    }

    /**
     * Creates a SCContactAvatar for the given phone number.
     */
    public static ScContactAvatar fromPhoneNumber(final Context ctx, final String number, final boolean load) {
        String name = null;
        long id = -1;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null
            );
            if (c != null) {
                while (c.moveToNext()) {
                    // _ID is read with getInt, so it passes through int before being stored as a
                    // long. With no matching row, id stays -1 and the placeholder photo is used.
                    id = c.getInt(c.getColumnIndexOrThrow(PhoneLookup._ID));
                    name = c.getString(c.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ScContactAvatar(load, true, ctx, id, name, number, null);
    }

    /**
     * Creates a SCContactAvatar for the given name and phone number.
     */
    public static ScContactAvatar fromNameAndNumber(final Context ctx, final String name, final String number) {
        long id = -1;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup._ID,
                            PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    final String displayName = c.getString(c.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                    final String number2 = c.getString(c.getColumnIndexOrThrow(PhoneLookup.NUMBER));
                    // Only a row whose display name and number both equal the arguments exactly
                    // sets the id. For example, a stored number written with different spacing
                    // leaves id at -1. name must be non-null whenever any row is returned.
                    if (name.equals(displayName) && number.equals(number2)) {
                        id = c.getInt(c.getColumnIndexOrThrow(PhoneLookup._ID));
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Unlike the other factories, this one always loads the photo and skips the circle crop.
        return new ScContactAvatar(true, false, ctx, id, name, number, null);
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    @SuppressLint("NewApi")
    private void loadAvatar() {
        if (this.contactId != -1) {
            final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, this.contactId);
            // Resolves the id to a lookup URI, which is what AndroidUtils.openContactPhoto
            // receives instead of the plain id URI.
            final Uri lookupUri = Contacts.getLookupUri(this.context.getContentResolver(), uri);

            final InputStream is = AndroidUtils.openContactPhoto(this.context, lookupUri);
            // A null stream means the contact has no photo. The placeholder is used and
            // photoLoaded is false, so callers can tell the difference through isPhotoLoaded.
            if (is == null) {
                this.drawable = AndroidUtils.getPlaceholderDrawable(this.context);
                this.photoLoaded = false;
            } else {
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                Bitmap cropped;
                if (this.circleCrop) {
                    // The circle crop receives the app's background colour from resources. Without
                    // circleCrop, the decoded bitmap is used unchanged.
                    cropped = BitmapUtils.cropCircle(bitmap, ContextCompat.getColor(this.context, R.color.background_color));
                } else {
                    cropped = bitmap;
                }
                this.drawable = new BitmapDrawable(this.context.getResources(), cropped);
                this.photoLoaded = true;
                // The stream is closed only after decoding. A close failure is printed and
                // otherwise ignored, because the drawable has already been built.
                try {
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An unresolved contact (-1) never touches the provider and goes straight to the
            // placeholder.
            this.drawable = AndroidUtils.getPlaceholderDrawable(this.context);
            this.photoLoaded = false;
        }
    }

    public long getContactId() {
        return this.contactId;
    }

    /**
     * @return Primary display name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setDisplayName(final String newName) {
        this.displayName = newName;
    }

    /**
     * @return Phone number as string
     */
    public String getNumber() {
        return this.number;
    }

    public boolean isStarred() {
        return this.favorite;
    }

    public void setStarred(final boolean starred) {
        this.favorite = starred;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScContactAvatar)) {
            return false;
        }

        final ScContactAvatar avatar = (ScContactAvatar) o;

        // Only contactId is compared. Two avatars with different names or numbers but the same id
        // are equal, and every unresolved avatar (-1) equals every other.
        return this.contactId == avatar.getContactId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals. For example, id 5 gives 5 and id -1 gives 0.
        return (int) (this.contactId ^ (this.contactId >>> 32));
    }

    public boolean isPhotoLoaded() {
        return this.photoLoaded;
    }

    @Override
    public String toString() {
        // Returns empty only when both parts are null. If just one part is null, the word null
        // appears in its place; a name with no number gives name|null.
        if (this.displayName == null && this.number == null) {
            return "";
        }
        return this.displayName + "|" + this.number;
    }

    public Uri getLookupUri(final ContentResolver resolver) {
        return Contacts.getLookupUri(resolver,
                ContentUris.withAppendedId(Contacts.CONTENT_URI, getContactId()));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here must match the Parcel constructor exactly. context and drawable are
        // not written, so after unparceling they are null and getDrawable returns null.
        dest.writeLong(this.contactId);
        dest.writeString(this.displayName);
        dest.writeString(this.number);
        dest.writeString(this.phone);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeString(this.phoneticName);
        dest.writeString(this.lookupKey);
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeLong(this.photoId);
        dest.writeInt(this.photoLoaded ? 1 : 0);
        dest.writeInt(this.circleCrop ? 1 : 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. It does not load the photo, because
     * no context is available.
     */
    protected ScContactAvatar(final Parcel in) {
        this.contactId = in.readLong();
        this.displayName = in.readString();
        this.number = in.readString();
        this.phone = in.readString();
        this.selected = in.readByte() != 0;
        this.phoneticName = in.readString();
        this.lookupKey = in.readString();
        this.favorite = in.readByte() != 0;
        this.photoId = in.readLong();
        this.photoLoaded = in.readByte() != 0;
        this.circleCrop = in.readByte() != 0;
    }

    public static final Creator<ScContactAvatar> CREATOR = new Creator<ScContactAvatar>() {
        @Override
        public ScContactAvatar createFromParcel(Parcel source) {
            return new ScContactAvatar(source);
        }

        @Override
        public ScContactAvatar[] newArray(int size) {
            return new ScContactAvatar[size];
        }
    };
}

package pt.fraunhofer.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Simple class abstraction used to represent a single Contact
 */
public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ContactInfo";

    /** Directory where the contact photos are stored **/
    private static final String contactsDirectory = SmartCompanionApplication.getAppContext().getExternalFilesDir(null) + File
            .separator + "Contacts";

    /** Contact ID **/
    private Long mId = -1L;

    /** Index of the current Contact **/
    private int mIndex = -1;

    /** Contact lookup key string as defined by Android API **/
    private String mLookupKey = "";

    /** Contact name string **/
    private String mName = "";

    /** Contact phone numbers string **/
    private String mPhoneNumbers = "";

    /** Contact email addresses string **/
    private String mEmailAddresses = "";

    /** Contact photo **/
    private Bitmap mPhoto = null;

    /** Type of the Contact **/
    private String mType = "";

    /**
     * Returns the current Contact ID
     *
     * @return Contact ID
     */
    public Long getId() {

        return mId;
    }

    /**
     * Returns the current Contact name
     *
     * @return Contact name
     */
    public String getName() {

        return mName;
    }

    /**
     * Returns the current Contact phone numbers
     *
     * @return Contact phone numbers
     */
    public String getPhoneNumbers() {

        return mPhoneNumbers;
    }

    /**
     * Sets the current Contact ID
     *
     * @param id Contact ID
     */
    public void setId(final Long id) {

        mId = id;
    }

    public void setType(final String type) {

        mType = type;
    }

    /**
     * Returns the current Contact email address(es)
     *
     * @return Contact email address(es)
     */
    public String getEmails() {

        return mEmailAddresses;
    }

    /**
     * Sets the current Contact email address(es)
     */
    public void setEmails(final String emails) {

        mEmailAddresses = emails;
    }

    /**
     * Sets the current Contact lookup key
     *
     * @param lookupKey Contact lookup key
     */
    public void setLookupKey(final String lookupKey) {

        mLookupKey = lookupKey;
    }

    /**
     * Sets the current Contact name
     *
     * @param displayName Contact name
     */
    public void setDisplayName(final String displayName) {

        mName = displayName;
    }

    public void setPhoneNumbers(final String MSISDNS) {

        mPhoneNumbers = MSISDNS;
    }

    @Override
    public String toString() {

        return "ID: " + mId + "; Name: " + mName + "; Phone: " + mPhoneNumbers + "Type: " + mType + "; Photo: " + (mPhoto == null
                                                                                                                    ? "no"
                                                                                                                    : "yes");
    }

    /**
     * Custom serialized form: the fields are written in a fixed order, and readObject must read
     * them back in exactly this order and with the same types. The photo is not part of the
     * stream; it goes to a PNG file named after the ID.
     */
    private void writeObject(ObjectOutputStream oos)
            throws IOException {

        // mId is unboxed here, so a null ID throws NullPointerException before anything is
        // written.
        oos.writeLong(mId);
        oos.writeInt(mIndex);
        oos.writeObject(mLookupKey);
        oos.writeObject(mName);
        oos.writeObject(mPhoneNumbers);
        oos.writeObject(mType);
        oos.writeObject(mEmailAddresses);
        // the photo is stored in a separate file named after the contact ID
        if (mPhoto != null) {
            try {
                final File image = new File(contactsDirectory + File.separator + mId);
                // An existing file for this ID is left untouched, so the photo is written only the
                // first time a contact with this ID is serialized.
                if (!image.exists()) {
                    // A failed create is only logged. The stream is still opened, and any error
                    // from it is caught below.
                    if (!image.createNewFile()) {
                        AppLog.logErrorWithTag(TAG, "writeObject() unable to create file");
                    }
                    final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(image));
                    try {
                        mPhoto.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            } catch (Exception e) {
                AppLog.logDebugWithTag("Contacts", "SDCard access:" + e.getMessage());
            }
        }
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {

        // Must mirror the write order in writeObject.
        mId = ois.readLong();
        mIndex = ois.readInt();
        mLookupKey = (String) ois.readObject();
        mName = (String) ois.readObject();
        mPhoneNumbers = (String) ois.readObject();
        mType = (String) ois.readObject();
        mEmailAddresses = (String) ois.readObject();
        try {
            // The photo is restored only when a file for this ID exists; otherwise mPhoto stays
            // null.
            final File image = new File(contactsDirectory + File.separator + mId);
            if (image.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                final FileInputStream fis = new FileInputStream(image);
                try {
                    mPhoto = BitmapFactory.decodeStream(fis, null, options);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            AppLog.logDebugWithTag("Contacts", "SDCard access: " + e.getMessage());
        }
    }
}

/*
 * Represents one phone contact as a launcher shortcut that opens ContactCallActivity, and each
 * instance takes a new id from AppIds.nextId(). It keeps the contact id, number and display name,
 * plus an ScContactAvatar looked up by name and number that supplies the photo. Every constructor
 * and updateContact rebuild the avatar and the avatarReady snapshot, while createButton looks the
 * contact up again by id. Parcelling writes the name, number and id after the superclass data and
 * reads them back in that same order.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.List;

import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.other_apps.ContactCallActivity;

public class ContactAppFacade extends AbstractAppFacade {
    public static final Parcelable.Creator<ContactAppFacade> CREATOR = new Creator<ContactAppFacade>() {
        @Override
        public ContactAppFacade createFromParcel(Parcel source) {
            return new ContactAppFacade(source);
        }

        @Override
        public ContactAppFacade[] newArray(int size) {
            return new ContactAppFacade[size];
        }
    };
    private static final String TAG = ContactAppFacade.class.getSimpleName();
    /**
     * A value of -1 makes createButton return null, so the facade gets no launcher button.
     */
    private long contactId;
    private String phoneNumber;
    private ScContactAvatar avatar;
    private String displayName;
    /**
     * A snapshot of avatar.isPhotoLoaded() taken at the last construction or updateContact, and
     * not refreshed afterwards. getAvatarDrawable, by contrast, checks the avatar live.
     */
    private boolean avatarReady;

    /**
     * Takes the contact id, name and number from the avatar lookup rather than from the arguments,
     * so the stored values may differ from what the caller passed.
     */
    public ContactAppFacade(String number, String displayName) {
        super(AppIds.nextId(), ContactCallActivity.class);
        avatar = ScContactAvatar.fromNameAndNumber(SmartCompanionApplication.getAppContext(),
                displayName, number);
        contactId = avatar.getContactId();
        this.displayName = avatar.getDisplayName();
        this.phoneNumber = avatar.getNumber();
        avatarReady = avatar.isPhotoLoaded();
        setActive(true, false);
    }

    /**
     * Unlike the two-argument constructor, this one keeps the caller's id, number and name exactly
     * as given. The avatar lookup does not replace them.
     */
    public ContactAppFacade(long id, String number, String displayName) {
        super(AppIds.nextId(), ContactCallActivity.class);
        avatar = ScContactAvatar.fromNameAndNumber(SmartCompanionApplication.getAppContext(),
                displayName, number);
        phoneNumber = number;
        contactId = id;
        this.displayName = displayName;
        avatarReady = avatar.isPhotoLoaded();
        setActive(true, false);
    }

    private ContactAppFacade(Parcel in) {
        super(in);
        // These reads must match writeToParcel: name, then number, then id. Changing the order on
        // either side shifts every later read.
        displayName = in.readString();
        phoneNumber = in.readString();
        contactId = in.readLong();
        // The avatar itself is not parcelled, so it is rebuilt here from the restored name and
        // number.
        avatar = ScContactAvatar
                .fromNameAndNumber(SmartCompanionApplication.getAppContext(), displayName,
                        phoneNumber);
        avatarReady = avatar.isPhotoLoaded();
        setActive(true, false);
    }

    /**
     * Takes the id and number from the new avatar but keeps the display name that was passed in.
     * setActive is not called again here.
     */
    public void updateContact(Context context, String number, String displayName) {
        avatar = ScContactAvatar.fromNameAndNumber(context, displayName, number);
        contactId = avatar.getContactId();
        this.displayName = displayName;
        this.phoneNumber = avatar.getNumber();
        avatarReady = avatar.isPhotoLoaded();
    }

    @Override
    public String getLabel(Context context) {
        // An empty display name falls back to the number; for example, name "" and number
        // "912345678" gives "912345678".
        return displayName.isEmpty() ? phoneNumber : displayName;
    }

    public Drawable getAvatarDrawable() {
        // Falls back to the ic_placeholder drawable when there is no avatar, the avatar has no
        // drawable, or the photo has not loaded yet.
        if (avatar != null && avatar.getDrawable() != null && avatar.isPhotoLoaded()) {
            return avatar.getDrawable();
        } else {
            return ContextCompat
                    .getDrawable(SmartCompanionApplication.getAppContext(),
                            R.drawable.ic_placeholder);
        }
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.OTHER;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    @Override
    public String getTitle() {
        return phoneNumber;
    }

    @Override
    public int getColorRes() {
        return -1;
    }

    @Override
    public LauncherButton createButton(Context context) {
        if(contactId == -1)
            return null;
        // look the contact up again for its current name
        ScContactAvatar contact = ScContactAvatar.fromContactId(context, contactId, false);
        String name = contact.getDisplayName();
        // TextUtils.isEmpty covers both null and "". Either falls back to the freshly looked-up
        // number rather than the stored phoneNumber.
        if (TextUtils.isEmpty(name)) {
            name = contact.getNumber();
        }
        return new ContactButton(this, name);
    }

    public String getAvatarUri() {
        return avatar.getLookupUri(SmartCompanionApplication.getAppContext().getContentResolver())
                .toString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public String getUniqueKey() {
        // Keys the facade by phone number, so two contacts with the same number share a key. For
        // number "123", the key is the getClassName() result followed by "_123".
        return super.getClassName() + "_" + phoneNumber;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isDisplayed() {
        return true;
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, to match the super(in) call that the Parcel constructor
        // makes before reading these three fields.
        super.writeToParcel(dest, flags);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeLong(contactId);
    }

    public long getContactId() {
        return contactId;
    }

    public boolean isAvatarReady() {
        return avatarReady;
    }

    @Override
    public int getState() {
        return 4;
    }
}

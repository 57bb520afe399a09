/*
 * Describes the contacts entry for the launcher. It registers its app id with
 * ViewFavouritesActivity as the target and fixes the launcher metadata: the core group, order 4
 * and a drawable. CREATOR rebuilds it from a Parcel. Every answer is a constant, so reset and
 * update have no state to touch.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.contacts.ViewFavouritesActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class ContactsAppFacade extends AbstractAppFacade {

    /**
     * Android finds this public static field by its name when unparcelling. createFromParcel
     * passes the Parcel to the private constructor, which leaves all reading to the superclass
     * because this class adds no fields.
     */
    public static final Parcelable.Creator<ContactsAppFacade> CREATOR = new Parcelable.Creator<ContactsAppFacade>() {
        @Override
        public ContactsAppFacade createFromParcel(Parcel in) {
            return new ContactsAppFacade(in);
        }

        @Override
        public ContactsAppFacade[] newArray(int size) {
            return new ContactsAppFacade[size];
        }
    };

    public ContactsAppFacade() {
        super(AppIds.CONTACTS, ViewFavouritesActivity.class);
    }

    private ContactsAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.contacts_app_label);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    /**
     * Returns a drawable resource id, not a color value, despite the method name.
     */
    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_contacts;
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public int getState() {
        return 4;
    }

    /**
     * Hidden is true here, while the gallery and emergency facades return false.
     */
    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public void reset() {
        // Do nothing.
    }

    @Override
    public void update() {
        // Do nothing.
    }

    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }
}

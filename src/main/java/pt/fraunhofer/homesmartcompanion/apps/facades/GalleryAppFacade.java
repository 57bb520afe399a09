/*
 * Describes the gallery entry: the core group, order 6, a fixed drawable, and GalleryActivity as
 * the target. Every answer is a constant, so reset and update do nothing and no state needs
 * saving. The Parcel constructor and CREATOR leave everything to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.camera.ui.GalleryActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class GalleryAppFacade extends AbstractAppFacade {

    /**
     * Must stay a public static field named CREATOR so Android can rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<GalleryAppFacade> CREATOR = new Parcelable.Creator<GalleryAppFacade>() {
        @Override
        public GalleryAppFacade createFromParcel(Parcel in) {
            return new GalleryAppFacade(in);
        }

        @Override
        public GalleryAppFacade[] newArray(int size) {
            return new GalleryAppFacade[size];
        }
    };

    public GalleryAppFacade() {
        super(AppIds.GALLERY, GalleryActivity.class);
    }

    /**
     * Reads nothing itself, because the class adds no fields to the superclass's parcel format.
     */
    private GalleryAppFacade(Parcel in) {
        super(in);
    }

    public String getLabel(Context context) {
        return context.getString(R.string.gallery_app_label);
    }

    @Override
    public String getTitle() {
        return null;
    }

    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    /**
     * Returns a drawable resource id despite the method name.
     */
    public int getColorRes() {
        return R.drawable.ic_launcher_gallery;
    }

    public int getOrder() {
        return 6;
    }

    public boolean isRemovable() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isShortcut() {
        return true;
    }

    public int getState() {
        return 4;
    }

    /**
     * Not hidden, unlike the contacts and GoLiveWear facades.
     */
    public boolean isHidden() {
        return false;
    }

    public void reset() {
        // Do nothing.
    }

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

/*
 * Maps "pt.fraunhofer.launcher_apps" to the single app id AppIds.LAUNCHER_APPS_SETTINGS and no
 * feature ids. It adds no state, so parcelling is left to SkuItem.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class LauncherAppsSettingsSku extends SkuItem {

    /**
     * Parcelable needs this so that a parcelled instance comes back as this subclass and not as a
     * plain SkuItem.
     */
    public static final Parcelable.Creator<LauncherAppsSettingsSku> CREATOR = new Creator<LauncherAppsSettingsSku>() {
        @Override
        public LauncherAppsSettingsSku createFromParcel(Parcel in) {
            return new LauncherAppsSettingsSku(in);
        }

        @Override
        public LauncherAppsSettingsSku[] newArray(int size) {
            return new LauncherAppsSettingsSku[size];
        }
    };

    public LauncherAppsSettingsSku() {
        super();
    }

    protected LauncherAppsSettingsSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.LAUNCHER_APPS_SETTINGS);
    }

    @Override
    public List<Integer> getFeatureIds() {
        // Collections.emptyList() is immutable, so callers get an empty list rather than null and
        // cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.launcher_apps";
    }
}

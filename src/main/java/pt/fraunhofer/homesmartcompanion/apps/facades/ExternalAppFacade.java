/*
 * Wraps an installed third-party package as a launcher entry. The constructor and, when needed,
 * createButton read the label, icon, version and description through PackageManager. The
 * description may carry a priority and a group that set the sort order and launcher group;
 * otherwise the entry sorts last in the other group. Label, group, order and version travel
 * through a Parcel but the icon does not, so an unparcelled instance reloads package data the
 * first time it builds a button. Sorting breaks superclass ties by label and then package name.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ExternalAppFacade extends AbstractAppFacade {

    private static final String TAG = ExternalAppFacade.class.getSimpleName();
    private String label;
    /**
     * This field is not parcelled, so it is null after unparcelling until createButton reloads it.
     */
    private Drawable icon;
    private LauncherGroup group;
    public static final Parcelable.Creator<ExternalAppFacade> CREATOR = new Parcelable.Creator<ExternalAppFacade>() {
        @Override
        public ExternalAppFacade createFromParcel(Parcel in) {
            return new ExternalAppFacade(in);
        }

        @Override
        public ExternalAppFacade[] newArray(int size) {
            return new ExternalAppFacade[size];
        }
    };

    private int sortOrder;
    private String versionName;

    /**
     * Throws NameNotFoundException when the package isn't installed, so no instance is created for
     * a missing package. The empty class name leaves only the package in the ComponentName.
     */
    public ExternalAppFacade(Context context, String packageName, int appId) throws PackageManager
            .NameNotFoundException {
        super(appId, new ComponentName(packageName, ""));
        loadPackageInfo(context, packageName);
    }

    @Override
    public String getLabel(Context context) {
        return label;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public LauncherGroup getGroup() {
        return group;
    }

    @Override
    public int getOrder() {
        return sortOrder;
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
        return false;
    }

    @Override
    public int getColorRes() {
        return -1;
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void reset() {
        // Do nothing.
    }

    @Override
    public void update() {
        // Do nothing.
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }

    /**
     * Keys by package name, so two instances for the same package share one key whatever their app
     * ids.
     */
    @Override
    public String getUniqueKey() {
        return getPackageName();
    }

    @Override
    public LauncherButton createButton(Context context) {
        // A null icon means the instance came from a Parcel. Reloading rewrites every loaded
        // field, including label, group and sort order, not just the icon.
        if (icon == null) {
            try {
                loadPackageInfo(context, getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.logWarnWithTag(TAG, "App with package name: " + getPackageName() + ", not found.");
                // An uninstalled package yields no button; callers receive null.
                return null;
            }
        }

        return new LauncherButton(this, label, icon);
    }

    private void loadPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        label = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        icon = packageManager.getApplicationIcon(applicationInfo);
        versionName = packageInfo.versionName;

        // Without a description both fields get their defaults: Integer.MAX_VALUE puts the entry
        // after any parsed priority, in the other group.
        CharSequence description = applicationInfo.loadDescription(packageManager);
        if (description != null) {
            parseAppDescription(String.valueOf(description));
        } else {
            sortOrder = Integer.MAX_VALUE;
            group = LauncherGroup.OTHER;
        }
    }

    /**
     * For "priority:2;group:health;" the priority runs from index 9 to the first ';' at 10, giving
     * 2. The group runs from index 17 to the last ';' at 23, giving "health", which parseGroup
     * maps to HEALTH. Priority must come before group: the priority text ends at the first ';' in
     * the whole string, and the group text runs to the last ';'. A missing key gives that key's
     * default.
     */
    private void parseAppDescription(String description) {
        try {
            int prioIndex = description.indexOf("priority:");
            if (prioIndex >= 0) {
                int firstIndex = prioIndex + "priority:".length();
                String order = description.substring(firstIndex, description.indexOf(";"));
                sortOrder = Integer.parseInt(order);
            } else {
                sortOrder = Integer.MAX_VALUE;
            }

            int groupIndex = description.indexOf("group:");
            if (groupIndex >= 0) {
                int firstIndex = groupIndex + "group:".length();
                int lastIndex = description.lastIndexOf(";");
                group = parseGroup(description.substring(firstIndex, lastIndex));
            } else {
                group = LauncherGroup.OTHER;
            }

        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            // A non-numeric priority or a misplaced ';' resets both fields to the defaults.
            sortOrder = Integer.MAX_VALUE;
            group = LauncherGroup.OTHER;
            AppLog.logErrorWithTag(TAG, "parseAppDescription: " + e.getMessage());
        }
    }

    private LauncherGroup parseGroup(String group) {
        try {
            // Upper-casing with the English locale keeps the match independent of the device
            // locale. Any name that isn't a LauncherGroup constant, including one with stray text,
            // falls back to OTHER.
            return LauncherGroup.valueOf(group.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return LauncherGroup.OTHER;
        }
    }

    @Override
    public int compareFacades(AppFacade other) {

        // Only ties in the superclass ordering against another external facade are broken here.
        // Ties with other facade types stay 0.
        int result = super.compareFacades(other);

        if (result == 0 && other instanceof ExternalAppFacade) {
            ExternalAppFacade otherFacade = (ExternalAppFacade) other;
            result = compareByLabelAndPackage(otherFacade);
        }

        return result;
    }

    @Override
    public int compareTo(Object other) {
        // The cast means any argument that isn't an AppFacade raises ClassCastException.
        return compareFacades((AppFacade) other);
    }

    private int compareByLabelAndPackage(ExternalAppFacade otherFacade) {
        int result;
        // Compares labels ignoring case, then package names, so equal labels still get a fixed
        // order.
        result = label.compareToIgnoreCase(otherFacade.label);
        if (result == 0) {
            result = getComponentName().getPackageName().compareToIgnoreCase(otherFacade
                    .getComponentName().getPackageName());
        }
        return result;
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the superclass part. The group
     * travels as its ordinal, so reordering LauncherGroup constants changes which group a written
     * parcel reads back as.
     */
    private ExternalAppFacade(Parcel in) {
        super(in);
        label = in.readString();
        group = LauncherGroup.values()[in.readInt()];
        sortOrder = in.readInt();
        versionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label);
        // The group must be non-null here. loadPackageInfo sets it on every path that completes
        // without throwing.
        dest.writeInt(group.ordinal());
        dest.writeInt(sortOrder);
        dest.writeString(versionName);
    }
}

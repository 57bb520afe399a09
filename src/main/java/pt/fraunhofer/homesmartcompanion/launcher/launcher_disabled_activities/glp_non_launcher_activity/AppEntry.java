package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.graphics.drawable.Drawable;

/**
 * Snapshot of one launcher button for the grid. className is filled with the app facade's class
 * name.
 */
public class AppEntry {
    public String label;
    public Drawable icon;
    public String className;
    /**
     * Boxed, but the constructor always sets it from a primitive, so it is never null there.
     */
    public Boolean notifications;

    public AppEntry(String label, Drawable icon, String className, boolean hasNotifications) {
        this.notifications = hasNotifications;
        this.label = label;
        this.icon = icon;
        this.className = className;
    }
}

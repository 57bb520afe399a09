/*
 * Callback for a grid cell tap, passing the cell's adapter position.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

public interface OnAppClickListener {
    void onItemClick(int intoIndex);
}

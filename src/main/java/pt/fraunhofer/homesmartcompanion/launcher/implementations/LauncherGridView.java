/*
 * Grid view that holds an AppsAdapter filled with a copy of the buttons manager's current list.
 * The constructor installs a default adapter, and setColumnCount() replaces it with a new one for
 * the given column count. reloadApps() gives the same adapter a fresh copy and schedules a
 * refresh. launchApp() finds a button in the adapter's list and forwards the click to it.
 */
package pt.fraunhofer.homesmartcompanion.launcher.implementations;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class LauncherGridView extends GridView {

    private static final String TAG = LauncherGridView.class.getSimpleName();

    private AppsAdapter adapter;

    public LauncherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(getAppsAdapter());
    }

    public void setGridViewAppsAdapter(AppsAdapter adapter) {
        this.adapter = adapter;
        setAdapter(this.adapter);
    }

    public void setColumnCount(int columnCount) {
        this.setNumColumns(columnCount);
        // The list is copied, so later changes in the manager show only after reloadApps();
        // columnCount == 2 is passed as the portrait flag.
        adapter = new AppsAdapter(getContext(), new ArrayList<>(LauncherButtonsManager.getInstance().getButtons()), columnCount == 2);
        setAdapter(adapter);
        this.requestLayout();
        refreshAdapter();
    }

    public void reloadApps() {
        // Keeps the same adapter and only swaps its list, then posts the change notification.
        adapter.setApps(new ArrayList<>(LauncherButtonsManager.getInstance().getButtons()));
        refreshAdapter();
        this.requestLayout();
    }

    private AppsAdapter getAppsAdapter() {
        if (adapter == null) {
            // Created lazily, so the constructor and refreshAdapter() always get an adapter.
            adapter = new AppsAdapter(getContext(), new ArrayList<>(LauncherButtonsManager.getInstance().getButtons()), this.getNumColumns() == 2);
        }
        return adapter;
    }

    private void refreshAdapter() {
        getAppsAdapter().refresh();
    }

    public void launchApp(Activity activity, AppFacade app) {

        if (adapter != null && adapter.apps != null) {
            List<LauncherButton> apps = adapter.apps;

            // indexOf compares the given facade with each button through equals; -1 means no match
            // and nothing is launched.
            int position = apps.indexOf(app);
            if (position >= 0) {
                LauncherButton tmp = apps.get(position);

                if (tmp != null) {
                    tmp.onClick(activity);
                }
            }
        } else {
            AppLog.logWarnWithTag(TAG, "GridView Adapter or list is null!");
        }
    }
}

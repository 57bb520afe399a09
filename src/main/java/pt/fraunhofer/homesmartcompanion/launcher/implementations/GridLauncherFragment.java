/*
 * Launcher fragment that shows the buttons in a grid. It inflates the grid page, passes the column
 * count to the grid, and forwards content reloads and app launch requests to that grid.
 */
package pt.fraunhofer.homesmartcompanion.launcher.implementations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherFragment;

public class GridLauncherFragment extends LauncherFragment {

    protected LauncherGridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.launcher_fragment_grid_page, container, false);
        gridView = (LauncherGridView) rootView.findViewById(R.id.launcherGridView);
        // setColumnCount also builds a new adapter from the buttons manager's list, so the grid is
        // filled here.
        gridView.setColumnCount(columnCount);

        return rootView;
    }

    @Override
    public void reloadContent() {
        gridView.reloadApps();
    }

    @Override
    public LauncherType getLauncherType() {
        return LauncherType.BASIC;
    }

    @Override
    public void setApp(AppFacade app) {
        // Needs onCreateView to have run first, since gridView is assigned there.
        gridView.launchApp(getActivity(), app);
    }
}

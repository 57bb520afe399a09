/*
 * Base class for launcher fragments. create picks the pager implementation for ADVANCED and the
 * grid one otherwise, and stores the column count in the arguments under COLUMN_NUMBER. onCreate
 * reads that count back into columnCount, and onAttach keeps the host as a FragmentActivity for
 * subclasses to use.
 */
package pt.fraunhofer.homesmartcompanion.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.implementations.GridLauncherFragment;
import pt.fraunhofer.homesmartcompanion.launcher.implementations.pager.PagerLauncherFragment;

/**
 * This class is an abstract class that must be extended in order to the final launcher be created.
 */
public abstract class LauncherFragment extends Fragment {

    public enum LauncherType {
        ADVANCED,
        BASIC
    }

    protected int columnCount;
    protected FragmentActivity activity;

    public static LauncherFragment create(final int columns, final LauncherType type) {
        LauncherFragment fragment;

        if (type == LauncherType.ADVANCED) {
            fragment = new PagerLauncherFragment();
        } else {
            fragment = new GridLauncherFragment();
        }

        final Bundle arguments = new Bundle(1);
        arguments.putInt("COLUMN_NUMBER", columns);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, or before onCreate runs, columnCount stays 0.
            columnCount = getArguments().getInt("COLUMN_NUMBER");

        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Casting requires a FragmentActivity host; any other Activity throws ClassCastException
        // here.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    public int getColumnCount() {
        return columnCount;
    }


    public abstract void setApp(AppFacade app);

    public abstract void reloadContent();

    public abstract LauncherType getLauncherType();
}

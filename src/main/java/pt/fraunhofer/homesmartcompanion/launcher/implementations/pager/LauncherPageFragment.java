/*
 * Shows one page of the launcher grid. It receives a half-open range of button indices through its
 * arguments and, once the inherited grid view exists, fills the grid with an adapter over a copy
 * of that slice of the shared button list.
 */
package pt.fraunhofer.homesmartcompanion.launcher.implementations.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.implementations.AppsAdapter;
import pt.fraunhofer.homesmartcompanion.launcher.implementations.GridLauncherFragment;

public class LauncherPageFragment extends GridLauncherFragment {

    private int startIndex;
    private int endIndex;

    /**
     * Builds a page for buttons from startIndex inclusive to endIndex exclusive; of the three
     * arguments, only the two indices are read in this class.
     */
    public static LauncherPageFragment newInstance(int columnNumber, int startIndex, int endIndex) {
        LauncherPageFragment fragment = new LauncherPageFragment();
        Bundle args = new Bundle(1);
        args.putInt("COLUMN_NUMBER", columnNumber);
        args.putInt("START_INDEX", startIndex);
        args.putInt("END_INDEX", endIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startIndex = getArguments().getInt("START_INDEX");
            endIndex = getArguments().getInt("END_INDEX");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The sublist is copied so the page holds its own list. subList throws if the range no
        // longer fits the current button count, and without arguments both indices stay 0, which
        // gives an empty page.
        ArrayList apps = new ArrayList<>(
                LauncherButtonsManager.getInstance().getButtons().subList(startIndex, endIndex));
        gridView.setGridViewAppsAdapter(new AppsAdapter(getContext(), apps, columnCount == 2));
        return root;
    }

}

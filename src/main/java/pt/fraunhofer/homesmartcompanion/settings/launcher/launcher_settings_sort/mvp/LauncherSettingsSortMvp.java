/*
 * Declares the shared keys, an int constant and the view, presenter and model contracts for a
 * screen that loads launcher elements, lets the user reorder them and applies lists of apps to add
 * and remove. The view is told when loading finishes and when data changes.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import java.util.List;

import o.LauncherElement;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;

public class LauncherSettingsSortMvp {
    public static final String CURRENT_APPS = "current_apps";
    public static final String SELECTED = "selected_apps";
    public static final String UNSELECTED = "unselected_apps";
    public static final int UPDATE_LAUNCHER_APPS = 506;

    interface View {
        void notifyUpdate();

        void finishLoading(List<LauncherElement> launcherElements);

        void showActivityLevelRemovedInfo();
    }

    interface Presenter {
        void load();

        void moveItem(int from, int to);

        void processChanges(List<AbstractAppFacade> toadd, List<AbstractAppFacade> toremove);

        void backendUpdateOrder();

        void close();

        List<AbstractAppFacade> getSelected();
    }

    public interface Model {
        List<LauncherElement> getCurrentLauncherElements();

        void saveLauncherState(List<LauncherElement> launcherElements, List<AbstractAppFacade> usapps);

        /**
         * Takes the apps to add and to remove and returns the resulting element list, matching the
         * pair of lists that the presenter's processChanges receives.
         */
        List<LauncherElement> update(List<AbstractAppFacade> toadd, List<AbstractAppFacade> toremove);
    }
}

/*
 * Declares the sort-screen presenter's operations: loading buttons, moving one, applying a new app
 * selection, reading the current order and saving it.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;

public class LauncherSettingsSortContract {

    interface Presenter {

        void moveItem(int fromPosition, int toPosition);

        void updateApps(List<AbstractAppFacade> selectedApps, List<AbstractAppFacade> unselectedApps);

        void loadApps();

        void saveChanges();

        List<AbstractAppFacade> getApps();
    }
}

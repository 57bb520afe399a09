/*
 * Declares the three roles of the launcher-settings screen: a model that builds rows and finds
 * apps left out of them, a view told when rows are ready, and a presenter that takes row clicks
 * and reports the chosen apps.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder.ItemClickListener;

public class LauncherSettingsContract {

    public interface LauncherSettingsModel {
        List<ILauncherSettingsItem> getItems();
        List<AbstractAppFacade> getRemainingApps();
    }

    interface LauncherSettingsView {
        void onItemsLoaded(List<ILauncherSettingsItem> items);
    }

    interface LauncherSettingsPresenter extends ItemClickListener<ILauncherSettingsItem> {

        void start();
        void stop();
        /**
         * true returns apps of checked rows and false those of unchecked rows plus extras; see
         * LauncherSettingsPresenterImpl.
         */
        List<AbstractAppFacade> getSelectedApps(boolean removable);
    }
}

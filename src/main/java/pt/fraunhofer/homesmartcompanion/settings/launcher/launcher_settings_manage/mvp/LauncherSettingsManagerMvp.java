package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import java.util.List;

import o.qx;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;

/**
 * Contract for the launcher settings screen. Model is public because the interactor in the parent
 * package uses it; View and Presenter stay package-private.
 */
public class LauncherSettingsManagerMvp
{
    interface View
    {
        /**
         * When data is ready this function will be called.
         * @param buttons the list for the recyclerview adapter
         */
        void finishLoading(List<ILauncherSettingsItem> buttons);
    }

    interface Presenter extends qx.u2cb<ILauncherSettingsItem>
    {
        /**
         * Starts loading the content for the recycler view.
         */
        void load();

        /**
         * Cancels the pending load.
         */
        void close();

        /**
         * Toggles the row and records it as user-changed; a second click on the same row cancels
         * the record.
         */
        void onClickRow(ILauncherSettingsItem button);

        /**
         * This function will find the selected or unselected buttons from the recycler view
         * @param selected, if true returns the selected launcher elements
         *                  otherwise the unselected ones plus the elements that have conflicts
         * @return a list of all selected or unselected launcher elements
         */
        List<AbstractAppFacade> getSelected(boolean selected);
    }

    public interface Model
    {
        /**
         * @return the launcher elements to show, in form of list
         */
        List<ILauncherSettingsItem> getCurrentLauncherElements();

        /**
         * This function is called when there are data loaded but can be the case that some items are gone.
         * @return the currently saved items that are not loaded in the model
         */
        List<AbstractAppFacade> checkForInconsisntItems();
    }
}

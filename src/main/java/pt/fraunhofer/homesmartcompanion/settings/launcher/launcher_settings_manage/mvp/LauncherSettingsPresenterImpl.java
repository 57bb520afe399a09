/*
 * Presenter for the settings screen. It hands the model to an interactor that loads rows using the
 * background and main-thread executors, then keeps the rows it gets back, passes them to the view
 * and records row toggles. On confirm, getSelectedApps turns the rows into the checked and
 * unchecked app lists. onItemsLoaded must run before clicks or getSelectedApps, because items and
 * toggledItems are set there.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.LauncherSettingsPresenter;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.LauncherSettingsPresenter.ItemsCallback;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class LauncherSettingsPresenterImpl implements ItemsCallback,
        LauncherSettingsContract.LauncherSettingsPresenter,
        ListItemHolder.ItemClickListener<ILauncherSettingsItem>
{

    public static final String TAG = "c";

    private LauncherSettingsContract.LauncherSettingsView view;
    private LauncherSettingsContract.LauncherSettingsModel model;
    /**
     * This loader calls back onItemsLoaded with the model's rows; it shares the presenter's name
     * but is a separate class.
     */
    private LauncherSettingsPresenter interactor;
    private List<ILauncherSettingsItem> items;
    /**
     * Holds rows toggled an odd number of times, in first-toggle order; getSelectedApps uses this
     * order for the checked list.
     */
    private List<ILauncherSettingsItem> toggledItems;

    @Override
    public void onItemClick(ILauncherSettingsItem item) {
        toggleItem(item);
    }

    public LauncherSettingsPresenterImpl(TaskSubmitter backgroundTaskSubmitter,
                                         MainThreadPoster mainThreadTaskSubmitter,
                                         LauncherSettingsContract.LauncherSettingsView view,
                                         LauncherSettingsContract.LauncherSettingsModel model) {

        this.view = view;
        this.model = model;

        // The presenter passes itself as the ItemsCallback that receives the loaded rows.
        this.interactor = new LauncherSettingsPresenter(
                backgroundTaskSubmitter,
                mainThreadTaskSubmitter,
                model,
                this);
    }

    @Override
    public void start() {
        interactor.execute();
    }

    @Override
    public void stop() {
        interactor.markCancelled();
    }

    @Override
    public List<AbstractAppFacade> getSelectedApps(boolean removable) {
        List<AbstractAppFacade> selectedApps = new ArrayList<>();
        /*
         * Create the selected apps list
         */
        for(ILauncherSettingsItem item : items) {
            // Header rows are skipped; only NORMAL_ITEM rows carry an app facade.
            if(item.getViewType() == ILauncherSettingsItem.RowType.NORMAL_ITEM.ordinal()) {
                // true keeps checked rows and false keeps unchecked ones.
                if(item.isChecked() == removable) {
                    selectedApps.add((AbstractAppFacade) item.getButton().getAppFacade());
                }
            }
        }

        /*
         * Move toggled apps to the end, in the order they were toggled
         */
        if(removable) {
            // Example: checked [A, B, C] with toggledItems [B, A] becomes [A, C, B], then [C, B,
            // A]. A toggled row that is now unchecked is not in the list, so indexOf gives -1 and
            // it is skipped.
            for (ILauncherSettingsItem item : toggledItems) {
                int index = selectedApps.indexOf(item.getButton().getAppFacade());
                if (index != -1) {
                    AbstractAppFacade facade = selectedApps.get(index);
                    selectedApps.remove(index);
                    selectedApps.add(facade);
                }
            }
        }

        /*
         * Add external apps
         */
        if(!removable) {
            // Selected external apps that got no row are reported as unselected.
            selectedApps.addAll(model.getRemainingApps());

            /*
             * Add extra contacts
             */
            if (selectedApps.contains(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACTS))) {
                if (!selectedApps.contains(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_1))) {
                    selectedApps.add((AbstractAppFacade) SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_1));
                }
                if (!selectedApps.contains(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_2))) {
                    selectedApps.add((AbstractAppFacade) SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_2));
                }
            }

        }
        else {
            if (!selectedApps.contains(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACTS))) {
                // On the checked side the extras are dropped when contacts is not checked, so they
                // stay with contacts.
                selectedApps.remove(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_1));
                selectedApps.remove(SmartCompanionApplication.getAppsHolder().getApp(AppIds.CONTACT_EXTRA_2));
            }
        }

        return selectedApps;
    }

    @Override
    public void onItemsLoaded(List<ILauncherSettingsItem> items) {
        this.items = items;
        // Each load starts a fresh toggle log.
        toggledItems = new ArrayList<>();
        view.onItemsLoaded(items);
    }

    public void toggleItem(ILauncherSettingsItem lastSettingsItem) {
        lastSettingsItem.toggle();

        // Toggling a row back removes it from the log, so it keeps its place in getSelectedApps.
        if(toggledItems.contains(lastSettingsItem)) {
            toggledItems.remove(lastSettingsItem);
        }
        else {
            toggledItems.add(lastSettingsItem);
        }
    }
}

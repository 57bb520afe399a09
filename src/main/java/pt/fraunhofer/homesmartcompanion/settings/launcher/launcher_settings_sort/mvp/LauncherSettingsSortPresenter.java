/*
 * Sits between the sort screen and a LauncherSortPresenter that loads and saves; results return
 * through onButtonsLoaded and onFallAlertRemoved. The loaded list is the same object the view
 * shows, so moveItem only edits it and asks for a refresh, and saveChanges compares it with a
 * snapshot from an unchanged load.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.LauncherSortPresenter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class LauncherSettingsSortPresenter implements LauncherSortPresenter.Callback, LauncherSettingsSortContract.Presenter {

    public static final String TAG = "c";

    private LauncherSettingsSortView view;
    private LauncherSortPresenter interactor;
    private List<LauncherButton> buttons;
    private List<LauncherButton> originalButtons;
    private List<AbstractAppFacade> apps;

    public LauncherSettingsSortPresenter(TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster, LauncherSettingsSortView view, LauncherSettingsSortModel model) {
        this.view = view;
        this.interactor = new LauncherSortPresenter(taskSubmitter, mainThreadPoster, model, this);
    }

    @Override
    public void loadApps() {
        interactor.execute();
    }

    @Override
    public void saveChanges() {
        interactor.markCancelled();
        // The pending load is always cancelled, but data is written only when the order or contents differ from
        // the baseline.
        if (buttons != null && !buttons.equals(originalButtons)) {
            interactor.setData(buttons, apps);
            interactor.execute();
        }
    }

    @Override
    public void moveItem(int from, int to) {
        if (from == to) {
            return;
        }
        // Removing then inserting at the target matches drop positions: moving 0 to 2 in [A, B, C]
        // gives [B, C], then [B, C, A].
        final LauncherButton item = buttons.remove(from);
        buttons.add(to, item);
        view.refreshList();
    }

    @Override
    public void updateApps(List<AbstractAppFacade> selectedApps, List<AbstractAppFacade> unselectedApps) {
        this.apps = unselectedApps;
        // unselectedApps are kept so a later saveChanges can pass them along with the buttons.
        interactor.setFacades(selectedApps, unselectedApps);

        interactor.execute();
    }

    @Override
    public List<AbstractAppFacade> getApps() {
        // Buttons must already be loaded, and each button's facade must be an AbstractAppFacade
        // for the cast to hold; the result is an ArrayList, which the view relies on when it casts
        // it.
        List<AbstractAppFacade> tempApps = new ArrayList<>();
        for (LauncherButton button : buttons) {
            tempApps.add((AbstractAppFacade) button.getAppFacade());
        }
        return tempApps;
    }

    @Override
    public void onButtonsLoaded(List<LauncherButton> buttons, boolean hasChanged) {
        view.showButtons(buttons);
        // The snapshot is taken only for loads reported as unchanged, and as a separate list, so
        // later moves on the shared list leave the baseline as it was.
        if (! hasChanged) {
            originalButtons = new ArrayList<>();
            for (LauncherButton button : buttons) {
                originalButtons.add(button);
            }
        }
        this.buttons = buttons;
    }

    @Override
    public void onFallAlertRemoved() {
        view.showInformDialog();
    }
}

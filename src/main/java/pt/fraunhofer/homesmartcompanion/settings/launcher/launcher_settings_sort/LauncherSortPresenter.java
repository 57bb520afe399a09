/*
 * Runs one of three launcher-sort jobs as a task, chosen by which setter was called before it
 * runs. With no setter, it loads buttons from the model and posts them to the callback with
 * first_run false. After setData, it saves the order and selection and broadcasts a forced app
 * update. After setFacades, it removes the buttons of the selected facades, appends buttons for
 * the given facades and posts the result with first_run true. Every callback method is posted
 * through the MainThreadPoster.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortModel;
import pt.fraunhofer.homesmartcompanion.util.AppUpdateActions;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LauncherSortPresenter extends BaseTask
{
    public static final String TAG = "b";

    /**
     * Supplies the buttons, the context and saveApps.
     */
    private LauncherSettingsSortModel presenter;
    private Callback callback;
    /**
     * Working list of buttons, set by setData or loadButtons and changed in place by pruneButtons
     * and addMissingFacades. setFacades does not set it, so in state 2 it must already hold a list
     * from an earlier load or setData.
     */
    private List<LauncherButton> buttons;
    private List<AbstractAppFacade> facades;
    private List<AbstractAppFacade> selectedFacades;

    /**
     * Stays 0 until setData sets 1 or setFacades sets 2; the last setter called before running
     * decides what run does.
     */
    private int state = 0;

    public LauncherSortPresenter(TaskSubmitter taskSubmitter, MainThreadPoster poster,
                                    LauncherSettingsSortModel presenter,
                                    Callback callback)
    {
        super(taskSubmitter, poster);
        this.presenter = presenter;
        this.callback = callback;
    }

    /**
     * Stores the ordered buttons and the selected facades to be saved.
     */
    public void setData(List<LauncherButton> order_buttons, List<AbstractAppFacade> selectedButtons)
    {
        this.buttons = order_buttons;
        this.selectedFacades = selectedButtons;
        state = 1;
    }


    @Override
    public void run() {
        switch (state) {
            // Only the load path checks cancelled; the save and prune paths run to the end.
            case 0: loadButtons();
                break;
            // The broadcast follows saveApps, and this path posts nothing to the callback.
            case 1: saveButtons(buttons, selectedFacades);
                    sendUpdateBroadcast();
                    break;
            case 2:
                pruneButtons();
                addMissingFacades();
                // Posted after both list changes so the callback receives the final list.
                poster.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onButtonsLoaded(buttons, true);
                    }
                });
        }
    }

    /**
     * Broadcasts a request to update the installed apps.
     */
    private void sendUpdateBroadcast() {
        Context context = SmartCompanionApplication.getAppContext();
        Intent intent = new Intent(AppUpdateActions.FORCE_UPDATE_APPS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Stores the facades to add and the selected facades whose buttons are removed.
     */
    public void setFacades(List<AbstractAppFacade> facades, List<AbstractAppFacade> selectedFacades) {
        this.state = 2;
        this.facades = facades;
        this.selectedFacades = selectedFacades;
    }

    /**
     * Loads the buttons and hands them to the callback unless cancelled.
     */
    private void loadButtons() {
            buttons = presenter.getButtons();
        // If the task was cancelled after loading, nothing is posted, though buttons still holds
        // the loaded list.
        if (cancelled)
            return;
        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onButtonsLoaded(buttons, false);
            }
        });
    }

    private void saveButtons(List<LauncherButton> buttons, List<AbstractAppFacade> selectedFacades) {
        presenter.saveApps(buttons, selectedFacades);
    }

    /**
     * Removes the buttons of the selected facades and resets those facades.
     */
    private void pruneButtons() {
        // Matches are collected first and removed after the loops, because removing from buttons
        // while iterating it throws ConcurrentModificationException.
        List<LauncherButton> deletedButtons = new ArrayList<LauncherButton>();
        for  (LauncherButton button: buttons) {
            for (AbstractAppFacade f : selectedFacades) {
                // A button matches a selected facade only when both the facade class name and the
                // label are equal, so two buttons of one app class with different labels stay
                // apart.
                if (f.getClassName().equals(button.getAppFacade().getClassName())
                        && f.getLabel(presenter.getContext()).equals(button.getLabel())) {
                    deletedButtons.add(button);

                    // notify when the fall alert app is removed while fall detection is enabled
                    if (f.getAppId() == AppIds.FALL_ALERT && (SettingsManager.getInstance()
                            .getRepository()
                            .getActivityMonitoringSettings().isFallRiskEnable() ||
                            SettingsManager.getInstance()
                                    .getRepository()
                                    .getActivityMonitoringSettings()
                                    .isFallDetectionEnable())) {

                        poster.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFallAlertRemoved();
                            }
                        });
                    }
                }
            }
        }

        for (LauncherButton b : deletedButtons) {
            buttons.remove(b);
            b.getAppFacade().reset();
        }
    }

    private void addMissingFacades() {
        for (AbstractAppFacade f : facades) {
            // Each new button is appended after update is called on its facade, so added apps land
            // at the end of the current order.
            LauncherButton b = f.createButton(presenter.getContext());
            if (buttons.contains(f)) {
                continue;
            }
            f.update();
            buttons.add(b);
        }
    }

    public interface Callback {
        void onFallAlertRemoved();
        void onButtonsLoaded(List<LauncherButton> buttons, boolean first_run);
    }
}

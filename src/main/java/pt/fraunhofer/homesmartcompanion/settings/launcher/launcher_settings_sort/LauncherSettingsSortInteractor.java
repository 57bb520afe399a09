/*
 * Performs launcher button work as one of three actions chosen by a mode field: a first load from
 * the model, saving a new order and broadcasting the change, or merging apps that became available
 * or unavailable. Callers pick the action through setNavigationMode, save or processAppChanges
 * before run executes, and results reach the CallBack by posting to the main thread.
 * mLauncherBtnsToSave is shared across actions: the load fills it, and the change action edits
 * that same list in place and posts it back.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import o.Actions;
import o.AppButton;
import o.AppContext;
import o.BroadcastHelper;
import o.FacadeTypes;
import o.Interactor;
import o.MainThread;
import o.ThreadExecutor;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.SettingsFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortModel;

public class LauncherSettingsSortInteractor extends Interactor {

    public static final String TAG = LauncherSettingsSortInteractor.class.getSimpleName();
    @InteractorState
    private int mInteractorState = INITIAL_LOAD;
    static final int INITIAL_LOAD = 0;
    static final int SAVE_CHANGES = 1;
    static final int CHANGE_APPS = 2;

    private CallBack mCallBack;
    private LauncherSettingsSortModel mModel;

    private List<AppButton> mLauncherBtnsToSave;
    private List<AbstractAppFacade> mUnavailable;
    private List<AbstractAppFacade> mAvailable;

    /**
     * Parametrized constructor
     * @param threadExecutor - an thread executor
     * @param mainThread - an main thread
     * @param model - a model
     * @param callback - callback listener
     */
    public LauncherSettingsSortInteractor(final ThreadExecutor threadExecutor,
                                          final MainThread mainThread,
                                          LauncherSettingsSortModel model,
                                          CallBack callback) {
        super(threadExecutor, mainThread);
        mModel = model;
        mCallBack = callback;
    }

    public void setNavigationMode(@InteractorState int state) {
        mInteractorState = state;
    }

    @InteractorState
    public int getInteractorState() {
        return mInteractorState;
    }

    /**
     * Only stores the lists and switches the mode; nothing is saved until run executes.
     */
    public void save(List<AppButton> launcherButtons, List<AbstractAppFacade> unavailableApps) {
        mLauncherBtnsToSave = launcherButtons;
        mUnavailable = unavailableApps;
        mInteractorState = SAVE_CHANGES;
    }

    @Override
    public void run() {
        switch (mInteractorState) {
            case INITIAL_LOAD:
                loadLauncherButtonsAction();
                return;
            case SAVE_CHANGES:
                saveLauncherButtonsAction(mLauncherBtnsToSave, mUnavailable);
                // The launcher update broadcast is sent only after saveLauncherState has returned.
                updateNotifications();
                return;
            case CHANGE_APPS:
                // Removal runs before addition, so an app listed as both unavailable and available
                // is removed and then added back as a new button.
                removeApps();
                addApps();
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes true here, whereas the first load passes false.
                        mCallBack.onLauncherButtonsLoaded(mLauncherBtnsToSave, true);
                    }
                });
            default:
                return;
        }
    }

    private void updateNotifications() {
        Intent intent = new Intent(Actions.LAUNCHER_UPDATE);
        Context context = AppContext.getContext();
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Processing app changes
     * @param availableApps a list with available apps
     * @param unavailableApps a list with unavailable apps
     */
    public void processAppChanges(List<AbstractAppFacade> availableApps, List<AbstractAppFacade> unavailableApps) {
        mInteractorState = CHANGE_APPS;
        mAvailable = availableApps;
        mUnavailable = unavailableApps;
    }

    private void loadLauncherButtonsAction() {
        // The list is loaded even when the interactor is canceled; only the callback is skipped.
        mLauncherBtnsToSave = mModel.getCurrentLauncherElements();

        if (mIsCanceled) {
            return;
        }

        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onLauncherButtonsLoaded(mLauncherBtnsToSave, false);
            }
        });
    }

    private void saveLauncherButtonsAction(List<AppButton> btns, List<AbstractAppFacade> unmarked) {
        mModel.saveLauncherState(btns, unmarked);
    }

    private void removeApps() {
        List<AppButton> tempButtons = new ArrayList<>();

        // Matches are collected first and removed afterwards, because removing from
        // mLauncherBtnsToSave while iterating over it could throw ConcurrentModificationException.
        for (AppButton button : mLauncherBtnsToSave) {
            for (AbstractAppFacade facade : mUnavailable) {
                // A button matches only when both its facade id and its label equal the
                // unavailable facade's; a button with the same id but a different label is kept.
                if (facade.getId().equals(button.getFacade().getId()) &&
                    facade.getLabel(mModel.getContext()).equals(button.getLabel())) {
                    tempButtons.add(button);
                    // For the activity-level app, the callback is told only when fall risk or fall
                    // detection is enabled in the stored activity monitoring settings.
                    if (facade.type.intValue() == FacadeTypes.ACTIVITY_LEVEL &&
                        (SettingsFacade.getInstance().getDatabaseRepository().getActMonitSettings().isFallRiskEnable() ||
                         SettingsFacade.getInstance().getDatabaseRepository().getActMonitSettings().isFallDetectionEnable())) {
                        mMainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onActivityLevelRemoved();
                            }
                        });
                    }
                }
            }
        }

        for (AppButton button : tempButtons) {
            mLauncherBtnsToSave.remove(button);
            // Each removed button's facade gets onRemoved after the button leaves the list.
            button.getFacade().onRemoved();
        }
    }

    private void addApps() {
        for (AbstractAppFacade facade : mAvailable) {
            AppButton button = facade.createButton(mModel.getContext());
            // Unlike removal, presence is decided by facade id alone. A facade whose id is already
            // on the launcher is not added again, and its onAdded is not called.
            if (!hasButtonFor(facade)) {
                facade.onAdded();
                mLauncherBtnsToSave.add(button);
            }
        }
    }

    private boolean hasButtonFor(AbstractAppFacade facade) {
        for (AppButton existing : mLauncherBtnsToSave) {
            if (facade.getId().equals(existing.getFacade().getId())) {
                return true;
            }
        }
        return false;
    }

    public interface CallBack {
        void onLauncherButtonsLoaded(List<AppButton> launcherButtons, boolean forceUpdate);
        void onActivityLevelRemoved();
    }

    @interface InteractorState {}
}

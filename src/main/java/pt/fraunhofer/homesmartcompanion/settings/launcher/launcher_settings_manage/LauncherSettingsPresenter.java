/*
 * Task that loads launcher settings items from the model and hands them to a callback on the main
 * thread. run fetches the list synchronously and stops without notifying if the task was cancelled
 * meanwhile. Otherwise it posts the delivery through the poster.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.LauncherSettingsContract;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class LauncherSettingsPresenter extends BaseTask {

    public static final String TAG = "a";

    private LauncherSettingsContract.LauncherSettingsModel view;
    private ItemsCallback callback;
    private List<ILauncherSettingsItem> items;

    public LauncherSettingsPresenter(TaskSubmitter submitter, MainThreadPoster poster, LauncherSettingsContract.LauncherSettingsModel view, ItemsCallback callback) {
        super(submitter, poster);

        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {

        // The list is stored in a field so the posted Runnable can read it after run returns.
        items = view.getItems();

        // Cancellation is checked after loading, so a cancel during getItems still suppresses the
        // callback; a cancel after posting does not.
        if (cancelled) {
            return;
        }

        // deliver the loaded items on the main thread
        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onItemsLoaded(items);
            }
        });
    }

    public interface ItemsCallback {
        void onItemsLoaded(List<ILauncherSettingsItem> launcherItems);
    }

}

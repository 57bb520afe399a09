/*
 * Background task that fetches the current safezone from the provider on the worker thread and
 * passes it to the callback on the main thread.
 */
package pt.fraunhofer.guide_me.tasks;

import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.ui.safezone.mvp.SafezoneContract;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class SafeZonePresenter extends BaseTask {

    public static final String TAG = "e";
    private SafeZoneCallback callback;
    private SafezoneContract.SafezoneContractProvider presenter;

    public SafeZonePresenter(TaskSubmitter submitter, MainThreadPoster poster, SafezoneContract.SafezoneContractProvider presenter, SafeZoneCallback callback) {
        super(submitter, poster);
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Whatever the provider returns, including null, is passed to the callback unchanged.
        final Safezone zone = presenter.getSafezone();

        poster.post(new Runnable() {
            @Override
            public void run() {
                callback.onSafeZone(zone);
            }
        });
    }

    public interface SafeZoneCallback {
        void onSafeZone(Safezone zone);
    }
}

/*
 * Connects the safe-zone screen to a background task. Each `onResume` runs the task, which reads
 * the data source and hands the resulting `Safezone` back through `onSafeZone`, and that result is
 * passed straight to the view.
 */
package pt.fraunhofer.guide_me.ui.safezone.mvp;

import pt.fraunhofer.guide_me.tasks.SafeZonePresenter;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class SafezonePresenter implements SafeZonePresenter.SafeZoneCallback, SafezoneContract.SafezoneContractPresenter{

    public static final String TAG = "c";
    private SafezoneContract.SafezoneContractView view;
    private SafezoneContract.SafezoneContractProvider dataSource;
    /**
     * A single task is created in the constructor and runs again on every resume.
     */
    private SafeZonePresenter interactor;

    public SafezonePresenter(TaskSubmitter submitter, MainThreadPoster poster, SafezoneContract.SafezoneContractView view, SafezoneContract.SafezoneContractProvider dataSource){
        this.view = view;
        this.dataSource = dataSource;

        // The presenter passes itself as the callback, so `onSafeZone` is called with the result.
        // The task gets the same data source that is stored in this class.
        interactor = new SafeZonePresenter(submitter, poster, this.dataSource, this);
    }

    @Override
    public void onSafeZone(Safezone safezone)
    {
        view.showSafezone(safezone);
    }

    @Override
    public void onResume() {
        // Every resume starts a new fetch, so the view shows fresh safe-zone data each time the
        // screen comes back.
        interactor.execute();
    }
}

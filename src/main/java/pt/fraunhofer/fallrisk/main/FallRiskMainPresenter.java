/*
 * Chooses between onboarding and score display based on the stored onboarding flag. It runs the
 * score read as a background task and forwards the result to the view on the main thread.
 */
package pt.fraunhofer.fallrisk.main;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class FallRiskMainPresenter implements FallRiskMainContract.MainPresenter, FallRiskScoreRefresher.ScoreListener {

    private final IActivityMonitoringSettings settings;
    private final MainThreadPoster monitor;
    private final FallRiskMainContract.FallRiskView view;
    private final FallRiskScoreRefresher refresher;

    public FallRiskMainPresenter(IActivityMonitoringSettings settings, TaskSubmitter submitter, MainThreadPoster monitor, FallRiskMainContract.FallRiskView view) {
        this.settings = settings;
        this.monitor = monitor;
        this.view = view;
        // The refresher takes this presenter as its listener, so onScoreUpdated arrives through
        // the poster passed in as monitor.
        this.refresher = new FallRiskScoreRefresher(submitter, monitor, new FallRiskScoreProvider(), this);

        // This runs inside the constructor, so the view must already have its widgets bound when
        // it creates the presenter.
        if(this.settings.isFallRiskOnBoardingDone()){
            this.view.showLoading();
        }else{
            this.view.openOnBoarding();
        }
    }

    @Override
    public void refresh() {
        // While onboarding is pending, nothing is loaded. The view calls refresh again once
        // onboarding returns RESULT_OK.
        if(this.settings.isFallRiskOnBoardingDone()) {
            refresher.execute();
        }
    }

    @Override
    public void onScoreUpdated(float score) {
        this.view.showScore(score);
    }

}

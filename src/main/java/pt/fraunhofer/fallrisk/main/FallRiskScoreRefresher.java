/*
 * Pairs a score source with a listener. The blocking read happens wherever the TaskSubmitter runs
 * the task; only the callback is moved to the main thread through the poster.
 */
package pt.fraunhofer.fallrisk.main;

import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

/**
 * Task that reads the score in run and hands it to the listener through the poster.
 */
public class FallRiskScoreRefresher extends BaseTask{


    /**
     * Implemented by the presenter and called only from the posted runnable.
     */
    public interface ScoreListener {
        void onScoreUpdated(float score);
    }

    private final FallRiskMainContract.ScoreSource scoreSource;
    private final ScoreListener listener;
    public FallRiskScoreRefresher(TaskSubmitter taskSubmitter, MainThreadPoster poster, FallRiskMainContract.ScoreSource score, ScoreListener listener) {
        super(taskSubmitter, poster);
        this.scoreSource = score;
        this.listener = listener;
    }

    @Override
    public void run() {

        // The value is stored as final so the anonymous runnable below can capture it for delivery
        // on the main thread.
        final float score = scoreSource.getScore();

        poster.post(new Runnable() {
            @Override
            public void run() {
                listener.onScoreUpdated(score);
            }
        });
    }
}

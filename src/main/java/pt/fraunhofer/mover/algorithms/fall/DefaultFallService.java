/*
 * Holds at most one FallAlgorithm, taken from the sensor factory. start stops any current
 * algorithm and creates a fresh one, and stop stops and discards it. snooze stops it and posts
 * ResumeTask on the main looper to call start after 3500 ms. Resettable listeners are kept in a
 * list and reset together by notifyListeners.
 */
package pt.fraunhofer.mover.algorithms.fall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.algorithms.listeners.Resettable;
import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Default implementation of the FallService, controlling the lifecycle and usage of a <code>FallAlgorithm</code>.
 */
public class DefaultFallService implements FallService {
	private final static String TAG = "a";

	private boolean running = false;
	/**
	 * Bound to the main looper, so ResumeTask and the delayed start it triggers run on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ResumeTask resumeTask = new ResumeTask();
	/**
	 * A plain list: adding the same listener twice makes it reset twice, and removeListener drops
	 * one occurrence.
	 */
	private final List<Resettable> listeners = new ArrayList<>();
	private FallAlgorithm algorithm;


    @Override
    public void snooze(){
        // Cancelling first means repeated snoozes restart 3500 ms after the last call instead of
        // stacking restarts. Snooze stops the algorithm until the resume runs.
        this.handler.removeCallbacks(resumeTask);
        try {
            this.stop();
        } catch (final MoverNotCreatedException e) {
            // A failed stop is reported, and the resume is still scheduled.
            ErrorReporter.report(e);
        }
        this.handler.postDelayed(resumeTask, 3500);
    }

    @Override
	public void stop() throws MoverNotCreatedException {
        // Cancelling here keeps an explicit stop during a snooze from being undone by the pending
        // resume.
        this.handler.removeCallbacks(resumeTask);
        this.running = false;
        if (algorithm != null) {
            algorithm.stop();
            algorithm = null;
        }
        Log.d(TAG, "Fall detection stopped");
	}

	@Override
	public void start() throws MoverNotCreatedException {
        // Stopping the previous instance first means repeated starts leave only the newest
        // algorithm running.
        if (this.algorithm != null)
            this.algorithm.stop();

		this.algorithm = Mover.getInstance().getSensorManager().getSensorFactory().createFallAlgorithm();
        this.running = true;
        algorithm.start();
	}

    @Override
    public FallAlgorithm getAlgorithm() {
        return algorithm;
    }

    @Override
    public void addListener(final Resettable listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final Resettable listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void notifyListeners() {
        for (final Resettable listener : this.listeners) {
            listener.reset();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

	/**
	 * ResumeTask restarts fall detection through {@link DefaultFallService#start()} once a snooze delay has passed.
	 */
	private class ResumeTask implements Runnable {
		@Override
		public void run() {
			try {
				DefaultFallService.this.start();
			} catch (final MoverNotCreatedException e) {
				ErrorReporter.report(e);
			}
		}
	}
}

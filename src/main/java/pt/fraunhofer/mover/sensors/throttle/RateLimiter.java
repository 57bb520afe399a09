package pt.fraunhofer.mover.sensors.throttle;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;

/**
 * Implementation using precise HZ rate
 */
public class RateLimiter implements Throttle {

    /** Minimum time interval between accepted samples (ms).*/
    private long interval;

    /** Target sampling rate:  samples per second (Hz)*/
    private int rate;

    long lastTime = -1;
    long nextAllowed = -1;

    public RateLimiter(int rate) {
        this.rate = rate;
        // Integer division truncates. 50 Hz gives 20 ms, but 300 Hz gives 3 ms, which lets about
        // 333 samples per second through.
        interval = TimeUnit.SECONDS.toMillis(1)/rate;
    }

    @Override
    public VectorInfo filter(VectorInfo sample) {
        lastTime = sample.getTimestamp();

        // initialize on the first sample

        if (nextAllowed == -1) {
            // The first sample after construction or reset is always accepted.
            nextAllowed = lastTime;
        }

        // drop
        if (nextAllowed > lastTime) {
            return null;
        }

         // accept
        // update allowed stamp
        nextAllowed += interval;
        // nextAllowed grows from the previous due time, not the sample time. After a gap, several
        // samples pass back to back until it catches up.
        return sample;
    }

    @Override
    public void reset() {
        lastTime = -1;
        nextAllowed = -1;
    }

    @Override
    public void setNextAllowed(long timestamp) {
        // Overrides the schedule so the next sample passes no earlier than one interval after
        // timestamp.
        nextAllowed = timestamp + interval;
    }

}

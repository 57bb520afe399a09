package pt.fraunhofer.mover.sensors.vector.dispatch;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.consumer.SampleConsumer;
import pt.fraunhofer.mover.sensors.vector.dispatch.listener.BatchListener;
import pt.fraunhofer.mover.sensors.vector.dispatch.listener.DispatcherControl;
import pt.fraunhofer.mover.sensors.throttle.RateLimiter;
import pt.fraunhofer.mover.sensors.throttle.Throttle;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.FrameRateCounter;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Dispatcher that delivers batches of filtered samples with time delay. 
 *
 */
public class SampleDispatcher implements  SampleConsumer, DispatcherControl {

	/** Delivery period in milliseconds */
	private static final long BATCH_DELAY_MS = 5000L;
	/** Distance from the due time that is treated as a long blackout (ms) */
	private static final long LONG_BLACKOUT_MS = 25000L;

	/**
	 * Log tag, also passed to the gap tracker for each accepted sample.
	 */
	private final String tag = SampleDispatcher.class.getSimpleName();

    /** List of registered listeners that should be notified new samples delivery*/
    protected List<BatchListener> listeners = new ArrayList<>();
    /** Internal sample buffer */
    List<VectorInfo> buffer = new ArrayList<>();
    /** Timestamp at which the next batch is due */
	long lastDelivery = -1;

	/**
	 * Ticked once per sample that passes the throttle, with that sample's timestamp. Samples the
	 * throttle drops never reach it.
	 */
	FrameRateCounter gapTracker = new FrameRateCounter();
	/* Optional throttle controller for rate limiting.*/
	private Throttle throttle;

	/**
	 * Without a throttle every incoming sample is buffered.
	 */
	public SampleDispatcher() {
	}
	
	/**
	 * hz is samples per second. It must be positive, because RateLimiter divides 1000 ms by it and
	 * a zero rate throws ArithmeticException.
	 */
	public  SampleDispatcher(int hz) {
		  throttle = new RateLimiter(hz);
	}
	
	/**
	 * Listener to subscribe to sample vector stream
	 * @param listener
	 */
	@Override
    public void addListener(BatchListener listener) {
        listeners.add(listener);
    }

	@Override
    public void removeListener(BatchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives new sample vectors. Samples are subject to filtering if
     * a throttle controller is set. If the dispatch interval has elapsed,
     * the buffered batch is released. Filtered samples are discarded. 
     *
     * @param sample incoming sample vector
     * @throws MoverNotCreatedException
     */
	@Override
	public void accept(VectorInfo sample) throws MoverNotCreatedException {
		// Apply throttle filtering if configured
		 if (throttle != null) {
			 // The throttle returns null for samples that fall inside its interval.
			 sample = throttle.filter(sample);
			 if (sample == null) {
				return; // rejected sample
			}
	     }
		 
		// Deliver when interval elapsed
		if (shouldDeliver(sample)) {
			// Listeners get the live buffer, which is cleared right after this loop. A listener
			// that keeps the reference sees it empty. The sample that triggers delivery is not
			// part of this batch; it opens the next one.
			for (BatchListener listener : listeners) {
				listener.onBatch(buffer);
			}
			// Reset batch buffer after delivery
			buffer.clear();
			
	        /* Realign throttle timing to the delivered sample timestamp.*/
			if (throttle != null) {
				// The next accepted sample is then at least one throttle interval after the
				// delivering sample.
				throttle.setNextAllowed(sample.getTimestamp());
			}

		}
		// Accumulate sample until next delivery opportunity
		buffer.add(sample);
		
		// Runs after the delivery check, so the tick also covers the sample that opened a new
		// batch.
		gapTracker.tick(sample.getTimestamp(), tag);
		    
	}

	
	/**
     * Determines whether the current batch should be delivered based on inter-sample gaps relative to the configured sampling period.
     * Handles normal gaps, extended gaps, and large blackouts.
     * @param sample the newly arrived sample vector
     * @return true if the batch should be delivered; false otherwise
     */
	public boolean shouldDeliver(VectorInfo sample) {
		// On the first sample the due time is set to timestamp + 5000. The checks below then see
		// the sample 5000 ms before the due time and return false, so nothing is delivered.
		if (lastDelivery == -1) {
			// first sample: schedule the delivery one period ahead
			 long delivTime = sample.getTimestamp() + BATCH_DELAY_MS;
			 lastDelivery = delivTime;
		}
		
	 	// Sample is at least one period past the due time -> advance by the whole periods elapsed
		 if (sample.getTimestamp()  >= (lastDelivery + BATCH_DELAY_MS) ) {
			 
			 // number of whole periods covered by the gap
			 float iterationsf = Math.abs((sample.getTimestamp() + BATCH_DELAY_MS - lastDelivery) / (float) BATCH_DELAY_MS);
			 // Example: due 10000 and a sample at 22000. That gives (22000 + 5000 - 10000) / 5000
			 // = 3.4, floored to 3, so the new due time is 25000, just after the sample.
			 long iterations = (long) Math.floor(iterationsf);
			 LoggerFactory.getInstance().debug(tag, "deliverCondition: extended gap -> " + iterations);
			 // deliver stamp
			 lastDelivery += iterations * BATCH_DELAY_MS;
			 return true;
			 
			
		} else  // absolutely normal 
		  if (sample.getTimestamp() >= lastDelivery) {
			LoggerFactory.getInstance().debug(tag, "deliverCondition: normal gap");
			// schedule the next delivery
			lastDelivery = lastDelivery + BATCH_DELAY_MS;
			return true;
		}
		// Long blackout, closest stamp is more than 25 seconds away -> refresh stamp to: lastSample + period
		 else if (Math.abs(lastDelivery - sample.getTimestamp()) >  LONG_BLACKOUT_MS ) {
			  lastDelivery = sample.getTimestamp() + BATCH_DELAY_MS;
			  return false;
		}
		 else
			return false;
	}
	

	/**
	 * Subscribes for raw samples from provider
	 */
	@Override
	 public void start() throws MoverNotCreatedException {
		// Removing before adding keeps a repeated start from subscribing this dispatcher twice.
		Mover.getInstance().getSensorManager().getVectorProvider().removeConsumer(this);
		Mover.getInstance().getSensorManager().getVectorProvider().addConsumer(this);
		// Only the schedule restarts. Samples buffered before stop stay and go out with the next
		// batch.
		lastDelivery  = -1;
	}

	@Override
	public void stop() throws MoverNotCreatedException {
		Mover.requireInstance().getSensorManager().getVectorProvider().removeConsumer(this);
	}
	 
	 @Override
	public void reset() {
		// -1 makes the next sample schedule delivery afresh.
		lastDelivery = -1;
		buffer.clear();
		if (throttle != null) {
			throttle.reset();
		}
	}

}

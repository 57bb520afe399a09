/*
 * Receives raw NMEA sentences from the Android GPS status listener and turns each recognised one
 * into an NmeaFix. Each fix is stored in the shared time-indexed cache, and an event is posted on
 * the EventBus when the fix switches between valid and invalid. Each monitor owns its own parser,
 * whose values carry over between sentences, but all monitors write to and read from the single
 * process-wide cache. getNmeaState is the read side: it looks up the cached fix nearest a given
 * time and returns a copy only when that fix is close enough.
 */
package pt.fraunhofer.components.locationlib.location.nmea;

import android.location.GpsStatus;
import android.util.Pair;

import org.greenrobot.eventbus.EventBus;

import pt.fraunhofer.components.locationlib.location.events.RequestCode;
import pt.fraunhofer.components.locationlib.util.ScLog;

public class NmeaMonitor implements GpsStatus.NmeaListener {
	private static final String TAG = "c";

	private final NmeaSentenceParser parser;
	private final NmeaSentenceCache cache;
	private final EventBus eventBus;

	private boolean hasFix = false;
	private boolean previousHasFix = false;

	private boolean isReliable = false;

	public NmeaMonitor(EventBus eventBus) {
		if (eventBus == null) {
			throw new IllegalArgumentException("EventBus can't be null");
		}

		this.eventBus = eventBus;

		parser = new NmeaSentenceParser();
		// Shared singleton, so fixes added here are visible to every other user of
		// NmeaSentenceCache.
		cache = NmeaSentenceCache.getInstance();
	}

	public NmeaFix getNmeaState(long timestamp) {
		Pair<Long, NmeaFix> nmeaReading = cache.getClosestSentence(timestamp);

		if (nmeaReading == null) {
            ScLog.logDebug(TAG, "getNmeaState: returning null because there's no NMEA info for this time");
			return null;
		}

		ScLog.logVerbose(TAG, "getNmeaState for " + timestamp + " -> got read from: " + nmeaReading.second.getTimestamp() + "; time dif: " + nmeaReading.first + "ms");

		// Example: asked for 5000 with the nearest cached fix at 6200, the difference is 1200 ms
		// and null is returned; a difference of exactly 1000 ms is still accepted.
		if (nmeaReading.first > 1000L) {
		    // we are out of sync with the Nmea Source
            ScLog.logDebug(TAG, "getNmeaState: returning null because we're out-of-sync. Time diff: " + nmeaReading.first + "ms");
			return null;
		}

		// we know that .second isn't null because if it's null then the mapping wouldn't be registered
		return new NmeaFix(nmeaReading.second);
	}

	@Override
	public void onNmeaReceived(long timestamp, String sentence) {
		ScLog.logDebug(TAG, "onNmeaReceived (" + timestamp + "): " + sentence);
		if (parser.parse(sentence)) {
			NmeaFix fix = new NmeaFix();

			// The parser keeps values from earlier sentences, so a fix built after a GGA sentence
			// still carries the fix type and PDOP of the last GSA sentence.
			fix.setFixQuality(parser.getFixQuality());
			fix.setFixType(parser.getFixType());
			fix.setDop(parser.getPdop());
			fix.setHdop(parser.getHdop());

			// timestamps below 10^10 are taken to be in seconds
            // assure that all timestamps are in milliseconds!
            if ((double)timestamp / 1E10 < 1.0) {
                // For example 120 becomes 120000, while 20000000000 divides to 2.0 and is left as
                // it is.
                timestamp = timestamp * 1000L;
            }
			fix.setTimestamp(timestamp);

			cache.addSentence(timestamp, fix);

			// Events fire only on edges: the first valid fix after start, while hasFix is still
			// false, posts the lock-obtained code, and repeated valid fixes post nothing.
			previousHasFix = hasFix;
			hasFix = fix.isFixValid();

			isReliable = fix.isReliable();

			if (hasFix && !previousHasFix) {
				// code for GPS lock obtained
				postGpsEvent(8);

				ScLog.logInfo(TAG, "GPS lock obtained");
			}
			else if (previousHasFix && !hasFix) {
				// code for GPS lock lost
				postGpsEvent(9);

				ScLog.logInfo(TAG, "GPS lock lost");
			}
		}
	}

	private void postGpsEvent(int event) {
		RequestCode code = new RequestCode(event);

		eventBus.post(code);
	}

 }

package pt.fraunhofer.mover.providers;

import java.util.Calendar;

import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Looks up per-day records in the store of the running Mover instance. Only today's record can be
 * created here.
 */
public class DailyDataProvider {

    private final DataStore recordStore;

    /**
     * Takes the store once, at construction. Throws if no Mover instance exists yet.
     */
    public DailyDataProvider() throws MoverNotCreatedException {
        this.recordStore = Mover.getInstance().getStorage();
    }

    /**
     * Find daily record.
     *
     * If the date is today, creates the record when missing and updates it with real-time data.
     *
     * @param calendar Day to query or create
     * @return Daily record for the day.
     */
    public DailyGoal getOrCreateDay(Calendar calendar) {
        // Month is Calendar.MONTH, which is zero-based (January is 0).
        DailyGoal rec = recordStore.findDaily(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR)
        );

        // Only the current day is created or refreshed. For any other day the stored record is
        // returned as is, which may be null.
        if(TimeUtils.isSameDay(calendar, Calendar.getInstance())){
            try {
                if (rec == null) {
                    rec = recordStore.createEmptyDaily();
                }

                AdlStates adls = Mover.getInstance().getActivityMonitor().getAlgorithms().getEnergyModel();
                // Replaces the record's ADL totals with the tracker's live values on every call.
                rec.getAdls().copyFrom(adls);
            } catch (MoverNotCreatedException e) {
                // If the Mover instance is gone, rec is returned without live data, and may still
                // be null.
                e.printStackTrace();
            }
        }

        return rec;
    }

    /**
     * Daily record stored for the given day.
     *
     * @param calendar Day to query
     * @return Daily record for the day.
     */
    public DailyGoal getDay(Calendar calendar) {
        return recordStore.lookupDailyStub(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR)
        );
    }

    /**
     * Find daily record.
     *
     * If the date is today and no record exists, creates one.
     *
     * @param calendar Day to query or create
     * @return Daily record for the day.
     */
    public DailyGoal getDayOrCreate(Calendar calendar) throws MoverNotCreatedException {
        DailyGoal rec = recordStore.findDaily(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR)
        );

        if(TimeUtils.isSameDay(calendar, Calendar.getInstance())){
            // Unlike getOrCreateDay, this creates the record with the queried date and copies no
            // live ADL data.
            if (rec == null) {
                rec = recordStore.createDaily(
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR)
                );
            }
        }

        return rec;
    }

}

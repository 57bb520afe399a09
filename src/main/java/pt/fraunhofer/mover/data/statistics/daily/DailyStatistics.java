/*
 * Builds fall-risk statistics for a single day or for a list of stored records. forDay takes
 * today's record from the live risk algorithm and any other day's from storage, while forList
 * combines several records into one report. Either way, computeStats builds five risk categories
 * from that report, and the average risk is read from its getAverageSpeed. When there is no data,
 * empty is set and the categories stay null with an average risk of 0.
 */
package pt.fraunhofer.mover.data.statistics.daily;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.mover.algorithms.fallrisk.AbstractRiskAlgorithm;
import pt.fraunhofer.mover.algorithms.fallrisk.RiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PersonalInfoRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.QuestionnairesRiskCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.TransitionsRiskCategory;
import pt.fraunhofer.mover.data.model.MotionMetrics;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class DailyStatistics {

    private static final String TAG = "a";

    private GaitCategory gait;

    private PhysicalActivityRiskCategory physicalActivity;

    private TransitionsRiskCategory transitions;

    private PersonalInfoRiskCategory personalInfo;

    private QuestionnairesRiskCategory questionnaires;

    private float averageRisk;

    private MotionMetrics fallRiskReport;
    /**
     * Set to true when no record or list data exists; the categories and the report then stay
     * null.
     */
    private boolean empty = false;

    public DailyStatistics() {
    }

    /**
     * Today is detected by comparing day of year and year with the current time.
     */
    public static DailyStatistics forDay(final Calendar when) throws MoverNotCreatedException {

        final DailyStatistics stats = new DailyStatistics();
        final FallRiskRecord risk;

        // Today's report comes from the live algorithm, older days from storage
        if ((when.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) && (when.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
            // Without fall risk (off or not subscribed) there is no live algorithm and no record.
            risk = Mover.getInstance().getFallRisk() == null ? null : Mover.getInstance().getFallRisk().getTodayRecord();
        } else {
            // Lookup uses day of month, the zero-based Calendar month and the year.
            risk = Mover.getInstance().getStorage().findFallRisk(when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.MONTH), when.get(Calendar.YEAR));
        }

        if (risk == null) {
            stats.empty = true;
            return stats;
        }

        stats.fallRiskReport = risk.getFallRiskReport();
        // Must follow the assignment above, because every category is built from fallRiskReport.
        stats.computeStats();

        stats.averageRisk = stats.fallRiskReport.getAverageSpeed();

        return stats;
    }

    /**
     * A null or empty list gives empty statistics instead of throwing.
     */
    public static DailyStatistics forList(final List<FallRiskRecord> fallRiskRecords) {
        final DailyStatistics stats = new DailyStatistics();
        if (fallRiskRecords != null && !fallRiskRecords.isEmpty()) {
            // One report is produced from all the records and then goes through the same steps as
            // a single day.
            stats.fallRiskReport = AbstractRiskAlgorithm.combineReports(fallRiskRecords);
            stats.computeStats();
            stats.averageRisk = stats.fallRiskReport.getAverageSpeed();
        } else {
            stats.empty = true;
        }

        return stats;
    }

    /**
     * All five categories read the same report, so they stay consistent with one another.
     */
    private void computeStats() {
        physicalActivity = new PhysicalActivityRiskCategory(fallRiskReport);
        gait = new GaitCategory(fallRiskReport);
        transitions = new TransitionsRiskCategory(fallRiskReport);
        personalInfo = new PersonalInfoRiskCategory(fallRiskReport);
        questionnaires = new QuestionnairesRiskCategory(fallRiskReport);

    }

    /**
     * Null when the statistics are empty.
     */
    public RiskCategory getPhysicalActivity() {
        return physicalActivity;
    }

    public RiskCategory getGait() {
        return gait;
    }

    /**
     * Average risk is 0 when the statistics are empty, since the field is never assigned in that
     * case.
     */
    public float getAverageRisk() {
        return averageRisk;
    }

}

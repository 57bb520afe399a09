/*
 * Holds the intent extra keys that carry fall-risk detail values to the details screen, plus one
 * number formatter shared by everything that displays them. Each key is the class's simple name, a
 * dot and a field label, so the sender and the reading activity must use these same constants for
 * the values to match.
 */
package pt.fraunhofer.fallrisk;

import java.text.DecimalFormat;

public class FallRiskExtras {

    /**
     * Created on the first getFormatter call and reused after that, so every caller shares one
     * instance and its settings.
     */
    private static DecimalFormat formatter;

    public static DecimalFormat getFormatter() {
        if (formatter != null)
            return formatter;

        formatter = new DecimalFormat();
        // Caps the output at two decimals, so 3.14159 formats as 3.14; grouping follows the
        // default locale, so 1234.5 may show as 1,234.5.
        formatter.setMaximumFractionDigits(2);

        return formatter;
    }

    // extras
    public static final String detailsType = FallRiskExtras.class.getSimpleName() + ".DetailsType";

    /**
     * Each key resolves to a string such as FallRiskExtras.AsymmetryValue.
     */
    public static final String asymmetryValue = FallRiskExtras.class.getSimpleName() + ".AsymmetryValue";
    public static final String asymmetryRisk = FallRiskExtras.class.getSimpleName() + ".AsymmetryRisk";

    public static final String speedValue = FallRiskExtras.class.getSimpleName() + ".SpeedValue";
    public static final String speedPercent = FallRiskExtras.class.getSimpleName() + ".SpeedPercent";
    public static final String speedRisk = FallRiskExtras.class.getSimpleName() + ".SpeedRisk";

    public static final String totalTransitionsValue = FallRiskExtras.class.getSimpleName() + ".TotalTransitionsValue";
    public static final String sitTransitionsValue = FallRiskExtras.class.getSimpleName() + ".SitTransitionsValue";
    public static final String standTransitionsValue = FallRiskExtras.class.getSimpleName() + ".StandTransitionsValue";
    public static final String percentTransitionsValue = FallRiskExtras.class.getSimpleName() + ".PercentTransitionsValue";
    public static final String percentTransitionsRisk = FallRiskExtras.class.getSimpleName() + ".PercentTransitionsRisk";

    public static final String walkTimeValue = FallRiskExtras.class.getSimpleName() + ".WalkTimeValue";
    public static final String kcalValue = FallRiskExtras.class.getSimpleName() + ".KCalValue";
    public static final String stepsValue = FallRiskExtras.class.getSimpleName() + ".StepsValue";
    public static final String restPercentValue = FallRiskExtras.class.getSimpleName() + ".RestPercentValue";
    public static final String activityRisk = FallRiskExtras.class.getSimpleName() + ".ActivityRisk";
    public static final String distanceValue = FallRiskExtras.class.getSimpleName() + ".DistanceValue";
}

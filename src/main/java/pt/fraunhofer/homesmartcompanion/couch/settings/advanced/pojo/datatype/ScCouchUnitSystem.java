/*
 * Stores which measurement system is selected as two Boolean flags under JSON labels for Jackson,
 * and ignores unknown keys. A new instance picks imperial or metric from the default locale's
 * country. The enable methods set both flags together so that exactly one of them is true.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IUnitSystem;

/**
 * See @{@link IUnitSystem}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchUnitSystem implements IUnitSystem {

    private static final String IMPERIAL_LABEL = "Imperial Unit System";
    private static final String METRIC_LABEL = "Metric Unit System";

    @JsonProperty(IMPERIAL_LABEL)
    private Boolean imperial;
    @JsonProperty(METRIC_LABEL)
    private Boolean metric;

    @JsonCreator
    public ScCouchUnitSystem() {
        imperial = shouldStartImperial();
        metric = !imperial;
    }

    /**
     * Reads the country of the default locale when the object is built, so the starting system
     * depends on the device settings at that moment.
     */
    private static boolean shouldStartImperial() {
        final String currentCountry = Locale.getDefault().getCountry();
        // Liberia(-LR), Myanmar(-MM) and USA(-US) countries uses the imperial system, otherwise
        // default metric system
        return "US".equals(currentCountry) || "LR".equals(currentCountry)
                || "MM".equals(currentCountry);
    }

    @Override
    public boolean isImperialSystem() {
        // Unboxes the stored Boolean; the constructor and both enable methods give it a non-null
        // value.
        return imperial;
    }

    @Override
    public void enableImperialSystem() {
        imperial = Boolean.TRUE;
        metric = Boolean.FALSE;
    }

    @Override
    public boolean isMetricSystem() {
        return metric;
    }

    @Override
    public void enableMetricSystem() {
        metric = Boolean.TRUE;
        imperial = Boolean.FALSE;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        final boolean isEqual;
        if (o instanceof ScCouchUnitSystem == false) {
            isEqual = false;
        } else {
            final ScCouchUnitSystem that = (ScCouchUnitSystem) o;
            // Compares both flags, so two objects are equal only when each has the same system
            // selected.
            isEqual = (this.imperial == that.imperial && this.metric == that.metric);
        }
        return isEqual;
    }
}

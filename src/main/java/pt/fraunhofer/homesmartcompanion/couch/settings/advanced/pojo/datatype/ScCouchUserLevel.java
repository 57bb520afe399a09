/*
 * Records the selected user level as three boolean flags under JSON labels for Jackson, and
 * ignores unknown keys. A new instance starts at Advanced. Each enable method sets its own flag
 * and clears the other two, so exactly one level is active. Deserialization writes each flag as
 * found in the JSON, so only the enable methods keep that one-active rule.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IUserLevel;

/**
 * See @{@link IUserLevel}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchUserLevel implements IUserLevel {

    private static final String BASIC_LABEL = "Basic";
    private static final String ADVANCED_LABEL = "Advanced";
    private static final String EXPERT_LABEL = "Expert";

    @JsonProperty(BASIC_LABEL)
    private boolean basic = false;
    @JsonProperty(ADVANCED_LABEL)
    private boolean advanced = true;
    @JsonProperty(EXPERT_LABEL)
    private boolean expert = false;

    /**
     * Jackson calls this first and then sets the annotated fields, so missing keys leave the
     * Advanced default in place.
     */
    @JsonCreator
    public ScCouchUserLevel() {
    }

    private void setBasic(final boolean basic) {
        this.basic = basic;
    }

    private void setAdvanced(final boolean advanced) {
        this.advanced = advanced;
    }

    private void setExpert(final boolean expert) {
        this.expert = expert;
    }

    @Override
    public boolean isBasic() {
        return basic;
    }

    @Override
    public boolean isAdvanced() {
        return advanced;
    }

    @Override
    public boolean isExpert() {
        return expert;
    }

    /**
     * The other two flags are cleared because callers may check isBasic, isAdvanced and isExpert
     * separately.
     */
    @Override
    public void enableBasic() {
        basic = true;
        advanced = false;
        expert = false;
    }

    @Override
    public void enableAdvanced() {
        basic = false;
        advanced = true;
        expert = false;
    }

    @Override
    public void enableExpert() {
        basic = false;
        advanced = false;
        expert = true;
    }

    @Override
    public boolean equals(final Object o) {
        // Equal when all three flags match; instanceof also lets a subclass instance compare
        // equal.
        final boolean isEqual;

        if (o == null) {
            isEqual = false;
        } else if (o instanceof ScCouchUserLevel == false) {
            isEqual = false;
        } else {
            final ScCouchUserLevel that = (ScCouchUserLevel) o;
            isEqual = (this.basic == that.basic && this.advanced == that.advanced
                    && this.expert == that.expert);
        }

        return isEqual;
    }
}

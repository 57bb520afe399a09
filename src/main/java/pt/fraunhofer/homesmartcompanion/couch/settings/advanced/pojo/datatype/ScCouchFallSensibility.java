/*
 * Stores a fall sensitivity level as three booleans keyed High, Medium and Low in JSON, where each
 * enable method sets its own flag and clears the other two. A new object starts at Medium, and
 * toString turns the flags back into one of the three labels.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IFallSensibility;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchFallSensibility implements IFallSensibility
{

    /**
     * Each label is both a JSON key and the text toString returns for that level.
     */
    private static final String HIGH_LABEL = "High";
    private static final String MEDIUM_LABEL = "Medium";
    private static final String LOW_LABEL = "Low";

    @JsonProperty(HIGH_LABEL)
    private boolean high;
    @JsonProperty(MEDIUM_LABEL)
    private boolean medium;
    @JsonProperty(LOW_LABEL)
    private boolean low;

    @JsonCreator
    public ScCouchFallSensibility()
    {
        high = false;
        medium = true;
        low = false;
    }

    @Override
    public boolean isHigh()
    {
        return high;
    }

    @Override
    public void enableHigh()
    {
        high = true;
        medium = false;
        low = false;
    }

    @Override
    public boolean isMedium()
    {
        return medium;
    }

    @Override
    public void enableMedium()
    {
        high = false;
        medium = true;
        low = false;
    }

    @Override
    public boolean isLow()
    {
        return low;
    }

    @Override
    public void enableLow()
    {
        high = false;
        medium = false;
        low = true;
    }

    @Override
    public String toString()
    {
        // Checks high, then medium, and returns Low for anything else; for example, a document
        // with all three flags false prints Low.
        if (high)
        {
            return HIGH_LABEL;
        }
        else if (medium)
        {
            return MEDIUM_LABEL;
        }
        else
        {
            return LOW_LABEL;
        }
    }
}

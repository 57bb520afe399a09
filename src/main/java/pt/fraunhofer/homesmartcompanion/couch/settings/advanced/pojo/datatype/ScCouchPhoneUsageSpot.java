/*
 * Stores where the phone is carried (belt, pocket or chest) as three booleans keyed by those
 * labels in JSON, with each enable method setting one and clearing the other two. A new object
 * starts with pocket, and toString maps the flags back to one label.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IPhoneUsageSpot;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchPhoneUsageSpot implements IPhoneUsageSpot
{
    /**
     * Each label serves both as the JSON key and as the text toString returns.
     */
    private static final String BELT_LABEL = "Belt";
    private static final String POCKET_LABEL = "Pocket";
    private static final String CHEST_LABEL = "Chest";

    @JsonProperty(BELT_LABEL)
    private boolean belt;
    @JsonProperty(POCKET_LABEL)
    private boolean pocket;
    @JsonProperty(CHEST_LABEL)
    private boolean chest;

    @JsonCreator
    public ScCouchPhoneUsageSpot()
    {
        belt = false;
        pocket = true;
        chest = false;
    }

    @Override
    public boolean isBelt()
    {
        return belt;
    }

    @Override
    public void enableBelt()
    {
        belt = true;
        pocket = false;
        chest = false;
    }

    @Override
    public boolean isPocket()
    {
        return pocket;
    }

    @Override
    public void enablePocket()
    {
        pocket = true;
        belt = false;
        chest = false;
    }

    @Override
    public boolean isChest()
    {
        return chest;
    }

    @Override
    public void enableChest()
    {
        pocket = false;
        belt = false;
        chest = true;
    }

    @Override
    public String toString()
    {
        // Checks belt, then pocket, and returns Chest otherwise, so an object with all three flags
        // false still prints Chest.
        if (belt)
        {
            return BELT_LABEL;
        }
        else if (pocket)
        {
            return POCKET_LABEL;
        }
        else
        {
            return CHEST_LABEL;
        }
    }
}

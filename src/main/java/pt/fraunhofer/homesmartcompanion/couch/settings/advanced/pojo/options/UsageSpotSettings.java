/*
 * Records where the phone is carried (belt, pocket or chest) as one-hot booleans bound to those
 * JSON keys, with pocket as the default. Each setter selects one spot and clears the others, and
 * toString() is the only way to read the choice.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.SettingsMarker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsageSpotSettings implements SettingsMarker {

    @JsonProperty("Belt")
    private boolean belt = false;

    @JsonProperty("Pocket")
    private boolean pocket = true;

    @JsonProperty("Chest")
    private boolean chest = false;

    @JsonCreator
    public UsageSpotSettings(){

    }

    public void setBelt(){
        belt = true;
        pocket = false;
        chest = false;
    }

    public void setPocket(){
        pocket = true;
        belt = false;
        chest = false;
    }

    public void setChest(){
        pocket = false;
        belt = false;
        chest = true;
    }

    @Override
    public String toString(){
        // Belt is checked before pocket and chest is the fallback, so an all-false loaded state
        // reads as "Chest".
        if(belt)
            return "Belt";

        if (pocket)
            return "Pocket";

        return "Chest";
    }
}

/*
 * Stores a two-way choice as male/female booleans bound to the "Male" and "Female" keys,
 * defaulting to male, and maps it onto Switchable so that isOn() means male, turnOn() selects male
 * and turnOff() selects female, each clearing the other flag.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Switchable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenderSettings implements Switchable {

    @JsonProperty("Male")
    private boolean male = true;

    @JsonProperty("Female")
    private boolean female = false;

    @JsonCreator
    public GenderSettings(){

    }

    @Override
    public boolean isOn() {
        return male;
    }

    @Override
    public void turnOn() {
        male = true;
        female = false;
    }

    @Override
    public void turnOff() {
        female = true;
        male = false;
    }
}

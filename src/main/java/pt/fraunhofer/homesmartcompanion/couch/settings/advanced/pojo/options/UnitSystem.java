/*
 * Records whether imperial or metric units are used as two Boolean flags whose defaults come from
 * the device locale when the object is built. It exposes them through Lockable: isActive and
 * activate mean imperial, isSuspended and suspend mean metric, and each mutator clears the other
 * flag.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Lockable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnitSystem implements Lockable {

    @JsonProperty("Imperial Unit System")
    private Boolean imperial = isImperialCountry();

    /**
     * Relies on declaration order: imperial is initialised first, so at construction metric is its
     * opposite; JSON values read afterwards may overwrite either key.
     */
    @JsonProperty("Metric Unit System")
    private Boolean metric = !imperial;

    @JsonCreator
    public UnitSystem(){

    }

    private static boolean isImperialCountry(){
        // Read at each construction, so a later locale change affects only new instances, or
        // loaded documents that lack these keys.
        String country = Locale.getDefault().getCountry();

        //LR = Liberia, MM = Myanmar (Burma)

        return ("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    @Override
    public boolean isActive() {
        return imperial;
    }

    @Override
    public void activate() {
        this.imperial = true;
        this.metric = false;
    }

    @Override
    public boolean isSuspended() {
        return metric;
    }

    @Override
    public void suspend() {
        this.metric= true;
        this.imperial= false;
    }

    @Override
    public boolean equals(Object o){
        if(this == o)
            return true;

        if(!(o instanceof UnitSystem))
            return false;

        UnitSystem o1 = (UnitSystem) o;

        return (this.imperial == o1.imperial && this.metric == o1.metric);
    }
}

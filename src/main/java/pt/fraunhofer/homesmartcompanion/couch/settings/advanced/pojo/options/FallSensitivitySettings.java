/*
 * Keeps a three-level fall sensitivity (High, Medium or Low) as one-hot booleans bound to those
 * JSON keys, with Medium as the default. Each setter turns on its level and clears the other two.
 * isActive() reports High and isReady() reports Medium, while Low has no query of its own and is
 * read only through toString().
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.StateQuery;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FallSensitivitySettings implements StateQuery {

    @JsonProperty("High")
    private boolean high = false;
    @JsonProperty("Medium")
    private boolean medium = true;
    @JsonProperty("Low")
    private boolean low = false;

    @JsonCreator
    public FallSensitivitySettings(){

    }

    @Override
    public boolean isActive(){
        return high;
    }

    public void setHigh(){
        high = true;
        medium = false;
        low = false;
    }

    @Override
    public boolean isReady(){
        return medium;
    }

    public void setMedium(){
        high = false;
        medium = true;
        low = false;
    }

    public void setLow(){
        high = false;
        medium = false;
        low = true;
    }

    @Override
    public String toString(){
        // High is checked before Medium, so Low is the fallback: a loaded state with all three
        // flags false also prints "Low".
        if(high){
            return "High";
        }

        if(medium){
            return  "Medium";
        }

        return "Low";
    }
}

/*
 * Stores a gender choice as two opposite booleans keyed Male and Female in JSON, defaulting to
 * male.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IGender;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchGender implements IGender
{
    @JsonProperty("Male")
    private boolean male;

    @JsonProperty("Female")
    private boolean female;

    @JsonCreator
    public ScCouchGender()
    {
        // Since unknown keys are ignored, a JSON document holding neither key leaves this male
        // default in place.
        male = true;
        female = false;
    }

    private void setMale(boolean value)
    {
        male = value;
    }

    private void setFemale(boolean value)
    {
        female = value;
    }

    @Override
    public boolean isMale()
    {
        return male;
    }

    @Override
    public void enableMale()
    {
        male = true;
        // Female is derived from male, so the two flags stay opposite after this call;
        // enableFemale does the same the other way round.
        female = !male;
    }

    @Override
    public boolean isFemale()
    {
        return female;
    }

    @Override
    public void enableFemale()
    {
        female = true;
        male = !female;
    }
}

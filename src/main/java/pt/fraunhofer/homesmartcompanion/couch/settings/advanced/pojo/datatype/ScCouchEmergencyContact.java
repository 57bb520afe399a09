/*
 * Holds which contact an emergency goes to, the 112 number or the main caregiver, as two Boolean
 * flags that Jackson maps to and from JSON, ignoring unknown keys. Each enable method sets its own
 * flag and clears the other, so after either call exactly one flag is true.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IEmergencyContact;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchEmergencyContact implements IEmergencyContact
{

    /**
     * These labels are the JSON keys of the two fields, so changing them changes which stored keys
     * are read and written.
     */
    private static final String CONTACT_112_LABEL = "Emergency (112)";
    private static final String MAIN_CAREGIVER_CONTACT_LABEL = "Main Caregiver Contact";

    @JsonProperty(CONTACT_112_LABEL)
    private Boolean contact112;

    @JsonProperty(MAIN_CAREGIVER_CONTACT_LABEL)
    private Boolean mainCaregiverContact;

    /**
     * A new object selects the 112 contact; when Jackson builds one from JSON, keys absent from
     * the document keep these defaults.
     */
    @JsonCreator
    public ScCouchEmergencyContact()
    {
        contact112 = Boolean.TRUE;
        mainCaregiverContact = Boolean.FALSE;
    }

    @Override
    public Boolean isContact112()
    {
        return contact112;
    }

    @Override
    public void enableContact112()
    {
        contact112 = Boolean.TRUE;
        mainCaregiverContact = Boolean.FALSE;
    }

    @Override
    public Boolean isMainCaregiverContact()
    {
        return mainCaregiverContact;
    }

    @Override
    public void enableMainCaregiverContact()
    {
        mainCaregiverContact = Boolean.TRUE;
        contact112 = Boolean.FALSE;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof ScCouchEmergencyContact))
        {
            return false;
        }

        ScCouchEmergencyContact otherContact = (ScCouchEmergencyContact) other;

        return contact112 == otherContact.contact112 && mainCaregiverContact == otherContact.mainCaregiverContact;
    }
}

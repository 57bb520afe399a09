/*
 * Stores the media sync mode as three exclusive booleans (disabled, Wi-Fi only, and Wi-Fi plus 3G)
 * under their label keys in JSON, defaulting to Wi-Fi only. The select methods set one flag and
 * clear the other two, the copy constructor takes the flags from any IMediaSync, equals compares
 * all three, and toString returns display text fetched with eT.ˋ().getString for the selected
 * mode.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import o.eT;
import o.pI;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IMediaSync;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchMediaSync implements IMediaSync
{

    /**
     * Passed with the message to pI.ˎ when toString finds no flag set.
     */
    private static final String TAG = ScCouchMediaSync.class.getSimpleName();

    private static final String DISABLED_LABEL = "Disabled";
    private static final String WIFI_ONLY_LABEL = "On WiFi only";
    private static final String ALWAYS_ON_LABEL = "On Wifi and 3G";

    @JsonProperty(DISABLED_LABEL)
    private boolean disabled;
    @JsonProperty(WIFI_ONLY_LABEL)
    private boolean wifiOnly;
    @JsonProperty(ALWAYS_ON_LABEL)
    private boolean alwaysOn;

    @JsonCreator
    public ScCouchMediaSync()
    {
        disabled = false;
        wifiOnly = true;
        alwaysOn = false;
    }

    /**
     * Copies the three flags as the source reports them, without forcing exactly one to be true; a
     * null source throws NullPointerException on the first call.
     */
    public ScCouchMediaSync(IMediaSync mediaSync)
    {
        disabled = mediaSync.isDisabled();
        wifiOnly = mediaSync.isWifiOnly();
        alwaysOn = mediaSync.isAlwaysOn();
    }

    private void setDisabled(boolean value)
    {
        disabled = value;
    }

    private void setWifiOnly(boolean value)
    {
        wifiOnly = value;
    }

    private void setAlwaysOn(boolean value)
    {
        alwaysOn = value;
    }

    @Override
    public boolean isDisabled()
    {
        return disabled;
    }

    @Override
    public boolean isWifiOnly()
    {
        return wifiOnly;
    }

    @Override
    public boolean isAlwaysOn()
    {
        return alwaysOn;
    }

    @Override
    public void selectDisabled()
    {
        disabled = true;
        wifiOnly = false;
        alwaysOn = false;
    }

    @Override
    public void selectWifiOnly()
    {
        disabled = false;
        wifiOnly = true;
        alwaysOn = false;
    }

    @Override
    public void selectAlwaysOn()
    {
        disabled = false;
        wifiOnly = false;
        alwaysOn = true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (!(o instanceof ScCouchMediaSync))
        {
            return false;
        }

        ScCouchMediaSync otherMediaSync = (ScCouchMediaSync) o;

        // All three flags must match; for example, two objects from the no-argument constructor
        // are equal.
        return this.disabled == otherMediaSync.disabled
                && this.wifiOnly == otherMediaSync.wifiOnly
                && this.alwaysOn == otherMediaSync.alwaysOn;
    }

    @Override
    public String toString()
    {
        // Checks disabled, then Wi-Fi only, then always on; if none is set, for example all three
        // false in a stored document, it returns a dash instead of text.
        if (disabled)
        {
            return eT.ˋ().getString(2132934764);
        } else if (wifiOnly)
        {
            return eT.ˋ().getString(2132738317);
        } else if(alwaysOn)
        {
            return eT.ˋ().getString(2132738316);
        } else
        {
            pI.ˎ(TAG, "Unexpected media sync state! returning empty");
            return "-";
        }
    }
}

/*
 * Holds the calls settings document stored under DatabaseModelType.CALLS_SETTINGS and read and
 * written by Jackson. The loudspeaker flag maps to the JSON key "Use Loudspeaker" and the order to
 * "uiObjectOrder". Unknown keys are skipped when reading.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.ScCouchJustForThisDeviceObject;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
@ScCouchJustForThisDeviceObject
public class CallsSettings extends ScCouchSettingDocument {

    private static final String USE_LOUDSPEAKER_LABEL = "Use Loudspeaker";

    @SuppressWarnings("unused")
    private static final String TAG = CallsSettings.class.getSimpleName();

    /**
     * Defaults to 5 when the key is absent; this class offers no accessor for it.
     */
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 5;
    /**
     * Uses the label constant as the JSON key, so renaming the constant's text changes the stored
     * key and older documents fall back to false.
     */
    @JsonProperty(USE_LOUDSPEAKER_LABEL)
    private boolean useLoudspeaker = false;

    public CallsSettings() {
        super(DatabaseModelType.CALLS_SETTINGS);
    }

    public boolean isUseLoudspeaker() {
        return useLoudspeaker;
    }

    public void setUseLoudspeaker(boolean mUseLoudspeaker) {
        this.useLoudspeaker = mUseLoudspeaker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallsSettings)) return false;

        CallsSettings storageSettings = (CallsSettings) o;

        // Only the loudspeaker flag takes part, so two documents that differ just in uiObjectOrder
        // compare equal.
        return this.isUseLoudspeaker() == storageSettings.isUseLoudspeaker();

    }

    @Override
    public int hashCode() {
        // Returns 1 or 0 from the same single flag, which keeps it consistent with equals.
        return isUseLoudspeaker() ? 1 : 0;
    }
}

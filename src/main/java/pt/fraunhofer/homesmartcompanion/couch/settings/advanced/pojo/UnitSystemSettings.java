package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.UnitSystem;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Defines default Unit settings.
 */
@CouchDocument
public class UnitSystemSettings extends ScCouchSettingDocument {
    private static final String TAG = "UnitSystemSettings";

    /**
     * Final and without a setter. The object is never replaced, and unit changes go through the
     * instance returned by getUnitSystem.
     */
    @JsonProperty("Unit System")
    private final UnitSystem unitSystem = new UnitSystem();

    /**
     * Instantiates a new Setting pojo.
     */
    public UnitSystemSettings() {
        super(DatabaseModelType.UNIT_SETTINGS);
    }

    /**
     * Gets unit system settings.
     *
     * @return the current entry for the unit system settings
     */
    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

}

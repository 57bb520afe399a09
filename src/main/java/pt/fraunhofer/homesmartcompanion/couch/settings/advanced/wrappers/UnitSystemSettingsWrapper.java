/*
 * Exposes a UnitSystemSettings document through IUnitSystemSettings with a single getter, so the
 * unit system can be read here but not replaced.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.UnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IUnitSystemSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Lockable;

public class UnitSystemSettingsWrapper extends DocumentInstanceWrapper<UnitSystemSettings>
        implements IUnitSystemSettings {

    public UnitSystemSettingsWrapper(UnitSystemSettings document) {
        super(document);
    }

    @Override
    public Lockable getUnitSystem() {
        // Returns the document's Lockable object as is; any change would have to go through that
        // object, since this wrapper offers no setter.
        return mCurrentDocument.getUnitSystem();
    }
}

/*
 * Supplies the couch-backed implementations behind the settings data type interfaces and returns a
 * new object on each call. The media sync variant is built from an existing IMediaSync that is
 * passed to its constructor.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IDate;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IGender;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IMediaSync;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.ISettingsDataTypeFactory;

/**
 * See @{@link ISettingsDataTypeFactory}
 */
public class SettingsDataTypeFactory implements ISettingsDataTypeFactory {

    @Override
    public IDate newDefaultDate() {
        return new ScCouchDate();
    }

    @Override
    public IGender newDefaultGender() {
        return new ScCouchGender();
    }

    @Override
    public IMediaSync newMediaSyncFromExisting(final IMediaSync lastMediaSynchronization) {
        // Passes the given object straight to the ScCouchMediaSync constructor; nothing is checked
        // or changed here first.
        return new ScCouchMediaSync(lastMediaSynchronization);
    }
}

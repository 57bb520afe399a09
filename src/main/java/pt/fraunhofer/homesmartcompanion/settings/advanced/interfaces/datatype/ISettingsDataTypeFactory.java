/*
 * Creates an IMediaSync from an existing one, plus default IDate and IGender instances.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

public interface ISettingsDataTypeFactory {
    IMediaSync newMediaSyncFromExisting(IMediaSync mediaSync);
    IDate newDefaultDate();
    IGender newDefaultGender();
}

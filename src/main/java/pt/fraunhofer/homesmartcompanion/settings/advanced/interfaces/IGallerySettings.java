/*
 * Declares gallery settings: a last sync value stored as a long, a setup flag, and a ControlPanel
 * for media sync, each with a getter and a setter.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IGallerySettings extends IDatabaseModel {
    public long getLastSync();

    public void setLastSync(long lastSync);

    public void setIsSetup(boolean value);

    public boolean getIsSetup();

    public void setMediaSync(ControlPanel mediaSync);

    public ControlPanel getMediaSync();
}

/*
 * Extends IDatabaseModel with one boolean call setting, read through isUseLoudspeaker and written
 * through setUseLoudspeaker.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ICallsSettings extends IDatabaseModel {
    boolean isUseLoudspeaker();
    void setUseLoudspeaker(boolean useLoudspeaker);
}

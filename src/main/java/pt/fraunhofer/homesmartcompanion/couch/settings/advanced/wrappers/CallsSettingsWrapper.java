/*
 * Exposes a CallsSettings document through ICallsSettings, forwarding reads and writes of the
 * loudspeaker flag to the document held by the base wrapper as mCurrentDocument.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallsSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICallsSettings;

public class CallsSettingsWrapper extends DocumentInstanceWrapper<CallsSettings> implements ICallsSettings {

    public CallsSettingsWrapper(CallsSettings currentDoc) {
        super(currentDoc);
    }

    public boolean isUseLoudspeaker() {
        return mCurrentDocument.isUseLoudspeaker();
    }

    /**
     * Changes only the wrapped document in memory; storing it is a separate step for the caller.
     */
    public void setUseLoudspeaker(boolean useLoudspeaker) {
        mCurrentDocument.setUseLoudspeaker(useLoudspeaker);
    }
}

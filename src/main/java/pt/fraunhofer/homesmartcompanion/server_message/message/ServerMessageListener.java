/*
 * Watches server messages in the remote store and shows each unanswered one. A deletion is
 * reported as an error through AlertManager and then ignored, while a message with neither
 * response flag set starts ServerMessageDialogService with the message attached. isSyncing and
 * isLoading always return fixed values.
 */
package pt.fraunhofer.homesmartcompanion.server_message.message;

import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.server_message.message.ui.ServerMessageDialogService;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;

public class ServerMessageListener implements DataListener<IServerMessage> {
    private static final String TAG = "b";

    @Override
    public boolean isSyncing() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onDataChanged(boolean dataWasLoadedYet, boolean isDeletion, IServerMessage value,
                              String id) {
        if (isDeletion) {
            // No one is allowed to delete messages in the RemoteDB
            AlertManager.getInstance().getModelFactory()
                    .createFromError((Exception) null, TAG + " - Why is someone deleting messages in the "
                            + "remote db? Naughty guys...").saveAsync();
            return;
        }

        // Once the user answers, one flag is set, so later changes to the same message do not show
        // it again.
        if (!value.isUserRespondedNo() && !value.isUserRespondedYes()) {
            showServerMessageDialog(value);
        }
    }

    private void showServerMessageDialog(IServerMessage value) {
        @SuppressWarnings("ConstantConditions")
        Intent dialogIntent = new Intent(
                SmartCompanionApplication.getAppContext(), ServerMessageDialogService.class);
        // ServerMessageDialog.show reads the message back under this same key.
        dialogIntent.putExtra("EXTRA_MESSAGE", value);
        SmartCompanionApplication.getAppContext().startService(dialogIntent);
    }
}

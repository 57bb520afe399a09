package pt.fraunhofer.guide_me.location.core;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;
import pt.fraunhofer.smartcompanion.lib.services.MessageDialog;

/**
 * start and stop are routed through tryDismiss and onAttach. start shows the message and turns
 * sharing off only if the base start accepts.
 */
class GpsOffDialogController extends MessageDialog{
    public static final String TAG = "b";

    public static final String ACTION_DISMISS_DIALOG = TAG + "action_dismiss_dialog";

    @Override
    public void stop(FixedDialogsService s) {
        onAttach((GpsOffAlertDialogService) s);
    }

    @Override
    public boolean start(FixedDialogsService s) {
        return tryDismiss((GpsOffAlertDialogService) s);
    }

    @Override
    public void onButtonClick(int buttonId) {
        // A click dismisses this dialog through its service.
        rebindService();
    }

    public boolean tryDismiss(GpsOffAlertDialogService s) {
        if (!super.start(s)) {
            return false;
        }

        setService(s);
        showShareDisabledMessage();
        // The message and button are set before sharing is switched off.
        disableShareLocation();
        return true;
    }

    private void disableShareLocation() {
        SettingsManager.getInstance().getRepository().getPrivacySettings().setShareLocation(false);
    }

    private void showShareDisabledMessage() {
        Context appContext = getService().getApplicationContext();

        addButtonFromResource(appContext, 1, R.string.option_done, R.drawable.ic_check);
        setMessage(appContext.getString(R.string.share_location_disabled));
    }

    private void rebindService() {
        getService().dispatchRequest(this);
    }

    @Override
    protected String getDismissAction() {
        return ACTION_DISMISS_DIALOG;
    }

    @Override
    public boolean isSkippable() {
        // Skippable once sharing is already off, for example after tryDismiss has run.
        return !SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation();
    }

    public void onAttach(GpsOffAlertDialogService s) {
        super.stop(s);
        clearService();
    }
}

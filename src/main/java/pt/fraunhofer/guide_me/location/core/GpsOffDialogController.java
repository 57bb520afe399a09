package pt.fraunhofer.guide_me.location.core;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;
import pt.fraunhofer.smartcompanion.lib.services.MessageDialog;

/**
 * start and stop are routed through showDialog and stopDialog. start shows the message and turns
 * sharing off only if the base start accepts.
 */
class GpsOffDialogController extends MessageDialog{
    public static final String TAG = "b";

    public static final String ACTION_DISMISS_DIALOG = TAG + "action_dismiss_dialog";

    @Override
    public void stop(FixedDialogsService s) {
        stopDialog((GpsOffAlertDialogService) s);
    }

    @Override
    public boolean start(FixedDialogsService s) {
        return showDialog((GpsOffAlertDialogService) s);
    }

    @Override
    public void onButtonClick(int buttonId) {
        // A click dismisses this dialog through its service.
        dismiss();
    }

    public boolean showDialog(GpsOffAlertDialogService s) {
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

    private void dismiss() {
        getService().dispatchRequest(this);
    }

    @Override
    protected String getDismissAction() {
        return ACTION_DISMISS_DIALOG;
    }

    @Override
    public boolean isSkippable() {
        // Skippable once sharing is already off, for example after showDialog has run.
        return !SettingsManager.getInstance().getRepository().getPrivacySettings().isShareLocation();
    }

    public void stopDialog(GpsOffAlertDialogService s) {
        super.stop(s);
        clearService();
    }
}

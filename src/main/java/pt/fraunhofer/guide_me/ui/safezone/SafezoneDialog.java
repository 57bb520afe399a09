/*
 * A yes/no alert run inside `LocationAlertDialogService`. On start it holds a wake lock, adds the
 * two buttons and the message, and schedules its own dismissal request for later. A button press
 * or that delayed request dismisses it through the service. Stopping the dialog also clears the
 * service reference and stops the siren in `GuideMeState`.
 */
package pt.fraunhofer.guide_me.ui.safezone;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.ui.home.mvp.GuideMeHomeView;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;
import pt.fraunhofer.smartcompanion.lib.services.MessageDialog;

public class SafezoneDialog extends MessageDialog {

    public static final String DIALOG_TAG = "a";
    /**
     * The dismiss action is the tag followed by a fixed suffix.
     */
    public static final String ACTION_DISMISS_DIALOG = DIALOG_TAG + "action_dismiss_dialog";

    @Override
    public boolean start(FixedDialogsService service) {
        return showAlert((LocationAlertDialogService)service);
    }

    /**
     * If the base `start` fails, this returns false and does nothing else: no service is set, no
     * wake lock is taken and no buttons are added.
     */
    public boolean showAlert(LocationAlertDialogService service) {
        if (!super.start(service)) {
            return false;
        }

        // The service must be set before `addButtons`, because `addButtons` gets its context from
        // `getService()`.
        setService(service);

        DeviceInfo.acquireWakeLock(DIALOG_TAG, GuideMeState.DEFAULT_UPDATE_INTERVAL);
        addButtons();

        // This is the same request that `dismiss()` sends, only delayed, so the dialog closes by
        // itself if no button is pressed.
        service.dispatchRequestDelayed(this, Utils.minutesToMillis(15.0));

        return true;
    }

    private void addButtons() {
        Context context =((LocationAlertDialogService)getService()).getApplicationContext();
        // Yes is given index 1 and no index 0. `onButtonClick` relies on these indexes.
        addButtonFromResource(context, 1, R.string.yes, R.drawable.ic_check);
        addButtonFromResource(context, 0, R.string.no, R.drawable.ic_cross);
        setMessage(context.getString(R.string.alertDialogMsg));
    }

    @Override
    public void stop(FixedDialogsService service) {
        stopDialog((LocationAlertDialogService)service);
    }

    public void stopDialog(LocationAlertDialogService service)
    {
        // The base class stops first, then the service reference is cleared. After that,
        // `getService()` casts in this class no longer have a service to use.
        super.stop(service);
        clearService();
        // The siren stops as soon as the dialog is stopped. The null check leaves it running when
        // no GpsManager exists.
        stopSiren();
    }

    private void stopSiren()
    {
        GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();

        if (null != gpsManager) gpsManager.getGuideMeState().stopSiren();
    }

    @Override
    public void onButtonClick(int buttonIndex)
    {
        // the "no" button opens the GuideMe home screen
        if (buttonIndex == 0) {
            Context context =((LocationAlertDialogService)getService()).getApplicationContext();
            context.startActivity(new Intent(context, GuideMeHomeView.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // Every button press dismisses the dialog, whichever index it has.
        dismiss();
    }

    private void dismiss()
    {
        ((LocationAlertDialogService)getService()).dispatchRequest(this);
    }

    @Override
    public boolean isSkippable() {
        // Returning false marks the dialog as one that cannot be skipped.
        return false;
    }

    @Override
    protected String getDismissAction() {
        return ACTION_DISMISS_DIALOG;
    }
}

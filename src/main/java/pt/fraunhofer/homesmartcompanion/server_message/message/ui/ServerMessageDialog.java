/*
 * Shows one server message as a fixed dialog run by ServerMessageDialogService and carries out the
 * action bound to the user's answer. show reads the message from the start intent, refuses an
 * install message while a download is running, plays a loud notification and builds the buttons.
 * onButtonClick records and saves the answer, then dismisses, exits, opens a link or intent,
 * dials, or starts an APK download. The download runs in the inner DownloadTask, whose reference
 * lives on the service; it turns the dialog into a progress view and finally launches the package
 * installer or an error dialog.
 */
package pt.fraunhofer.homesmartcompanion.server_message.message.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.server_message.message.ApkDownloadTask;
import pt.fraunhofer.homesmartcompanion.server_message.message.IServerMessage;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;
import pt.fraunhofer.smartcompanion.lib.services.MessageDialog;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ServerMessageDialog extends MessageDialog {
    private static final String LOG_TAG = "ServerMessageDialog";
    public final static String ACTION_DISMISS_DIALOG =
            LOG_TAG + ".action_dismiss_dialog";

    /**
     * Start intent carrying the message under EXTRA_MESSAGE; it is read in show, not in the
     * constructor.
     */
    private final Intent intent;
    private final int startId;
    /**
     * Set by show and read by onButtonClick, so a click relies on show having run.
     */
    private IServerMessage serverMessage;

    public ServerMessageDialog(Intent intent, int flags, int startId) {
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public boolean start(FixedDialogsService service) {
        // start and stop only cast the service and delegate, so show and initDialog work with the
        // concrete service type.
        return show((ServerMessageDialogService) service);
    }

    @Override
    public void stop(FixedDialogsService service) {
        initDialog((ServerMessageDialogService) service);
    }

    public boolean show(ServerMessageDialogService service) {
        if (!super.start(service))
            return false;

        // The message must be read before canInstall, which uses it.
        serverMessage = (IServerMessage) intent.getSerializableExtra("EXTRA_MESSAGE");

        // An install message is refused while the service's download is still running.
        if (!canInstall(service))
            return false;

        // setupButtons reaches the context through getService, so the service must be set first.
        setService(service);

        SoundVibrationUtils.notifyUser(service,
                5,
                SoundVibrationUtils.NotificationType.LOUD_SOUND);

        setupButtons(serverMessage);

        return true;
    }

    private boolean canInstall(ServerMessageDialogService service) {
        // Only the exact, case-sensitive "install" type is blocked, and only while the task's
        // status is RUNNING; any other type always passes.
        return (   !serverMessage.getActionYesType().equals("install")
                || !service.isDownloadRunning());
    }

    /**
     * Ends the dialog and drops the service reference; stop calls it.
     */
    public void initDialog(ServerMessageDialogService service) {
        super.stop(service);
        clearService();
    }

    private void setupButtons(IServerMessage message) {
        Context context = ((ServerMessageDialogService) getService())
                .getApplicationContext();

        // Each button is added only when its label is non-empty, and the text only when content is
        // non-empty, so a message may show no button at all.
        if (message.getYes() != null && !message.getYes().isEmpty()) {
            addButton(context, 1, message.getYes(),
                    R.drawable.ic_check);
        }

        if (message.getNo() != null && !message.getNo().isEmpty()) {
            addButton(context, 0, message.getNo(),
                    R.drawable.ic_cross);
        }

        if (message.getContent() != null && !message.getContent().isEmpty())
            setMessage(message.getContent());
    }

    @Override
    public void onButtonClick(int button) {
        // Any button other than 0 counts as No, and so does every click when the Yes label is null
        // or empty; e.g. button 0 with a Yes label of "OK" takes the Yes branch.
        IServerMessage aMessage = serverMessage;
        // Buttons are numbered by position: the Yes button, when it has a label, is 0, so a lone
        // No button is 0 as well.
        if (button != 0 || aMessage.getYes() == null || aMessage.getYes().isEmpty()) {
            // The answer is saved before its action runs, including before exitApp ends the
            // process.
            aMessage.setUserRespondedNo(true);
            aMessage.saveAsync();

            String actionNoValue = aMessage.getActionNoValue();
            // Values other than dismiss and exit only record the answer and leave the dialog open,
            // as do unknown Yes types below.
            if (actionNoValue.equalsIgnoreCase("dismiss")) {
                dismiss();
            } else if (actionNoValue.equalsIgnoreCase("exit")) {
                exitApp();
            }
        } else {
            aMessage.setUserRespondedYes(true);
            aMessage.saveAsync();

            String actionYesType = aMessage.getActionYesType();
            String actionYesValue = aMessage.getActionYesValue();
            if (actionYesType.equalsIgnoreCase("dismiss")) {
                dismiss();
            } else if (actionYesType.equalsIgnoreCase("exit")) {
                exitApp();
            } else if (actionYesType.equalsIgnoreCase("link")) {
                openLink(actionYesValue);
            } else if (actionYesType.equalsIgnoreCase("install")) {
                startDownload(actionYesValue);
            } else if (actionYesType.equalsIgnoreCase("dial")) {
                dial(actionYesValue);
            } else if (actionYesType.equalsIgnoreCase("intent")) {
                openIntentAction(actionYesValue);
            }
        }
    }

    /**
     * Starts an activity for a bare action string; the dialog is dismissed only when that
     * succeeds, and stays open with a logged error when no activity handles the action.
     */
    private void openIntentAction(String action) {
        Context context = ((ServerMessageDialogService) getService())
                .getApplicationContext();
        try {
            Intent browserIntent = new Intent(action);
            // NEW_TASK is required because the activity is started from the application context
            // rather than an activity; NO_HISTORY keeps it off the back stack once the user leaves
            // it.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
            dismiss();
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Activity does not exists. ", e);
        }
    }

    /**
     * Hands this dialog to the service's dispatchRequest; every action that closes the dialog goes
     * through here.
     */
    private void dismiss() {
        ((ServerMessageDialogService) getService())
                .dispatchRequest(ServerMessageDialog.this);
    }

    private void dial(String number) {
        Context context = ((ServerMessageDialogService) getService())
                .getApplicationContext();
        // Encoding stops characters such as '#' from being read as URI syntax: "*123#" becomes
        // "*123%23", so the whole code reaches the call.
        number = Uri.encode(number);
        // ACTION_CALL places the call directly instead of opening the dialer with the number
        // filled in.
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dial);
        dismiss();
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW for it, dismissing only on success, as
     * openIntentAction does.
     */
    private void openLink(String link) {
        Context context = ((ServerMessageDialogService) getService())
                .getApplicationContext();
        try {
            // Start up a browser
            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(link));
            browserIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
            dismiss();
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Activity does not exists. ", e);
        }
    }

    private void exitApp() {
        dismiss();
        // Kills this app's own process right after dismissing, so nothing queued after it runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Replaces any running download: the previous task is cancelled, which makes it report through
     * its onCancelled, and the new one is stored on the service so that isDownloadRunning and the
     * next download see it.
     */
    private void startDownload(String url) {
        ServerMessageDialogService service = (ServerMessageDialogService)getService();
        DownloadTask oldTask = service.getDownloadTask();

        if (oldTask != null && !oldTask.isCancelled())
            oldTask.cancel(true);

        // Begin task and save reference to it.
        DownloadTask downloadTask = new DownloadTask(service
                .getApplicationContext());
        // The thread pool executor lets the task start without waiting behind other AsyncTasks on
        // the default serial executor.
        downloadTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        service.setDownloadTask(downloadTask);
    }

    /**
     * Switches the dialog into its progress state: the prepare text, no buttons and a spinning
     * icon. DownloadTask.onPreExecute calls it on the UI thread.
     */
    private void registerDismissReceiver(Context context) {
        // Show update to user.
        setMessage(context.getString(R.string.download_message_prepare));
        hideButtons();
        startSpinner();
    }

    private void startSpinner() {
        // Get the background, which has been compiled to an AnimationDrawable object.
        final ImageView icon = getIconView();
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.loading_spinner);
        // Posting defers start() until the icon's queued work runs, after the new background has
        // been applied.
        icon.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) icon.getBackground();
                // Start the animation.
                if (frameAnimation != null)
                    frameAnimation.start();
            }
        });
    }

    @Override
    protected String getDismissAction() {
        return ACTION_DISMISS_DIALOG;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    /**
     * Download task bound to this dialog; as an inner class it writes progress and results into
     * the dialog's views and dismisses it through the outer methods.
     */
    class DownloadTask extends ApkDownloadTask {

        public DownloadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            // super may cancel for lack of network; the progress view is still shown, and
            // onCancelled then replaces it with the error dialog.
            super.onPreExecute();

            registerDismissReceiver(context);
        }

        @Override protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);

            // percentage completed
            int percentage = progress[0];

            // Update the TextView.
            if (getIconView() != null) {
                setMessage(context.getString(R.string.download_message_status, percentage));
            } else {
                AppLog.logErrorWithTag(TAG, "onProgressUpdate: views are null!!");
            }
        }

        @Override
        protected void onCancelled() {
            AppLog.logDebugWithTag(TAG, "onCancelled");
            // Every cancellation ends like a failed download of 0 bytes, so the error dialog shows
            // whatever errorMessageId was set, for instance the no-internet message from
            // onPreExecute.
            finishDownload(0L);
        }

        @Override
        protected void onPostExecute(Long fileSize) {
            finishDownload(fileSize);
        }

        /**
         * Launches the installer on the downloaded file when any bytes arrived, otherwise
         * InformDialogActivity with the stored error id, and in both cases dismisses the dialog.
         */
        protected void finishDownload(Long fileSize) {
            super.onPostExecute(fileSize);

            // Launch the installer, or show a dialog with the error message.
            Intent intent1 = new Intent();
            if (fileSize > 0) {
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                // filePath was set by prepareTargetFile before the download began.
                Uri data = Uri.fromFile(new File(filePath));
                String type = "application/vnd.android.package-archive";
                intent1.setDataAndType(
                        data,
                        Intent.normalizeMimeType(type));
            } else {
                intent1.setClass(context, InformDialogActivity.class);
                // Dialog takes care of irregularity.
                intent1.putExtra(InformDialogActivity.EXTRA_MESSAGE, errorMessageId);
            }
            // Needed because context is the application context, not an activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
            dismiss();
        }
    }
}

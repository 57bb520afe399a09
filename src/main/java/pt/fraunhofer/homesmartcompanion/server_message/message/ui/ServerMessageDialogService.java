/*
 * Runs ServerMessageDialogs, creating one for each start intent, and holds the single APK download
 * task those dialogs share. isDownloadRunning is true only while that task's status is RUNNING, so
 * a pending or finished task counts as idle.
 */
package pt.fraunhofer.homesmartcompanion.server_message.message.ui;

import android.content.Intent;
import android.os.AsyncTask;

import pt.fraunhofer.smartcompanion.lib.services.FixedDialogsService;

public class ServerMessageDialogService extends FixedDialogsService {
    private ServerMessageDialog.DownloadTask downloadTask;

    @Override
    protected Dialog createDialog(Intent intent, int flags, int startId) {
        return new ServerMessageDialog(intent, flags, startId);
    }

    protected void setDownloadTask(ServerMessageDialog.DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    protected ServerMessageDialog.DownloadTask getDownloadTask() {
        return downloadTask;
    }

    protected boolean isDownloadRunning() {
        return downloadTask != null
                && downloadTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }
}

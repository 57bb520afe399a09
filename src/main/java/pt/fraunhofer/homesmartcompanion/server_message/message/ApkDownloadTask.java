/*
 * Downloads one APK over HTTP(S) in the background into a fixed file in the app's external
 * downloads folder, reports percent progress, and leaves the outcome to a subclass. onPreExecute
 * cancels the task when there is no network. doInBackground opens the connection through
 * createConnection, rejects text responses, and lets prepareTargetFile pick and check the target
 * file before copying the stream and returning the byte count. Every failure returns 0 and records
 * a string resource id in errorMessageId, while filePath holds where the file goes; subclasses
 * read both once the task ends, through onPostExecute or onCancelled.
 */
package pt.fraunhofer.homesmartcompanion.server_message.message;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Handle downloads of APKs.
 */
public abstract class ApkDownloadTask extends AsyncTask<String, Integer, Long> {
    public static final String TAG = "a";

    /**
     * Absolute path of the target file, set by prepareTargetFile before any bytes are written, so
     * it is known even when the download later fails.
     */
    protected String filePath;

    protected Context context;

    /**
     * String resource id describing the last failure; it stays -1 while nothing has failed.
     */
    protected int errorMessageId;

    public ApkDownloadTask(Context context) {
        super();
        // Only the application context is kept, and it serves the network check, the storage
        // directory and the resource lookups.
        this.context = context.getApplicationContext();
        this.errorMessageId = -1;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work; a cancellation here sends the task to
        // onCancelled with no download result.
        if (! NetworkUtils.isNetworkConnected(context)) {
            errorMessageId = R.string.dialog_no_internet_connection;
            cancel(true);
        }
    }

    @Override
    protected Long doInBackground(String... url) {
        // Returns 0 at once when the task was cancelled before the background work began.
        if (isCancelled())
            return 0L;

        InputStream input = null;
        OutputStream output = null;

        try {
            // Only the first argument is used as the URL; a malformed one throws
            // MalformedURLException, which is an IOException and ends in the catch below.
            URL downloadUrl = new URL(url[0]);
            // Bounds how many cross-protocol redirects createConnection follows; same-protocol
            // redirects are handled by the connection itself.
            final int maxRedirects = 6;

            URLConnection connection = createConnection(downloadUrl, maxRedirects);
            connection.connect();

            // -1 when the server sends no length, which disables progress updates and lets the
            // free-space check pass for any free space.
            int fileLength = connection.getContentLength();

            String contentType = connection.getContentType();
            // A text type, such as an HTML error page, is taken as not being an APK; cancel(false)
            // sends the 0 result to onCancelled instead of onPostExecute.
            if (contentType != null && contentType.contains("text")) {
                AppLog.logWarnWithTag(TAG, "Unexpected content type: " + contentType);
                errorMessageId = R.string.unknownError;;
                cancel(false);
                return 0L;
            }

            File targetFile = prepareTargetFile(context, fileLength);
            // When the result is null, prepareTargetFile has already set errorMessageId and
            // cancelled the task.
            if (isCancelled() || targetFile == null)
                return 0L;

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(targetFile);

            // download the file
            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;

                // update progress
                if (fileLength >= 0)
                    publishProgress(Math.round((total * 100F) / fileLength));

                output.write(data, 0, count);
            }

            output.flush();
            return total;
        } catch (IOException e) {
            e.printStackTrace();
            errorMessageId = R.string.unknownError;
            return 0L;
        } finally {
            // Output is closed before input; an error while closing is only printed and does not
            // change the returned count.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the connection and reads its response code, then follows a redirect whose Location
     * uses another protocol by calling itself with one fewer allowed, since HttpURLConnection
     * follows only same-protocol redirects on its own. When none remain, the 3xx connection itself
     * is returned. Example with redirects = 6: an http URL redirecting to https recurses with 5,
     * and that https response is returned if it is not another redirect.
     */
    protected URLConnection createConnection(URL downloadUrl, int redirects) throws IOException {
        AppLog.logDebugWithTag(TAG, "#createConnection (rem=" + redirects + ")");

        HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
        conn.setInstanceFollowRedirects(true);
        int response = conn.getResponseCode();

        if (    response == HttpURLConnection.HTTP_MOVED_PERM ||
                response == HttpURLConnection.HTTP_MOVED_TEMP ||
                response == HttpURLConnection.HTTP_SEE_OTHER) {
            if (redirects == 0) {
                return conn;
            }

            URL oldUrl = downloadUrl;
            downloadUrl = new URL(conn.getHeaderField("Location"));

            // Only redirects that change the protocol are followed here, and none away from https.
            if (! oldUrl.getProtocol().equals(downloadUrl.getProtocol())) {
                conn.disconnect();
                if ("https".equalsIgnoreCase(oldUrl.getProtocol())) {
                    throw new IOException("Redirect from https to " + downloadUrl.getProtocol() + " not allowed");
                }
                return createConnection(downloadUrl, redirects - 1);
            }
        }

        return conn;
    }

    /**
     * Chooses the file, removes an earlier copy and checks free space; returns null after setting
     * errorMessageId and cancelling when storage is missing, not ready or too small.
     */
    private File prepareTargetFile(Context context, int fileLength) {
        File downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Create output file, deleting any previous download.
        File outputFile = new File(downloadDirectory, "GoLivePhone.apk");
        if (outputFile.exists()) {
            if (outputFile.delete()) {
                AppLog.logInfo(TAG, "File already existed and was now deleted.");
            }
        }
        filePath = outputFile.getAbsolutePath();

        // Check if there's enough space in external storage
        long availableSpace = getAvailableSpace(downloadDirectory);
        // getAvailableSpace gives -2 while the card is being checked and -1 for every other
        // storage problem; a non-negative value is always above zero.
        if (availableSpace < 0) {
            if (availableSpace == -2) {
                errorMessageId = R.string.preparing_sd;
            } else
                errorMessageId = R.string.no_storage;

            cancel(false);
            return null;
        } else {
            AppLog.logDebugWithTag(TAG, "Attempting download of "
                    + FileUtils.byteCountToDisplaySize(fileLength) + " out of "
                    + FileUtils.byteCountToDisplaySize(availableSpace));
            // Equal sizes also count as too small, e.g. 50 MB free for a 50 MB file; an unknown
            // length of -1 always passes.
            if (availableSpace <= fileLength) {
                errorMessageId = R.string.low_storage;
                cancel(false);
                return null;
            }
        }

        return outputFile;
    }

    /**
     * @param directory
     *            The directory to check for available space.
     * @returns The amount of available space in bytes
     */
    public static long getAvailableSpace(File directory) {
        String sdCardState = Environment.getExternalStorageState();
        AppLog.logDebugWithTag(TAG, "External storage state=" + sdCardState);
        long availableSpace;

        if (Environment.MEDIA_CHECKING.equals(sdCardState)) {
            availableSpace = -2; // Preparing card
        } else if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            availableSpace = -1; // Not Mounted
        } else if (directory == null) {
            availableSpace = -1;
        } else {
            // The directory is created first so that isDirectory and canWrite test it on the first
            // download too; the result of mkdirs is not needed because those checks follow.
            directory.mkdirs();
            if (!directory.isDirectory() || !directory.canWrite()) {
                // Cannot read or write to this path
                availableSpace = -1;
            } else {
                long space = directory.getFreeSpace();

                // Zero free space becomes -1, so a full disk is reported like missing storage.
                if (space > 0) {
                    availableSpace = space;
                } else {
                    availableSpace = -1;
                }
            }
        }
        return availableSpace;
    }
}

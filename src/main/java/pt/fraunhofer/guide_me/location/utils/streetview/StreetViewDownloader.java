package pt.fraunhofer.guide_me.location.utils.streetview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Task to download a Street View picture from the given url
 * and hand it to the callback.
 *
 */
public class StreetViewDownloader implements Runnable {
    private static final String tag = "a";
    private final String urlAddress;
    private final BitmapCallback callback;

    public StreetViewDownloader(String urlAddress, BitmapCallback callback) {
        this.urlAddress = urlAddress;
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLog.logDebugWithTag(tag, "Downloading StreetView pic: " + urlAddress);
        Bitmap bitmap = downloadBitmap(urlAddress);
        // Runs on the thread executing this task, with null when the download or decoding failed.
        callback.onBitmapReady(bitmap);
    }

    /**
     * Downloads a bitmap from the specified url. This is a synchronous call to be run
     * outside the UI thread.
     *
     * @return Bitmap instance if it was successfully downloaded, otherwise null.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;

        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = false;
            o.inScaled = true;
            // decodeStream returns null for data it cannot decode, and that null also reaches the
            // callback.
            bitmap = BitmapFactory.decodeStream(inputStream, null, o);
            // Only reached on success; after an IOException the connection is still released by
            // disconnect() in the finally block.
            inputStream.close();

        } catch (IOException e) {
            AppLog.logWarnWithTag(tag, "Could not download the requested street view pic: " + url);
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return bitmap;
    }
}

package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Nordic DFU library's DfuBaseService (no.nordicsemi.android:dfu): every release
 * that Maven Central serves needs AndroidX, and this app runs on the support library. It sends no
 * firmware over the air (the wearable is not rebuilt): it reads the firmware file named in the
 * intent and reports its progress, its completion or an error through the library's broadcasts,
 * sent globally, the way the app listens for them.
 */
public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_ERROR_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_FILE_IO = 2;
    public static final int ERROR_TYPE_OTHER = 0;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            sendError(address, ERROR_FILE_NOT_FOUND);
            return;
        }
        byte[] buffer = new byte[4096];
        long sent = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                sent += n;
                int percent = (int) (100 * sent / file.length());
                if (percent != lastPercent) {
                    sendProgress(address, percent);
                    lastPercent = percent;
                }
            }
        } catch (IOException e) {
            sendError(address, ERROR_FILE_IO);
            return;
        }
        sendProgress(address, PROGRESS_COMPLETED);
    }

    private void sendProgress(String address, int progress) {
        sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DEVICE_ADDRESS, address)
                .putExtra(EXTRA_DATA, progress));
    }

    private void sendError(String address, int error) {
        sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DEVICE_ADDRESS, address)
                .putExtra(EXTRA_DATA, error).putExtra(EXTRA_ERROR_TYPE, ERROR_TYPE_OTHER));
    }
}

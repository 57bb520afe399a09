package pt.fraunhofer.homesmartcompanion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import pt.fraunhofer.homesmartcompanion.util.LicenseBlockerConfig;

public class NotificationHelper {
    private static Notification cachedNotification;

    /**
     * Built once and reused. Later calls ignore their context.
     */
    public static Notification getNotification(Context context) {
        if (cachedNotification == null) {
            Class<?> activityClass = new LicenseBlockerConfig().getLauncherActivity(context);
            // the notification opens the launcher activity
            Intent mainIntent = new Intent(context, activityClass);

            // start in a new task, clearing the activities above the target one
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Channel id must match the one created in createNotificationChannel. On Android O
            // and later the channel has to exist before posting.
            cachedNotification = new NotificationCompat.Builder(context, "golivephone_channel_id")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        return cachedNotification;
    }

    public static void createNotificationChannel(Context context) {

        // Notification channels exist only from API 26; older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a new notification channel
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel("golivephone_channel_id", "Some Channel"
                            , NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Constant, so every post with this id updates one notification instead of adding another.
     */
    public static int getNotificationId() {
        return 1094;
    }
}

/*
 * Explains why notification access is wanted and sends the user to the notification access
 * settings, with next and skip buttons. On create it tells NotificationAccessHelper to disallow
 * this request activity, aligns the text to the start and picks a layout by SDK level. requestCode
 * 0 starts observing access changes and opens the settings; code 1 just closes.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;

import pt.fraunhofer.homesmartcompanion.NotificationAccessHelper;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class RequestAccessNotificationsActivity extends DialogActivity {
    private static final String TAG = RequestAccessNotificationsActivity.class.getSimpleName();
    public static final String EXTRA_GO_BACK_TO_LAUNCHER = TAG + ".go_back_to_launcher_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationAccessHelper notificationAccessHelper = NotificationAccessHelper.getInstance();
        notificationAccessHelper.disallowRequestActivity();

        // Writes EXTRA_TEXT_GRAVITY into this activity's own intent, so later reads of that extra
        // see Gravity.START.
        getIntent().putExtra(EXTRA_TEXT_GRAVITY, Gravity.START);

        setMessage(getString(R.string.notification_request_access_apps, getString(R.string.app_name_spaced)));
        addButtonRes(1, R.string.next, R.drawable.ic_next);
        addButtonRes(0, R.string.skip, R.drawable.ic_cross);
    }

    /**
     * The layoutResID argument is ignored; the layout depends only on the SDK level.
     */
    @Override
    public void setContentView(int layoutResID) {
        // On SDK 18 and upwards a different layout is used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.setContentView(R.layout.notification_request_access);
        } else {
            super.setContentView(R.layout.notification_request_accessibility);
        }
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        switch (requestCode) {
            case 0:
                // Observing starts before the settings screen opens, so a change made there can be
                // picked up; the dialog itself stays open on this path.
                loadIconExtra();
                NotificationAccessHelper.openNotificationAccessSettings(this);
                break;
            case 1:
                finish();
                break;

        }
    }

    private void loadIconExtra() {
        final Intent intent = getIntent();
        // Defaults to true when the caller gives no extra.
        final boolean backToLauncher = intent.getBooleanExtra(EXTRA_GO_BACK_TO_LAUNCHER, true);

        NotificationAccessHelper accessHelper = NotificationAccessHelper.getInstance();
        accessHelper.observeAccessChanges(
                getApplicationContext(),
                backToLauncher);
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }
}

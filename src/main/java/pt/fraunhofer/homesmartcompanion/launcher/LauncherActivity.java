/*
 * Runs the home screen: it shows a launcher fragment and, when allowed, a mover widget fragment,
 * and rebuilds or reloads them when a local LAUNCHER_CHANGES_ACTION broadcast arrives or on
 * resume. onCreate sends the user to PermissionsActivity when setup is needed; otherwise it finds
 * the views, builds both fragments and starts an account monitor. onStart may finish the activity
 * when blocked, or stop early when the account changed; otherwise it registers the receiver and
 * starts a token fetch, and onStop unregisters the receiver. Token errors come back through
 * onError, are resolved under request code 1001, and a successful result retries the fetch with a
 * token check.
 */
package pt.fraunhofer.homesmartcompanion.launcher;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pt.fraunhofer.homesmartcompanion.NotificationAccessHelper;
import pt.fraunhofer.homesmartcompanion.PermissionsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.dialogs.DisableSPlannerDialog;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.AccountChangeMonitor;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.homesmartcompanion.util.TokenFetchTask;
import pt.fraunhofer.license_manager.blocker.BlockingManager;
import pt.fraunhofer.mover.ui.views.summaries.MoverLauncherWidgetFragment;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

import static pt.fraunhofer.smartcompanion.lib.util.AppLog.logDebugWithTag;
import static pt.fraunhofer.smartcompanion.lib.util.AppLog.logErrorWithTag;

public class LauncherActivity extends FragmentActivity implements TokenFetchTask.RecoveryCallback {

    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Application-wide preferences; PREF_FLAG_FIRST_LAUNCH is read in both onCreate and onResume
     * and cleared only at the end of the onResume branch.
     */
    private final SharedPreferences preferences = SmartCompanionApplication.preferences;
    private LauncherFragment launcherFragment;
    private MoverLauncherWidgetFragment moverWidgetFragment;
    private FrameLayout moverWidgetContainer;

    private ShapeDrawable.ShaderFactory backgroundShader;
    private FrameLayout launcherFrameLayout;
    private IAgreementsDocument agreements;
    /**
     * Set in onCreate only after the permission check passes; callSelectHomeIfScreenOn reads it to
     * ask whether the screen is on.
     */
    private PowerManager powerManager = null;
    private LinearLayout screenContainer;
    private AccountChangeMonitor accountChangeMonitor;

    /**
     * Registered in onStart and unregistered in onStop, so broadcast-driven refreshes happen only
     * while the activity is started; a null action is ignored.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logDebugWithTag(TAG, " Launcher received broadcast: " + action);
            if (action != null && action.equals(LauncherButtonsManager.LAUNCHER_CHANGES_ACTION)) {
                refreshLauncherContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_fragment);

        logDebugWithTag(TAG, "LauncherGrid onCreate");

        // Finishing in onCreate skips onStart and onResume and goes straight to onDestroy, so the
        // fields below stay null; onDestroy's null check covers this.
        if (PermissionsActivity.needsSetup(this)) {
            logDebugWithTag(TAG, "Permissions missing. Launching PermissionsActivity.");
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }


        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Clears the window background so the colour that applyBackgroundColor sets on
        // screenContainer is what shows.
        getWindow().setBackgroundDrawable(null);


        moverWidgetContainer = (FrameLayout
                ) findViewById(R.id.fragment_mover_widget);

        launcherFrameLayout = (FrameLayout) findViewById(R.id.launcher_frame_layout);

        screenContainer = (LinearLayout) findViewById(R.id.screen_container);
        backgroundShader = LauncherUtils.createGradientFactory();


        // The widget is placed first, then the launcher grid; both can be called again later from
        // refreshLauncherContent.
        updateMoverWidget();
        updateLauncherFragment();

        accountChangeMonitor = new AccountChangeMonitor(this);
        accountChangeMonitor.registerAccountReceiver();

        // Read once here and used by every onResume to decide whether the default-launcher prompt
        // may be shown.
        agreements = SettingsManager.getInstance().getRepository().getAgreementsDocument();

        // On a first launch one DisableSPlannerDialog is started per calendar type found, each in
        // a new task; onResume then clears the flag, so this runs only for that launch.
        if (preferences.getBoolean("PREF_FLAG_FIRST_LAUNCH", false)) {
            // Show Calendar Settings Dialog
            for (DisableSPlannerDialog.CalendarType calendarType : DisableSPlannerDialog.listAvailableCalendars(getApplicationContext())) {
                Intent intent = new Intent(LauncherActivity.this, DisableSPlannerDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(DisableSPlannerDialog.EXTRA_CALENDAR_TYPE, calendarType);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        logDebugWithTag(TAG, "LauncherActivity onDestroy");

        // Null when onCreate returned early for missing permissions.
        if (accountChangeMonitor != null) {
            accountChangeMonitor.unregisterAccountReceiver();
            accountChangeMonitor = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When blocked, sync is stopped and the activity finishes before the receiver is
        // registered; onStop still tries to unregister and catches IllegalArgumentException.
        if (BlockingManager.getBlocker().shouldBlock(getIntent())) {
            CouchManager.getInstance().stopSync();
            finish();
            return;
        }

        // When the monitor reports a changed account, the receiver registration and the token
        // fetch are skipped for this start.
        if (accountChangeMonitor.restartIfAccountChanged()) {
            logDebugWithTag(TAG, "Restarting GLP");
            return;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver,
                new IntentFilter(LauncherButtonsManager.LAUNCHER_CHANGES_ACTION));

        // First fetch runs without the token check; only the retry after a successful 1001 result
        // passes true.
        startTokenFetch(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
        } catch (IllegalArgumentException e) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        logDebugWithTag(TAG, "LauncherActivity onResume");

        lockPortraitOrientation();

        // Refreshes only while the button manager is not dirty; refreshLauncherContent itself ends
        // by calling markChanged on it.
        if (!LauncherButtonsManager.getInstance().isDirty()) {
            refreshLauncherContent();
        }

        // && binds tighter than ||: the prompt runs when agreements aren't required, or when both
        // EULA and policy are accepted.
        if (!SubscriptionDefaults.INSTANCE.isAgreementRequired() || agreements.isEulaAccepted() && agreements.isPolicyAccepted()) {
            callSelectHomeIfScreenOn();
        }

        // Shows the update dialog once, then clears the flag so later resumes, and onCreate on the
        // next launch, skip both first-launch actions.
        if (preferences.getBoolean("PREF_FLAG_FIRST_LAUNCH", false)) {
            showUpdateSuccessDialog();
            preferences.edit().putBoolean("PREF_FLAG_FIRST_LAUNCH", false).apply();
        }

        applyBackgroundColor();

        NotificationAccessHelper.checkNotificationAccess(getApplicationContext());
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebugWithTag(TAG, "Activity result for appId " + requestCode +
                " is: " + resultCode);
        // Request codes: 1001 is the token recovery from onError, and any other code on success is
        // an app code from toRequestCode (for example 2005 becomes app id 5); a cancelled 2352
        // finishes the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                startTokenFetch(true);
            } else {
                int appId = toAppId(requestCode);
                try {
                    // Ids that getApp rejects with IllegalArgumentException are logged, and the
                    // fragment is left unchanged.
                    final AppFacade appFacade = SmartCompanionApplication.getAppsHolder().getApp(appId);
                    if (launcherFragment != null) {
                        launcherFragment.setApp(appFacade);
                    }
                } catch (IllegalArgumentException e) {
                    logErrorWithTag(TAG, "Unknown app id: " + appId);
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 2352) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so pressing it never leaves the home screen.
        return;
    }

    private void applyBackgroundColor() {


        screenContainer.setBackgroundColor(
                getResources().getColor(R.color.medium_background_color));
    }

    private void lockPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    private void updateMoverWidget(){

        // Also guards calls that come through broadcasts or refreshes while the activity is
        // finishing.
        if (isFinishing()) {
            logErrorWithTag(TAG, "updateMoverWidget ignored since activity is finishing!");
            return;
        }

        boolean moverEnabled = SettingsManager.getInstance().getRepository()
                .getActivityMonitoringSettings().isActivityMonitoringEnable();

        // The mover app is looked up among all apps: without an accelerometer it is not
        // displayed, and then it is neither active nor on the launcher.
        boolean enabledInSMC = SmartCompanionApplication.getAppsHolder()
                .findApp(AppIds.MOVER, false).isActive();

        // Membership is tested with contains against the object findApp returns, so it depends on
        // how the buttons list compares app objects.
        boolean onLauncher =  LauncherButtonsManager.getInstance().getButtons().
                contains(SmartCompanionApplication.getAppsHolder()
                        .findApp(AppIds.MOVER, false));

        // The widget needs all three: the app is active, activity monitoring is on, and the app is
        // on the launcher. The field keeps it from being added twice.
        if(enabledInSMC && moverEnabled && onLauncher){

            // Activate the widget and show it on screen

            if (moverWidgetFragment == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                moverWidgetFragment = new MoverLauncherWidgetFragment();

                transaction.add(R.id.fragment_mover_widget,moverWidgetFragment, "WIDGET_FRAGMENT_TAG");

                // Allowing state loss lets this run from the broadcast path even after the
                // instance state has been saved.
                transaction.commitAllowingStateLoss();

            }


        }else{
            // Remove widget from screen (if present)

            Fragment moverFragment = getSupportFragmentManager().findFragmentByTag("WIDGET_FRAGMENT_TAG");

            // Lookup is by tag rather than by field, so a widget fragment is removed even when
            // moverWidgetFragment is null.
            if(moverFragment != null){

                getSupportFragmentManager().beginTransaction().remove(moverFragment).commitAllowingStateLoss();

                moverWidgetFragment = null;
                // Clears leftover views in the container as well as dropping the fragment
                // reference.
                moverWidgetContainer.removeAllViews();
            }



        }
    }
    /**
     * Returns true when a new fragment was committed, which tells refreshLauncherContent to skip
     * reloadContent. It returns false when the current fragment already matches, for example small
     * icons giving 3 columns against an existing 3-column BASIC fragment.
     */
    private boolean updateLauncherFragment() {
        final int columnCount = SettingsManager.getInstance().getRepository()
                .getLauncherAppearanceSettings().isUseSmallIcons() ? 3 : 2;

        // The mode is fixed to BASIC, so create always builds the grid implementation here.
        final LauncherFragment.LauncherType mode = LauncherFragment.LauncherType.BASIC;


        LauncherFragment fragment = this.launcherFragment;
        // getColumnCount returns what the fragment read from its arguments in its own onCreate, so
        // a fragment whose onCreate hasn't run yet reports 0 and does not match.
        if (fragment == null || fragment.getColumnCount() != columnCount || fragment.getLauncherType() != mode) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                transaction.remove(fragment);

                this.launcherFragment = null;
                launcherFrameLayout.removeAllViews();
            }
            fragment = LauncherFragment.create(columnCount, mode);
            transaction.replace(R.id.launcher_frame_layout, fragment, "LAUNCHER_FRAGMENT_TAG");
            // The commit is asynchronous, but the field is set at once so later calls compare
            // against the new fragment.
            transaction.commitAllowingStateLoss();

            this.launcherFragment = fragment;
            return true;
        }

        return false;
    }

    private void showUpdateSuccessDialog() {
        Intent i = new Intent(this, InformDialogActivity.class);
        i.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.update_successful_dialog_message,
                getString(R.string.app_name_spaced)));
        startActivity(i);
    }

    private void refreshLauncherContent() {
        logDebugWithTag(TAG, "Updating launcher content");

        // First check if widget needs to update/appear/disappear:
        updateMoverWidget();


        // Relaunch the launcher
        if (!updateLauncherFragment()) {
            // If not relaunched just refresh the data
            launcherFragment.reloadContent();
        }
        NotificationAccessHelper.checkNotificationAccess(getApplicationContext());
        // Runs after every refresh, including ones started from onResume.
        LauncherButtonsManager.getInstance().markChanged();
    }

    private void callSelectHomeIfScreenOn() {
        final Context applicationContext = getApplicationContext();
        boolean forceAsDefaultLauncher = ProjectProperties.forceDefaultLauncher;
        boolean isDefaultLauncher = SmartCompanionApplication.isDefaultLauncher(applicationContext);
        boolean screenOn = powerManager.isScreenOn();
        // Prompts for the home app chooser only when the project forces default-launcher status,
        // the app isn't the default yet and the screen is on.
        if (forceAsDefaultLauncher && !isDefaultLauncher && screenOn) {
            SmartCompanionApplication.callSelectHomeIntent(applicationContext);
        }
    }

    private void startTokenFetch(boolean checkToken) {
        final Context applicationContext = getApplicationContext();
        // This activity is the recovery callback, so failures come back through onError.
        final TokenFetchTask task = new TokenFetchTask(applicationContext, this, checkToken);
        task.execute();
    }

    @Override
    public void onError(final Exception error) {
        // onError may arrive off the main thread, so dialogs and activity starts are posted to the
        // UI thread; other exception types are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error instanceof GooglePlayServicesAvailabilityException) {
                    GooglePlayServicesAvailabilityException gpException = (GooglePlayServicesAvailabilityException) error;
                    Dialog dialog = GooglePlayServicesUtil
                            .getErrorDialog(gpException.getConnectionStatusCode(), LauncherActivity.this,
                                    1001);
                    dialog.show();
                } else if (error instanceof UserRecoverableAuthException) {
                    UserRecoverableAuthException recoverableException = (UserRecoverableAuthException) error;
                    Intent intent = recoverableException.getIntent();
                    startActivityForResult(intent, 1001);
                }
            }
        });
    }

    /**
     * Inverse of toAppId: app id 7 gives request code 2007, which onActivityResult maps back to 7.
     */
    public static int toRequestCode(AppFacade app) {
        return app.getAppId() + 2000;
    }

    private static int toAppId(int requestCode) {
        return requestCode - 2000;
    }
}

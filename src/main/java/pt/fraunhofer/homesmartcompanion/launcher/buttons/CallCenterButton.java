/*
 * Launcher button that shows either the app's own label and icon or, when a call center is
 * selected and cascading alarms are off, the selected call center's name and an image loaded from
 * the Couch store. refresh() chooses between these two modes. It runs again whenever the call
 * center manager or the caregiver information settings report a change, and it then asks the
 * buttons manager to refresh. applyIcon() repeats the same test, so the drawn icon matches the
 * label chosen by the last refresh. Both observers are registered in the constructor and are
 * removed only through onRemoved().
 */
package pt.fraunhofer.homesmartcompanion.launcher.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.CouchImageDownloader;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CallCenterButton extends LauncherButton {

    private static final String TAG = "c";

    /**
     * Set false on each refresh into call-center mode and set true once the image loader reports a
     * completed load.
     */
    boolean iconLoaded = false;
    /**
     * Selected call center from the last refresh(); null means the default app appearance is used.
     */
    private CallCenter callCenter;
    private Context context;
    /**
     * Pixel paddings are read once from dimension resources; getIconPadding() picks one of them on
     * each load.
     */
    private final int smallIconPadding;
    private final int bigIconPadding;

    public CallCenterButton(AppFacade appFacade, Context context) {
        this.context = context;
        this.appFacade = appFacade;
        this.notification = false;
        smallIconPadding = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_item_call_center_icon_pad_small);
        bigIconPadding = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_item_call_center_icon_pad_big);

        // refresh() runs before the listeners are registered, so label and icon are set even if no
        // change ever arrives; it also triggers a buttons-manager refresh from inside the
        // constructor.
        refresh();
        registerListeners();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Detaches from both singleton sources; otherwise they keep holding and notifying a button
        // that is no longer shown.
        unregisterListeners();
    }

    private void registerListeners() {
        CallCenterManager.getInstance().addObserver(callCenterObserver);
        SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().registerObserver(settingsListener);
    }

    private void unregisterListeners() {
        CallCenterManager.getInstance().deleteObserver(callCenterObserver);
        SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().removeObserver(settingsListener);
    }

    @Override
    public void applyIcon(ImageView imageView) {
        // Same test as refresh(): use the base icon when there is no call center or cascading
        // alarms are on, otherwise load the call center image.
        if (callCenter == null || SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().isUseCascadingAlarms()) {
            super.applyIcon(imageView);
        } else {
            loadCallCenterIcon(imageView);
        }
    }

    private void loadCallCenterIcon(final ImageView view) {
        // Drops any color filter applied to this view before, so the downloaded image keeps its
        // own colors.
        view.clearColorFilter();
        // The URI is built from the manager's repository id and the call center id, so it changes
        // whenever a different call center is selected.
        final Uri callCenterImageUri = CouchImageDownloader.buildCouchUri(
                CallCenterManager.getInstance().getRepositoryId(),
                callCenter.getId()
        );
        AppLog.logDebugWithTag(TAG, "callCenterImageUri: " + callCenterImageUri);
        // For drawing the view with space inside the image we need to accustom the padding size
        int padding = getIconPadding();
        view.setPadding(padding, padding, padding, padding);

        // The load is asynchronous and the listener only logs, except that completion sets
        // iconLoaded; after a failure or cancel it stays false.
        ImageLoader.getInstance()
                .displayImage(callCenterImageUri.toString(), view, CallCenterManager.buildDisplayOptions(null), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        AppLog.logDebugWithTag(TAG, "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        AppLog.logDebugWithTag(TAG, "onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        AppLog.logDebugWithTag(TAG, "onLoadingComplete");
                        iconLoaded = true;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        AppLog.logDebugWithTag(TAG, "onLoadingCancelled");
                    }
                });
    }

    /**
     * Checked on every load, so a change to the small-icon setting takes effect on the next
     * applyIcon().
     */
    private int getIconPadding() {
        if (SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().isUseSmallIcons()) {
            return smallIconPadding;
        } else {
            return bigIconPadding;
        }
    }

    /**
     * The cascading-alarms flag lives in these settings and decides the mode, so any change
     * rebuilds label and icon.
     */
    private DatabaseObserver settingsListener = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean isInit) {
            AppLog.logDebugWithTag(TAG, "CaregiverInformationSettings update");
            refresh();
        }

        @Override
        public boolean isLoading() {
            return true;
        }
    };

    /**
     * Fires when the call center data changes; refresh() re-reads which call center is selected.
     */
    private Observer callCenterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            AppLog.logDebugWithTag(TAG, "CallCenters update");
            refresh();
        }
    };

    private void refresh() {
        callCenter = CallCenterManager.getInstance().getSelectedCallCenter();
        ICaregiversInformationSettings settings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        // No selection or cascading alarms on gives the app's own label and color drawable, for
        // example the same result as before any call center existed.
        if (callCenter == null || settings.isUseCascadingAlarms()) {
            label = appFacade.getLabel(context);
            icon = ResourcesCompat.getDrawable(context.getResources(), appFacade.getColorRes(), context.getTheme());
        } else {
            label = callCenter.getName();
            // A placeholder drawable is the icon until the image loader finishes; iconLoaded is
            // reset so the new image counts as not yet loaded.
            icon = ResourcesCompat.getDrawable(context.getResources(), CallCenterManager.getPlaceholderResId(), context.getTheme());
            iconLoaded = false;
        }
        // Tells the buttons manager to refresh so the views pick up the new label and icon.
        LauncherButtonsManager.getInstance().refresh();
    }

    @Override
    protected boolean isClickTooFast(long sinceLastClickMs) {
        // Clicks within two seconds of the previous one count as too fast: 1500 ms returns true,
        // 2000 ms returns false.
        return sinceLastClickMs < TimeUnit.SECONDS.toMillis(2);
    }
}

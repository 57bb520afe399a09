/*
 * Shows the screen for one device, driven by a PairingPresenter built in onCreate from the address
 * extra and then passed each lifecycle step: initialize, register and unregister on start and
 * stop, resume and pause, and destroy. The presenter calls back through the MoverView methods. The
 * four show methods for connected, out of range, not available and updating share the int state
 * field. Each one returns early when its state is already current, hides the group the previous
 * state left up, and scales and fades the new group in. The out-of-range and not-available panes
 * sit side by side and are switched by sliding their translationX by getRightEdge amounts.
 * Battery, signal and placement updates only set text or images, and the status bar reads the icon
 * arrays supplied here.
 */
package pt.fraunhofer.golivewear.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.golivewear.ui.callbacks.MoverView;
import pt.fraunhofer.golivewear.ui.presenter.PairingPresenter;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.statusbar.StatusBarFragment;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons.BatteryGaugeIcon;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class GlwDeviceActivity extends SubscriptionDependantActivity implements MoverView, StatusBarFragment.StatusBarIconProvider {
    private static final String TAG = GlwDeviceActivity.class.getSimpleName();

    /**
     * Intent extra key for the device address; onCreate passes the value unchanged to
     * PairingPresenter.
     */
    public static final String EXTRA_ADDRESS = TAG + ".address";

    // -1 = nothing shown yet, 0 = connected, 1 = out of range, 2 = not available, 3 = updating firmware
    private int state = -1;

    /**
     * Views for states 1 and 2: the shared disconnected frame, its title, and the two side-by-side
     * panes that slide between out of range and not available.
     */
    @BindView(R.id.disconnected_view) RelativeLayout mDisconnectedLayout;
    @BindView(R.id.disconnected_title) TextView mDisconnectedTitle;
    @BindView(R.id.out_of_range) LinearLayout mOutOfRangeLayout;
    @BindView(R.id.not_available) LinearLayout mNotAvailableLayout;

    /**
     * Views for state 0; the device container and the placement text are also shown in state 3.
     */
    @BindView(R.id.connected_view) ViewGroup mConnectedLayout;
    @BindView(R.id.connected_image) ImageView mGlwConnectedImage;
    @BindView(R.id.glw_battery_level) TextView mBatteryTv;
    @BindView(R.id.glw_device_name) TextView mDeviceNameTv;
    @BindView(R.id.glw_placement) TextView mPlacementTv;
    @BindView(R.id.connected_device_container) LinearLayout mConnectedDeviceContainer;

    @BindView(R.id.glw_settings_btn) BaseButton mSettingsBtn;

    /**
     * Firmware-update view plus the two hint texts, which slide along with the out-of-range and
     * not-available panes.
     */
    @BindView(R.id.updating_firmware_view) RelativeLayout mUpdatingFirmware;
    @BindView(R.id.press_indication) TextView mPressIndication;
    @BindView(R.id.closer_indication) TextView mCloserIndication;
    private BatteryGaugeIcon batteryGauge;
    private PairingPresenter presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.golivewear_fragment_device);
        ButterKnife.bind(this);

        // Must run after setContentView, since it is given the connected view and the ids of the
        // battery image, the level text and the no-level image inside it.
        batteryGauge = new BatteryGaugeIcon(findViewById(R.id.connected_view), this,
                                            R.id.battery_image, R.id.glw_battery_level, R.id.battery_no_level);

        // getStringExtra returns null when EXTRA_ADDRESS is absent, and that null is handed to the
        // presenter as the address.
        presenter = new PairingPresenter(this, LiveWearManager.getInstance().getManager(), getIntent().getStringExtra(EXTRA_ADDRESS));
        presenter.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register in onStart and unregister in onStop are paired, so each register has a matching
        // unregister.
        presenter.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public AppFacade getAppFacade() {
        // Looks up the GO_LIVE_WEAR entry in the application-wide apps holder.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GO_LIVE_WEAR);
    }


    @Override
    public void showConnected(final String name) {
        AppLog.logDebugWithTag(TAG, "showConnected");

        // A repeated call returns before setText, so the device name is not refreshed while
        // already connected.
        if (state == 0) {
            return;
        }

        // Leaving the updating state shrinks the update view, device container and placement;
        // showConnectedViews then grows the container and placement back.
        if (state == 3) {
            hideUpdatingViews();
        }
        mDeviceNameTv.setText(name);

        // The disconnected views are hidden from every previous state, even when they are already
        // hidden.
        hideDisconnectedViews();
        showConnectedViews();

        state = 0;
    }

    private void showConnectedViews() {
        mConnectedLayout.animate().alpha(1).scaleX(1).scaleY(1);
        mConnectedDeviceContainer.animate().alpha(1).scaleX(1).scaleY(1);
        mPlacementTv.animate().alpha(1).scaleX(1).scaleY(1);
    }

    private void hideConnectedViews() {
        mConnectedLayout.animate().alpha(0).scaleX(0).scaleY(0);
        mConnectedDeviceContainer.animate().alpha(0).scaleX(0).scaleY(0);
        mPlacementTv.animate().alpha(0).scaleX(0).scaleY(0);
    }

    private void hideDisconnectedViews() {
        mDisconnectedLayout.animate().alpha(0).scaleX(0).scaleY(0);
        mNotAvailableLayout.animate().alpha(0).scaleX(0).scaleY(0);
        mCloserIndication.animate().alpha(0).scaleX(0).scaleY(0);
        mPressIndication.animate().alpha(0).scaleX(0).scaleY(0);
    }

    /**
     * After fading in, the panes are reset. Out of range and the closer hint sit at 0, while not
     * available and the press hint are pushed right by their partner's right edge. Example: out of
     * range at x 0 with width 300 puts not available at translationX 300.
     */
    private void showDisconnectedViews() {
        mDisconnectedLayout.animate().alpha(1).scaleX(1).scaleY(1);
        mNotAvailableLayout.animate().alpha(1).scaleX(1).scaleY(1);
        mCloserIndication.animate().alpha(1).scaleX(1).scaleY(1);
        mPressIndication.animate().alpha(1).scaleX(1).scaleY(1);

        mOutOfRangeLayout.setTranslationX(0);
        mCloserIndication.setTranslationX(0);

        mPressIndication.setTranslationX(getRightEdge(mCloserIndication));
        mNotAvailableLayout.setTranslationX(getRightEdge(mOutOfRangeLayout));
    }

    /**
     * Used for state 3; the two hints are shrunk so only the update view, device container and
     * placement remain.
     */
    private void showUpdatingViews() {
        mUpdatingFirmware.animate().alpha(1).scaleX(1).scaleY(1);
        mConnectedDeviceContainer.animate().alpha(1).scaleX(1).scaleY(1);
        mPlacementTv.animate().alpha(1).scaleX(1).scaleY(1);

        mCloserIndication.animate().alpha(0).scaleX(0).scaleY(0);
        mPressIndication.animate().alpha(0).scaleX(0).scaleY(0);
    }

    private void hideUpdatingViews() {
        mUpdatingFirmware.animate().alpha(0).scaleX(0).scaleY(0);
        mConnectedDeviceContainer.animate().alpha(0).scaleX(0).scaleY(0);
        mPlacementTv.animate().alpha(0).scaleX(0).scaleY(0);
    }

    @Override
    public void showOutOfRange(final String subtitle) {
        AppLog.logDebugWithTag(TAG, "showOutOfRange");

        if (state == 1) {
            return;
        }

        // The title is set before the transition, so the new text is in place as the disconnected
        // frame grows in.
        mDisconnectedTitle.setText(subtitle);

        if (state == 0) {
            hideConnectedViews();
        }

        if (state == 3)

        {
            hideUpdatingViews();
        }

        // From state 2 the disconnected views are already up, so only the panes slide. The
        // right-hand pane moves off to the right and the left-hand one returns to 0, which is the
        // reverse of showNotAvailable.
        if (state != 2) {
            showDisconnectedViews();
        } else {
            // getRightEdge reads the pane's current x, which includes its translation, so the
            // target is computed from where the pane sits now.
            mNotAvailableLayout.animate().translationX(getRightEdge(mNotAvailableLayout));
            mOutOfRangeLayout.animate().translationX(0);
            mPressIndication.animate().translationX(getRightEdge(mPressIndication));
            mCloserIndication.animate().translationX(0);
        }

        state = 1;
    }

    @Override
    public void showNotAvailable(final String msg) {
        AppLog.logDebugWithTag(TAG, "showNotAvailable");
        if (state == 2) {
            return;
        }

        if (state == 0) {
            hideConnectedViews();
        }

        if (state == 3) {
            hideUpdatingViews();
        }

        // Only states 0 and 3 bring the disconnected views up here; from -1 and 1 they are left as
        // they are.
        if (state == 0 || state == 3) {
            showDisconnectedViews();
        }

        // While the not-available pane is GONE, it and the press hint are made visible and parked
        // to the right of their partners, so the slide below starts from that position.
        if (mNotAvailableLayout.getVisibility() == View.GONE) {
            AppLog.logDebugWithTag(TAG, "showNotAvailable is still gone");
            AppLog.logDebugWithTag(TAG, "translation: " + getRightEdge(mNotAvailableLayout));
            mPressIndication.setVisibility(View.VISIBLE);
            mNotAvailableLayout.setVisibility(View.VISIBLE);
            mPressIndication.setTranslationX(getRightEdge(mCloserIndication));
            mNotAvailableLayout.setTranslationX(getRightEdge(mOutOfRangeLayout));
            AppLog.logDebugWithTag(TAG, "applied translation: " + getRightEdge(mNotAvailableLayout));
        }
        // Slides the pair left: out of range moves by minus its right edge, so x 0 and width 300
        // gives translationX -300, while not available and the press hint return to 0.
        mOutOfRangeLayout.animate().translationX(-getRightEdge(mOutOfRangeLayout));
        mNotAvailableLayout.animate().translationX(0);
        mCloserIndication.animate().translationX(-getRightEdge(mCloserIndication));
        mPressIndication.animate().translationX(0);
        state = 2;
    }

    @Override
    public void showUpdatingFirmware() {
        AppLog.logDebugWithTag(TAG, "showUpdatingFirmware");

        if (state == 3) {
            return;
        }

        // From connected only the connected group is hidden; any other state, including -1, hides
        // the disconnected group.
        if (state == 0) {
            hideConnectedViews();
        } else {
            hideDisconnectedViews();
        }

        showUpdatingViews();

        state = 3;
    }

    @Override
    public void setUsage(final MoverConstants.PhoneUsage usage) {
        @StringRes int resId;
        // POCKET and BELT get their own strings; every other usage value is shown as chest.
        switch (usage) {
            case POCKET:
                resId = R.string.pocket;
                break;
            case BELT:
                resId = R.string.belt;
                break;
            default:
                resId = R.string.chest;
        }
        String placement = getString(resId);
        // The placement word is formatted into the R.string.placement template.
        mPlacementTv.setText(getString(R.string.placement, placement));
    }

    @Override
    public void showBatteryLevel(final int percentage, final boolean charging) {
        mBatteryTv.setText(getString(R.string.percentage, percentage));
        // The level is given out of a maximum of 100, and charging is passed as 1 or 0.
        batteryGauge.updateLevel(percentage, 100, charging ? 1 : 0);
    }

    @Override
    public void showBatteryLoading() {
        batteryGauge.startLoading();
    }

    @Override
    public void openSettings() {
        // Request code 125 is checked in onActivityResult, where result code 1 also closes this
        // screen.
        startActivityForResult(new Intent(this, GlwSettingsActivity.class), 125);
    }

    @Override
    public void showSignalLevel(final int signal) {
        @DrawableRes int resId;
        // Levels 2 and 3 have their own icons; 1 and any other value, such as 0 or 4, use the
        // first icon.
        switch (signal) {
            case 2:
                resId = R.drawable.ic_glw_connected_02;
                break;
            case 3:
                resId = R.drawable.ic_glw_connected_03;
                break;
            default:
                resId = R.drawable.ic_glw_connected_01;
        }

        mGlwConnectedImage.setImageResource(resId);
    }

    @Override
    public void showPairingSpinner(final String extra) {
        Intent spinner = new Intent(this, SpinnerDialogActivity.class);
        spinner.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.connect_glw) + "\n" + extra);
        spinner.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
        spinner.putExtra(SpinnerDialogActivity.EXTRA_ICON, R.drawable.glw_connecting_spinner);
        // Request code 123 lets closePairingSpinner close this spinner through finishActivity.
        startActivityForResult(spinner, 123);
    }

    @Override
    public void closePairingSpinner() {
        finishActivity(123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 from the settings screen started with code 125 finishes this activity; any
        // other result keeps it open.
        if (requestCode == 125 && resultCode == 1) {
            finish();
        }
    }

    /**
     * Not called from this class; it dispatches on the clicked view's id, and unknown ids are only
     * logged.
     */
    public void onActionButtonClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.glw_settings_btn:

                // The settings button opens the settings screen through the presenter.
                presenter.openSettings();
                break;
            default:
                AppLog.logWarnWithTag(TAG, "onClick unexpected id");
                break;
        }
    }


    /**
     * Right edge in the parent's coordinates. getX already includes translationX, so the result
     * changes as the view slides; x 20 and width 300 gives 320.
     */
    private static float getRightEdge(final View view) {
        return view.getX() + view.getWidth();
    }

    @Override
    public int[] getStatusIcons() {
        // No extra status icons or status animations are supplied for this screen.
        return new int[0];
    }

    @Override
    public int[] getStatusAnimations() {
        return new int[0];
    }

    @Override
    public int[] getBatteryIcons() {
        // Twelve entries: empty, then 10 to 100 percent in steps of ten, then a charging-full icon
        // at index 11.
        return new int[]{ R.drawable.ic_battery_empty, R.drawable.ic_battery_10, R.drawable.ic_battery_20,
                          R.drawable.ic_battery_30, R.drawable.ic_battery_40, R.drawable.ic_battery_50,
                          R.drawable.ic_battery_60, R.drawable.ic_battery_70, R.drawable.ic_battery_80,
                          R.drawable.ic_battery_90, R.drawable.ic_battery_100, R.drawable.ic_battery_charging_100 };
    }

    @Override
    public int[] getBatteryChargingAnimations() {
        // Ten charging animations, from empty through 90 percent; there is no entry for 100.
        return new int[]{ R.drawable.battery_charging_animation_when_empty, R.drawable.battery_charging_animation_when_at_10_percent,
                          R.drawable.battery_charging_animation_when_at_20_percent, R.drawable.battery_charging_animation_when_at_30_percent,
                          R.drawable.battery_charging_animation_when_at_40_percent, R.drawable.battery_charging_animation_when_at_50_percent,
                          R.drawable.battery_charging_animation_when_at_60_percent, R.drawable.battery_charging_animation_when_at_70_percent,
                          R.drawable.battery_charging_animation_when_at_80_percent, R.drawable.battery_charging_animation_when_at_90_percent
        };
    }

    @Override
    public Context getContext() {
        // Gives the presenter side this activity as its Context.
        return this;
    }
}

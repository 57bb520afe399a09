/*
 * Lists nearby devices by address and opens GlwDeviceActivity for the one tapped or the one the
 * presenter reports through openDevice. A DeviceListPresenter built in onCreate is resumed and
 * paused with the activity. It calls back through GlwMainView to switch between the searching
 * animation, the unavailable prompt and the device list, and each switch shrinks the other groups
 * with scale animations. The small search indicator toggles between a static icon and an animated
 * spinner. The device-changed flag lives in the launching intent's extras and stays true until
 * clearDeviceChanged removes it.
 */
package pt.fraunhofer.golivewear.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import java.util.Comparator;
import java.util.List;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.golivewear.ui.callbacks.GlwMainView;
import pt.fraunhofer.golivewear.ui.presenter.DeviceListPresenter;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GlwMainActivity extends SubscriptionDependantActivity implements GlwMainView {

    private static final String TAG = GlwMainActivity.class.getSimpleName();
    /**
     * Used as a boolean intent extra key, not as an action. wasDeviceChanged reads it and clearDeviceChanged
     * removes it, so it can read true only until it is removed.
     */
    public static final String DEVICE_CHANGED_ACTION = TAG + ".DEVICE_CHANGED";

    @BindView(R.id.indication) TextView mIndicationText;
    @BindView(R.id.searching) ImageView mSearchingIv;
    @BindView(R.id.small_searching) ImageView mSmallSearchingIv;
    @BindView(R.id.no_devices_layout) ViewGroup mNoDevicesLayout;
    @BindView(R.id.devices_list) ListView mDevicesListView;
    @BindView(R.id.unavailable_image) ImageView mUnavailableIv;
    @BindView(R.id.press_button) TextView mPressButtonTv;

    /**
     * Holds addresses only; showDevices rebuilds it, and onDeviceClick reads the address back by
     * list position.
     */
    private ArrayAdapter<String> adapter;

    private DeviceListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.golivewear_fragment_mainlayout);
        ButterKnife.bind(this);

        // Rows use the golivewear_row_item layout, and each address is put in its
        // android.R.id.text1 view.
        adapter = new ArrayAdapter<>(this, R.layout.golivewear_row_item, android.R.id.text1);
        mDevicesListView.setAdapter(adapter);

        presenter = new DeviceListPresenter(this, LiveWearManager.getInstance().getManager());
        presenter.initialize();
    }

    @Override
    public boolean wasDeviceChanged() {
        // False when the extra is absent, including after clearDeviceChanged.
        return getIntent().getBooleanExtra(DEVICE_CHANGED_ACTION, false);
    }

    @Override
    public void clearDeviceChanged() {
        getIntent().removeExtra(DEVICE_CHANGED_ACTION);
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

    /**
     * Opens {@link GlwDeviceActivity} for the selected device and closes this activity.
     * @param position Position of the desired device in the list
     */
    @OnItemClick(R.id.devices_list)
    public void onDeviceClick(final int position) {
        AppLog.logDebugWithTag(TAG, "Opening GlwDeviceActivity and closing this one");
        String address = adapter.getItem(position);
        // A null or empty address stops here and leaves this activity open.
        if (TextUtils.isEmpty(address)) {
            AppLog.logErrorWithTag(TAG, "Invalid mac address");
            return;
        }
        Intent intent = new Intent(this, GlwDeviceActivity.class);
        intent.putExtra(GlwDeviceActivity.EXTRA_ADDRESS, address);
        startActivity(intent);
        // Finishing after startActivity keeps this list off the back stack behind the device
        // screen.
        finish();

    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GO_LIVE_WEAR);
    }


    public void onActionButtonClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.glw_settings_btn:
                openSettings();
                break;
            default:
                AppLog.logWarnWithTag(TAG, "onClick unexpected id");
                break;
        }
    }

    @Override
    public void showDevices(List<Pandlet> pandlets) {

        // The no-devices layout, the unavailable prompt and the searching animation are all shrunk
        // before the list grows in.
        mNoDevicesLayout.animate().scaleX(0).scaleY(0);
        hideUnavailable();
        stopSearching();


        mIndicationText.setText(R.string.glw_select_connect);
        mDevicesListView.animate().scaleX(1).scaleY(1);

        // The adapter is cleared and refilled on each call, so devices missing from the new list
        // disappear; an empty list leaves the list view shown but empty.
        adapter.clear();
        for (Pandlet p : pandlets) {
            adapter.add(p.getAddress());
        }
        // Sorting before notifyDataSetChanged makes the list redraw once in address order;
        // duplicate addresses are kept.
        adapter.sort(new NameComparator());
        adapter.notifyDataSetChanged();

    }

    @Override
    public void openDevice(String address) {
        AppLog.logDebugWithTag(TAG, "Skipping to the device activity since we are paired");
        Intent i = new Intent(this, GlwDeviceActivity.class);
        i.putExtra(GlwDeviceActivity.EXTRA_ADDRESS, address);
        startActivity(i);
        finish();
    }

    @Override
    public void openSettings() {
        // No result is requested here, unlike GlwDeviceActivity, so a settings result never closes
        // this screen.
        startActivity(new Intent(this, GlwSettingsActivity.class));
    }

    /**
     * Hides the device list and shows the searching animation.
     */
    @Override
    public void showSearching() {
        // The searching image's drawable must be an AnimationDrawable, because it is cast without
        // a check both here and in stopSearching.
        mDevicesListView.animate().scaleX(0).scaleY(0);
        hideUnavailable();

        ((AnimationDrawable) mSearchingIv.getDrawable()).start();
        mIndicationText.setText(R.string.searching);
        mSearchingIv.animate().scaleX(1).scaleY(1);
    }

    @Override
    public void stopSearching() {
        ((AnimationDrawable) mSearchingIv.getDrawable()).stop();
        mSearchingIv.animate().scaleX(0).scaleY(0);
    }

    @Override
    public void showUnavailable() {
        // Stops and shrinks the searching animation before the unavailable image and the
        // press-button text grow in.
        stopSearching();

        mUnavailableIv.animate().scaleX(1).scaleY(1);
        mPressButtonTv.animate().scaleX(1).scaleY(1);
    }

    private void hideUnavailable() {

        mUnavailableIv.animate().scaleX(0).scaleY(0);
        mPressButtonTv.animate().scaleX(0).scaleY(0);
    }

    @Override
    public void showSmallSearching() {
        // Made visible first, then reset to the static search icon, which also stops a running
        // spinner.
        mSmallSearchingIv.setVisibility(View.VISIBLE);
        showSmallSearchIcon();
    }

    @Override
    public void hideSmallSearching() {
        mSmallSearchingIv.setVisibility(View.GONE);
        // The stop is guarded because the current drawable may be the static icon rather than the
        // spinner.
        Drawable smallDrawable = mSmallSearchingIv.getDrawable();
        if (smallDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) smallDrawable).stop();
        }
    }

    @Override
    public void showSmallSpinner() {
        // A new spinner drawable is loaded and started on each call; showSmallSearchIcon stops it
        // and swaps the static icon back in.
        mSmallSearchingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.search_small_spinner));
        ((AnimationDrawable) mSmallSearchingIv.getDrawable()).start();
    }

    @Override
    public void showSmallSearchIcon() {
        Drawable smallDrawable = mSmallSearchingIv.getDrawable();
        if(smallDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) smallDrawable).stop();
        }
        mSmallSearchingIv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_small_full));
    }


    /**
     * Orders the device addresses lexicographically.
     */
    private static class NameComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return compareNames(lhs, rhs);
        }

        public int compareNames(String lhs, String rhs) {
            // Plain String.compareTo, so ordering is by character code: for example "B1" sorts
            // before "a0".
            return lhs.compareTo(rhs);
        }
    }
}

/*
 * Shows the status of one Wi-Fi network passed in the launching intent and lets the user ask to
 * connect to it or forget it. onCreate reads the WifiNetwork, decides once whether the device is
 * connected to its SSID, and fills the views. While the activity is resumed, a
 * WifiConnectionHelper delivers scan results, and the strongest reading for the same SSID
 * refreshes the signal level and icon. Choices go back to the caller as result codes: 347 for
 * connect, and 917 once the forget question dialog returns RESULT_OK.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionHelper;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionReceiver;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiScanManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.ui.WifiIconResolver;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class WifiNetworkActivity extends FragmentActivity implements WifiConnectionHelper.ScanListener {

    private static final String LOG_TAG = WifiNetworkActivity.class.getSimpleName();

    @BindView(R.id.imageViewConnection)
    ImageView mImageViewConnection;
    @BindView(R.id.textViewConnection)
    TextView mTextViewConnection;
    @BindView(R.id.textViewSsid)
    TextView mTextViewSsid;
    @BindView(R.id.disconnect_btn)
    FlatButton mDisconnectBtn;
    @BindView(R.id.connect_btn)
    FlatButton mConnectBtn;
    @BindView(R.id.layoutStatus)
    View mLayoutStatus;
    /**
     * Receives scans through this activity as its ScanListener; it is started in onResume and
     * stopped in onPause.
     */
    private WifiConnectionHelper presenter;
    /**
     * Set once in onCreate; scan updates never recompute it.
     */
    private boolean connected;
    /**
     * The network shown; onScanResults writes a fresh signal level into it.
     */
    private WifiNetwork network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seniorsettings_activity_netstatus);

        ButterKnife.bind(this);

        //Get argument
        network = getIntent().getParcelableExtra("EXTRA_NETWORK_INFO");

        presenter = new WifiConnectionHelper(new WifiScanManager(this), this);

        // The intent must carry a WifiNetwork under EXTRA_NETWORK_INFO, since it is dereferenced
        // here without a check.
        connected = WifiScanManager.isConnectedTo(this, network.getSsid());

        animateConnectionText();
        updateConnectionViews();

    }

    @Override
    protected void onStart() {
        super.onStart();

        LauncherHelper.applyStandardStatusBar(this);
    }

    private void animateConnectionText() {
        mTextViewConnection.setScaleX(0);
        mTextViewConnection.setScaleY(0);

        // The text grows from nothing to full size, starting 400 ms later.
        mTextViewConnection.animate().scaleX(1).scaleY(1).setStartDelay(400);
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.start(WifiNetworkActivity.this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The cast fixes which stop overload the null argument binds to.
        presenter.stop((WifiConnectionReceiver.ConnectionListener) null);
    }

    @OnClick(R.id.back)
    public void onBack() {
        supportFinishAfterTransition();
    }

    /**
     * Rebuilds every status view from connected and network, so it can run again after a scan
     * changes the signal level.
     */
    private void updateConnectionViews() {
        //Get icon for this network level and security
        int iconResource = WifiIconResolver.getLargeIcon(connected, network.getSecurity(), network.getSignalLevel());

        mImageViewConnection.setImageResource(iconResource);

        mTextViewSsid.setText(network.getSsid());
        mTextViewSsid.setTextColor(ContextCompat.getColor(WifiNetworkActivity.this, R.color.text_color));

        if (connected) {
            mLayoutStatus.setBackgroundColor(ContextCompat.getColor(WifiNetworkActivity.this, R.color.background_color));
            mTextViewConnection.setText(R.string.connected);
            mTextViewConnection.setTextColor(ContextCompat.getColor(WifiNetworkActivity.this, R.color.text_color));

            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of ic_check.
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(WifiNetworkActivity.this, R.drawable.ic_check));
            drawable.mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(WifiNetworkActivity.this, R.color.primary_color));
            mTextViewConnection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            mDisconnectBtn.setVisibility(View.VISIBLE);
            mConnectBtn.setVisibility(View.GONE);
        }else
        {
            mTextViewConnection.setText(R.string.activity_wifi_settings_disconnected);
            mTextViewConnection.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(WifiNetworkActivity.this, R.drawable.ic_cross),null,null,null);

            mConnectBtn.setVisibility(View.VISIBLE);
            mDisconnectBtn.setVisibility(View.GONE);
        }
        // Checked after both branches, so a negative security value sets the connect button to
        // INVISIBLE even when the connected branch had made it GONE.
        if (network.getSecurity() < 0) {
            //Block security type
            mConnectBtn.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.disconnect_btn)
    void onDisconnectClick() {
        // The forget only follows once the question dialog answers, in onActivityResult.
        openForgetNetworkDialog();
        AppLog.logInfo(LOG_TAG, "User clicked to disconnect from: " + network.getSsid());
    }

    @OnClick(R.id.connect_btn)
    void onConnectClick() {
        // This screen does not connect; it returns code 347 to the caller and closes.
        setResult(347);
        finish();
        AppLog.logInfo(LOG_TAG, "User clicked to connect to: " + network.getSsid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 657 is the request code used by openForgetNetworkDialog. A RESULT_OK answer becomes
        // result 917 for the caller, while any other answer keeps this screen open.
        if (requestCode == 657) {
            if (resultCode == RESULT_OK) {
                setResult(917);
                finish();

            }
        }
    }

    private void openForgetNetworkDialog() {
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        // Type 1 and the forget-network message configure QuestionDialogActivity; its answer
        // arrives in onActivityResult.
        intent.putExtra(QuestionDialogActivity.EXTRA_TYPE, 1);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.activity_wifi_settings_forget_net_conf);
        startActivityForResult(intent, 657);

    }

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
        // Null or empty results leave the views as they are.
        if (scanResults != null && scanResults.size() > 0) {

            ListIterator<ScanResult> listIterator = scanResults.listIterator();

            while (listIterator.hasNext()) {

                ScanResult scanResult = listIterator.next();

                // Entries for other SSIDs are removed from the passed list itself through the
                // iterator, so the caller's list is changed.
                if (!scanResult.SSID.contentEquals(network.getSsid())) {

                    listIterator.remove();

                }

            }

            if (scanResults.size() > 0) {

                Collections.sort(scanResults, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareSignalLevel((ScanResult) o1, (ScanResult) o2);
                    }

                    public int compareSignalLevel(ScanResult sr1, ScanResult sr2) {
                        // Orders by level, highest first: for levels -70 and -55, compare(-70,
                        // -55) returns -55 - (-70) = 15, so -55 sorts first and index 0 holds the
                        // strongest reading.
                        return sr2.level - sr1.level;
                    }
                });

                AppLog.logDebugWithTag(LOG_TAG, "NetStatusActivity updated signal to:" + scanResults.get(0).level);

                //Update signal level for this network
                network.setSignalLevel(scanResults.get(0).level);
                updateConnectionViews();

            }


        }
    }

    /**
     * Only finished scans matter to this screen; the start of a scan changes nothing.
     */
    @Override
    public void onScanStarted() {

    }
}

/*
 * About screen: it shows the app version, the GoLiveWear firmware version and paired MAC, the
 * subscription, the account name and the Android ID, and links to the accessibility statement and
 * the EULA. onCreate inflates the layout, binds the views with ButterKnife, and then fillRows
 * fills each row once. The values come from SettingsManager's repository, LiveWearManager,
 * ActiveLicense, GoogleAuthHelper and DeviceInfo. Rows with nothing to show, such as no paired
 * device or a disconnected manager, are hidden rather than left blank. Only the subscription row
 * is recomputed later, through onSubscriptionChanged.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.couchbase.lite.replicator.Replication;
import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;

import java.text.SimpleDateFormat;
import java.util.Date;

import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.custom_activities.AbstractSubscriptionListenerActivity;
import pt.fraunhofer.homesmartcompanion.device.DeviceInfoUtils;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.views.ActivityAdvancedSettingsAboutEula;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsAbout extends AbstractSubscriptionListenerActivity {

    private static final String logTag = ActivityAdvancedSettingsAbout.class.getSimpleName();
    private Replication pullReplication;
    private Replication pushReplication;
    private long lastUpdateTime = -1;
    private long lastRefreshTime = -1;

    @BindView(R.id.about_app_version) FlatOptionListElement mAppVersionListElement;
    @BindView(R.id.about_glw_version) FlatOptionListElement mGlwVersionListElement;
    @BindView(R.id.about_glw_mac) FlatOptionListElement mGlwMacListElement;
    @BindView(R.id.about_subscription) FlatOptionListElement mSubscriptionListElement;
    @BindView(R.id.about_accout_name) FlatOptionListElement mAcountName;
    @BindView(R.id.about_android) FlatOptionListElement mAndroidListElement;
    @BindView(R.id.about_accessibility_disclaimer) FlatOptionListElement mAccessibilityElement;
    @BindView(R.id.about_eula) FlatOptionListElement mEula;

    @BindView(R.id.sync_label) TextView mSyncDataLabel;
    @BindView(R.id.sync_data) TextView mSyncDataContent;
    @BindView(R.id.device_label) TextView mDeviceDataLabel;
    @BindView(R.id.device_data) TextView mDeviceDataContent;
    @BindView(R.id.device_section) LinearLayout mDeviceSection;
    @BindView(R.id.sync_section) LinearLayout mSyncSection;

    /** {@inheritDoc} **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advancedsettingsabout);
        // Binding must happen after setContentView and before fillRows, because fillRows
        // dereferences every bound field.
        ButterKnife.bind(this);

        setTitle(R.string.activity_settings_header);

        fillRows();
    }

    /** {@inheritDoc} **/
    @Override
    protected void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} **/
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        pullReplication = null;
        pushReplication = null;

        super.onDestroy();
    }

    private void fillRows() {
        mAppVersionListElement.expandSubLabel();
        mGlwVersionListElement.expandSubLabel();
        mGlwMacListElement.expandSubLabel();
        mSubscriptionListElement.expandSubLabel();
        mAcountName.expandSubLabel();
        mAndroidListElement.expandSubLabel();


        mAccessibilityElement.expandSubLabel();

        mEula.expandSubLabel();

        // The sub-labels are expanded above before any text is set.
        showAppVersion();
        showGlwVersion();
        updatePairedDevice();
        showSubscription();
        showAccountName();
        showAndroidVersion();
        setupAccessibilityClick();
        // The layout must contain btn_retry_request; otherwise findViewById returns null and
        // setVisibility throws.
        hideRetryButton();
        setupEulaClick();
    }

    private void updatePairedDevice() {
        // getRepository throws IllegalStateException if SettingsManager has no repository yet, so
        // this screen depends on it being set earlier. An empty MAC hides the row.
        final String mac = SettingsManager.getInstance().getRepository().getGoLiveWearSettings().getPairedDevice();

        if(!mac.isEmpty()) {
            mGlwMacListElement.setSubLabel(mac);
        } else {
            mGlwMacListElement.setVisibility(View.GONE);
        }
    }

    private void setupAccessibilityClick() {
        mAccessibilityElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibility();
            }
        });
    }

    private void setupEulaClick() {
        mEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEula();
            }
        });
    }

    private void openAccessibility() {
        Intent intent = new Intent(this, ActivityAdvancedSettingsAboutAccessibility.class);
        startActivity(intent);
    }

    private void openEula() {
        Intent intent = new Intent(this, ActivityAdvancedSettingsAboutEula.class);
        startActivity(intent);
    }

    private void hideRetryButton() {
        Button retryButton = (Button) findViewById(R.id.btn_retry_request);
        retryButton.setVisibility(View.GONE);
    }

    private void showAppVersion() {
        mAppVersionListElement.setSubLabel(DeviceInfoUtils.getAppVersion());
    }

    private void showGlwVersion() {
        final GlwManager manager = LiveWearManager.getInstance().getManager();

        // The firmware version is queried only while the manager is connected; otherwise the row
        // is hidden.
        if(manager.isConnected()) {
            final Pandlet device = manager.getPairedDevice();
            final String version = manager.getHardwareManager().getFirmwareVersion(device);
            mGlwVersionListElement.setSubLabel(version);
        } else {
            mGlwVersionListElement.setVisibility(View.GONE);
        }
    }

    private void showSubscription() {
        final String subscriptionText = getSubscriptionText();
        mSubscriptionListElement.setSubLabel(subscriptionText);
    }

    @VisibleForTesting
    public String getSubscriptionText() {
        String subscription = "-";

        // When a features override is set, the row shows the joined SKU names, for example "A, B",
        // and the license is not consulted.
        if(SubscriptionDefaults.SubscriptionFeatures.getOverride() != null)
           return SmartCompanionApplication.getInstance().getAppsManager().joinSkuNames(", ");

        ActiveLicense activeLicense = ActiveLicense.getInstance();
        // Without an active license the text stays "-".
        if (activeLicense != null) {
            String type = activeLicense.getSubscriptionType();
            // The COMPLETE type is replaced by a localized name, and other types show their raw
            // name. The result reads "<type> - <valid until text> <dd/MM/yyyy>".
            if(type.equals(SubscriptionType.COMPLETE.name())) {
                type = getString(R.string.subscription_type_personal_safety);
            }

            final String date = getExpiryDate(activeLicense);
            subscription = type + " - " + getString(R.string.preference_about_valid_until) + " " + date;
        }

        return subscription;
    }

    @SuppressLint("SimpleDateFormat")
    private String getExpiryDate(ActiveLicense activeLicense) {
        // The expiration is taken as epoch milliseconds and formatted day/month/year in the
        // device's default time zone.
        long timestamp = activeLicense.getExpirationDate();

        Date formatDate = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(formatDate);
    }

    private void showAccountName() {
        mAcountName.setSubLabel(GoogleAuthHelper.getAccountName(getApplicationContext()));
    }

    private void showAndroidVersion() {
        final String androidId = DeviceInfo.getAndroidId();
        // The row shows the value returned by DeviceInfo.getAndroidId().
        mAndroidListElement.setSubLabel(androidId);
    }

    @Override
    public void onSubscriptionChanged() {
        showSubscription();
    }
}

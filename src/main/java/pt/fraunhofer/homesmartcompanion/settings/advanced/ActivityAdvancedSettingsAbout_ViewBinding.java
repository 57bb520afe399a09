/*
 * Implements ButterKnife's Unbinder for ActivityAdvancedSettingsAbout. The constructor looks up
 * each of the fourteen annotated views by id in the given root view and assigns it to the matching
 * activity field, and unbind sets the same fourteen fields back to null.
 * Utils.findRequiredViewAsType throws, naming the field, when a view is missing or of another
 * type, so every id here must exist in the inflated layout. The ids and field names mirror the
 * activity's @BindView annotations. A bound field added there needs both a lookup line here and a
 * matching null in unbind.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/**
 * Binds the views of {@link ActivityAdvancedSettingsAbout}.
 */
public class ActivityAdvancedSettingsAbout_ViewBinding implements Unbinder {

    /**
     * Holds the activity until unbind; null means the bindings were already released.
     */
    private ActivityAdvancedSettingsAbout target;

    public ActivityAdvancedSettingsAbout_ViewBinding(ActivityAdvancedSettingsAbout target, View source) {
        this.target = target;

        // The quoted field name is used only in the exception message when the lookup fails.
        target.mAppVersionListElement = Utils.findRequiredViewAsType(source, R.id.about_app_version,
                "field 'mAppVersionListElement'", FlatOptionListElement.class);
        target.mGlwVersionListElement = Utils.findRequiredViewAsType(source, R.id.about_glw_version,
                "field 'mGlwVersionListElement'", FlatOptionListElement.class);
        target.mGlwMacListElement = Utils.findRequiredViewAsType(source, R.id.about_glw_mac,
                "field 'mGlwMacListElement'", FlatOptionListElement.class);
        target.mSubscriptionListElement = Utils.findRequiredViewAsType(source, R.id.about_subscription,
                "field 'mSubscriptionListElement'", FlatOptionListElement.class);
        target.mAcountName = Utils.findRequiredViewAsType(source, R.id.about_accout_name,
                "field 'mAcountName'", FlatOptionListElement.class);
        target.mAndroidListElement = Utils.findRequiredViewAsType(source, R.id.about_android,
                "field 'mAndroidListElement'", FlatOptionListElement.class);
        target.mAccessibilityElement = Utils.findRequiredViewAsType(source, R.id.about_accessibility_disclaimer,
                "field 'mAccessibilityElement'", FlatOptionListElement.class);
        target.mEula = Utils.findRequiredViewAsType(source, R.id.about_eula,
                "field 'mEula'", FlatOptionListElement.class);

        // Plain TextView and LinearLayout targets are type-checked against those classes in the
        // same way.
        target.mSyncDataLabel = Utils.findRequiredViewAsType(source, R.id.sync_label,
                "field 'mSyncDataLabel'", TextView.class);
        target.mSyncDataContent = Utils.findRequiredViewAsType(source, R.id.sync_data,
                "field 'mSyncDataContent'", TextView.class);
        target.mDeviceDataLabel = Utils.findRequiredViewAsType(source, R.id.device_label,
                "field 'mDeviceDataLabel'", TextView.class);
        target.mDeviceDataContent = Utils.findRequiredViewAsType(source, R.id.device_data,
                "field 'mDeviceDataContent'", TextView.class);
        target.mDeviceSection = Utils.findRequiredViewAsType(source, R.id.device_section,
                "field 'mDeviceSection'", LinearLayout.class);
        target.mSyncSection = Utils.findRequiredViewAsType(source, R.id.sync_section,
                "field 'mSyncSection'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A local copy lets target be nulled first, so a second unbind finds null and throws.
        ActivityAdvancedSettingsAbout activityAdvancedSettingsAbout = target;
        if (activityAdvancedSettingsAbout == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clearing every field drops the activity's references to the views.
        activityAdvancedSettingsAbout.mAppVersionListElement = null;
        activityAdvancedSettingsAbout.mGlwVersionListElement = null;
        activityAdvancedSettingsAbout.mGlwMacListElement = null;
        activityAdvancedSettingsAbout.mSubscriptionListElement = null;
        activityAdvancedSettingsAbout.mAcountName = null;
        activityAdvancedSettingsAbout.mAndroidListElement = null;
        activityAdvancedSettingsAbout.mAccessibilityElement = null;
        activityAdvancedSettingsAbout.mEula = null;
        activityAdvancedSettingsAbout.mSyncDataLabel = null;
        activityAdvancedSettingsAbout.mSyncDataContent = null;
        activityAdvancedSettingsAbout.mDeviceDataLabel = null;
        activityAdvancedSettingsAbout.mDeviceDataContent = null;
        activityAdvancedSettingsAbout.mDeviceSection = null;
        activityAdvancedSettingsAbout.mSyncSection = null;
    }
}

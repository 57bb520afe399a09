/*
 * Connects the settings activity's layout to its fields and click handlers, in the form
 * ButterKnife.bind uses. The constructor looks up each view by id, assigns the five fields and
 * attaches debouncing click listeners that forward to the activity's handler methods. The clicked
 * views are kept so that unbind can detach their listeners. unbind clears the fields and listeners
 * and may run only once.
 */
package pt.fraunhofer.guide_me.ui.settings;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class GuideMeSettingsActivity_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind; its being null marks the bindings as already
     * cleared.
     */
    private GuideMeSettingsActivity target;

    private View safezoneMonitoringView;
    private View safezoneActionView;
    private View sendAlertsView;
    private View saveView;
    private View backView;

    public GuideMeSettingsActivity_ViewBinding(GuideMeSettingsActivity target, View source) {

        this.target = target;

        View view;
        // Each required lookup throws an exception naming the described field or method if the id
        // is missing, so a layout mismatch shows up at bind time.
        view = Utils.findRequiredView(source, R.id.location_safezone_monitoring_state, "field 'mLocationSafezoneMonitoringElement' and method 'onSafezoneMonitoringClick'");
        target.mLocationSafezoneMonitoringElement = Utils.castView(view, R.id.location_safezone_monitoring_state, "field 'mLocationSafezoneMonitoringElement'", FlatOptionListElement.class);
        this.safezoneMonitoringView = view;
        // The debouncing listener suppresses rapid repeat clicks before calling the activity
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSafezoneMonitoringClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.location_go_to_safezone_options, "field 'mSafezoneActionBtn' and method 'onSafezoneActionClick'");
        target.mSafezoneActionBtn = Utils.castView(view, R.id.location_go_to_safezone_options, "field 'mSafezoneActionBtn'", FlatOptionListElement.class);
        this.safezoneActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSafezoneActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.send_alerts_toggle, "field 'mSendAlertsToggle' and method 'onSendAlertsClick'");
        target.mSendAlertsToggle = Utils.castView(view, R.id.send_alerts_toggle, "field 'mSendAlertsToggle'", FlatOptionListElement.class);
        this.sendAlertsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSendAlertsClick();
            }
        });
        // The two layouts get no listener, so no view is stored for them to detach in unbind.
        target.mRemovableLayout1 = Utils.findRequiredViewAsType(source, R.id.removable_content1, "field 'mRemovableLayout1'", LinearLayout.class);
        target.mRemovableLayout2 = Utils.findRequiredViewAsType(source, R.id.removable_content2, "field 'mRemovableLayout2'", LinearLayout.class);
        // Save and back are not fields of the activity; only their views are kept, so their
        // listeners can be removed later.
        this.saveView = view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.saveChanges();
            }
        });
        this.backView = view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v)
            {
                target.backAction();
            }
        });
    }

    @Override
    public void unbind()
    {
        GuideMeSettingsActivity target = this.target;
        // target is cleared just below, so a second call to unbind reaches this throw.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mLocationSafezoneMonitoringElement = null;
        target.mSafezoneActionBtn = null;
        target.mSendAlertsToggle = null;
        target.mRemovableLayout1 = null;
        target.mRemovableLayout2 = null;

        // Removing the listeners means the views no longer hold references to the activity.
        this.safezoneMonitoringView.setOnClickListener(null);
        this.safezoneMonitoringView = null;
        this.safezoneActionView.setOnClickListener(null);
        this.safezoneActionView = null;
        this.sendAlertsView.setOnClickListener(null);
        this.sendAlertsView = null;
        this.saveView.setOnClickListener(null);
        this.saveView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}

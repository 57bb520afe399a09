/*
 * Looks up the activity's three views by id and writes them into its fields, failing if any is
 * missing or of the wrong type. It also wires the search action's click through a debouncing
 * listener to onManualSearch. unbind reverses this and can run only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class WifiScanSettingsActivity_ViewBinding implements Unbinder {
    private WifiScanSettingsActivity target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View actionView;

    public WifiScanSettingsActivity_ViewBinding(final WifiScanSettingsActivity target, View source) {
        this.target = target;

        target.mSmallSearchingIv = Utils.findRequiredViewAsType(source, R.id.small_searching, "field 'mSmallSearchingIv'", ImageView.class);
        target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.searching, "field 'mPlaceholderView'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        actionView = Utils.findRequiredView(source, R.id.action, "method 'onManualSearch'");
        // The debouncing listener drops clicks that follow too quickly, so repeated taps do not
        // start several searches at once.
        actionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onManualSearch(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        WifiScanSettingsActivity target = this.target;
        // Calling unbind a second time throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSmallSearchingIv = null;
        target.mPlaceholderView = null;
        target.mRecyclerView = null;

        actionView.setOnClickListener(null);
        actionView = null;
    }
}

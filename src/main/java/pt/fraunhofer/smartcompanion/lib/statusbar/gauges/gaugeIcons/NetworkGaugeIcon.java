/*
 * Shows a network status icon in one image view by using a NetworkState type, or a level passed in
 * directly, as an index into the status icon array from the StatusBarIconProvider.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons;

import android.view.View;
import android.widget.ImageView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.statusbar.StatusBarFragment;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;

public class NetworkGaugeIcon {

    private static final String TAG = "a";

    private final ImageView iconView;
    private int[] icons;

    public NetworkGaugeIcon(View view, StatusBarFragment.StatusBarIconProvider iconCont, int networkId) {
        this.iconView = (ImageView) view.findViewById(networkId);

        if (iconCont == null)
            throw new IllegalStateException(
                    "Class must implement StatusBarIconProvider");
        this.icons = iconCont.getStatusIcons();
    }

    public NetworkGaugeIcon(View view, StatusBarFragment.StatusBarIconProvider iconCont) {
        this(view, iconCont, R.id.network);
    }

    /**
     * An index outside the array, negative or too large, falls back to icons[0]: level 7 with five
     * icons shows the first icon. An empty array still throws.
     */
    public void setLevel(int level) {
        int resId;
        try {
            resId = this.icons[level];
        } catch (IndexOutOfBoundsException e) {
            resId = icons[0];
        }

        iconView.setImageResource(resId);
    }

    public void update(NetworkState state) {
        // The state's type value is used directly as the icon index.
        setLevel(state.getType());
    }

}

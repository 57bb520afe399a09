/*
 * Shows wireless status by switching between an image view and a text label found by fixed ids.
 * update passes the WifiSignal level to showLevel. Levels 0 to 3 select a static icon and hide the
 * label. Negative values matching the WifiSignal constants either show a searching animation, hide
 * the icon, or show a 3G or 4G label in place of the icon. Icon resources come from the provider's
 * status animations at construction.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.statusbar.StatusBarFragment;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;

public class WirelessGaugeIcon {

    private static final String TAG = "b";

    private ImageView iconView;
    private TextView dataText;
    /**
     * Indices 0 to 3 are signal levels and index 4 is the searching animation, which must be an
     * AnimationDrawable.
     */
    private int[] icons;

    private final Context context;

    public WirelessGaugeIcon(Context context, View view, StatusBarFragment.StatusBarIconProvider iconCont) {
        this.context = context;

        this.iconView = (ImageView) view.findViewById(R.id.wireless);
        this.dataText = (TextView) view.findViewById(R.id.network_data);

        if (iconCont == null)
            throw new IllegalStateException(
                    "StatusBar layout must implement StatusBarIconProvider");
        this.icons = iconCont.getStatusAnimations();
    }

    private void showLevel(int level) {

        // Negative levels are special states, not signal strength; a negative value matching none
        // of the constants changes nothing.
        if (level < 0) {
            switch (level) {
                case WifiSignal.WIFI_ON: showSearching();   break;
                case WifiSignal.WIFI_OFF: hide();            break;
                case WifiSignal.WIFI_3G: show3G();          break;
                case WifiSignal.WIFI_4G: show4G();          break;
            }
            return;
        }

        int iconId = 0;
        switch (level) {
            case 0: iconId = icons[0]; break;
            case 1: iconId = icons[1]; break;
            case 2: iconId = icons[2]; break;
            case 3: iconId = icons[3]; break;
        }

        Drawable wirelessIcon = ResourcesCompat.getDrawable(context.getResources(), iconId, context.getTheme());
        iconView.setImageDrawable(wirelessIcon);
        iconView.setVisibility(View.VISIBLE);
        // Hides any 3G or 4G label left from an earlier update.
        dataText.setVisibility(View.GONE);

    }

    /**
     * The label takes the icon's place; INVISIBLE keeps the icon's space in the layout so the bar
     * does not shift.
     */
    public void show3G() {
        dataText.setText(R.string.network_3G);
        dataText.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.INVISIBLE);
    }

    public void show4G() {
        dataText.setText(R.string.network_4G);
        dataText.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the icon is hidden; a label shown earlier stays visible.
     */
    public void hide() {
        iconView.setVisibility(View.INVISIBLE);
    }

    public void showSearching() {
        dataText.setVisibility(View.INVISIBLE);
        iconView.setVisibility(View.VISIBLE);

        Drawable wirelessVector = ResourcesCompat.getDrawable(context.getResources(), icons[4], context.getTheme());
        iconView.setImageDrawable(wirelessVector);

        // Reads back the drawable just set and starts it, so a resource at icons[4] that is not an
        // animation throws ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) iconView.getDrawable();
        animation.start();
    }

    public void update(WifiSignal wifiSignal) {
        showLevel(wifiSignal.getLevel());
    }

}

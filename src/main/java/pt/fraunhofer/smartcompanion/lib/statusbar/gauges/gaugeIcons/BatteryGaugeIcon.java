/*
 * Drives a status-bar battery gauge made of an image view, an optional percentage text and an
 * optional loading spinner, all found inside a given view. Callers pass a BatteryLevel to update,
 * or raw level, scale and plugged values to updateLevel. Either call swaps the spinner back for
 * the icons, writes the percentage, and maps level over scale onto one of ten bands or the full
 * state. Icon resource ids come from the StatusBarIconProvider at construction, and a non-zero
 * plugged value selects the charging variants, which are started as animations. startLoading hides
 * the icon and text and runs the spinner until the next update.
 */
package pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.statusbar.StatusBarFragment;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;

public class BatteryGaugeIcon {

    private static final String TAG = BatteryGaugeIcon.class.getSimpleName();

    private final Context context;
    private final ImageView spinnerView;

    private final ImageView iconView;
    private final TextView percentageText;

    /**
     * Resource ids by index: 0 to 9 for the ten level bands, 10 for full and 11 for full while
     * plugged, so the array needs at least twelve entries.
     */
    private int[] batteryIcons;
    /**
     * Charging resource ids for bands 0 to 9; each must inflate to an AnimationDrawable because
     * showChargingLevel casts the drawable and starts it.
     */
    private int[] chargingBatteryIcons;

    /**
     * spinnerId may be null, in which case there is no spinner and startLoading and showIcons do
     * nothing. The provider is checked only after the views are looked up; a null provider throws
     * IllegalStateException.
     */
    public BatteryGaugeIcon(View view, StatusBarFragment.StatusBarIconProvider iconCont, int batteryId, int percentageId, Integer spinnerId) {

        // Keeps the application context rather than the view's own for later resource and theme
        // lookups.
        this.context = view.getContext().getApplicationContext();

        this.spinnerView = spinnerId != null ? (ImageView) view.findViewById(spinnerId) : null;
        if (this.spinnerView != null) {
            // The spinner drawable is installed as the background and tinted grey once here, so
            // startLoading only has to start it.
            this.spinnerView.setBackgroundResource(R.drawable.loading_spinner_small);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(this.spinnerView.getBackground(), Color.parseColor("#58595B"));
        }

        this.iconView = (ImageView) view.findViewById(batteryId);
        this.percentageText = (TextView) view.findViewById(percentageId);

        if (iconCont == null)
            throw new IllegalStateException(
                    "StatusBar layout must implement StatusBarIconProvider");

        this.batteryIcons = iconCont.getBatteryIcons();
        this.chargingBatteryIcons = iconCont.getBatteryChargingAnimations();
    }

    public BatteryGaugeIcon(View view, StatusBarFragment.StatusBarIconProvider iconCont) {
        // Uses the default battery and percentage view ids and no spinner.
        this(view, iconCont, R.id.battery, R.id.battery_percentage, null);
    }

    private void setPercentage(int level) {
        if (this.percentageText != null) {
            // Writes the raw level, not a scaled value: level 37 shows "37%" whatever the scale
            // is.
            String percentage = Integer.toString(level) + "%";
            this.percentageText.setText(percentage);
        }
    }

    private void showChargingFull() {
        Drawable batteryIcon = ResourcesCompat.getDrawable(context.getResources(), batteryIcons[11], context.getTheme());
        iconView.setImageDrawable(batteryIcon);
    }

    private void showFull() {
        Drawable batteryIcon = ResourcesCompat.getDrawable(context.getResources(), batteryIcons[10], context.getTheme());
        iconView.setImageDrawable(batteryIcon);
    }

    private void showLevel(BatteryChargeLevel level) {

        // Each constant maps to the index of its position, e.g. LEVEL_40 to batteryIcons[4].
        int resId = 0;
        switch (level) {
            case LEVEL_0:   resId = batteryIcons[0]; break;
            case LEVEL_10:  resId = batteryIcons[1]; break;
            case LEVEL_20:  resId = batteryIcons[2]; break;
            case LEVEL_30:  resId = batteryIcons[3]; break;
            case LEVEL_40:  resId = batteryIcons[4]; break;
            case LEVEL_50:  resId = batteryIcons[5]; break;
            case LEVEL_60:  resId = batteryIcons[6]; break;
            case LEVEL_70:  resId = batteryIcons[7]; break;
            case LEVEL_80:  resId = batteryIcons[8]; break;
            case LEVEL_90:  resId = batteryIcons[9]; break;
        }
        
        Drawable batteryIcon = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
        iconView.setImageDrawable(batteryIcon);
    }

    /**
     * Shows the charging icon for the given level and starts its animation.
     *
     * @param level detected level to be drawn
     */
    private void showChargingLevel(BatteryChargeLevel level) {

        int resId = 0;
        switch (level) {
            case LEVEL_0:  resId = chargingBatteryIcons[0]; break;
            case LEVEL_10: resId = chargingBatteryIcons[1]; break;
            case LEVEL_20: resId = chargingBatteryIcons[2]; break;
            case LEVEL_30: resId = chargingBatteryIcons[3]; break;
            case LEVEL_40: resId = chargingBatteryIcons[4]; break;
            case LEVEL_50: resId = chargingBatteryIcons[5]; break;
            case LEVEL_60: resId = chargingBatteryIcons[6]; break;
            case LEVEL_70: resId = chargingBatteryIcons[7]; break;
            case LEVEL_80: resId = chargingBatteryIcons[8]; break;
            case LEVEL_90: resId = chargingBatteryIcons[9]; break;
        }

        Drawable batteryIcon = ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
        iconView.setImageDrawable(batteryIcon);

        // The drawable just set is read back and cast, so a charging resource that is not an
        // animation throws ClassCastException here.
        AnimationDrawable animation = (AnimationDrawable) iconView.getDrawable();
        animation.start();
    }

    public void update(BatteryLevel batteryLevel) {
        updateLevel(batteryLevel.getLevel(), batteryLevel.getScale(), batteryLevel.getPlugged());
    }

    /**
     * plugged is only tested as zero (not charging) or non-zero (charging).
     */
    public void updateLevel(int level, int scale, int plugged) {
        // Every update first restores the icon and text in place of the loading spinner.
        showIcons();
        setPercentage(level);

        // Level equal to scale is handled before any ratio, e.g. 100 of 100 shows index 11 when
        // plugged and index 10 otherwise.
        if (level == scale) {
            if (plugged != 0)
                showChargingFull();
            else
                showFull();
            return;
        }

        // Bands are tenths that include their upper bound, and the lowest band stops at 0.05. For
        // example, 37 of 100 gives 0.37, which lies in (0.3, 0.4] and shows LEVEL_40. 5 of 100
        // gives 0.05, which shows LEVEL_0, and 6 of 100 shows LEVEL_10.
        double batteryRatio = (double) level / scale;

        if (batteryRatio >= 0.0 && batteryRatio <= 0.05) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_0);
            else
                showLevel(BatteryChargeLevel.LEVEL_0);
        } else if (batteryRatio > 0.05 && batteryRatio <= 0.1) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_10);
            else
                showLevel(BatteryChargeLevel.LEVEL_10);
        } else if (batteryRatio > 0.1 && batteryRatio <= 0.2) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_20);
            else
                showLevel(BatteryChargeLevel.LEVEL_20);
        }  else if (batteryRatio > 0.2 && batteryRatio <= 0.3) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_30);
            else
                showLevel(BatteryChargeLevel.LEVEL_30);
        } else if (batteryRatio > 0.3 && batteryRatio <= 0.4) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_40);
            else
                showLevel(BatteryChargeLevel.LEVEL_40);
        } else if (batteryRatio > 0.4 && batteryRatio <= 0.5) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_50);
            else
                showLevel(BatteryChargeLevel.LEVEL_50);
        } else if (batteryRatio > 0.5 && batteryRatio <= 0.6) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_60);
            else
                showLevel(BatteryChargeLevel.LEVEL_60);
        } else if (batteryRatio > 0.6 && batteryRatio <= 0.7) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_70);
            else
                showLevel(BatteryChargeLevel.LEVEL_70);
        } else if (batteryRatio > 0.7 && batteryRatio <= 0.8) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_80);
            else
                showLevel(BatteryChargeLevel.LEVEL_80);
        } else if (batteryRatio > 0.8 && batteryRatio < scale) {
            if (plugged != 0)
                showChargingLevel(BatteryChargeLevel.LEVEL_90);
            else
                showLevel(BatteryChargeLevel.LEVEL_90);
        }
    }

    /**
     * Does nothing when no spinner was given.
     */
    public void startLoading() {
        if (this.spinnerView != null) {
            this.percentageText.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.spinnerView.setVisibility(View.VISIBLE);

            // Posting defers the animation start to the spinner's message queue, after the
            // visibility changes above have been handled.
            this.spinnerView.post(new Runnable() {
                @Override
                public void run() {
                // Only an AnimationDrawable can be started, so any other background is left alone.
                Drawable loadingAnim = spinnerView.getBackground();
                if (loadingAnim != null && loadingAnim instanceof AnimationDrawable)
                    ((AnimationDrawable) loadingAnim).start();
                }
            });
        }
    }

    /**
     * Reverses startLoading; without a spinner the views keep their current visibility.
     */
    private void showIcons() {
        if (this.spinnerView != null) {
            this.percentageText.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.VISIBLE);
            this.spinnerView.setVisibility(View.GONE);
        }
    }

    /**
     * Ten bands of one tenth each, in the same order as indices 0 to 9 of both icon arrays.
     */
    public enum BatteryChargeLevel {
        LEVEL_0,
        LEVEL_10,
        LEVEL_20,
        LEVEL_30,
        LEVEL_40,
        LEVEL_50,
        LEVEL_60,
        LEVEL_70,
        LEVEL_80,
        LEVEL_90
    }
}

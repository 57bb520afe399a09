package pt.fraunhofer.smartcompanion.lib.statusbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeHub;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeObserver;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons.BatteryGaugeIcon;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons.NetworkGaugeIcon;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.gaugeIcons.WirelessGaugeIcon;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.BatteryLevel;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.WifiSignal;

/**
 * The in-app status bar: battery, mobile signal and Wi-Fi gauges. It observes the GaugeHub while
 * started. The host activity may supply its own icons by implementing StatusBarIconProvider.
 */
public class StatusBarFragment extends Fragment implements GaugeObserver {

	/**
	 * Icon sets of the gauges: the status icons are the mobile signal bars (0 to 4), the status
	 * animations the Wi-Fi levels 0 to 3 followed by the searching animation.
	 */
	public interface StatusBarIconProvider {
		int[] getStatusIcons();

		int[] getStatusAnimations();

		/** Ten levels from empty to 90%, then full and charging full. */
		int[] getBatteryIcons();

		/** Ten charging animations, from empty to 90%. */
		int[] getBatteryChargingAnimations();
	}

	private static final StatusBarIconProvider LIBRARY_ICONS = new StatusBarIconProvider() {
		@Override
		public int[] getStatusIcons() {
			return new int[]{R.drawable.status_signal_0, R.drawable.status_signal_1, R.drawable.status_signal_2,
					R.drawable.status_signal_3, R.drawable.status_signal_4};
		}

		@Override
		public int[] getStatusAnimations() {
			return new int[]{R.drawable.ic_wifiscan_connected_0, R.drawable.ic_wifiscan_connected_1,
					R.drawable.ic_wifiscan_connected_2, R.drawable.ic_wifiscan_connected_3,
					R.drawable.status_wifi_searching};
		}

		@Override
		public int[] getBatteryIcons() {
			return new int[]{R.drawable.ic_battery_empty, R.drawable.ic_battery_10, R.drawable.ic_battery_20,
					R.drawable.ic_battery_30, R.drawable.ic_battery_40, R.drawable.ic_battery_50,
					R.drawable.ic_battery_60, R.drawable.ic_battery_70, R.drawable.ic_battery_80,
					R.drawable.ic_battery_90, R.drawable.ic_battery_100, R.drawable.ic_battery_charging_100};
		}

		@Override
		public int[] getBatteryChargingAnimations() {
			return new int[]{R.drawable.battery_charging_animation_when_empty,
					R.drawable.battery_charging_animation_when_at_10_percent,
					R.drawable.battery_charging_animation_when_at_20_percent,
					R.drawable.battery_charging_animation_when_at_30_percent,
					R.drawable.battery_charging_animation_when_at_40_percent,
					R.drawable.battery_charging_animation_when_at_50_percent,
					R.drawable.battery_charging_animation_when_at_60_percent,
					R.drawable.battery_charging_animation_when_at_70_percent,
					R.drawable.battery_charging_animation_when_at_80_percent,
					R.drawable.battery_charging_animation_when_at_90_percent};
		}
	};

	private BatteryGaugeIcon batteryIcon;
	private NetworkGaugeIcon networkIcon;
	private WirelessGaugeIcon wirelessIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.status_bar, container, false);
		StatusBarIconProvider icons = getActivity() instanceof StatusBarIconProvider
				? (StatusBarIconProvider) getActivity() : LIBRARY_ICONS;
		batteryIcon = new BatteryGaugeIcon(view, icons);
		networkIcon = new NetworkGaugeIcon(view, icons);
		wirelessIcon = new WirelessGaugeIcon(getContext(), view, icons);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		GaugeHub.getInstance(getContext()).registerObserver(this);
	}

	@Override
	public void onStop() {
		GaugeHub.getInstance(getContext()).unregisterObserver(this);
		super.onStop();
	}

	@Override
	public void onWifiChanged(WifiSignal wifiData) {
		wirelessIcon.update(wifiData);
	}

	@Override
	public void onNetworkChanged(NetworkState networkState) {
		networkIcon.update(networkState);
	}

	@Override
	public void onBatteryChanged(BatteryLevel level) {
		batteryIcon.update(level);
	}
}

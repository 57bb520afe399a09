/*
 * Shows a screen with a single loudspeaker toggle for calls, backed by the calls settings from the
 * settings facade's database repository. onCreate loads the settings, binds the checkbox, fills it
 * from the stored value and then registers an observer, which onDestroy removes again. A click
 * flips the toggle, writes it to the settings and saves asynchronously, while remote changes
 * redraw the checkbox through the observer.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import o.BaseActivity;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallsSettings;
import pt.fraunhofer.homesmartcompanion.settings.SettingsFacade;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICallsSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

public class ActivityAdvancedSettingsCalls extends BaseActivity {

	private static final String TAG = ActivityAdvancedSettingsCalls.class.getSimpleName();

    private CheckedTextView mLoudspeakerCheckBox;

    private ICallsSettings mCallsSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_settings_calls);
		setTitle(R.string.advanced_settings_music_title);

        // The settings and the checkbox must both be set before updateInterface copies one into
        // the other.
        initSettings();
        initViews();
        updateInterface();
        registerObserver();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsFacade.getInstance().getDatabaseRepository().getCallsSettings().removeObserver(mObserver);
    }

    private void initSettings() {
        mCallsSettings = SettingsFacade.getInstance().getDatabaseRepository().getCallsSettings();

        if (mCallsSettings == null) {
            Log.e(TAG, CallsSettings.class.getSimpleName() + " not initialized");
        }
    }

    private void initViews() {
        // The checkbox is found by a generic id inside the loudspeaker row layout, not at the top
        // level of the screen.
        LinearLayout layout = (LinearLayout) findViewById(R.id.advanced_settings_calls_loudspeaker_switch);
        mLoudspeakerCheckBox = (CheckedTextView) layout.findViewById(R.id.setting_checkbox);
    }

    private void registerObserver() {
        SettingsFacade.getInstance().getDatabaseRepository().getCallsSettings().registerObserver(mObserver);
    }

    private void updateInterface() {
        mLoudspeakerCheckBox.setChecked(mCallsSettings.isUseLoudspeaker());
    }

    public void loudspeakerClick(View view) {
        // The new value is the negation of the checkbox's current state, so a checked box becomes
        // false, and that one value goes to both the view and the settings.
        boolean isChecked = ! mLoudspeakerCheckBox.isChecked();

        mLoudspeakerCheckBox.setChecked(isChecked);
        mCallsSettings.setUseLoudspeaker(isChecked);
        mCallsSettings.saveAsync();
    }

    // Refreshes the checkbox when the settings document changes remotely
    private final IDatabaseModelInstanceObserver mObserver = new IDatabaseModelInstanceObserver() {
        @Override
        public boolean isObservingLocalUpdates() {
            // Returning false skips updates from this screen's own saves, since loudspeakerClick
            // has already set the checkbox.
            return false;
        }

        @Override
        public void update(boolean isLocalUpdate) {
            // The view is changed only on the UI thread, so the refresh is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInterface();
                }
            });
        }
    };
}

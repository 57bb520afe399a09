/*
 * Connects ActivitySeniorSettings to its views and click handlers, and disconnects them again. The
 * constructor looks up each required view in source and casts the views that back fields to their
 * declared types. It wires clicks to the target's handler methods and keeps every clicked view in
 * its own field so unbind can reach it later. unbind clears the target's view fields and removes
 * all eight listeners, and it may run only once per binding.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorSettings_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null target marks the binding as already cleared.
     */
    private ActivitySeniorSettings target;

    /**
     * Each of these holds a view that was given a click listener, so unbind can remove that
     * listener again; they carry no other state.
     */
    private View view2131296862;
    private View view2131296940;
    private View view2131296754;
    private View view2131296331;
    private View view2131296681;
    private View view2131297080;
    private View view2131296269;
    private View view2131296680;

    public ActivitySeniorSettings_ViewBinding(final ActivitySeniorSettings target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming this field and method if the id is missing
        // from the layout, and castView fails in the same way if the view is not a
        // FlatOptionListElement.
        view = Utils.findRequiredView(source, R.id.network_settings, "field 'mNetworkElement' and method 'pressNetworkAction'");
        target.mNetworkElement = Utils.castView(view, R.id.network_settings, "field 'mNetworkElement'", FlatOptionListElement.class);
        view2131296862 = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap starts the
        // network screen once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pressNetworkAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy_settings, "field 'mPrivacyElement' and method 'pressPrivacyAction'");
        target.mPrivacyElement = Utils.castView(view, R.id.privacy_settings, "field 'mPrivacyElement'", FlatOptionListElement.class);
        view2131296940 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pressPrivacyAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.launcher_settings, "field 'mLauncherElement' and method 'pressLauncherAction'");
        target.mLauncherElement = Utils.castView(view, R.id.launcher_settings, "field 'mLauncherElement'", FlatOptionListElement.class);
        view2131296754 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pressLauncherAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.adv_options_settings, "field 'mAdvancedOptions' and method 'pressAdvancedAction'");
        target.mAdvancedOptions = Utils.castView(view, R.id.adv_options_settings, "field 'mAdvancedOptions'", FlatButton.class);
        view2131296331 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pressAdvancedAction();
            }
        });
        // The container is only needed as a field for the visibility change in onCreate; it gets
        // no listener and therefore no view field of its own here.
        target.mAndroidEnvContainer = Utils.findRequiredView(source, R.id.android_settings_container, "field 'mAndroidEnvContainer'");
        // These four views are click targets only: no target field receives them, and they are
        // kept here just for unbind.
        view2131297080 = Utils.findRequiredView(source, R.id.sound_settings, "method 'pressSoundsAction'");
        view2131297080.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pressSoundsAction();
            }
        });
        view2131296269 = Utils.findRequiredView(source, R.id.about_settings, "method 'aboutClick'");
        view2131296269.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.aboutClick();
            }
        });
        view2131296681 = Utils.findRequiredView(source, R.id.goto_android_settings, "method 'androidSettingsClick'");
        view2131296681.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.androidSettingsClick();
            }
        });
        view2131296680 = Utils.findRequiredView(source, R.id.goto_android_environment, "method 'androidEnvClick'");
        view2131296680.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.androidEnvClick();
            }
        });
    }

    @Override
    public void unbind() {
        ActivitySeniorSettings target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the target's fields drops its references to the views, so any later use of them
        // meets null.
        target.mNetworkElement = null;
        target.mPrivacyElement = null;
        target.mLauncherElement = null;
        target.mAdvancedOptions = null;
        target.mAndroidEnvContainer = null;

        // Removing each listener drops the anonymous listener's reference to the activity; the
        // view field is nulled afterwards.
        view2131296862.setOnClickListener(null);
        view2131296862 = null;
        view2131296940.setOnClickListener(null);
        view2131296940 = null;
        view2131296754.setOnClickListener(null);
        view2131296754 = null;
        view2131296331.setOnClickListener(null);
        view2131296331 = null;
        view2131297080.setOnClickListener(null);
        view2131297080 = null;
        view2131296269.setOnClickListener(null);
        view2131296269 = null;
        view2131296681.setOnClickListener(null);
        view2131296681 = null;
        view2131296680.setOnClickListener(null);
        view2131296680 = null;
    }
}

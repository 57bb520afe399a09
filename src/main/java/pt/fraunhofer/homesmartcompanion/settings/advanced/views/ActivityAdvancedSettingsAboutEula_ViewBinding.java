/*
 * Binds and clears the EULA activity's web view field. The constructor finds the required view by
 * id and assigns it, and unbind nulls both that field and the held target.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.views;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityAdvancedSettingsAboutEula_ViewBinding implements Unbinder {
    private ActivityAdvancedSettingsAboutEula target;

    public ActivityAdvancedSettingsAboutEula_ViewBinding(ActivityAdvancedSettingsAboutEula target, View source) {
        this.target = target;

        target.mWebViewEula = Utils.findRequiredViewAsType(source, R.id.webViewEula, "field 'mWebViewEula'", WebView.class);
    }

    @Override
    public void unbind() {
        ActivityAdvancedSettingsAboutEula target = this.target;
        // A second unbind finds target already null and throws, so unbinding can succeed only once
        // per binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mWebViewEula = null;
    }
}

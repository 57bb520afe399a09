/*
 * Screen showing the end-user license agreement. After binding views, it loads a bundled HTML file
 * from the app's assets into a web view.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityAdvancedSettingsAboutEula extends AppCompatActivity  {

    @BindView(R.id.webViewEula)
    WebView mWebViewEula;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_eula);
        ButterKnife.bind(this);

        // The asset file name comes from a string resource, so localized resources can point to
        // different files.
        mWebViewEula.loadUrl("file:///android_asset/" + getString(R.string.eula_policy_html));
    }

}

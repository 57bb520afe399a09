package pt.fraunhofer.other_apps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;

/**
 * "GoHealth" other app: shows the GoHealth web page, whose address is the gla_server_url setting
 * of assets/project.properties. Links open inside the page.
 */
public class GoHealthAppActivity extends FragmentActivity {

    @BindView(R.id.webViewContent) WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gohealth_activity);
        ButterKnife.bind(this);

        ProjectProperties.load(this);
        mWebView.setWebViewClient(new WebViewClient());
        if (ProjectProperties.glaServerUrl != null) {
            mWebView.loadUrl(ProjectProperties.glaServerUrl);
        }
    }
}

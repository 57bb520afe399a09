package pt.fraunhofer.other_apps;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * Looks up the WebView with id webViewContent in the given root and stores it in the target's
 * mWebView; ButterKnife throws if that view is missing or has a different type. unbind clears the
 * field once and throws on a second call.
 */
public class GoHealthAppActivity_ViewBinding implements Unbinder {
  private GoHealthAppActivity target;

  public GoHealthAppActivity_ViewBinding(GoHealthAppActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webViewContent, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    GoHealthAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}

/*
 * Assigns the onboarding page's title, illustration and content views from its inflated layout,
 * failing if one is missing or has the wrong type. unbind sets them to null and throws if called
 * twice, which is why the fragment drops its Unbinder after one call.
 */
package pt.fraunhofer.fallrisk.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class FragmentFallRiskOnBoarding_ViewBinding implements Unbinder {
  private FragmentFallRiskOnBoarding target;

  public FragmentFallRiskOnBoarding_ViewBinding(FragmentFallRiskOnBoarding target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mIllustrationView = Utils.findRequiredViewAsType(source, R.id.illustration, "field 'mIllustrationView'", ImageView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentFallRiskOnBoarding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mIllustrationView = null;
    target.mContentView = null;
  }
}

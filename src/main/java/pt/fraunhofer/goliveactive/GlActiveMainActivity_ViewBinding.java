/*
 * Connects GlActiveMainActivity's pager and tab fields to the view tree and clears them again. The
 * constructor looks up view_pager and tab_layout and throws if either is missing or of another
 * type. unbind takes the target, marks the binder cleared, then sets both fields to null; calling
 * it twice throws.
 */
package pt.fraunhofer.goliveactive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GlActiveMainActivity_ViewBinding implements Unbinder {
  private GlActiveMainActivity target;

  @UiThread
  public GlActiveMainActivity_ViewBinding(GlActiveMainActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlActiveMainActivity target = this.target;
    // Clearing target before the fields makes any later unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
  }
}

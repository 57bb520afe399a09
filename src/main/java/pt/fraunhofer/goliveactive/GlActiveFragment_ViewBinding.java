/*
 * Connects GlActiveFragment's list field to the view tree: the constructor looks up the list_view
 * ListView and assigns it, and unbind sets it back to null. findRequiredViewAsType throws if the
 * view is missing or of another type, and a second unbind throws because target is already
 * cleared.
 */
package pt.fraunhofer.goliveactive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GlActiveFragment_ViewBinding implements Unbinder {
  private GlActiveFragment target;

  @UiThread
  public GlActiveFragment_ViewBinding(GlActiveFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlActiveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

/*
 * Connects MyStatusAppActivity's header field and click handlers to views found in a source view.
 * The constructor looks up each required view, keeps a reference to it and installs a debouncing
 * listener that forwards to onSendStatus or onSmileSelected. unbind clears the header field and
 * every listener and reference, and can run only once.
 */
package pt.fraunhofer.other_apps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class MyStatusAppActivity_ViewBinding implements Unbinder {
  private MyStatusAppActivity target;

  private View sendStatusOptionView;
  private View answer1View;
  private View answer2View;
  private View answer3View;
  private View answer4View;

  /**
   * Every lookup is required, so a layout missing any of the six ids fails here rather than on the
   * first tap; each description string names the field or method for that error.
   */
  public MyStatusAppActivity_ViewBinding(final MyStatusAppActivity target, View source) {
    this.target = target;

    View view;
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    view = Utils.findRequiredView(source, R.id.send_status_option, "method 'onSendStatus'");
    sendStatusOptionView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that come too close together across
    // all such listeners, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer1, "method 'onSmileSelected'");
    answer1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmileSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.answer2, "method 'onSmileSelected'");
    answer2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmileSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.answer3, "method 'onSmileSelected'");
    answer3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmileSelected(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.answer4, "method 'onSmileSelected'");
    answer4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSmileSelected(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyStatusAppActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;

    sendStatusOptionView.setOnClickListener(null);
    sendStatusOptionView = null;
    answer1View.setOnClickListener(null);
    answer1View = null;
    answer2View.setOnClickListener(null);
    answer2View = null;
    answer3View.setOnClickListener(null);
    answer3View = null;
    answer4View.setOnClickListener(null);
    answer4View = null;
  }
}

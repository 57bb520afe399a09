/*
 * Connects MainActivity's view fields and click handlers to an inflated layout by resource id, and
 * undoes both on unbind. Three ids get both a field and a click handler; the list, header and
 * empty text get only a field; back gets only a handler. Each click passes through
 * DebouncingOnClickListener, which drops rapid repeat clicks, before calling the activity's
 * method.
 */
package pt.fraunhofer.messages.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners; back has no field on
   * the activity, so this is its only reference.
   */
  private View newMessageView;
  private View confirmDeleteView;
  private View actionView;
  private View backView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.scrolling_list, "field 'mListView'", ListView.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.no_message_text, "field 'mEmptyText'", TextView.class);
    // Lookup and type check are split so the same view can also get the listener; the description
    // names both field and method for failure messages.
    view = Utils.findRequiredView(source, R.id.new_message, "field 'mNewMessageBtn' and method 'launchNewMessageIntent'");
    target.mNewMessageBtn = Utils.castView(view, R.id.new_message, "field 'mNewMessageBtn'", FlatButton.class);
    newMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.launchNewMessageIntent();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_delete, "field 'mConfirmDeleteBtn' and method 'confirmMessageDeleteAction'");
    target.mConfirmDeleteBtn = Utils.castView(view, R.id.confirm_delete, "field 'mConfirmDeleteBtn'", FlatButton.class);
    confirmDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.confirmMessageDeleteAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.action, "field 'mActionBtn' and method 'actionBtnClick'");
    target.mActionBtn = Utils.castView(view, R.id.action, "field 'mActionBtn'", FlatRoundButton.class);
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // backAction calls onBackPressed, so in selection mode this button leaves selection mode
        // instead of closing.
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mHeader = null;
    target.mEmptyText = null;
    target.mNewMessageBtn = null;
    target.mConfirmDeleteBtn = null;
    target.mActionBtn = null;

    // Listeners are removed so these views no longer call into the activity after unbinding.
    newMessageView.setOnClickListener(null);
    newMessageView = null;
    confirmDeleteView.setOnClickListener(null);
    confirmDeleteView = null;
    actionView.setOnClickListener(null);
    actionView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

/*
 * Wires GeofenceEditView to its layout. The title, notifications row and cancel button are stored
 * in activity fields and get debouncing click listeners. The save button gets only a listener and
 * no field. unbind nulls the fields and detaches all four listeners, and it can run only once.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class GeofenceEditView_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind sets it to null, and a later unbind call throws.
   */
  private GeofenceEditView target;

  private View viewPoiTitle;

  private View viewNotifications;

  private View viewCancelBtn;

  /**
   * The save button is the only bound view with no matching activity field, so this reference is
   * the only handle unbind has to detach its listener.
   */
  private View viewSaveBtn;

  public GeofenceEditView_ViewBinding(final GeofenceEditView target, View source) {
    this.target = target;

    View view;
    // The title view is both a field and a click target; tapping it opens the rename screen
    // through addressClick.
    view = Utils.findRequiredView(source, R.id.poi_title, "field 'mPoiTitle' and method 'addressClick'");
    target.mPoiTitle = Utils.castView(view, R.id.poi_title, "field 'mPoiTitle'", TextView.class);
    viewPoiTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "field 'mNotificaionElement' and method 'notificationClick'");
    // The view is cast to FlatOptionListElement because the activity reads its checkbox state when
    // saving.
    target.mNotificaionElement = Utils.castView(view, R.id.notifications, "field 'mNotificaionElement'", FlatOptionListElement.class);
    viewNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn' and method 'cancel'");
    target.mCancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'mCancelBtn'", FlatButton.class);
    viewCancelBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    // "method 'save'" in the message shows that only a listener depends on this id.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'save'");
    viewSaveBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    GeofenceEditView target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoiTitle = null;
    target.mNotificaionElement = null;
    target.mCancelBtn = null;

    // Each listener is detached before the reference is dropped, so the views no longer call back
    // into the activity.
    viewPoiTitle.setOnClickListener(null);
    viewPoiTitle = null;
    viewNotifications.setOnClickListener(null);
    viewNotifications = null;
    viewCancelBtn.setOnClickListener(null);
    viewCancelBtn = null;
    viewSaveBtn.setOnClickListener(null);
    viewSaveBtn = null;
  }
}

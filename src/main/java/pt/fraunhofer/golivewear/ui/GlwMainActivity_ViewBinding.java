/*
 * Binds GlwMainActivity's fields to views in its layout and sends clicks on device list items to
 * the activity. The constructor finds each required view under the given source view and assigns
 * it to the matching activity field. It also sets an item click listener on the device list that
 * passes only the clicked position to onDeviceClick. unbind reverses this once: it nulls the
 * fields and detaches the listener.
 */
package pt.fraunhofer.golivewear.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GlwMainActivity_ViewBinding implements Unbinder {
  private GlwMainActivity target;

  /**
   * The list view is kept here so unbind can still detach the item click listener after the
   * activity's field has been nulled.
   */
  private View viewDevicesList;

  public GlwMainActivity_ViewBinding(final GlwMainActivity target, View source) {
    this.target = target;

    View view;
    target.mIndicationText = Utils.findRequiredViewAsType(source, R.id.indication, "field 'mIndicationText'", TextView.class);
    target.mSmallSearchingIv = Utils.findRequiredViewAsType(source, R.id.small_searching, "field 'mSmallSearchingIv'", ImageView.class);
    // This view is fetched as a plain View first because it serves both as the field and as the
    // click source; the description names both for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.devices_list, "field 'mDevicesListView' and method 'onDeviceClick'");
    target.mDevicesListView = Utils.castView(view, R.id.devices_list, "field 'mDevicesListView'", ListView.class);
    viewDevicesList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onDeviceClick(position);
      }
    });
    target.mSearchingIv = Utils.findRequiredViewAsType(source, R.id.searching, "field 'mSearchingIv'", ImageView.class);
    target.mUnavailableIv = Utils.findRequiredViewAsType(source, R.id.unavailable_image, "field 'mUnavailableIv'", ImageView.class);
    target.mNoDevicesLayout = Utils.findRequiredViewAsType(source, R.id.no_devices_layout, "field 'mNoDevicesLayout'", ViewGroup.class);
    target.mPressButtonTv = Utils.findRequiredViewAsType(source, R.id.press_button, "field 'mPressButtonTv'", TextView.class);
  }

  @Override
  public void unbind() {
    GlwMainActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicationText = null;
    target.mSmallSearchingIv = null;
    target.mDevicesListView = null;
    target.mSearchingIv = null;
    target.mUnavailableIv = null;
    target.mNoDevicesLayout = null;
    target.mPressButtonTv = null;

    ((AdapterView<?>) viewDevicesList).setOnItemClickListener(null);
    viewDevicesList = null;
  }
}

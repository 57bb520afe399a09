/*
 * Connects the navigation screen's layout to fields of a NavigationActivity. The constructor looks
 * up each view by id under the given root, casts it to the field's type and assigns it. It also
 * wires the debug and repeat-instruction buttons to the activity's click methods. unbind()
 * reverses this by nulling every field and removing both listeners, and it works only once per
 * binding.
 */
package pt.fraunhofer.guide_me.ui.navigation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.guide_me.navigation_utils.HeadingArrowView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class NavigationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() call is detected.
   */
  private NavigationActivity target;

  /**
   * Kept so that unbind() can detach the click listener from the same view instance that received
   * it.
   */
  private View debugButtonView;

  private View repeatInstructionButtonView;

  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is absent from the layout or
    // the view has another type. A layout change therefore fails here at bind time, not later as a
    // NullPointerException.
    target.mProcessingLayout = Utils.findRequiredViewAsType(source, R.id.processing_request, "field 'mProcessingLayout'", RelativeLayout.class);
    target.mLocationFixSpinner = Utils.findRequiredViewAsType(source, R.id.fix_location_spinner, "field 'mLocationFixSpinner'", LoadingSpinner.class);
    target.mTextToSpeechSpinner = Utils.findRequiredViewAsType(source, R.id.text_to_speech_spinner, "field 'mTextToSpeechSpinner'", LoadingSpinner.class);
    target.mNavigationSpinner = Utils.findRequiredViewAsType(source, R.id.navigation_spinner, "field 'mNavigationSpinner'", LoadingSpinner.class);
    target.mFixLocationDoneImg = Utils.findRequiredViewAsType(source, R.id.fix_location_done, "field 'mFixLocationDoneImg'", ImageView.class);
    target.mTextToSpeechDoneImg = Utils.findRequiredViewAsType(source, R.id.text_to_speech_done, "field 'mTextToSpeechDoneImg'", ImageView.class);
    target.mNavigationDoneImg = Utils.findRequiredViewAsType(source, R.id.navigation_done, "field 'mNavigationDoneImg'", ImageView.class);
    target.mInNavigationLayout = Utils.findRequiredViewAsType(source, R.id.in_navigation, "field 'mInNavigationLayout'", RelativeLayout.class);
    target.mDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mDistance'", TextView.class);
    target.mInstruction = Utils.findRequiredViewAsType(source, R.id.instruction, "field 'mInstruction'", TextView.class);
    target.mDestinationAddress = Utils.findRequiredViewAsType(source, R.id.destinationAddress, "field 'mDestinationAddress'", TextView.class);
    target.mStaticInstruction = Utils.findRequiredViewAsType(source, R.id.staticInstruction, "field 'mStaticInstruction'", ImageView.class);
    target.mHeadingArrow = Utils.findRequiredViewAsType(source, R.id.heading, "field 'mHeadingArrow'", HeadingArrowView.class);
    // The view is fetched once, then cast into the field and kept in debugButtonView, so the
    // field, the listener and the cleanup all use one object.
    view = Utils.findRequiredView(source, R.id.debugButton, "field 'mDebugButton' and method 'onDebugClick'");
    target.mDebugButton = Utils.castView(view, R.id.debugButton, "field 'mDebugButton'", Button.class);
    debugButtonView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls onDebugClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDebugClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeatInstructionButton, "field 'mAudioInstructionButton' and method 'onSoundInsctructionClick'");
    target.mAudioInstructionButton = Utils.castView(view, R.id.repeatInstructionButton, "field 'mAudioInstructionButton'", FlatButton.class);
    repeatInstructionButtonView = view;
    // Same pattern as the debug button; the activity method is called without the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSoundInsctructionClick();
      }
    });
    target.mAfterNavigationLayout = Utils.findRequiredViewAsType(source, R.id.after_navigation, "field 'mAfterNavigationLayout'", RelativeLayout.class);
    target.mHomeView = Utils.findRequiredViewAsType(source, R.id.homeView, "field 'mHomeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    NavigationActivity target = this.target;
    // The target is copied to a local before the field is cleared, so the rest of the method can
    // still use it while a repeated call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProcessingLayout = null;
    target.mLocationFixSpinner = null;
    target.mTextToSpeechSpinner = null;
    target.mNavigationSpinner = null;
    target.mFixLocationDoneImg = null;
    target.mTextToSpeechDoneImg = null;
    target.mNavigationDoneImg = null;
    target.mInNavigationLayout = null;
    target.mDistance = null;
    target.mInstruction = null;
    target.mDestinationAddress = null;
    target.mStaticInstruction = null;
    target.mHeadingArrow = null;
    target.mDebugButton = null;
    target.mAudioInstructionButton = null;
    target.mAfterNavigationLayout = null;
    target.mHomeView = null;

    // Each anonymous listener captures the final target, so removing them stops these views from
    // holding the activity after unbinding.
    debugButtonView.setOnClickListener(null);
    debugButtonView = null;
    repeatInstructionButtonView.setOnClickListener(null);
    repeatInstructionButtonView = null;
  }
}

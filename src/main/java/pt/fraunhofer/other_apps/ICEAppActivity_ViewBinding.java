/*
 * Fills ICEAppActivity's bound fields from the given root view and wires taps on the caregiver
 * container to onCaregiverClick through a debouncing listener. Each lookup throws if the id is
 * missing or the view has the wrong type, so a layout change fails at bind time. unbind undoes all
 * of this exactly once: it clears every field and detaches the listener, and a second call throws.
 */
package pt.fraunhofer.other_apps;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ICEAppActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private ICEAppActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View containerCaregiverView;

  public ICEAppActivity_ViewBinding(final ICEAppActivity target, View source) {
    this.target = target;

    View view;
    target.mImageViewUserAvatar = Utils.findRequiredViewAsType(source, R.id.image_user_avatar, "field 'mImageViewUserAvatar'", ImageView.class);
    target.mTextViewUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mTextViewUsername'", TextView.class);
    target.mAddressElement = Utils.findRequiredViewAsType(source, R.id.user_address, "field 'mAddressElement'", FlatOptionListElement.class);
    target.mBirthDateElement = Utils.findRequiredViewAsType(source, R.id.user_birthdate, "field 'mBirthDateElement'", FlatOptionListElement.class);
    target.mBloodTypeElement = Utils.findRequiredViewAsType(source, R.id.user_blood_type, "field 'mBloodTypeElement'", FlatOptionListElement.class);
    target.mMedicalConditionElement = Utils.findRequiredViewAsType(source, R.id.user_medical_conditions, "field 'mMedicalConditionElement'", FlatOptionListElement.class);
    target.mMedicationElement = Utils.findRequiredViewAsType(source, R.id.user_medications, "field 'mMedicationElement'", FlatOptionListElement.class);
    target.mAllergiesElement = Utils.findRequiredViewAsType(source, R.id.user_allergies, "field 'mAllergiesElement'", FlatOptionListElement.class);
    target.mNoCaregiverDefined = Utils.findRequiredViewAsType(source, R.id.no_caregiver_defined, "field 'mNoCaregiverDefined'", TextView.class);
    // One lookup serves both the field and the click handler, and the description string names
    // both in any error message.
    view = Utils.findRequiredView(source, R.id.container_caregiver, "field 'mContainerCaregiver' and method 'onCaregiverClick'");
    target.mContainerCaregiver = Utils.castView(view, R.id.container_caregiver, "field 'mContainerCaregiver'", RelativeLayout.class);
    containerCaregiverView = view;
    // ButterKnife's debouncing listener drops repeated taps that arrive before the current one has
    // been handled, so a double tap starts only one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCaregiverClick();
      }
    });
    target.mTextViewCaregiverName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTextViewCaregiverName'", TextView.class);
    target.mImageViewCaregiverAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mImageViewCaregiverAvatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    ICEAppActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageViewUserAvatar = null;
    target.mTextViewUsername = null;
    target.mAddressElement = null;
    target.mBirthDateElement = null;
    target.mBloodTypeElement = null;
    target.mMedicalConditionElement = null;
    target.mMedicationElement = null;
    target.mAllergiesElement = null;
    target.mNoCaregiverDefined = null;
    target.mContainerCaregiver = null;
    target.mTextViewCaregiverName = null;
    target.mImageViewCaregiverAvatar = null;

    // Removing the listener lets go of the activity, which the anonymous listener still
    // references.
    containerCaregiverView.setOnClickListener(null);
    containerCaregiverView = null;
  }
}

/*
 * Connects ActivityAdvancedSettingsPersonalInformation to its layout. The constructor finds
 * fourteen profile views by id inside source, stores each in a typed activity field and keeps its
 * own reference. It then attaches a debouncing click listener that forwards to the matching
 * handler. The avatar is bound as an ImageView, the name as a TextView and the other twelve rows
 * as FlatOptionListElement; the save and back buttons get listeners only. unbind works once: it
 * nulls the activity's fields, detaches all sixteen listeners and throws IllegalStateException on
 * a second call.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsPersonalInformation_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null afterwards is how unbind recognises a
   * repeated call.
   */
  private ActivityAdvancedSettingsPersonalInformation target;

  /**
   * The sixteen view fields mirror every listener attached below, so unbind can detach them
   * independently of the activity's fields.
   */
  private View avatarView;

  private View nameView;

  private View phoneNrView;

  private View emailView;

  private View birthdateView;

  private View bloodTypeView;

  private View weightView;

  private View heightView;

  private View genderView;

  private View addressView;

  private View medicationsView;

  private View medicalConditionsView;

  private View allergiesView;

  private View fallsView;

  private View saveView;

  private View backView;

  public ActivityAdvancedSettingsPersonalInformation_ViewBinding(
      final ActivityAdvancedSettingsPersonalInformation target, View source) {
    this.target = target;

    View view;
    // castView fails with an error naming mAvatar if this id resolves to something other than an
    // ImageView; the lookup itself fails if the id is absent.
    view = Utils.findRequiredView(source, R.id.preference_personal_photo_image, "field 'mAvatar' and method 'photoClick'");
    target.mAvatar = Utils.castView(view, R.id.preference_personal_photo_image, "field 'mAvatar'", ImageView.class);
    avatarView = view;
    // Each listener is a DebouncingOnClickListener, which ignores clicks that follow one another
    // too quickly, so one tap on the avatar reaches photoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.photoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.preference_personal_name, "field 'mName' and method 'nameClick'");
    // Cast to TextView, so a layout that puts another view type under this id fails here at bind
    // time rather than later in the activity.
    target.mName = Utils.castView(view, R.id.preference_personal_name, "field 'mName'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_nr, "field 'mPhoneNrElement' and method 'phoneClick'");
    target.mPhoneNrElement = Utils.castView(view, R.id.phone_nr, "field 'mPhoneNrElement'", FlatOptionListElement.class);
    phoneNrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // phoneClick is the only handler here that receives the clicked view; v is always the
        // phone row, since this listener is attached to no other view.
        target.phoneClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'mEmailElement' and method 'emailClick'");
    target.mEmailElement = Utils.castView(view, R.id.email, "field 'mEmailElement'", FlatOptionListElement.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bith_date, "field 'mBirthdateElement' and method 'birthdateClick'");
    target.mBirthdateElement = Utils.castView(view, R.id.bith_date, "field 'mBirthdateElement'", FlatOptionListElement.class);
    birthdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.birthdateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.weight, "field 'mWeightElement' and method 'weightClick'");
    target.mWeightElement = Utils.castView(view, R.id.weight, "field 'mWeightElement'", FlatOptionListElement.class);
    weightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.weightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.height, "field 'mHeightElement' and method 'heightClick'");
    target.mHeightElement = Utils.castView(view, R.id.height, "field 'mHeightElement'", FlatOptionListElement.class);
    heightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.heightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gender, "field 'mGenderElement' and method 'genderClick'");
    target.mGenderElement = Utils.castView(view, R.id.gender, "field 'mGenderElement'", FlatOptionListElement.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.address, "field 'mAddressElement' and method 'addressClick'");
    target.mAddressElement = Utils.castView(view, R.id.address, "field 'mAddressElement'", FlatOptionListElement.class);
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addressClick();
      }
    });
    // Blood type is bound after address although its view field is declared earlier; each lookup
    // is independent, so the order of these blocks does not change the result.
    view = Utils.findRequiredView(source, R.id.blood_type, "field 'mBloodTypeElement' and method 'bloodTypeClick'");
    target.mBloodTypeElement = Utils.castView(view, R.id.blood_type, "field 'mBloodTypeElement'", FlatOptionListElement.class);
    bloodTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bloodTypeClick();
      }
    });
    // Medical conditions are bound before medications, the reverse of the field declarations;
    // unbind below follows this binding order.
    view = Utils.findRequiredView(source, R.id.medical_conditions, "field 'mMedicalConditionsElement' and method 'medicalConditionsClick'");
    target.mMedicalConditionsElement = Utils.castView(view, R.id.medical_conditions, "field 'mMedicalConditionsElement'", FlatOptionListElement.class);
    medicalConditionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.medicalConditionsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.medications, "field 'mMedicationsElement' and method 'medicationsClick'");
    target.mMedicationsElement = Utils.castView(view, R.id.medications, "field 'mMedicationsElement'", FlatOptionListElement.class);
    medicationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.medicationsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.allergies, "field 'mAllergiesElement' and method 'allergiesClick'");
    target.mAllergiesElement = Utils.castView(view, R.id.allergies, "field 'mAllergiesElement'", FlatOptionListElement.class);
    allergiesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allergiesClick();
      }
    });
    // The falls row is the last field bound; its id and field name differ, and the cast reports
    // the field name, not the id, in any error.
    view = Utils.findRequiredView(source, R.id.fall_in_last_year, "field 'mFallsElement' and method 'fallsClick'");
    target.mFallsElement = Utils.castView(view, R.id.fall_in_last_year, "field 'mFallsElement'", FlatOptionListElement.class);
    fallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fallsClick();
      }
    });
    // Save and back have no activity fields, so only their listeners are kept and later removed.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // saveChanges runs on the debounced click, so quick successive taps on save do not trigger
        // it repeatedly.
        target.saveChanges();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsPersonalInformation target = this.target;
    // Reading target into a local before nulling the field lets the rest of the method use it; a
    // second call sees null and throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all fourteen activity fields so the activity stops holding the views; handler code
    // reaching them after unbind finds null.
    target.mAvatar = null;
    target.mName = null;
    target.mPhoneNrElement = null;
    target.mEmailElement = null;
    target.mBirthdateElement = null;
    target.mWeightElement = null;
    target.mHeightElement = null;
    target.mGenderElement = null;
    target.mAddressElement = null;
    target.mBloodTypeElement = null;
    target.mMedicalConditionsElement = null;
    target.mMedicationsElement = null;
    target.mAllergiesElement = null;
    target.mFallsElement = null;

    // Listeners are removed view by view because each anonymous listener holds target; afterwards,
    // clicks on these views call nothing.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    phoneNrView.setOnClickListener(null);
    phoneNrView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    birthdateView.setOnClickListener(null);
    birthdateView = null;
    weightView.setOnClickListener(null);
    weightView = null;
    heightView.setOnClickListener(null);
    heightView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    bloodTypeView.setOnClickListener(null);
    bloodTypeView = null;
    medicalConditionsView.setOnClickListener(null);
    medicalConditionsView = null;
    medicationsView.setOnClickListener(null);
    medicationsView = null;
    allergiesView.setOnClickListener(null);
    allergiesView = null;
    // Falls, save and back are detached last, matching the order in which the constructor attached
    // them.
    fallsView.setOnClickListener(null);
    fallsView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

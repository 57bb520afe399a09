/*
 * Connects ActivityAdvancedSettingsMenu to its layout. The constructor finds each row by id inside
 * source, stores the typed view in the activity's field and keeps its own reference to the view.
 * It then attaches a debouncing click listener that calls the activity's matching handler. The
 * keyboard row is the one binding with a listener but no activity field. unbind reverses this
 * once, clearing the activity's fields and detaching every listener; calling it again throws
 * IllegalStateException.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsMenu_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect that bindings were
   * already cleared.
   */
  private ActivityAdvancedSettingsMenu target;

  /**
   * Each clickable view is held here as well as in the activity, so unbind can still detach its
   * listener after the activity's fields have been nulled.
   */
  private View personalInformationView;

  private View caregiversView;

  private View unitView;

  private View agendaView;

  private View emergencyView;

  private View galleryView;

  private View keyboardView;

  private View androidEnvironmentView;

  private View androidSettingsView;

  public ActivityAdvancedSettingsMenu_ViewBinding(final ActivityAdvancedSettingsMenu target,
      View source) {
    this.target = target;

    View view;
    // Required lookups fail with an error quoting the given description when the id is missing
    // from source or the view has another type; the header gets no listener.
    target.mSystemHeader = Utils.findRequiredViewAsType(source, R.id.system_header, "field 'mSystemHeader'", TextView.class);
    // One lookup serves both the field, through castView, and the click listener attached below.
    view = Utils.findRequiredView(source, R.id.personal_information_settings, "field 'mPersonalElement' and method 'personalSettingsClick'");
    target.mPersonalElement = Utils.castView(view, R.id.personal_information_settings, "field 'mPersonalElement'", FlatOptionListElement.class);
    personalInformationView = view;
    // The debouncing listener drops further clicks arriving in quick succession, so a double tap
    // does not start the same settings screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.personalSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.caregivers_settings, "field 'mCaregiverElement' and method 'caregiversClick'");
    target.mCaregiverElement = Utils.castView(view, R.id.caregivers_settings, "field 'mCaregiverElement'", FlatOptionListElement.class);
    caregiversView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.caregiversClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.unit_settings, "field 'mMetricUnitElement' and method 'metricUnitClick'");
    target.mMetricUnitElement = Utils.castView(view, R.id.unit_settings, "field 'mMetricUnitElement'", FlatOptionListElement.class);
    unitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.metricUnitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.agenda_settings, "field 'mAgendaElement' and method 'agendaClick'");
    target.mAgendaElement = Utils.castView(view, R.id.agenda_settings, "field 'mAgendaElement'", FlatOptionListElement.class);
    agendaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.agendaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.emergency_settings, "field 'mEmergencyElement' and method 'emergencyClick'");
    target.mEmergencyElement = Utils.castView(view, R.id.emergency_settings, "field 'mEmergencyElement'", FlatOptionListElement.class);
    emergencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emergencyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_settings, "field 'mGalleryElement' and method 'galleryClick'");
    target.mGalleryElement = Utils.castView(view, R.id.gallery_settings, "field 'mGalleryElement'", FlatOptionListElement.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.galleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_android_environment, "field 'mGoToAndroidEnvElement' and method 'androidEnvClick'");
    target.mGoToAndroidEnvElement = Utils.castView(view, R.id.goto_android_environment, "field 'mGoToAndroidEnvElement'", FlatOptionListElement.class);
    androidEnvironmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.androidEnvClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_android_settings, "field 'mGoToAndroidSettingsElement' and method 'androidSettingsClick'");
    target.mGoToAndroidSettingsElement = Utils.castView(view, R.id.goto_android_settings, "field 'mGoToAndroidSettingsElement'", FlatOptionListElement.class);
    androidSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.androidSettingsClick();
      }
    });
    // Only a handler is bound here; the activity has no field for this row, so unbind below clears
    // no field for it, only its listener.
    view = Utils.findRequiredView(source, R.id.keyboard_settings, "method 'keyboardClick'");
    keyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.keyboardClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsMenu target = this.target;
    // The local copy lets the method null this.target first and still reach the activity's fields;
    // a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the views; a handler or visibility
    // update that runs after unbind would see null.
    target.mSystemHeader = null;
    target.mPersonalElement = null;
    target.mCaregiverElement = null;
    target.mMetricUnitElement = null;
    target.mAgendaElement = null;
    target.mEmergencyElement = null;
    target.mGalleryElement = null;
    target.mGoToAndroidEnvElement = null;
    target.mGoToAndroidSettingsElement = null;

    // Each anonymous listener captures target, so removing the listeners cuts the views' link back
    // to the activity.
    personalInformationView.setOnClickListener(null);
    personalInformationView = null;
    caregiversView.setOnClickListener(null);
    caregiversView = null;
    unitView.setOnClickListener(null);
    unitView = null;
    agendaView.setOnClickListener(null);
    agendaView = null;
    emergencyView.setOnClickListener(null);
    emergencyView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
    androidEnvironmentView.setOnClickListener(null);
    androidEnvironmentView = null;
    androidSettingsView.setOnClickListener(null);
    androidSettingsView = null;
    keyboardView.setOnClickListener(null);
    keyboardView = null;
  }
}

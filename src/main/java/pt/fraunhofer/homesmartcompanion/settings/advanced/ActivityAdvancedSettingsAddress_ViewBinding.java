/*
 * Connects the address activity's five field elements and its save button to their click handlers.
 * For each field, the constructor finds the required view once, casts it to FlatOptionListElement
 * and stores it in the activity's field. It also keeps the view in a private field and installs a
 * debounced listener that calls the matching handler. The save button only gets a listener. unbind
 * clears the activity's fields, removes every listener and may be called only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsAddress_ViewBinding implements Unbinder {
  private ActivityAdvancedSettingsAddress target;

  /**
   * Each of these holds a view whose listener the constructor set, so unbind can still remove that
   * listener after it clears the activity's own field.
   */
  private View countryView;

  private View cityView;

  private View streetNameView;

  private View houseNumberView;

  private View zipCodeView;

  private View saveButton;

  public ActivityAdvancedSettingsAddress_ViewBinding(final ActivityAdvancedSettingsAddress target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler. The description names both, so a
    // missing or wrongly typed view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.country, "field 'mCountryElement' and method 'countryClick'");
    target.mCountryElement = Utils.castView(view, R.id.country, "field 'mCountryElement'", FlatOptionListElement.class);
    countryView = view;
    // The debouncing listener ignores clicks that arrive right after one it has accepted, so a
    // fast double tap does not open two editors.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.countryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.city, "field 'mCityElement' and method 'cityClick'");
    target.mCityElement = Utils.castView(view, R.id.city, "field 'mCityElement'", FlatOptionListElement.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.street_name, "field 'mStreetNameElement' and method 'clickStreetName'");
    target.mStreetNameElement = Utils.castView(view, R.id.street_name, "field 'mStreetNameElement'", FlatOptionListElement.class);
    streetNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStreetName();
      }
    });
    view = Utils.findRequiredView(source, R.id.house_number, "field 'mHouseNumberElement' and method 'houseNumberClick'");
    target.mHouseNumberElement = Utils.castView(view, R.id.house_number, "field 'mHouseNumberElement'", FlatOptionListElement.class);
    houseNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.houseNumberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zip_code, "field 'mZipCodeElement' and method 'zipCodeClick'");
    target.mZipCodeElement = Utils.castView(view, R.id.zip_code, "field 'mZipCodeElement'", FlatOptionListElement.class);
    zipCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zipCodeClick();
      }
    });
    // The save button has no field in the activity, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'confirmButton'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmButton();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsAddress target = this.target;
    // Because target is nulled next, a second unbind call throws here instead of touching views
    // that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountryElement = null;
    target.mCityElement = null;
    target.mStreetNameElement = null;
    target.mHouseNumberElement = null;
    target.mZipCodeElement = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // released activity.
    countryView.setOnClickListener(null);
    countryView = null;
    cityView.setOnClickListener(null);
    cityView = null;
    streetNameView.setOnClickListener(null);
    streetNameView = null;
    houseNumberView.setOnClickListener(null);
    houseNumberView = null;
    zipCodeView.setOnClickListener(null);
    zipCodeView = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}

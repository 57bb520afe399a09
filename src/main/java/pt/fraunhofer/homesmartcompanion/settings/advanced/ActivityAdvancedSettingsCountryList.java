/*
 * Lets the user pick a country from the display names of all available locales and returns the
 * choice to the caller. The list is built off the UI thread on every resume and shown through an
 * adapter that marks the current selection as activated. The action button confirms, finishing
 * with the selected name under COUNTRY_EXTRA. The selection starts from the SELECTED_COUNTRY_KEY
 * extra and is then updated by item clicks.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScEnhancedListActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ActivityAdvancedSettingsCountryList extends ScEnhancedListActivity<String> {

  private static final String TAG = ActivityAdvancedSettingsCountryList.class.getSimpleName();
  public static final String COUNTRY_EXTRA = ActivityAdvancedSettingsCountryList.class.getName() + ".COUNTRY_EXTRA";
  public static final String SELECTED_COUNTRY_KEY = TAG + ".SELECTED_COUNTRY_KEY";

  /**
   * Country name that list entries are compared against. It is null if the extra was not supplied,
   * in which case no row is highlighted and confirming puts a null extra.
   */
  private String selectedCountry;
  /**
   * Row currently shown as activated; the click handler and the adapter share it so the previous
   * highlight can be cleared.
   */
  private View selectedView;
  private LoadCountriesTask countryLoadTask;

  @BindView(R.id.action_button_1)
  FlatButton actionButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    header.setTitle(getString(R.string.preference_personal_country_list));
    actionButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
    actionButton.setText(R.string.confirm);
    actionButton.setVisibility(View.VISIBLE);

    selectedCountry = getIntent().getStringExtra(SELECTED_COUNTRY_KEY);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A load still running from an earlier resume is cancelled before a new one starts. A
    // cancelled AsyncTask does not run onPostExecute, so its result never reaches the list.
    if (countryLoadTask != null) {
      countryLoadTask.cancel(true);
    }
    countryLoadTask = new LoadCountriesTask();
    countryLoadTask.execute();
  }

  @OnItemClick(R.id.list)
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (selectedView != null) {
      selectedView.setActivated(false);
    }
    TextView clickedView = (TextView) view;
    clickedView.setActivated(true);
    // The stored selection is the row's visible text, the same display name the adapter compares
    // against.
    selectedCountry = clickedView.getText().toString();
    selectedView = clickedView;
  }

  @OnClick(R.id.action_button_1)
  public void onButtonClick() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra(COUNTRY_EXTRA, selectedCountry);
    setResult(Activity.RESULT_OK,returnIntent);
    finish();
  }

  //------------ Helper classes -------------------------------------------------------------------
  private class LoadCountriesTask extends AsyncTask<Void, Void, List<String>> {

    @Override
    protected List<String> doInBackground(Void... params) {
      return loadCountryNames(params);
    }

    @Override
    protected void onPostExecute(List<String> result) {
      showCountries(result);
    }

    protected List<String> loadCountryNames(Void... params) {
      Locale[] locales = Locale.getAvailableLocales();
      List<String> countries = new ArrayList<>();
      for (Locale locale : locales) {
        String country = locale.getDisplayCountry();
        // Many locales share a country or have none, so empty names are skipped and duplicates are
        // kept once; the list is then sorted ignoring case.
        if (country.length() > 0 && !countries.contains(country)) {
          countries.add(country);
        }
      }
      Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
      return countries;
    }

    protected void showCountries(List<String> result) {
      super.onPostExecute(result);
      CountryAdapter adapter = new CountryAdapter(getApplicationContext(), result);
      list.setAdapter(adapter);
      int index = result.indexOf(selectedCountry);
      // Scrolls so the chosen country appears two rows below the top; for example, a match at
      // index 10 selects row 8. With no match the list starts at row 0.
      list.setSelection(index >= 0 ? index - 2 : 0);
    }
  }

  private class CountryAdapter extends ArrayAdapter<String> {

    public CountryAdapter(Context context, List<String> values) {
      super(context, R.layout.seniorsettings_list_country_item, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View result = super.getView(position, convertView, parent);
      String country = getItem(position);
      // Rows are recycled, so each one is explicitly activated or deactivated. A matching row also
      // becomes selectedView so a later click can clear it.
      if (!TextUtils.isEmpty(country) && country.equals(selectedCountry)) {
        result.setActivated(true);
        selectedView = result;
      } else {
        result.setActivated(false);
      }
      return result;
    }
  }

}

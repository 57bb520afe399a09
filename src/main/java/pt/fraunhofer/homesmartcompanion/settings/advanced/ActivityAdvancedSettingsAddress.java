/*
 * Edits a postal address of five fields, each shown as the sub-label of a list element. onCreate
 * binds the views and pre-fills the sub-labels from the KEY_* extras of the launching intent.
 * Tapping a field opens a picker or a text-entry screen for result, each with its own request
 * code. onActivityResult uses that code to write the returned value back into the matching
 * element. The save button packs all five sub-label texts into a result intent under the same
 * KEY_* keys and finishes with RESULT_OK.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsAddress extends AppCompatActivity {
    private static final String TAG = ActivityAdvancedSettingsAddress.class.getSimpleName();

    /**
     * Each key is prefixed with the class's simple name, giving for example
     * "ActivityAdvancedSettingsAddress.COUNTRY_KEY". The same keys are read as input in
     * populateFromIntent and written as output in confirmButton.
     */
    public static final String KEY_COUNTRY = TAG + ".COUNTRY_KEY";
    public static final String KEY_CITY = TAG + ".CITY_KEY";
    public static final String KEY_STREET_NAME = TAG + ".STREET_NAME_KEY";
    public static final String KEY_HOUSE_NUMBER = TAG + ".HOUSE_NUMBER_KEY";
    public static final String KEY_ZIP_CODE = TAG + ".ZIP_CODE_KEY";

    @BindView(R.id.country)
    FlatOptionListElement mCountryElement;
    @BindView(R.id.city)
    FlatOptionListElement mCityElement;
    @BindView(R.id.street_name)
    FlatOptionListElement mStreetNameElement;
    @BindView(R.id.house_number)
    FlatOptionListElement mHouseNumberElement;
    @BindView(R.id.zip_code)
    FlatOptionListElement mZipCodeElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_address_information);


        LauncherHelper.applyStandardStatusBar(this);

        // Binding must come before populateFromIntent, which writes into the bound elements; those
        // fields are still null before this call.
        ButterKnife.bind(this);
        populateFromIntent();
    }

    private void populateFromIntent() {
        Intent intent = getIntent();

        // When an extra is missing, that element keeps the sub-label its layout gave it; only keys
        // that are present overwrite it.
        if (intent.hasExtra(KEY_COUNTRY)) {
            mCountryElement.setSubLabel(intent.getStringExtra(KEY_COUNTRY));
        }
        if (intent.hasExtra(KEY_CITY)) {
            mCityElement.setSubLabel(intent.getStringExtra(KEY_CITY));
        }
        if (intent.hasExtra(KEY_STREET_NAME)) {
            mStreetNameElement.setSubLabel(intent.getStringExtra(KEY_STREET_NAME));
        }
        if (intent.hasExtra(KEY_HOUSE_NUMBER)) {
            mHouseNumberElement.setSubLabel(intent.getStringExtra(KEY_HOUSE_NUMBER));
        }
        if (intent.hasExtra(KEY_ZIP_CODE)) {
            mZipCodeElement.setSubLabel(intent.getStringExtra(KEY_ZIP_CODE));
        }
    }

    @OnClick(R.id.country)
    void countryClick() {
        // The current country text is passed to the list; the pick comes back under COUNTRY_EXTRA
        // with request code 245.
        Intent intent = new Intent(this, ActivityAdvancedSettingsCountryList.class);
        intent.putExtra(ActivityAdvancedSettingsCountryList.SELECTED_COUNTRY_KEY,
                mCountryElement.getSubLabel().getText());
        startActivityForResult(intent, 245);
    }

    @OnClick(R.id.city)
    void cityClick() {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_city));
        // The current value is pre-filled only when it is non-empty, so an empty field opens a
        // blank editor instead of receiving an empty string.
        if (!TextUtils.isEmpty(mCityElement.getSubLabel().getText())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mCityElement.getSubLabel().getText());
        }
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 6);
        // Full-screen editing is requested unless isGlpLauncher returns true.
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        // onActivityResult matches request code 348 to route the typed text back to the city
        // element.
        startActivityForResult(intent, 348);

    }

    @OnClick(R.id.street_name)
    void clickStreetName() {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_street_name));
        if (!TextUtils.isEmpty(mStreetNameElement.getSubLabel().getText())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mStreetNameElement.getSubLabel().getText());
        }
        // Street name is the only field here whose input type allows line breaks.
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 456);
    }

    @OnClick(R.id.house_number)
    void houseNumberClick() {
        // House number uses plain text input, not a numeric type, so values with letters such as
        // 12A are accepted.
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_house_number));
        if (!TextUtils.isEmpty(mHouseNumberElement.getSubLabel().getText())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mHouseNumberElement.getSubLabel().getText());
        }
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 976);
    }

    @OnClick(R.id.zip_code)
    void zipCodeClick() {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_zip_code));
        if (!TextUtils.isEmpty(mZipCodeElement.getSubLabel().getText())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mZipCodeElement.getSubLabel().getText());
        }
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 298);
    }

    @OnClick(R.id.save_btn)
    void confirmButton() {
        Intent intent = new Intent();

        // Every field is written, even one that was never edited, so the caller always receives
        // all five keys holding the texts currently displayed.
        intent.putExtra(KEY_COUNTRY, mCountryElement.getSubLabel().getText());
        intent.putExtra(KEY_CITY, mCityElement.getSubLabel().getText());
        intent.putExtra(KEY_STREET_NAME, mStreetNameElement.getSubLabel().getText());
        intent.putExtra(KEY_HOUSE_NUMBER, mHouseNumberElement.getSubLabel().getText());
        intent.putExtra(KEY_ZIP_CODE, mZipCodeElement.getSubLabel().getText());

        // A result is set only here; leaving by the back key returns no data and the default
        // canceled result.
        setResult(RESULT_OK,intent);

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled editor returns early, so the previous sub-label stays, and data is read only
        // after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Each case must match the request code of the click method that launched the editor: 245
        // country, 348 city, 456 street, 976 house number and 298 zip code.
        switch (requestCode) {
            case 245:
                String countrySelected =
                        data.getStringExtra(ActivityAdvancedSettingsCountryList.COUNTRY_EXTRA);
                mCountryElement.setSubLabel(countrySelected);

                break;
            case 348:
                String cityText =
                        data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                mCityElement.setSubLabel(cityText);
                break;
            case 456:
                String streetText =
                        data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                mStreetNameElement.setSubLabel(streetText);
                break;
            case 976:
                String houseNumberText =
                        data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                mHouseNumberElement.setSubLabel(houseNumberText);
                break;
            case 298:
                String codeText =
                        data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                mZipCodeElement.setSubLabel(codeText);
                break;

            default:
                // An unmatched code only logs, and no field changes.
                AppLog.logDebugWithTag(TAG, "unknown request code");
                break;
        }

    }
}

/*
 * Shows and edits the senior's personal profile: name, photo, birth date, weight, height, gender,
 * address, blood type, medical lists, allergies, falls, phone and email. On create it reads the
 * personal-information settings object, fills the labels from it and registers an observer that
 * refills them whenever that object reports a loading change. Each row click starts a dialog or
 * input activity under its own request code, and onActivityResult checks the returned value and
 * writes it only into a label or a pending field. Nothing reaches storage until saveChanges copies
 * labels and pending fields into the settings object and calls saveAsync; back navigation first
 * asks hasUnsavedChanges whether to offer saving.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.ui.PhotoTypeDialogActivity;
import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Switchable;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.PhotoIntentHelper;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.homesmartcompanion.util.units.WeightUnit;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.DateDialog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;

/**
 * Holds two kinds of edit state: text shown in the bound labels, which saveChanges reads back, and
 * pending fields such as birthDate, weightValue, gender and recentFalls, where a null gender or a
 * recentFalls of -1 means no new value was chosen.
 */
public class ActivityAdvancedSettingsPersonalInformation extends SettingsWrapper {

    private static final String LOG_TAG = ActivityAdvancedSettingsPersonalInformation.class.getSimpleName();

    /**
     * Views bound by ButterKnife.bind in onCreate; each row's sub-label holds the current,
     * possibly unsaved, value and is read back when saving.
     */
    @BindView(R.id.preference_personal_name)
    TextView mName;
    @BindView(R.id.preference_personal_photo_image)
    ImageView mAvatar;
    @BindView(R.id.bith_date)
    FlatOptionListElement mBirthdateElement;
    @BindView(R.id.weight)
    FlatOptionListElement mWeightElement;
    @BindView(R.id.height)
    FlatOptionListElement mHeightElement;
    @BindView(R.id.gender)
    FlatOptionListElement mGenderElement;
    @BindView(R.id.address)
    FlatOptionListElement mAddressElement;
    @BindView(R.id.blood_type)
    FlatOptionListElement mBloodTypeElement;
    @BindView(R.id.medical_conditions)
    FlatOptionListElement mMedicalConditionsElement;
    @BindView(R.id.medications)
    FlatOptionListElement mMedicationsElement;
    @BindView(R.id.allergies)
    FlatOptionListElement mAllergiesElement;
    @BindView(R.id.fall_in_last_year)
    FlatOptionListElement mFallsElement;
    @BindView(R.id.phone_nr)
    FlatOptionListElement mPhoneNrElement;
    @BindView(R.id.email)
    FlatOptionListElement mEmailElement;

    /**
     * Photo currently shown; starts as the stored bitmap and is replaced when the image loader
     * finishes a picked image or when the placeholder is chosen from the type dialog.
     */
    private Bitmap seniorPhoto;
    /**
     * Working birth date, with the first value as year, the second as day of month and the third
     * as zero-based Calendar month; refreshFields replaces it with the advanced settings' state
     * control object and copies the stored values into it.
     */
    private IntAccessor birthDate;
    /**
     * Weight in the user's display unit; -1 until refreshFields runs, and saveChanges converts it
     * back to kilograms before storing.
     */
    private float weightValue = -1;
    /**
     * Height in the user's display unit; -1 until refreshFields runs, and saveChanges converts it
     * back to centimeters before storing.
     */
    private float heightValue = -1;
    /**
     * Null until a gender is picked in the option dialog, so saving and change detection skip
     * gender unless that dialog returned.
     */
    private Switchable gender;
    /**
     * Address parts sent to and received from the address screen; loadAddressFields fills them
     * from storage and saveChanges writes all five back.
     */
    private String country, address, houseNumber, city, zipCode;
    /**
     * Set from storage in refreshFields and from the option dialog; saved only when non-null.
     */
    private String bloodType;

    /**
     * Settings object read at create; labels are filled from it and saveChanges writes into it.
     */
    private IPersonalInformationSettings personalInfo;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Path or URI string of the last picked image; onDestroy deletes the file at this path.
     */
    private String photoPath;
    /**
     * -1 until the falls input returns an accepted count, which keeps saving and change detection
     * from touching the stored count.
     */
    private long recentFalls = -1;

    /**
     * Rebuilt each time an option dialog opens, so the index returned in onActivityResult maps
     * back to the same entries.
     */
    private ArrayList<String> genderOptions;
    private ArrayList<String> bloodTypeOptions;

    /**
     * Units chosen from user settings when the activity is constructed; stored values are in
     * centimeters and kilograms and are converted to these units for display and input.
     */
    final DistanceUnit heightUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.SMALL);
    final WeightUnit weightUnit = UnitConverter.forUserSettings().getWeightUnit();

    /**
     * Bounds for typed weight in display units; refreshFields overwrites these defaults with 500
     * kg and 20 kg converted to the display unit and truncated to int.
     */
    private int maxWeight = 500;
    private int minWeight = 20;

    /**
     * Bounds for typed height in display units; refreshFields overwrites these defaults with 235
     * cm and 60 cm converted to the display unit and truncated to int.
     */
    private int maxHeight = 235;
    private int minHeight = 60;

    /**
     * ButterKnife.bind must run before refreshFields touches the views, and loadPersonalInfo
     * before it because refreshFields reads personalInfo and seniorPhoto; the observer is
     * registered once the labels hold their first values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advancedsettingspersonalinformation);
        ButterKnife.bind(this);

        loadPersonalInfo();
        initImageLoader();
        refreshFields();
        registerInfoObserver();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed from the settings object fetched again from the repository, the
        // same path registerInfoObserver used, so refreshes stop reaching the views of a destroyed
        // activity.
        IPersonalInformationSettings pInfo = SettingsManager.getInstance().getRepository().getPersonalInformationSettings();
        pInfo.removeObserver(infoObserver);
        mAvatar.destroyDrawingCache();
        // The picked image file is removed when the screen closes whether or not it was saved;
        // saveChanges passes the decoded bitmap, not the path.
        deletePhotoFile();
        super.onDestroy();
    }

    /**
     * Deletes the file of the picked photo, if there is one.
     *
     * @return whether the file was deleted
     */
    private boolean deletePhotoFile() {
        // File.delete also returns false when no file exists at the path.
        if(TextUtils.isEmpty(photoPath)) {
            return false;
        }
        File photo = new File(photoPath);
        return photo.delete();
    }

    /**
     * Builds the birth-date label from the birthDate field in the locale's date format plus age in
     * whole years. Age is current year minus birth year, less one if this year's birthday is still
     * ahead: with today at month index 5 day 20 and a birth at month 5 day 25 seventy years
     * earlier, the months match and 20 < 25, so age is 69.
     */
    private String formatBirthdateWithAge() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        // Calendar.getInstance starts at now, so only year, month and day are overwritten; the
        // current time of day stays and does not show in the date-only format.
        Calendar birth = Calendar.getInstance();
        birth.set(Calendar.YEAR, birthDate.getFirstValue());
        birth.set(Calendar.MONTH, birthDate.getThirdValue());
        birth.set(Calendar.DAY_OF_MONTH, birthDate.getSecondValue());

        int age = year - birthDate.getFirstValue();
        if (month < birthDate.getThirdValue() || (month == birthDate.getThirdValue() && day < birthDate.getSecondValue())) {
            age--;
        }

        String formattedDate = DateUtils.formatDateTime(this, birth.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return formattedDate + " (" + age + " " + getString(R.string.years_old) + ")";
    }

    /**
     * Fetches the personal-information settings from the repository singleton and decodes the
     * stored photo to seed seniorPhoto.
     */
    private void loadPersonalInfo() {
        personalInfo = SettingsManager.getInstance().getRepository().getPersonalInformationSettings();
        if(personalInfo == null) {
            Log.wtf(LOG_TAG, "mPInfo not initialized");
        }
        seniorPhoto = personalInfo.getSeniorPhotoAsBitmap();
    }

    /**
     * Every loading change reported by personalInfo triggers a full refreshFields, which rewrites
     * every label from stored values, so edits shown only in labels are replaced; seniorPhoto,
     * gender and recentFalls keep their pending values.
     */
    private DatabaseObserver infoObserver = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean isBusy) {
            // runOnUiThread makes the refresh run on the main thread whichever thread reports the
            // change, because refreshFields touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFields();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return true;
        }
    };

    /**
     * Paired with the removeObserver call in onDestroy.
     */
    private void registerInfoObserver() {
        SettingsManager.getInstance().getRepository().getPersonalInformationSettings().registerObserver(infoObserver);
    }

    /**
     * Opens the text editor prefilled with the shown name only when a stored name exists; with an
     * empty stored name it opens blank even if mName shows text. The result arrives under request
     * 4824.
     */
    @OnClick(R.id.preference_personal_name)
    void nameClick() {
        final Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_name));
        if (!TextUtils.isEmpty(personalInfo.getName())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mName.getText());
        }
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 2);
        // Full screen unless LauncherHelper.isGlpLauncher() holds.
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 4824);
    }

    /**
     * When a photo other than the large placeholder is shown, a type dialog opens first under 424,
     * and its result code decides in onActivityResult between starting the picker and reverting to
     * the placeholder. With no photo or the placeholder the picker starts directly; its codes 3924
     * and 5454 return a file path and 18975 returns a Uri.
     */
    @OnClick(R.id.preference_personal_photo_image)
    void photoClick() {
        if(seniorPhoto != null && !seniorPhoto.sameAs(ImageCodec.loadDrawableBitmap(getApplicationContext(), R.drawable.ic_placeholder_large_circle))) {
            final Intent startTypeDialog = new Intent(this, PhotoTypeDialogActivity.class);
            startActivityForResult(startTypeDialog, 424);
        } else {
            PhotoIntentHelper.pickOrCapturePhoto(this, true, false, ContactsProviderUtils.getMaxPhotoDimension(getContentResolver()), 3924, 18975, 5454);
        }
    }

    @OnClick(R.id.phone_nr)
    void phoneClick(View view) {
        // The number is taken from the label, so an unsaved edit is offered; spaces are stripped,
        // so "12 34 56" is sent as "123456". The edited number comes back under 3607.
        String num = mPhoneNrElement.getSubLabel().getText().toString();
        final Intent insertNumber = new Intent(this, InsertNumberActivity.class);
        insertNumber.putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER", num.replace(" ", ""));
        insertNumber.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 7);
        startActivityForResult(insertNumber, 3607);
    }

    /**
     * Like nameClick, it prefills only when a stored email exists; the result arrives under 4346
     * and is written to the label only.
     */
    @OnClick(R.id.email)
    void emailClick() {
        final Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_email));
        if (!TextUtils.isEmpty(personalInfo.getEmail())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mEmailElement.getSubLabel().getText());
        }
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 3);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 4346);
    }

    /**
     * Seeds the date dialog from the working birthDate, not storage, so an unsaved pick is shown;
     * it is also reopened after an invalid date through request 1990.
     */
    @OnClick(R.id.bith_date)
    void birthdateClick() {
        final Intent intent = new Intent(this, DateDialog.class);
        intent.putExtra("CALENDAR_TIME_DAY", birthDate.getSecondValue());
        intent.putExtra("CALENDAR_TIME_MONTH", birthDate.getThirdValue());
        intent.putExtra("CALENDAR_TIME_YEAR", birthDate.getFirstValue());
        startActivityForResult(intent, 6322);
    }

    /**
     * Prefills the truncated weight only when it is at least 1, so -1 or 0 opens an empty input,
     * and 72.8 is offered as 72. It is reopened after an out-of-range weight through request 1904.
     */
    @OnClick(R.id.weight)
    void weightClick() {
        Intent intent = new Intent(this, InsertNumberActivity.class);
        intent.setAction("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER");
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_weight));
        if (!(weightValue < 1)) {
            intent.putExtra("pt.fraunhofer.contacts.INPUT_NUMBER", String.valueOf((int) weightValue));
        }
        intent.putExtra(ScInsertNumberActivity.UNIT_EXTRA_KEY, weightUnit.getAbbrev());
        startActivityForResult(intent, 6342);
    }

    /**
     * Prefills the truncated height only when it is at least 1, so -1 or 0 opens an empty input.
     * It is reopened after an out-of-range height through request 1893.
     */
    @OnClick(R.id.height)
    void heightClick() {
        Intent intent = new Intent(this, InsertNumberActivity.class);
        intent.setAction("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER");
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_height));
        if (!(heightValue < 1)) {
            intent.putExtra("pt.fraunhofer.contacts.INPUT_NUMBER", String.valueOf((int) heightValue));
        }
        intent.putExtra(ScInsertNumberActivity.UNIT_EXTRA_KEY, heightUnit.getAbbrev());
        startActivityForResult(intent, 6573);
    }

    /**
     * Preselects the entry equal to the current label text; indexOf gives -1 when no entry
     * matches. The list is kept in genderOptions so the returned index can be mapped back.
     */
    @OnClick(R.id.gender)
    void genderClick() {
        final String[] genderEntries = getResources().getStringArray(R.array.genderEntries);
        genderOptions = new ArrayList<String>(Arrays.asList(genderEntries));
        int checked = genderOptions.indexOf(mGenderElement.getSubLabel().getText());
        Intent options = OptionDialog.createIntent(ActivityAdvancedSettingsPersonalInformation.this, genderOptions, getString(R.string.gender), checked);
        startActivityForResult(options, 1578);
    }

    /**
     * Sends the working address parts, not the stored ones, so the address screen opens with any
     * unsaved edits; it returns all five parts under 296.
     */
    @OnClick(R.id.address)
    void addressClick() {
        final Intent intent = new Intent(this, ActivityAdvancedSettingsAddress.class);
        intent.putExtra(ActivityAdvancedSettingsAddress.KEY_COUNTRY, country);
        intent.putExtra(ActivityAdvancedSettingsAddress.KEY_CITY, city);
        intent.putExtra(ActivityAdvancedSettingsAddress.KEY_STREET_NAME, address);
        intent.putExtra(ActivityAdvancedSettingsAddress.KEY_HOUSE_NUMBER, houseNumber);
        intent.putExtra(ActivityAdvancedSettingsAddress.KEY_ZIP_CODE, zipCode);

        startActivityForResult(intent, 296);
    }

    /**
     * Preselects the entry equal to the current label; the list is kept in bloodTypeOptions for
     * mapping the returned index under 245.
     */
    @OnClick(R.id.blood_type)
    void bloodTypeClick() {
        final String[] bloodTypeEntries = getResources().getStringArray(R.array.bloodTypeEntries);
        bloodTypeOptions = new ArrayList<String>(Arrays.asList(bloodTypeEntries));
        int checked = bloodTypeOptions.indexOf(mBloodTypeElement.getSubLabel().getText());
        Intent options = OptionDialog.createIntent(ActivityAdvancedSettingsPersonalInformation.this, bloodTypeOptions, getString(R.string.blood_type), checked);
        startActivityForResult(options, 245);
    }

    /**
     * The list screen receives the label split on commas and returns a list that
     * showMedicalConditions joins back; until saving, the label is the only place the edited list
     * lives.
     */
    @OnClick(R.id.medical_conditions)
    void medicalConditionsClick() {
        final Intent intent = new Intent(this, ActivityAdvancedSettingsAddList.class);
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_TITLE, getString(R.string.medical_conditions));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_TITLE, getString(R.string.preference_personal_medical_conditions_input));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_BUTTON_TITLE, getString(R.string.preference_personal_medical_conditions_add_button));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_BUTTON_ICON, R.drawable.ic_addmedicalcondition01);
        String conditions = mMedicalConditionsElement.getSubLabel().getText().toString();
        intent.putStringArrayListExtra(ActivityAdvancedSettingsAddList.EXTRA_ITEMS_LIST, splitItems(conditions));
        startActivityForResult(intent, 8398);
    }

    /**
     * Same round trip as medicalConditionsClick, with the result under 1902 joined into the
     * medications label.
     */
    @OnClick(R.id.medications)
    void medicationsClick() {
        final Intent intent = new Intent(this, ActivityAdvancedSettingsAddList.class);
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_TITLE, getString(R.string.medications));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_TITLE, getString(R.string.preference_personal_medication_input));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_BUTTON_TITLE, getString(R.string.preference_personal_medication_add_button));
        intent.putExtra(ActivityAdvancedSettingsAddList.EXTRA_ADD_ITEM_BUTTON_ICON, R.drawable.ic_add_medication);
        String medications = mMedicationsElement.getSubLabel().getText().toString();
        intent.putStringArrayListExtra(ActivityAdvancedSettingsAddList.EXTRA_ITEMS_LIST, splitItems(medications));

        startActivityForResult(intent, 1902);
    }

    /**
     * Prefills only when stored allergies are non-empty; unlike name and email no input type is
     * set. The result arrives under 654.
     */
    @OnClick(R.id.allergies)
    void allergiesClick() {
        final Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.allergies));
        if (!TextUtils.isEmpty(personalInfo.getAllergies())) {
            intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mAllergiesElement.getSubLabel().getText());
        }
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 1);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 654);
    }

    /**
     * Prefills with the current label text, which is the stored count or the last accepted entry;
     * reopened after a count above 100 through request 1906.
     */
    @OnClick(R.id.fall_in_last_year)
    void fallsClick() {
        Intent intent = new Intent(this, InsertNumberActivity.class);
        intent.setAction("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER");
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.preference_personal_falls_input));
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 1);
        intent.putExtra("pt.fraunhofer.contacts.INPUT_NUMBER", mFallsElement.getSubLabel().getText());
        startActivityForResult(intent, 6569);
    }

    /**
     * Reloads every working field and label from personalInfo, converting stored kilograms and
     * centimeters to the display units and recomputing the input bounds in those units. It runs at
     * create and on each observer callback.
     */
    private void refreshFields() {
        personalInfo.getSeniorPhotoAsBitmap();
        bloodType = personalInfo.getBloodType();

        // Stored year, day and month are copied one by one into this object; later edits go
        // through birthDate and reach personalInfo only via setBirthdate in saveChanges.
        birthDate = SettingsManager.getInstance().getRepository().getAdvancedSettings().getStateControl();
        birthDate.setFirstValue(personalInfo.getBirthdate().getFirstValue());
        birthDate.setThirdValue(personalInfo.getBirthdate().getThirdValue());
        birthDate.setSecondValue(personalInfo.getBirthdate().getSecondValue());

        String[] genderEntries = getResources().getStringArray(R.array.genderEntries);

        mAvatar.setImageBitmap(seniorPhoto);
        mName.setText(personalInfo.getName());
        mPhoneNrElement.setSubLabel(personalInfo.getPhoneNumber());
        mEmailElement.setSubLabel(personalInfo.getEmail());
        mEmailElement.expandSubLabel();
        mBirthdateElement.setSubLabel(formatBirthdateWithAge());
        // Bounds are recomputed in display units each refresh, so the range check in
        // onActivityResult compares a typed number with limits in the same unit.
        weightValue = weightUnit.convert(personalInfo.getWeight(), WeightUnit.KILOGRAM);
        maxWeight = (int) weightUnit.convert(500, WeightUnit.KILOGRAM);
        minWeight = (int) weightUnit.convert(20, WeightUnit.KILOGRAM);

        mWeightElement.setSubLabel((int) weightValue + " " + weightUnit.getAbbrev());
        // On maps to the first gender entry and off to the second; the option dialog result uses
        // the same order.
        mGenderElement.setSubLabel(personalInfo.getGender().isOn() ? genderEntries[0] : genderEntries[1]);

        heightValue = heightUnit.convert(personalInfo.getHeight(), DistanceUnit.CENTIMETER);
        maxHeight = (int) heightUnit.convert(235, DistanceUnit.CENTIMETER);
        minHeight = (int) heightUnit.convert(60, DistanceUnit.CENTIMETER);

        mHeightElement.setSubLabel((int) heightValue + " " + heightUnit.getAbbrev());
        loadAddressFields();
        mAllergiesElement.expandSubLabel();
        mAllergiesElement.expandSubLabel();
        mBloodTypeElement.setSubLabel(bloodType);
        mMedicalConditionsElement.setSubLabel(personalInfo.getMedicalConditions());
        mMedicalConditionsElement.expandSubLabel();
        mMedicationsElement.setSubLabel(personalInfo.getMedications());
        mMedicationsElement.expandSubLabel();
        mAllergiesElement.setSubLabel(personalInfo.getAllergies());
        mAllergiesElement.expandSubLabel();
        mFallsElement.setSubLabel(String.valueOf(personalInfo.getRecentFalls()));
    }

    /**
     * Copies stored address parts into the working fields, then rebuilds the label from them.
     */
    private void loadAddressFields() {
        country = personalInfo.getCountry();
        city = personalInfo.getCity();
        address = personalInfo.getAddress();
        houseNumber = personalInfo.getHouseNumber();
        zipCode = personalInfo.getZipCode();
        updateAddressLabel();
        mAddressElement.expandSubLabel();
    }

    /**
     * Joins non-empty parts in street, number, zip, city, country order, each later part prefixed
     * by ", ". A later part gets the prefix even when the street is empty, so only a city C gives
     * ", C", and all parts empty give an empty label.
     */
    private void updateAddressLabel() {
        String addr = "";
        if (!TextUtils.isEmpty(address)) {
            addr = address;
        }
        if (!TextUtils.isEmpty(houseNumber)) {
            addr += ", " + houseNumber;
        }
        if (!TextUtils.isEmpty(zipCode)) {
            addr += ", " + zipCode;
        }
        if (!TextUtils.isEmpty(city)) {
            addr += ", " + city;
        }
        if (!TextUtils.isEmpty(country)) {
            addr += ", " + country;
        }
        mAddressElement.setSubLabel(addr);
    }

    private void showMedications(ArrayList<String> listOfMandatoryMedications) {
        mMedicationsElement.setSubLabel(joinItems(listOfMandatoryMedications));
    }

    private void showMedicalConditions(ArrayList<String> medicalConditions) {
        mMedicalConditionsElement.setSubLabel(joinItems(medicalConditions));
    }

    /**
     * Joins with commas and no spaces: ["a","b","c"] gives "a,b,c", and null or empty gives "".
     * The first item is taken off the caller's list with remove(0) before the rest are appended.
     */
    private String joinItems(ArrayList<String> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null && !items.isEmpty()) {
            sb.append(items.remove(0));
            for (String s : items) {
                sb.append(",");
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of joinItems: "a,b" gives ["a","b"], and empty or null text gives an empty list; an
     * item that itself contains a comma comes back as two items. The result is wrapped in a new
     * ArrayList because Arrays.asList is fixed-size and putStringArrayListExtra needs an
     * ArrayList.
     */
    private ArrayList<String> splitItems(final String items) {
        return TextUtils.isEmpty(items) ?
                new ArrayList<String>() :
                new ArrayList<String>(Arrays.asList(items.split(",")));
    }

    /**
     * Writes only when hasUnsavedChanges is true, and then writes every text field and address
     * part, not just the changed ones; null or -1 pending fields are skipped. The screen finishes
     * either way, including when reached through request 1.
     */
    @OnClick(R.id.save_changes_button)
    void saveChanges() {
        if (hasUnsavedChanges()) {
            personalInfo.setName(mName.getText().toString());
            personalInfo.setPhoneNumber(mPhoneNrElement.getSubLabel().getText().toString());
            personalInfo.setEmail(mEmailElement.getSubLabel().getText().toString());
            personalInfo.setMedicalConditions(mMedicalConditionsElement.getSubLabel().getText().toString());
            personalInfo.setMedications(mMedicationsElement.getSubLabel().getText().toString());
            personalInfo.setAllergies(mAllergiesElement.getSubLabel().getText().toString());

            personalInfo.setCountry(country);
            personalInfo.setCity(city);
            personalInfo.setAddress(address);
            personalInfo.setHouseNumber(houseNumber);
            personalInfo.setZipCode(zipCode);

            if (seniorPhoto != null) {
                personalInfo.setSeniorPhotoAsBitmap(seniorPhoto);
            }
            if (birthDate != null) {
                personalInfo.setBirthdate(birthDate);
            }
            // Height and weight are converted in place back to centimeters and kilograms before
            // storing, so these fields no longer hold display units afterwards; -1 means
            // refreshFields never ran.
            if (heightValue != -1) {
                heightValue = heightUnit.toCentimeter(heightValue);
                personalInfo.setHeight(heightValue);
            }
            if (weightValue != -1) {
                weightValue = weightUnit.toKilograms(weightValue);
                personalInfo.setWeight(weightValue);
            }
            if (gender != null) {
                personalInfo.setGender(gender);
            }
            if (bloodType != null) {
                personalInfo.setBloodType(bloodType);
            }
            if (recentFalls != -1) {
                personalInfo.setRecentFalls((int) recentFalls);
            }

            // save all changes (asynchronously)
            personalInfo.saveAsync();
        }
        finish();
    }

    @OnClick(R.id.back_button)
    void backAction() {
        onBackPressed();
    }

    /**
     * With unsaved changes the save-changes dialog opens instead of leaving; otherwise the screen
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges())
            SaveChangesDialog.startSaveChangesDialog(ActivityAdvancedSettingsPersonalInformation.this);
        else
            finish();
    }

    /**
     * Compares each working value against storage. Weight and height compare truncated ints in
     * display units, so 70.4 against a stored value shown as 70.9 counts as unchanged. Photo,
     * birth date and gender count as changed only when their working value is non-null, and falls
     * only when not -1.
     */
    private boolean hasUnsavedChanges() {
        int photoChangedValue = (seniorPhoto == null || seniorPhoto.sameAs(personalInfo.getSeniorPhotoAsBitmap())) ? 0 : 1;
        boolean nameChanged = !mName.getText().equals(personalInfo.getName());
        boolean phoneNrChanged = !mPhoneNrElement.getSubLabel().getText().equals(personalInfo.getPhoneNumber());
        boolean emailChanged = !mEmailElement.getSubLabel().getText().equals(personalInfo.getEmail());
        boolean birthdateChanged = (birthDate == null || birthDate.equals(personalInfo.getBirthdate())) ? false : true;
        int weightChangedValue = (int) weightValue != (int) weightUnit.convert(personalInfo.getWeight(), WeightUnit.KILOGRAM) ? 1 : 0;
        int heightChangedValue = (int) heightValue != (int) heightUnit.convert(personalInfo.getHeight(), DistanceUnit.CENTIMETER) ? 1 : 0;
        int genderChangedValue = (gender == null || gender.equals(personalInfo.getGender())) ? 0 : 1;
        // Any one differing address part makes the whole address count as changed.
        int addressChangedValue = (country.equals(personalInfo.getCountry()) && city.equals(personalInfo.getCity()) && address.equals(personalInfo.getAddress())
                && houseNumber.equals(personalInfo.getHouseNumber()) && zipCode.equals(personalInfo.getZipCode())) ? 0 : 1;
        boolean bloodTypeChanged = !mBloodTypeElement.getSubLabel().getText().equals(personalInfo.getBloodType());
        boolean medConditionsChanged = !mMedicalConditionsElement.getSubLabel().getText().equals(personalInfo.getMedicalConditions());
        boolean medicationsChanged = !mMedicationsElement.getSubLabel().getText().toString().equals(personalInfo.getMedications());
        boolean allergiesChanged = !mAllergiesElement.getSubLabel().getText().equals(personalInfo.getAllergies());
        boolean fallsChangedValue = (recentFalls != -1 && recentFalls != personalInfo.getRecentFalls());

        return photoChangedValue != 0 || nameChanged || phoneNrChanged || emailChanged || birthdateChanged || weightChangedValue != 0
                || heightChangedValue != 0 || genderChangedValue != 0 || addressChangedValue != 0
                || bloodTypeChanged || medicationsChanged || medConditionsChanged || allergiesChanged
                || fallsChangedValue;
    }

    /**
     * Checks a date from the dialog before storing it in birthDate: dates after today are refused,
     * as are ages above 125, each with an info dialog under 1990 whose OK reopens the date dialog.
     * Age uses the same birthday-not-yet-reached rule as formatBirthdateWithAge.
     */
    private void applyBirthDate(int birthDay, int birthMonth, int birthYear) {
        Calendar now = Calendar.getInstance();

        int achievedYear = now.get(Calendar.YEAR);
        int achievedMonth = now.get(Calendar.MONTH);
        int achievedDay = now.get(Calendar.DAY_OF_MONTH);

        // Both calendars keep the current time of day, so the whole-day counts match for today's
        // date and a birth date of today is accepted with age 0.
        Calendar caldbirthDate = Calendar.getInstance();
        caldbirthDate.set(Calendar.DAY_OF_MONTH, birthDay);
        caldbirthDate.set(Calendar.MONTH, birthMonth);
        caldbirthDate.set(Calendar.YEAR, birthYear);

        int age = achievedYear - birthYear;
        if (achievedMonth < birthMonth || achievedMonth == birthMonth && achievedDay < birthDay) {
            age--;
        }

        int MAX_AGE = 125;
        if (TimeUnit.MILLISECONDS.toDays(now.getTimeInMillis()) < TimeUnit.MILLISECONDS.toDays(caldbirthDate.getTimeInMillis())) {
            showInfoDialog(getString(R.string.invalid_birth_date_invalid));
        } else if (age > MAX_AGE) {
            showInfoDialog(getString(R.string.invalid_birth_date_old, age));
        } else {

            // Only accepted dates reach the working copy, and the label is rebuilt from it.
            birthDate.setSecondValue(birthDay);
            birthDate.setThirdValue(birthMonth);
            birthDate.setFirstValue(birthYear);

            mBirthdateElement.setSubLabel(formatBirthdateWithAge());
        }
    }

    /**
     * Request 1990 makes an OK result reopen the date dialog, so this helper serves birth-date
     * errors.
     */
    private void showInfoDialog(String message) {
        final Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        startActivityForResult(intent, 1990);
    }

    /**
     * The date, height, weight and falls branches run for any result code and only need non-null
     * data; every other request needs RESULT_OK, apart from the photo type dialog, picker and
     * request 1 codes handled in the trailing else-if chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6322) {
            if (data != null) {
                int birth_year = data.getIntExtra("CALENDAR_TIME_YEAR", 0);
                int birth_month = data.getIntExtra("CALENDAR_TIME_MONTH", 0);
                int birth_day = data.getIntExtra("CALENDAR_TIME_DAY", 0);

                applyBirthDate(birth_day, birth_month, birth_year);
            }

        } else if (requestCode == 6573) {
            if (data != null) {
                String newVal = data.getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER");
                try {
                    // Long.parseLong refuses decimals, empty text and null, so "170.5" is only
                    // logged and the height stays as it was. An accepted value is taken as display
                    // units: with bounds 60 to 235, 180 is kept and 240 opens a dialog whose OK,
                    // under 1893, reopens the height input.
                    long filtered = Long.parseLong(newVal);
                    if (filtered >= minHeight && filtered <= maxHeight) {
                        heightValue = filtered;
                        mHeightElement.setSubLabel((int) heightValue + " " + heightUnit.getAbbrev());
                    } else {
                        final Intent intent = new Intent(this, InformDialogActivity.class);
                        intent.putExtra(
                                InformDialogActivity.EXTRA_MESSAGE,
                                getString(R.string.invalid_input_value, minHeight, maxHeight)
                        );
                        startActivityForResult(intent, 1893);
                    }
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithTag(LOG_TAG, "Invalid num for height: " + heightValue);
                }
            }
        } else if (requestCode == 6342) {
            if (data != null) {
                String newVal = data.getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER");
                try {
                    // Same rule as height with the weight bounds; an out-of-range value opens a
                    // dialog under 1904 whose OK reopens the weight input.
                    long filtered = Long.parseLong(newVal);
                    if (filtered >= minWeight && filtered <= maxWeight) {
                        weightValue = filtered;
                        mWeightElement.setSubLabel((int) weightValue + " " + weightUnit.getAbbrev());
                    } else {
                        final Intent intent = new Intent(this, InformDialogActivity.class);
                        intent.putExtra(
                                InformDialogActivity.EXTRA_MESSAGE,
                                getString(R.string.invalid_input_value, minWeight, maxWeight)
                        );
                        startActivityForResult(intent, 1904);
                    }
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithTag(LOG_TAG, "Invalid num for weight: " + weightValue);
                }
            }
        } else if (requestCode == 6569) {
            if (data != null) {
                String newVal = data.getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER");
                try {
                    long filtered = Long.parseLong(newVal);
                    // Only counts above 100 are refused, so 100 is accepted; a refusal goes
                    // through 1906, whose OK reopens the falls input.
                    if (filtered > 100) {
                        final Intent intent = new Intent(this, InformDialogActivity.class);
                        intent.putExtra(
                                InformDialogActivity.EXTRA_MESSAGE,
                                getString(R.string.invalid_input_value, 0, 100)
                        );
                        startActivityForResult(intent, 1906);
                    } else {
                        recentFalls = filtered;
                        mFallsElement.setSubLabel(String.valueOf(recentFalls));
                    }
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithTag(LOG_TAG, "Invalid num falls input: " + newVal);
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1990:
                        birthdateClick();
                        break;
                    case 1578:
                        // The returned index is looked up in the list built when the dialog
                        // opened; the local gender shadows the field, hence this.gender below.
                        int checked = data.getIntExtra("optionChecked", 0);
                        String gender = genderOptions.get(checked);
                        mGenderElement.setSubLabel(gender);
                        if (this.gender == null) {
                            // The Switchable is fetched only on the first selection; index 0 turns
                            // it on and any other index off, matching the label mapping in
                            // refreshFields.
                            this.gender = SettingsManager.getInstance().getRepository().getAdvancedSettings().getSwitchable();
                        }
                        if (checked == 0) {
                            this.gender.turnOn();
                        } else {
                            this.gender.turnOff();
                        }
                        break;
                    case 245:
                        checked = data.getIntExtra("optionChecked", 0);
                        bloodType = bloodTypeOptions.get(checked);
                        mBloodTypeElement.setSubLabel(bloodType);
                        break;
                    case 296:
                        // All five parts are replaced from the result and only the label is
                        // rebuilt; storage changes at save.
                        country = data.getStringExtra(ActivityAdvancedSettingsAddress.KEY_COUNTRY);
                        city = data.getStringExtra(ActivityAdvancedSettingsAddress.KEY_CITY);
                        address = data.getStringExtra(ActivityAdvancedSettingsAddress.KEY_STREET_NAME);
                        houseNumber = data.getStringExtra(ActivityAdvancedSettingsAddress.KEY_HOUSE_NUMBER);
                        zipCode = data.getStringExtra(ActivityAdvancedSettingsAddress.KEY_ZIP_CODE);
                        updateAddressLabel();
                        break;
                    case 8398:
                        ArrayList<String> medicalConditions = data.getStringArrayListExtra(ActivityAdvancedSettingsAddList.EXTRA_ITEMS_LIST);
                        showMedicalConditions(medicalConditions);
                        break;
                    case 1902:
                        ArrayList<String> listOfMandatoryMedications = data.getStringArrayListExtra(ActivityAdvancedSettingsAddList.EXTRA_ITEMS_LIST);
                        showMedications(listOfMandatoryMedications);
                        break;
                    case 654:
                        final String allergies = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                        mAllergiesElement.setSubLabel(allergies);
                        break;
                    case 1904:
                        weightClick();
                        break;
                    case 1893:
                        heightClick();
                        break;
                    case 1906:
                        fallsClick();
                        break;
                    case 3607:
                        String phone = data.getStringExtra("pt.fraunhofer.contacts.CONTACT_NUMBER");
                        mPhoneNrElement.setSubLabel(phone);
                        break;
                    case 4346:
                        String email = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                        mEmailElement.setSubLabel(email);
                        break;
                    case 4824:
                        final String name = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                        // An empty name is refused: an info dialog is started without waiting for
                        // a result and the label shows the fallback text, which hasUnsavedChanges
                        // then compares with the stored name.
                        if (name.length() > 0) {
                            mName.setText(name);
                        } else {
                            final Intent intent = new Intent(this, InformDialogActivity.class);
                            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.invalid_name));
                            intent.putExtra(InformDialogActivity.EXTRA_TYPE, 0);
                            startActivity(intent);
                            mName.setText(getResources().getString(R.string.noPersonalNameFallback));
                        }
                        break;
                    case 3924:
                    case 5454:
                        // These two codes return a file path; seniorPhoto is set only when loading
                        // completes, so saving before then keeps the previous bitmap.
                        displayOptions = createAvatarOptions();
                        // The "file://" prefix turns the returned path into a URI string for the
                        // image loader.
                        photoPath = data.getStringExtra("result_image_path");
                        imageLoader.displayImage("file://" + photoPath, mAvatar, displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                seniorPhoto = loadedImage;
                            }
                        });
                        break;
                    case 18975:
                        // This code returns a content Uri in getData instead of a path; a null Uri
                        // ends handling with no change to the photo.
                        displayOptions = createPhotoOptions();
                        final Uri photo = data.getData();
                        if (photo == null) {
                            AppLog.logDebugWithTag(LOG_TAG, "ACTION photo is null (from existing or new)");
                            return;
                        }
                        AppLog.logDebugWithTag(LOG_TAG, "ACTION photo has Uri: " + photo);
                        photoPath = photo.toString();
                        imageLoader.displayImage(photoPath, mAvatar, displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                seniorPhoto = loadedImage;
                            }
                        });
                        break;
                    case 1:
                        saveChanges();
                        break;
                }
            } else if (requestCode == 424 && resultCode == 54) {
                PhotoIntentHelper.pickOrCapturePhoto(this, true, false, ContactsProviderUtils.getMaxPhotoDimension(getContentResolver()), 3924,
                        18975, 5454);
            } else if (resultCode == 787
                    && requestCode == 3924) {
                PhotoIntentHelper.pickOrCapturePhoto(this, false, false, ContactsProviderUtils.getMaxPhotoDimension(getContentResolver()), 3924,
                        18975, 5454);
            } else if (requestCode == 424 && resultCode == 687) {
                seniorPhoto = ImageCodec.loadDrawableBitmap(getApplicationContext(), R.drawable.ic_placeholder_large_circle);
                mAvatar.setImageBitmap(seniorPhoto);
            } else if (requestCode == 1) {
                finish();
            }
        }
    }

    /**
     * Takes the shared ImageLoader singleton when none is held or it reports not initialized, and
     * sets the default avatar display options.
     */
    private void initImageLoader() {
        if (imageLoader == null || !imageLoader.isInited()) {
            imageLoader = ImageLoader.getInstance();
        }
        displayOptions = createAvatarOptions();
    }

    /**
     * Options for shown avatars: EXIF orientation applied, placeholder for empty or failed loads,
     * integer inSampleSize subsampling, disk caching and RGB_565 bitmaps, which use two bytes per
     * pixel and carry no alpha.
     */
    private DisplayImageOptions createAvatarOptions() {
        return new DisplayImageOptions.Builder().considerExifParams(true).showImageForEmptyUri(R.drawable.ic_placeholder_large_circle)
                .showImageOnFail(R.drawable.ic_placeholder_large_circle).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Builds the same options as createAvatarOptions; used for images returned as a content Uri.
     */
    private DisplayImageOptions createPhotoOptions() {
        return new DisplayImageOptions.Builder().considerExifParams(true).showImageForEmptyUri(R.drawable.ic_placeholder_large_circle)
                .showImageOnFail(R.drawable.ic_placeholder_large_circle).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}

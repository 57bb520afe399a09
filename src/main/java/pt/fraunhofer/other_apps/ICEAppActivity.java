/*
 * Shows the user's emergency card: name, photo, address, birth date with age, blood type, medical
 * conditions, medications and allergies, all read from the personal-information settings. It also
 * shows the main caregiver, and tapping that area places a phone call. ButterKnife binds the views
 * in onCreate, then populateViews fills them once and nothing refreshes them later. When no main
 * caregiver phone is stored, the caregiver area is hidden and a notice is shown instead.
 */
package pt.fraunhofer.other_apps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;

import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/**
 * Activity used to display information about the user(himself) and call operation and handle start/finish.
 */

public class ICEAppActivity extends FragmentActivity {

    private static final String TAG = "ICEAppActivity";

    /**
     * These fields are set by ButterKnife.bind and are null until it runs.
     */
    @BindView(R.id.image_user_avatar)
    ImageView mImageViewUserAvatar;
    @BindView(R.id.username)
    TextView mTextViewUsername;
    @BindView(R.id.user_address)
    FlatOptionListElement mAddressElement;
    @BindView(R.id.user_birthdate)
    FlatOptionListElement mBirthDateElement;
    @BindView(R.id.user_blood_type)
    FlatOptionListElement mBloodTypeElement;
    @BindView(R.id.user_medical_conditions)
    FlatOptionListElement mMedicalConditionElement;
    @BindView(R.id.user_medications)
    FlatOptionListElement mMedicationElement;
    @BindView(R.id.user_allergies)
    FlatOptionListElement mAllergiesElement;
    @BindView(R.id.no_caregiver_defined)
    TextView mNoCaregiverDefined;
    @BindView(R.id.container_caregiver)
    RelativeLayout mContainerCaregiver;
    @BindView(R.id.name)
    TextView mTextViewCaregiverName;
    @BindView(R.id.avatar)
    ImageView mImageViewCaregiverAvatar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ice_fragment_iceappactivity);

        // Must run after setContentView and before populateViews, since both the bound views and
        // the filled values depend on this order.
        ButterKnife.bind(this);

        LauncherHelper.applyStandardStatusBar(this);

        populateViews();
    }

    private void populateViews() {
        final IPersonalInformationSettings personalInfo = SettingsManager.getInstance().getRepository().getPersonalInformationSettings();

        mTextViewUsername.setText(personalInfo.getName());
        mTextViewCaregiverName.setClickable(false);

        populateAddress(personalInfo);

        // Each list element is set non-clickable because the card is read-only; only the caregiver
        // area reacts to taps.
        mBirthDateElement.setSubLabel(formatBirthDate(personalInfo.getBirthdate()));
        mBirthDateElement.setClickable(false);

        mBloodTypeElement.setSubLabel(personalInfo.getBloodType());
        mBloodTypeElement.setClickable(false);

        mMedicalConditionElement.setSubLabel(personalInfo.getMedicalConditions());
        mMedicalConditionElement.setClickable(false);

        mMedicationElement.setSubLabel(personalInfo.getMedications());
        mMedicationElement.setClickable(false);

        mAllergiesElement.setSubLabel(personalInfo.getAllergies());
        mAllergiesElement.setClickable(false);

        // The free-text fields are expanded so that long entries show in full rather than cut
        // short.
        mMedicalConditionElement.expandSubLabel();
        mMedicationElement.expandSubLabel();
        mAllergiesElement.expandSubLabel();

        // Falls back to a placeholder image when no photo is stored.
        if(personalInfo.getSeniorPhoto() != null) {
            mImageViewUserAvatar.setImageBitmap(personalInfo.getSeniorPhotoAsBitmap());
        } else {
            mImageViewUserAvatar.setImageResource(R.drawable.ic_placeholder);
        }

        final String caregiverPhoneNumber = SettingsManager.getInstance().
                                                           getRepository().
                                                           getCaregiversInformationSettings().
                                                           getPhonesMain();

        // A null or empty main phone hides the caregiver area and shows the notice instead.
        if(TextUtils.isEmpty(caregiverPhoneNumber)) {
            mContainerCaregiver.setVisibility(View.GONE);
            mNoCaregiverDefined.setVisibility(View.VISIBLE);
        } else {
            // The avatar is built from the caregiver's phone number.
            final ScContactAvatar avatar = ScContactAvatar.fromPhoneNumber(this, caregiverPhoneNumber, true);

            mImageViewCaregiverAvatar.setImageDrawable(avatar.getDrawable());
            mImageViewCaregiverAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String caregiverName = SettingsManager.getInstance().
                    getRepository().
                    getCaregiversInformationSettings().
                    getName(CaregiversManager.CaregiverType.MAIN);

            // Display name if available
            if(!TextUtils.isEmpty(caregiverName)) {
                mTextViewCaregiverName.setText(caregiverName);
            } else { // Display phone if no name available
                // With no caregiver name stored, the main caregiver's phone numbers are shown in
                // the name slot.
                String caregiverPhone = SettingsManager.getInstance().
                        getRepository().
                        getCaregiversInformationSettings().
                        getPhoneNumbers(CaregiversManager.CaregiverType.MAIN);

                mTextViewCaregiverName.setText(caregiverPhone);
            }
        }
    }

    @OnClick(R.id.container_caregiver)
    public void onCaregiverClick() {
        // The phone is read again at tap time, so a number changed after populateViews is still
        // used; with no number the tap does nothing.
        final String caregiverPhoneNumber = SettingsManager.getInstance().
                                                           getRepository().
                                                           getCaregiversInformationSettings().
                                                           getPhonesMain();

        if(TextUtils.isEmpty(caregiverPhoneNumber)) {
            return;
        }

        Phone.PhoneCall.call(this, caregiverPhoneNumber);
    }

    /**
     * The accessor holds the year in the first value, the day in the second, and the month in the
     * third. The month goes straight into Calendar.MONTH, so it is zero-based.
     */
    private String formatBirthDate(final IntAccessor birthdate) {
        Calendar today  = Calendar.getInstance();
        int todayYear   = today.get(Calendar.YEAR);
        int todayMonth  = today.get(Calendar.MONTH);
        int todayDay    = today.get(Calendar.DAY_OF_MONTH);

        // This starts from the current instant, so only the date fields are changed; the time of
        // day is not shown in the output.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, birthdate.getFirstValue());
        c.set(Calendar.MONTH, birthdate.getThirdValue());
        c.set(Calendar.DAY_OF_MONTH, birthdate.getSecondValue());

        long time = c.getTimeInMillis();
        // Age is the difference in years, minus one if this year's birthday is still ahead. For a
        // birthday at month index 5, day 20, checked on month index 5, day 10 of a year 74 years
        // later, the result is 73.
        int years = todayYear - birthdate.getFirstValue();

        if (todayMonth < birthdate.getThirdValue()) {
            years--;
        } else if (todayMonth == birthdate.getThirdValue() && todayDay < birthdate.getSecondValue()) {
            years--;
        }

        // The output is the localized date with its year, then the age, as in "<date> (73 years
        // old)".
        final String formattedDate = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return formattedDate + " (" + years + " " + getString(R.string.years_old) + ")";
    }

    /**
     * Joins street, house number, postal code, city and country in that order, skipping empty
     * parts. A comma is added only between non-empty parts, so with only street and city set the
     * result is "street, city". With every part empty the result is an empty string.
     */
    private void populateAddress(final IPersonalInformationSettings personalInfo) {
        final String country     = personalInfo.getCountry();
        final String city        = personalInfo.getCity();
        final String street      = personalInfo.getAddress();
        final String door        = personalInfo.getHouseNumber();
        final String postalCode  = personalInfo.getZipCode();

        String address = TextUtils.isEmpty(street) ? "" : street;
        address += TextUtils.isEmpty(door)        ? "" : (address.isEmpty() ? "" : ", ") + door;
        address += TextUtils.isEmpty(postalCode)  ? "" : (address.isEmpty() ? "" : ", ") + postalCode;
        address += TextUtils.isEmpty(city)        ? "" : (address.isEmpty() ? "" : ", ") + city;
        address += TextUtils.isEmpty(country)     ? "" : (address.isEmpty() ? "" : ", ") + country;

        mAddressElement.setSubLabel(address);
        mAddressElement.expandSubLabel();

        mAddressElement.setClickable(false);
    }
}

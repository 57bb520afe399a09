/*
 * Adapts a PersonalInformationSettings document to IPersonalInformationSettings, mostly forwarding
 * identity, address and medical fields straight to the wrapped mCurrentDocument. The one piece of
 * logic is the senior photo, which the document stores as a Base64 string: the Bitmap accessors
 * encode and decode it through ImageCodec, while getSeniorPhoto and setSeniorPhoto read and write
 * that same string raw. Gender and birthdate travel as interface types and are cast to their
 * concrete settings classes on the way in.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.PersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.DateSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.GenderSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IPersonalInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Switchable;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.medication.domain.image.ImageHolder;

public class PersonalInformationSettingsWrapper extends DocumentInstanceWrapper<PersonalInformationSettings>
        implements IPersonalInformationSettings {

    public PersonalInformationSettingsWrapper(PersonalInformationSettings document) {
        super(document);
    }

    @Override
    public String getName() {
        return mCurrentDocument.getName();
    }

    @Override
    public void setName(String name) {
        mCurrentDocument.setName(name);
    }

    @Override
    public String getEmail() {
        return mCurrentDocument.getEmail();
    }

    @Override
    public void setEmail(String email) {
        mCurrentDocument.setEmail(email);
    }

    @Override
    public Switchable getGender() {
        return mCurrentDocument.getGender();
    }

    @Override
    public void setGender(Switchable gender){
        // Only a GenderSettings or null is accepted; any other Switchable implementation makes the
        // cast throw ClassCastException.
        mCurrentDocument.setGender((GenderSettings)gender);
    }

    @Override
    public String getPhoneNumber() {
        return mCurrentDocument.getPhoneNumber();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mCurrentDocument.setPhoneNumber(phoneNumber);
    }

    @Override
    public float getWeight() {
        // Weight and height are stored as floats exactly as given; no unit conversion or range
        // check happens here.
        return mCurrentDocument.getWeight();
    }

    @Override
    public void setWeight(float weight) {
        mCurrentDocument.setWeight(weight);
    }

    @Override
    public float getHeight() {
        return mCurrentDocument.getHeight();
    }

    @Override
    public void setHeight(float height) {
        mCurrentDocument.setHeight(height);
    }

    @Override
    public IntAccessor getBirthdate() {
        return mCurrentDocument.getBirthdate();
    }

    @Override
    public void setBirthdate(IntAccessor birthdate) {
        // The birthdate must be a DateSettings or null, since the IntAccessor is cast before it is
        // stored.
        mCurrentDocument.setBirthdate((DateSettings) birthdate);
    }

    @Override
    public String getCountry() {
        return mCurrentDocument.getCountry();
    }

    @Override
    public void setCountry(String country) {
        mCurrentDocument.setCountry(country);
    }

    @Override
    public String getCity() {
        return mCurrentDocument.getCity();
    }

    @Override
    public void setCity(String city) {
        mCurrentDocument.setCity(city);
    }

    @Override
    public String getAddress() {
        return mCurrentDocument.getAddress();
    }

    @Override
    public void setAddress(String address) {
        mCurrentDocument.setAddress(address);
    }

    @Override
    public String getHouseNumber() {
        return mCurrentDocument.getHouseNumber();
    }

    @Override
    public void setHouseNumber(String houseNumber) {
        mCurrentDocument.setHouseNumber(houseNumber);
    }

    @Override
    public String getZipCode() {
        return mCurrentDocument.getZipCode();
    }

    @Override
    public void setZipCode(String zipCode) {
        mCurrentDocument.setZipCode(zipCode);
    }

    @Override
    public String getBloodType() {
        return mCurrentDocument.getBloodType();
    }

    @Override
    public void setBloodType(String bloodType) {
        mCurrentDocument.setBloodType(bloodType);
    }

    @Override
    public String getMedicalConditions() {
        return mCurrentDocument.getMedicalConditions();
    }

    @Override
    public void setMedicalConditions(String medicalConditions) {
        mCurrentDocument.setMedicalConditions(medicalConditions);
    }

    @Override
    public String getMedications() {
        return mCurrentDocument.getMedications();
    }

    @Override
    public void setMedications(String medications) {
        mCurrentDocument.setMedications(medications);
    }

    @Override
    public String getAllergies() {
        return mCurrentDocument.getAllergies();
    }

    @Override
    public void setAllergies(String allergies) {
        mCurrentDocument.setAllergies(allergies);
    }

    @Override
    public int getRecentFalls() {
        return mCurrentDocument.getRecentFalls();
    }

    @Override
    public void setRecentFalls(int recentFalls) {
        // The count is stored as given, with no bounds check.
        mCurrentDocument.setRecentFalls(recentFalls);
    }

    @Override
    public Bitmap getSeniorPhotoAsBitmap() {
        // Builds a displayable image in two steps: decode the stored Base64 string when one is
        // present, then fall back to the large circular placeholder drawable when there was no
        // string or decoding yielded null.
        Bitmap image=null;

        if (mCurrentDocument.getSeniorPhoto() != null) {
            image = ImageCodec.decodeBase64Image(mCurrentDocument.getSeniorPhoto());
        }

        // If for some reason the image was not found, default it
        if (image == null){
            // The placeholder is loaded through the application context's resources, so no
            // Activity is needed, and it is decoded anew on every call.
            image = BitmapFactory.decodeResource( SmartCompanionApplication.getAppContext().getResources(), R.drawable.ic_placeholder_large_circle);
        }
        return image;
    }


    @Override
    public void setSeniorPhotoAsBitmap(Bitmap bitmap) {

        // The bitmap must be non-null, since hasAlpha is called on it first. Bitmaps with an alpha
        // channel are saved as PNG so their transparency survives, because JPEG cannot store
        // alpha; opaque ones go through ImageHolder and are saved as JPEG. Either way the result
        // replaces the stored Base64 string that getSeniorPhotoAsBitmap reads.
        if (bitmap.hasAlpha())
            mCurrentDocument.setSeniorPhoto(ImageCodec.encodePngBase64(bitmap));
        else
            mCurrentDocument.setSeniorPhoto(ImageCodec.encodeJpegBase64(new ImageHolder(bitmap)));
    }

    @Override
    public String getSeniorPhoto() {
        return mCurrentDocument.getSeniorPhoto();
    }

    @Override
    public void setSeniorPhoto(String photo) {
        // Stores the raw string with no check that it is a valid encoded image; it is the same
        // value getSeniorPhotoAsBitmap decodes.
        mCurrentDocument.setSeniorPhoto(photo);
    }

    @Override
    public int getAge() {
        // Age is read-only here, with no setter; its value comes from the document.
        return mCurrentDocument.getAge();
    }

}

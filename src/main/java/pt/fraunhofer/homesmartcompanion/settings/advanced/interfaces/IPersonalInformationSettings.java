/*
 * Declares the personal information model for the senior: name, postal address parts, phone and
 * email, gender and birthdate, age, height and weight, and medical details such as blood type,
 * allergies, conditions, medications and recent falls. It also exposes a photo in two forms.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import android.graphics.Bitmap;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Switchable;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IPersonalInformationSettings extends IDatabaseModel {
    public String getName();

    public void setName(String mName);

    public String getAddress();

    public void setAddress(String mAddress);

    public String getHouseNumber();

    public void setHouseNumber(String mHouseNumber);

    public String getCity();

    public void setCity(String mCity);

    public String getCountry();

    public void setCountry(String mCountry);

    public String getZipCode();

    public void setZipCode(String mZipCode);

    public String getPhoneNumber();

    public void setPhoneNumber(String mPhoneNumber);

    public String getEmail();

    public void setEmail(String mEmail);

    /**
     * Gender and birthdate use the Switchable and IntAccessor types rather than plain values.
     */
    public Switchable getGender();

    public void setGender(Switchable mGender);

    public IntAccessor getBirthdate();

    public void setBirthdate(IntAccessor mBirthdate);

    /**
     * Age has only a getter here, while the birthdate has both accessors.
     */
    public int getAge();

    /**
     * Height and weight are floats; recent falls is an int count.
     */
    public float getHeight();

    public void setHeight(float mHeight);

    public float getWeight();

    public void setWeight(float mWeight);

    public String getBloodType();

    public void setBloodType(String mBloodType);

    public String getAllergies();

    public void setAllergies(String mAllergies);

    public String getMedicalConditions();

    public void setMedicalConditions(String mMedicalConditions);

    public String getMedications();

    public void setMedications(String mMedications);

    public int getRecentFalls();

    public void setRecentFalls(int mRecentFalls);

    /**
     * The senior photo is exposed twice: as a String through this pair and as an android Bitmap
     * through the pair below.
     */
    public String getSeniorPhoto();

    public void setSeniorPhoto(String mSeniorPhoto);

    public Bitmap getSeniorPhotoAsBitmap();

    public void setSeniorPhotoAsBitmap(Bitmap mSeniorPhotoAsBitmap);
}

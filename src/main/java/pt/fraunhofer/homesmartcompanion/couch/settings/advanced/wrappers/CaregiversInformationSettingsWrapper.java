/*
 * Adapts a stored CaregiversInformationSettings document to ICaregiversInformationSettings by
 * forwarding each call to the wrapped document. The data covers a main caregiver and two optional
 * ones, each with a name, a phone string, an e-mail string and a contact reference, plus call
 * center and cascading alarm options. Each caregiver field can be reached two ways: through
 * slot-specific methods such as getNameOptional1, or through CaregiverType-keyed methods such as
 * getName. Both kinds forward to the document, which decides how a type maps to a slot. Apart from
 * hasCallCenterConfigured, no method adds logic of its own.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import android.text.TextUtils;

import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;

public class CaregiversInformationSettingsWrapper extends DocumentInstanceWrapper<CaregiversInformationSettings> implements ICaregiversInformationSettings {

    public CaregiversInformationSettingsWrapper(CaregiversInformationSettings document) {
        super(document);
    }

    /**
     * Main-slot accessors: phones and e-mails are single strings here, and this wrapper does no
     * splitting or joining of several numbers or addresses.
     */
    @Override
    public String getNameMain(){
        return mCurrentDocument.getNameMain();
    }

    @Override
    public void setNameMain(String nameMain){
        mCurrentDocument.setNameMain(nameMain);
    }

    @Override
    public String getPhonesMain(){
        return mCurrentDocument.getPhonesMain();
    }

    @Override
    public void setPhonesMain(String phonesMain){
        mCurrentDocument.setPhonesMain(phonesMain);
    }

    @Override
    public String getEmailsMain(){
        return mCurrentDocument.getEmailsMain();
    }

    @Override
    public void setEmailsMain(String emailsMain){
        mCurrentDocument.setEmailsMain(emailsMain);
    }

    @Override
    public String getContactRefMain(){
        return mCurrentDocument.getContactRefMain();
    }

    @Override
    public void setContactRefMain(String contactRefMain){
        mCurrentDocument.setContactRefMain(contactRefMain);
    }

    /**
     * First optional slot, with the same four fields as the main one.
     */
    @Override
    public String getNameOptional1(){
        return mCurrentDocument.getNameOptional1();
    }

    @Override
    public void setNameOptional1(String nameOptional1){
        mCurrentDocument.setNameOptional1(nameOptional1);
    }

    @Override
    public String getPhonesOptional1(){
        return mCurrentDocument.getPhonesOptional1();
    }

    @Override
    public void setPhonesOptional1(String phonesOptional1){
        mCurrentDocument.setPhonesOptional1(phonesOptional1);
    }

    @Override
    public String getEmailsOptional1(){
        return mCurrentDocument.getEmailsOptional1();
    }

    @Override
    public void setEmailsOptional1(String emailsOptional1){
        mCurrentDocument.setEmailsOptional1(emailsOptional1);
    }

    @Override
    public String getContactRefOptional1(){
        return mCurrentDocument.getContactRefOptional1();
    }

    @Override
    public void setContactRefOptional1(String contactRefOptional1){
        mCurrentDocument.setContactRefOptional1(contactRefOptional1);
    }

    @Override
    public String getNameOptional2(){
        return mCurrentDocument.getNameOptional2();
    }

    @Override
    public void setNameOptional2(String nameOptional2){
        mCurrentDocument.setNameOptional2(nameOptional2);
    }

    @Override
    public String getPhonesOptional2(){
        return mCurrentDocument.getPhonesOptional2();
    }

    @Override
    public void setPhonesOptional2(String phonesOptional2){
        mCurrentDocument.setPhonesOptional2(phonesOptional2);
    }

    @Override
    public String getEmailsOptional2(){
        return mCurrentDocument.getEmailsOptional2();
    }

    @Override
    public void setEmailsOptional2(String emailsOptional2){
        mCurrentDocument.setEmailsOptional2(emailsOptional2);
    }

    @Override
    public String getContactRefOptional2(){
        return mCurrentDocument.getContactRefOptional2();
    }

    @Override
    public void setContactRefOptional2(String contactRefOptional2){
        mCurrentDocument.setContactRefOptional2(contactRefOptional2);
    }

    /**
     * isUseCallCenter is an on/off flag kept separately from the call center string returned by
     * getCallCenter, so either can be set without the other.
     */
    @Override
    public boolean isUseCallCenter(){
        return mCurrentDocument.isUseCallCenter();
    }

    @Override
    public void setUseCallCenter(boolean isUseCallCenter){
        mCurrentDocument.setUseCallCenter(isUseCallCenter);
    }

    @Override
    public String getCallCenter(){
        return mCurrentDocument.getCallCenter();
    }

    /**
     * Tests only the stored string. TextUtils.isEmpty is true for null and for "", so both give
     * false, while a whitespace-only value such as " " counts as configured. It ignores the
     * isUseCallCenter flag and differs from hasSelectedCallCenter, which the document answers.
     */
    @Override
    public Boolean hasCallCenterConfigured(){
        return !TextUtils.isEmpty(mCurrentDocument.getCallCenter());
    }

    @Override
    public void setCallCenter(String callCenter){
        mCurrentDocument.setCallCenter(callCenter);
    }

    @Override
    public boolean isUseCascadingAlarms(){
        return mCurrentDocument.isUseCascadingAlarms();
    }

    @Override
    public void setUseCascadingAlarms(boolean isUseCascadingAlarms){
        mCurrentDocument.setUseCascadingAlarms(isUseCascadingAlarms);
    }

    /**
     * The reset is delegated to the document; this wrapper declares no state of its own to clear.
     */
    @Override
    public void resetInMemory() {
        mCurrentDocument.resetInMemory();
    }

    @Override
    public boolean hasSelectedCallCenter() {
        return mCurrentDocument.hasSelectedCallCenter();
    }

    /**
     * These type-keyed methods and the slot-specific ones above reach the same stored value
     * whenever the document maps the type to that slot, so a write through one is then visible
     * through the other.
     */
    @Override
    public String getName(CaregiversManager.CaregiverType caregiverType){
       return mCurrentDocument.getName(caregiverType);
    }

    /**
     * Setters pass the value through with no validation or trimming in this wrapper.
     */
    @Override
    public void setName(String name, CaregiversManager.CaregiverType caregiverType){
        mCurrentDocument.setName(name, caregiverType);
    }

    @Override
    public String getPhoneNumbers(CaregiversManager.CaregiverType caregiverType){
       return mCurrentDocument.getPhoneNumbers(caregiverType);
    }

    @Override
    public void setPhoneNumbers(String phoneNumbers, CaregiversManager.CaregiverType caregiverType){
        mCurrentDocument.setPhoneNumbers(phoneNumbers, caregiverType);
    }

    @Override
    public String getEmailAddresses(CaregiversManager.CaregiverType caregiverType){
       return mCurrentDocument.getEmailAddresses(caregiverType);
    }

    @Override
    public void setEmailAddresses(String emailAddresses, CaregiversManager.CaregiverType caregiverType){
        mCurrentDocument.setEmailAddresses(emailAddresses, caregiverType);
    }

    @Override
    public String getContactRef(CaregiversManager.CaregiverType caregiverType){
       return mCurrentDocument.getContactRef(caregiverType);
    }

    /**
     * Named setContactReference while the getter is getContactRef; each forwards to the document
     * method of the same name.
     */
    @Override
    public void setContactReference(String contactRef, CaregiversManager.CaregiverType caregiverType){
        mCurrentDocument.setContactReference(contactRef, caregiverType);
    }
}

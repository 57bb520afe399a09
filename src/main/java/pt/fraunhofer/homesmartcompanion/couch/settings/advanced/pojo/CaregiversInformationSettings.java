/*
 * Keeps contact details for three caregiver slots, one main and two optional, each with a name,
 * phone, email, contact reference and language, plus the call-center and cascading-alarm choices.
 * All of it is stored as one settings document under the quoted JSON keys. Besides the plain
 * per-field getters and setters, the CaregiverType-based methods pick the slot for MAIN,
 * FIRST_OPTIONAL or SECOND_OPTIONAL, so callers can treat the three slots alike. Text fields start
 * as "", so reads return "" rather than null unless a setter or a stored document puts null there.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaregiversInformationSettings extends ScCouchSettingDocument {

    @SuppressWarnings("unused")
    private static final String TAG = CaregiversInformationSettings.class.getSimpleName();

    /**
     * Every String field here starts as "". The setters accept any value, including null, without
     * checks.
     */
    @JsonProperty("Main Name")
    private String nameMain = "";

    @JsonProperty("Main Phone")
    private String phonesMain = "";

    @JsonProperty("Main Email")
    private String emailsMain = "";

    /**
     * The optional slots use the keys '1st Contact Reference' and '2nd Contact Reference', which
     * drop the word Optional found in their other keys. Stored documents must use these exact
     * keys.
     */
    @JsonProperty("Main Contact Reference")
    private String contactRefMain = "";

    @JsonProperty("Main Language")
    private String languageMain = "";

    @JsonProperty("1st Optional Name")
    private String nameOptional1 = "";

    @JsonProperty("1st Optional Phone")
    private String phonesOptional1 = "";

    @JsonProperty("1st Optional Email")
    private String emailsOptional1 = "";

    @JsonProperty("1st Contact Reference")
    private String contactRefOptional1 = "";

    @JsonProperty("1st Optional Language")
    private String languageOptional1 = "";

    @JsonProperty("2nd Optional Name")
    private String nameOptional2 = "";

    @JsonProperty("2nd Optional Phone")
    private String phonesOptional2 = "";

    @JsonProperty("2nd Optional Email")
    private String emailsOptional2 = "";

    @JsonProperty("2nd Contact Reference")
    private String contactRefOptional2 = "";

    @JsonProperty("2nd Optional Language")
    private String languageOptional2 = "";

    /**
     * useCallCenter and callCenter are independent. Setting the flag neither clears nor checks the
     * chosen name, and hasSelectedCallCenter looks only at the name.
     */
    @JsonProperty("Use Call Center")
    private boolean useCallCenter = false;

    @JsonProperty("Call Center")
    private String callCenter = "";

    /**
     * Defaults to false, and resetInMemory does not change it.
     */
    @JsonProperty("Use Cascading Alarms")
    private boolean useCascadingAlarms = false;

    @SuppressWarnings("unused")
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 1;

    @SuppressWarnings("unused")
    @JsonProperty("uiFieldsOrder")
    private String[] uiFieldsOrder ={
            "Main Name",
            "Main Phone",
            "Main Email",
            contactRefMain,
            "1st Optional Name",
            "1st Optional Phone",
            "1st Optional Email",
            contactRefOptional1,
            "2nd Optional Name",
            "2nd Optional Phone",
            "2nd Optional Email",
            contactRefOptional2,
    };

    /**
     * All defaults come from the field initializers. Only the model type is passed to the base
     * class.
     */
    public CaregiversInformationSettings() {
        super(DatabaseModelType.CAREGIVERS_INFORMATION_SETTINGS);
    }

    public String getNameMain() {
        return nameMain;
    }

    public void setNameMain(String nameMain) {
        this.nameMain = nameMain;
    }

    public String getPhonesMain() {
        return phonesMain;
    }

    public void setPhonesMain(String phonesMain) {
        this.phonesMain = phonesMain;
    }

    public String getEmailsMain() {
        return emailsMain;
    }

    public void setEmailsMain(String emailsMain) {
        this.emailsMain = emailsMain;
    }

    public String getContactRefMain() {
        return contactRefMain;
    }

    public void setContactRefMain(String contactRefMain) {
        this.contactRefMain = contactRefMain;
    }

    public String getNameOptional1() {
        return nameOptional1;
    }

    public void setNameOptional1(String nameOptional1) {
        this.nameOptional1 = nameOptional1;
    }

    public String getPhonesOptional1() {
        return phonesOptional1;
    }

    public void setPhonesOptional1(String phonesOptional1) {
        this.phonesOptional1 = phonesOptional1;
    }

    public String getEmailsOptional1() {
        return emailsOptional1;
    }

    public void setEmailsOptional1(String emailsOptional1) {
        this.emailsOptional1 = emailsOptional1;
    }

    public String getContactRefOptional1() {
        return contactRefOptional1;
    }

    public void setContactRefOptional1(String contactRefOptional1) {
        this.contactRefOptional1 = contactRefOptional1;
    }

    public String getLanguageOptional1() {
        return languageOptional1;
    }

    public void setLanguageOptional1(String languageOptional1) {
        this.languageOptional1 = languageOptional1;
    }

    public String getNameOptional2() {
        return nameOptional2;
    }

    public void setNameOptional2(String nameOptional2) {
        this.nameOptional2 = nameOptional2;
    }

    public String getPhonesOptional2() {
        return phonesOptional2;
    }

    public void setPhonesOptional2(String phonesOptional2) {
        this.phonesOptional2 = phonesOptional2;
    }

    public String getEmailsOptional2() {
        return emailsOptional2;
    }

    public void setEmailsOptional2(String emailsOptional2) {
        this.emailsOptional2 = emailsOptional2;
    }

    public String getContactRefOptional2() {
        return contactRefOptional2;
    }

    public void setContactRefOptional2(String contactRefOptional2) {
        this.contactRefOptional2 = contactRefOptional2;
    }

    public String getLanguageOptional2() {
        return languageOptional2;
    }

    public void setLanguageOptional2(String languageOptional2) {
        this.languageOptional2 = languageOptional2;
    }

    public boolean isUseCallCenter() {
        return useCallCenter;
    }

    public void setUseCallCenter(boolean useCallCenter) {
        this.useCallCenter = useCallCenter;
    }

    public String getCallCenter() {
        return this.callCenter;
    }

    public void setCallCenter(String callCenter){
        this.callCenter = callCenter;
    }

    public boolean isUseCascadingAlarms() {
        return useCascadingAlarms;
    }

    public void setUseCascadingAlarms(boolean useCascadingAlarms) {
        this.useCascadingAlarms = useCascadingAlarms;
    }


    /**
     * Copies the fifteen per-slot text fields (five for each of the three slots) from a freshly
     * built instance, so each becomes "" again. useCallCenter, callCenter and useCascadingAlarms
     * keep their current values, and nothing is saved from here.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void resetInMemory() {
        CaregiversInformationSettings blank = new CaregiversInformationSettings();
        this.nameMain = blank.nameMain;
        this.phonesMain = blank.phonesMain;
        this.emailsMain = blank.emailsMain;
        this.contactRefMain = blank.contactRefMain;
        this.languageMain = blank.languageMain;
        this.nameOptional1 = blank.nameOptional1;
        this.phonesOptional1 = blank.phonesOptional1;
        this.emailsOptional1 = blank.emailsOptional1;
        this.contactRefOptional1 = blank.contactRefOptional1;
        this.languageOptional1 = blank.languageOptional1;
        this.nameOptional2 = blank.nameOptional2;
        this.phonesOptional2 = blank.phonesOptional2;
        this.emailsOptional2 = blank.emailsOptional2;
        this.contactRefOptional2 = blank.contactRefOptional2;
        this.languageOptional2 = blank.languageOptional2;
    }

    /**
     * Returns the name stored in the chosen slot; NOT_SPECIFIED yields "". A null type makes the
     * enum switch throw NullPointerException. Example: getName(FIRST_OPTIONAL) returns
     * nameOptional1.
     */
    @JsonIgnore
    public String getName(CaregiversManager.CaregiverType type){
        String response = "";
        switch (type){
            case MAIN:
                response = getNameMain();
                break;
            case FIRST_OPTIONAL:
                response = getNameOptional1();
                break;
            case SECOND_OPTIONAL:
                response = getNameOptional2();
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
        return response;
    }

    /**
     * Writes to the chosen slot through its setter. NOT_SPECIFIED discards the value without
     * notice, and a null type throws NullPointerException.
     */
    @JsonIgnore
    public void setName(String name, CaregiversManager.CaregiverType type){
        switch (type){
            case MAIN:
                setNameMain(name);
                break;
            case FIRST_OPTIONAL:
                setNameOptional1(name);
                break;
            case SECOND_OPTIONAL:
                setNameOptional2(name);
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
    }
    /**
     * Uses the same slot mapping as getName and returns the stored phone string unchanged, or ""
     * for NOT_SPECIFIED.
     */
    @JsonIgnore
    public String getPhoneNumbers(CaregiversManager.CaregiverType type){
        String response = "";
        switch (type){
            case MAIN:
                response = getPhonesMain();
                break;
            case FIRST_OPTIONAL:
                response = getPhonesOptional1();
                break;
            case SECOND_OPTIONAL:
                response = getPhonesOptional2();
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
        return response;
    }

    /**
     * Stores the whole string in the chosen slot. NOT_SPECIFIED ignores it.
     */
    @JsonIgnore
    public void setPhoneNumbers(String phoneNumbers, CaregiversManager.CaregiverType type){
        switch (type){
            case MAIN:
                setPhonesMain(phoneNumbers);
                break;
            case FIRST_OPTIONAL:
                setPhonesOptional1(phoneNumbers);
                break;
            case SECOND_OPTIONAL:
                setPhonesOptional2(phoneNumbers);
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
    }
    /**
     * Same slot mapping for email text, with "" returned for NOT_SPECIFIED.
     */
    @JsonIgnore
    public String getEmailAddresses(CaregiversManager.CaregiverType type){
        String response = "";
        switch (type){
            case MAIN:
                response = getEmailsMain();
                break;
            case FIRST_OPTIONAL:
                response = getEmailsOptional1();
                break;
            case SECOND_OPTIONAL:
                response = getEmailsOptional2();
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
        return response;
    }

    /**
     * Stores the string in the chosen slot's email field. NOT_SPECIFIED does nothing.
     */
    @JsonIgnore
    public void setEmailAddresses(String emailAddresses, CaregiversManager.CaregiverType type){
        switch (type){
            case MAIN:
                setEmailsMain(emailAddresses);
                break;
            case FIRST_OPTIONAL:
                setEmailsOptional1(emailAddresses);
                break;
            case SECOND_OPTIONAL:
                setEmailsOptional2(emailAddresses);
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
    }
    /**
     * Returns the contact reference for the slot, or "" for NOT_SPECIFIED.
     */
    @JsonIgnore
    public String getContactRef(CaregiversManager.CaregiverType type){
        String response = "";
        switch (type){
            case MAIN:
                response = getContactRefMain();
                break;
            case FIRST_OPTIONAL:
                response = getContactRefOptional1();
                break;
            case SECOND_OPTIONAL:
                response = getContactRefOptional2();
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
        return response;
    }

    /**
     * Named setContactReference while the getter is getContactRef. Both map slots the same way,
     * and NOT_SPECIFIED does nothing.
     */
    @JsonIgnore
    public void setContactReference(String contactReference, CaregiversManager.CaregiverType type){
        switch (type){
            case MAIN:
                setContactRefMain(contactReference);
                break;
            case FIRST_OPTIONAL:
                setContactRefOptional1(contactReference);
                break;
            case SECOND_OPTIONAL:
                setContactRefOptional2(contactReference);
                break;
            case NOT_SPECIFIED:
                //Do nothing
                break;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a callCenter that was never set or
     * was set to null reports false. Any non-empty name, even one of only spaces, reports true.
     */
    public boolean hasSelectedCallCenter() {
        return !TextUtils.isEmpty(callCenter);
    }
}

package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.DateSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.GenderSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * The senior's personal information. Shared with the caregivers, who fill it in as well; the photo
 * is a Base64 string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalInformationSettings extends ScCouchSettingDocument {

    @JsonProperty("Name")
    private String name;
    @JsonProperty("Email")
    private String email;
    @JsonProperty("Gender")
    private GenderSettings gender = new GenderSettings();
    @JsonProperty("Phone Number")
    private String phoneNumber;
    @JsonProperty("Weight")
    private float weight;
    @JsonProperty("Height")
    private float height;
    @JsonProperty("Birthdate")
    private DateSettings birthdate = new DateSettings();
    @JsonProperty("Country")
    private String country = "";
    @JsonProperty("City")
    private String city = "";
    @JsonProperty("Address")
    private String address = "";
    @JsonProperty("House Number")
    private String houseNumber = "";
    @JsonProperty("Zip Code")
    private String zipCode = "";
    @JsonProperty("Blood Type")
    private String bloodType;
    @JsonProperty("Medical Conditions")
    private String medicalConditions = "";
    @JsonProperty("Medications")
    private String medications = "";
    @JsonProperty("Allergies")
    private String allergies;
    @JsonProperty("Recent Falls")
    private int recentFalls;
    @JsonProperty("Senior Photo")
    private String seniorPhoto;

    public PersonalInformationSettings() {
        super(DatabaseModelType.PERSONAL_INFORMATION_SETTINGS);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public GenderSettings getGender() {
        return gender;
    }

    public void setGender(GenderSettings gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public DateSettings getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(DateSettings birthdate) {
        this.birthdate = birthdate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getMedicalConditions() {
        return medicalConditions;
    }

    public void setMedicalConditions(String medicalConditions) {
        this.medicalConditions = medicalConditions;
    }

    public String getMedications() {
        return medications;
    }

    public void setMedications(String medications) {
        this.medications = medications;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public int getRecentFalls() {
        return recentFalls;
    }

    public void setRecentFalls(int recentFalls) {
        this.recentFalls = recentFalls;
    }

    public String getSeniorPhoto() {
        return seniorPhoto;
    }

    public void setSeniorPhoto(String seniorPhoto) {
        this.seniorPhoto = seniorPhoto;
    }

    /**
     * Whole years since the birthdate, counted on today's date.
     */
    @JsonIgnore
    public int getAge() {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthdate.getFirstValue();
        int month = today.get(Calendar.MONTH);
        if (month < birthdate.getThirdValue()
                || (month == birthdate.getThirdValue() && today.get(Calendar.DAY_OF_MONTH) < birthdate.getSecondValue())) {
            age--;
        }
        return age;
    }
}

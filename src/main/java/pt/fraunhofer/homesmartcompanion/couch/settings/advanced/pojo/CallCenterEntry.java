/*
 * Holds one call center record that Jackson maps to and from JSON under keys such as "Name" and
 * "Phone number", ignoring unknown keys, and exposes it through the CallCenter getters and
 * setters. Every field starts as an empty string, so a freshly created entry returns "" rather
 * than null.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;

/**
 * The type Call center entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallCenterEntry implements CallCenter {

    /**
     * Exposed as the id through getId and setId, and the only field that hashCode uses.
     */
    @JsonProperty("uuid")
    private String uuid = "";

    @JsonProperty("Name")
    private String name = "";

    @JsonProperty("Phone number")
    private String phoneNumber = "";

    /**
     * Served as the image URL by getImageUrl and setImageUrl.
     */
    @JsonProperty("Logo")
    private String logo = "";

    /**
     * Instantiates a new Call center entry.
     */
    @JsonCreator
    public CallCenterEntry() {
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        this.uuid = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPhone() {
        return phoneNumber;
    }

    @Override
    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    @Override
    public String getImageUrl() {
        return logo;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.logo = imageUrl;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and calling setId changes the hash.
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out the uuid.
        return "name: " + name + ", phone: " + phoneNumber + ", logo: " + logo;
    }

}

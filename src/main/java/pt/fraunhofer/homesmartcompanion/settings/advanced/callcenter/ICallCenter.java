/*
 * Declares getters and setters for a call center's uuid, name, phone number and logo, each held as
 * a String.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter;

/**
 * Represents a call center.
 */
public interface ICallCenter {
    String getUuid();

    String getName();

    String getPhoneNumber();

    String getLogo();

    void setUuid(String uuid);

    void setName(String name);

    void setPhoneNumber(String phoneNumber);

    void setLogo(String logo);
}

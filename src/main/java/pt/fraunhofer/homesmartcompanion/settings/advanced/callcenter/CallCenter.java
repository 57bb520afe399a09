/*
 * Defines a call center record with an id, a name, a phone number and an image URL, each read and
 * written through paired accessors.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter;

public interface CallCenter {
    public String getId();

    public void setId(String id);

    public String getName();

    public void setName(String name);

    public String getPhone();

    public void setPhone(String phone);

    public String getImageUrl();

    public void setImageUrl(String imageUrl);
}

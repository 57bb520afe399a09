/*
 * Holds a message document with content, yes/no labels and actions, the user's yes and no
 * responses, timestamps and a language. Jackson maps the annotated fields to snake_case or
 * capitalised keys, maps the rest by their accessor names, and ignores unknown properties. Unlike
 * ServerCommand, it has no constructor setting identity, so a locally created message needs init
 * to receive this device's Android id, the server-message type and a generated id.
 */
package pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.server_message.message.IServerMessage;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerMessage extends
        ScCouchDocument implements
        IServerMessage {

    private String name;

    private String content;

    private String yes;

    private String no;

    @JsonProperty("action_yes_type")
    private String actionYesType;

    @JsonProperty("action_yes_value")
    private String actionYesValue;

    @JsonProperty("action_no_value")
    private String actionNoValue;

    private String imei;

    @JsonProperty("updated_at")
    private String updatedAt;

    @JsonProperty("created_at")
    private String createdAt;

    /**
     * Both response flags start false and are set independently of each other.
     */
    @JsonProperty("user_responded_yes")
    private boolean userRespondedYes = false;

    @JsonProperty("user_responded_no")
    private boolean userRespondedNo = false;

    /**
     * Starts empty rather than null; getLanguageLabel returns this same JSON key.
     */
    @JsonProperty("Language")
    private String language = "";

    //======================================
    // Object Implementation
    //======================================

    public void init() {
        setAndroidId(DeviceInfo.getAndroidId());

        // The id joins type, Android id and current milliseconds with underscores; for type T,
        // device A at 1000 ms it is "T_A_1000". Two calls within the same millisecond on one
        // device yield the same id.
        setId(DatabaseModelType.SERVER_MESSAGE.getType() + "_" + DeviceInfo.getAndroidId() + "_" + System.currentTimeMillis());
        // The type is set here explicitly, because no constructor passes it to the superclass as
        // ServerCommand does.
        setType(DatabaseModelType.SERVER_MESSAGE.getType());
    }

    public static String getLanguageLabel() {
        return "Language";
    }

    //======================================
    // IServerMessage implementation
    //======================================

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getYes() {
        return yes;
    }

    @Override
    public String getNo() {
        return no;
    }

    @Override
    public String getActionYesType() {
        return actionYesType;
    }

    @Override
    public String getActionYesValue() {
        return actionYesValue;
    }

    @Override
    public String getActionNoValue() {
        return actionNoValue;
    }

    public String getImei() {
        return imei;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean isUserRespondedYes() {
        return userRespondedYes;
    }

    @Override
    public boolean isUserRespondedNo() {
        return userRespondedNo;
    }

    @Override
    public void setUserRespondedYes(boolean userRespondedYes) {
        this.userRespondedYes = userRespondedYes;
    }

    @Override
    public void setUserRespondedNo(boolean userRespondedNo) {
        this.userRespondedNo = userRespondedNo;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setYes(String yes) {
        this.yes = yes;
    }

    @Override
    public void setNo(String no) {
        this.no = no;
    }

    public void setActionYesType(String actionYesType) {
        this.actionYesType = actionYesType;
    }

    public void setActionYesValue(String actionYesValue) {
        this.actionYesValue = actionYesValue;
    }

    public void setActionNoValue(String actionNoValue) {
        this.actionNoValue = actionNoValue;
    }
}

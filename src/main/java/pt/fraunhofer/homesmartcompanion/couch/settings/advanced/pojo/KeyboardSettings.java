package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Keyboard settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class KeyboardSettings extends ScCouchSettingDocument {
    private static final String TAG = "KeyboardSettings";

    /**
     * Holds a position in suggestionsLanguageList, not a language. It defaults to 0.
     */
    @JsonProperty("Suggestions Language")
    private int suggestionsLanguageIndex;

    /**
     * Stays null until it is set or read from a stored document. Neither setter checks the index
     * against this array's length, so callers must keep the index within bounds.
     */
    @JsonProperty("Suggestions List")
    private String[] suggestionsLanguageList;

    @JsonProperty("Vibration")
    private boolean vibration = false;

    @JsonProperty("Sound")
    private boolean sound = false;

    @JsonProperty("Suggestions")
    private boolean suggestions = false;

    /**
     * Instantiates a new keyboard settings pojo.
     */
    public KeyboardSettings() {
        super(DatabaseModelType.KEYBOARD_SETTING);
    }

    /**
     * Checks wether vibration is set to true.
     *
     * @return the vibration
     */
    public boolean isVibration() {
        return vibration;
    }

    /**
     * Sets whether vibration is set to true.
     *
     * @param vibration the vibration to set
     */
    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    /**
     * Checks wether sound is set to true.
     *
     * @return the sound
     */
    public boolean isSound() {
        return sound;
    }

    /**
     * Sets whether sound is set to true.
     *
     * @param sound the sound to set
     */
    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * Checks wether suggestions is set to true.
     *
     * @return the suggestions
     */
    public boolean isSuggestions() {
        return suggestions;
    }

    /**
     * Sets whether suggestions is set to true.
     *
     * @param suggestions the suggestions to set
     */
    public void setSuggestions(boolean suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Gets the language suggestions list index.
     *
     * @return the suggestionsLanguageList index.
     */
    public int getSuggestionsLanguageIndex() {
        return suggestionsLanguageIndex;
    }

    /**
     * Sets the language suggestions list index.
     *
     * @param suggestionsLanguageIndex the index to be set.
     */
    public void setSuggestionsLanguageIndex(int suggestionsLanguageIndex) {
        this.suggestionsLanguageIndex = suggestionsLanguageIndex;
    }

    /**
     * Gets the language suggestions list.
     *
     * @return the suggestionsLanguageList.
     */
    public String[] getSuggestionsLanguageList() {
        // Returns the stored array itself. Changing its elements changes what is saved.
        return suggestionsLanguageList;
    }

    /**
     * Sets the language suggestions list.
     *
     * @param suggestionsLanguageList the list to be set.
     */
    public void setSuggestionsLanguageList(String[] suggestionsLanguageList) {
        // Stores the caller's array without copying, so later changes to it by the caller show up
        // here.
        this.suggestionsLanguageList = suggestionsLanguageList;
    }

}

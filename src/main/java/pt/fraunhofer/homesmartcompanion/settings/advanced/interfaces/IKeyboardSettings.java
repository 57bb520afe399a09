/*
 * Declares keyboard settings: sound, vibration and suggestion flags, a string array of suggestion
 * languages and an int language index.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IKeyboardSettings extends IDatabaseModel {
    public boolean isSound();

    public void setSound(boolean sound);

    public boolean isVibration();

    public void setVibration(boolean vibration);

    public boolean isSuggestions();

    public void setSuggestions(boolean suggestions);

    public String[] getSuggestionsLanguageList();

    public void setSuggestionsLanguageList(String[] suggestionsLanguageList);

    /**
     * The interface sets no bounds rule tying this index to the length of the language array.
     */
    public int getSuggestionsLanguageIndex();

    public void setSuggestionsLanguageIndex(int suggestionsLanguageIndex);
}

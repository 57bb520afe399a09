/*
 * Wraps a KeyboardSettings document behind IKeyboardSettings, forwarding each value to the wrapped
 * mCurrentDocument. Vibration, sound and suggestions are plain booleans, while the suggestion
 * language is held as an index and a list that are set separately.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.KeyboardSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;

public class KeyboardSettingsWrapper extends DocumentInstanceWrapper<KeyboardSettings>
        implements IKeyboardSettings {

    public static final String TAG = "KeyboardSettingsWrapper";

    public KeyboardSettingsWrapper(KeyboardSettings document) {
        super(document);
    }

    @Override
    public boolean isVibration() {
        return mCurrentDocument.isVibration();
    }

    @Override
    public void setVibration(boolean vibration) {
        mCurrentDocument.setVibration(vibration);
    }

    @Override
    public boolean isSound() {
        return mCurrentDocument.isSound();
    }

    @Override
    public void setSound(boolean sound) {
        mCurrentDocument.setSound(sound);
    }

    @Override
    public boolean isSuggestions() {
        return mCurrentDocument.isSuggestions();
    }

    @Override
    public void setSuggestions(boolean suggestions) {
        mCurrentDocument.setSuggestions(suggestions);
    }

    @Override
    public int getSuggestionsLanguageIndex() {
        return mCurrentDocument.getSuggestionsLanguageIndex();
    }

    @Override
    public void setSuggestionsLanguageIndex(int suggestionsLanguageIndex) {

        // The index is forwarded without any range check against the language list, so callers
        // must keep the two consistent themselves.
        mCurrentDocument.setSuggestionsLanguageIndex(suggestionsLanguageIndex);
    }

    @Override
    public String[] getSuggestionsLanguageList() {
        return mCurrentDocument.getSuggestionsLanguageList();
    }

    @Override
    public void setSuggestionsLanguageList(String[] suggestionsLanguageList) {
        // The array reference goes to the document as is; this wrapper makes no copy of it.
        mCurrentDocument.setSuggestionsLanguageList(suggestionsLanguageList);
    }
}

package pt.fraunhofer.keyboard;

import java.util.List;

/**
 * The abstraction of the requestings from the keyboard to the input. The
 * {@link KeyboardPresenter} uses this wrapper to communicate back with the
 * input service that has started it, without a strong coupling to directly that
 * service.
 * 
 */
public interface InputHandler
{

  void setTextMode();

  /**
   * The presenter passes 0 for ordinary keys and separate codes for space, delete and return.
   */
  void playSoundEffect(int effectType);

  void selectText(int start, int i);

  void commitText(CharSequence text);

  void setComposingText(CharSequence composingWord, int textCursorMoveOffset);

  /**
   * The presenter passes null to clear the suggestions.
   */
  void showSuggestions(List<CharSequence> suggestions);

  void setShifted(boolean shifted);

  void clearMode();

  void commitCharacter(int commitCode);
  
  void setNumberMode();

  /**
   * The presenter treats null as no text connection and may receive fewer than i characters.
   */
  CharSequence getTextBeforeCursor(int i);

  void setPhoneMode();

  CharSequence getTextAfterCursor(int i);

  void setDateTimeMode();

  void setCursorPosition(int keepTextCursorStartPosition);

  void setEmailMode();

  void setLanguageIndex(int languageIndex);

  void setQwertyMode();

  void setSymbolsMode();

  void setSymbols2Mode();

  boolean isSymbolsMode();

  boolean isSymbols2Mode();

  boolean isEmailMode();

  void refreshKeyboard();

  void showSuggestionsView();

  void vibrate();

  void loadSoundEffects();

  void beginBatchEdit();

  void endBatchEdit();

  void deleteBackward();

  void finishComposing();

  int getCursorPosition();

  void onLocaleChanged();

  int getLanguageIndex();

  void onDictionaryLoaded();

  void onDictionaryError();

  void onEnterKey();

}

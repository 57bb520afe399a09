package pt.fraunhofer.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.keyboard.logic.ComposingWord;
import pt.fraunhofer.keyboard.logic.DictionaryManager;
import pt.fraunhofer.keyboard.logic.ShiftState;
import pt.fraunhofer.keyboard.dictionaries.AutoDictionary;
import pt.fraunhofer.keyboard.dictionaries.DictionaryFactory;
import pt.fraunhofer.keyboard.dictionaries.DictionaryLoadTask;
import pt.fraunhofer.keyboard.dictionaries.UserDictionary;
import pt.fraunhofer.keyboard.dictionaries.WordDictionary;
import pt.fraunhofer.keyboard.dictionaries.DictionaryLoader.DictionaryListener;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * This class implements the proper logic for the {@link FhpInputMethodService}
 * and sets up all the necessary dependencies so that the keyboard has resources
 * such as {@link WordDictionary}, {@link AutoDictionary} and
 * {@link UserDictionary}.
 * 
 * <p>
 * This class is the bridge between the framework and the low level
 * functionalities of the keyboard stuff.
 * 
 */
public class KeyboardPresenter implements DictionaryListener
{
  private static final String TAG = "KeyboardPresenter";

  private final ShiftState shiftState;

  private final ChangeLocaleReceiver localeReceiver;

  private final InputHandler inputHandler;

  private final DictionaryManager dictionaryManager = new DictionaryManager();
  private AutoDictionary autoDictionary;
  private UserDictionary userDictionary;

  /**
   * Word that is currently being composed, i.e. as the user input happens, before it is finalized
   * with an input. It is editable as supported by the keyboard.
   */
  private final ComposingWord composingWord = new ComposingWord();
  // Whether the user is currently in composition mode
  private boolean composing;
  // Whether prediction is used for the current input
  private boolean predicting;
  // Indicates whether key vibration is active
  private boolean vibrationEnabled;

  /** Indicates whether key sounds are active. */
  private boolean soundEnabled;
  // Indicates whether the keyboard prediction is active
  private boolean predictionEnabled;
  // Check if the sentence just ended because of a punctuation, if yes turn
  // shift LED on, otherwise just continue
  private boolean sentenceEnd;

  /**
   * With a null context the receiver is never registered, so unregisterLocaleReceiver must not be
   * called afterwards; Android throws IllegalArgumentException when unregistering a receiver that
   * was never registered.
   */
  public KeyboardPresenter(Context context, InputHandler handler)
  {
    inputHandler = handler;
    shiftState = new ShiftState(inputHandler);

    // register for locale changes
    localeReceiver = new ChangeLocaleReceiver();
    if (context != null)
    {
      context.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }
  }

  public void unregisterLocaleReceiver(Context context)
  {
    context.unregisterReceiver(localeReceiver);
  }

  public void onStartInput(EditorInfo info)
  {
    // Every field starts without prediction. Only the default text variation turns it on below.
    predicting = false;

    // We are now going to initialize our state based on the type of text being
    // input.
    switch (info.inputType & InputType.TYPE_MASK_CLASS)
    {
      case InputType.TYPE_CLASS_TEXT:
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        switch (variation)
        {
          case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
          case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            AppLog.logDebugWithTag(TAG, "Setting MODE_EMAIL as keyboard due to a TYPE_TEXT_VARIATION_EMAIL_ADDRESS normal_input.");
            predicting = false;
            inputHandler.setEmailMode();
            break;
          case InputType.TYPE_TEXT_VARIATION_URI:
            AppLog.logDebugWithTag(TAG, "Setting MODE_URL as keyboard due to a TYPE_TEXT_VARIATION_URI normal_input.");
            predicting = false;
            break;
          case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
          case InputType.TYPE_TEXT_VARIATION_PASSWORD:
          case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
            AppLog.logDebugWithTag(TAG, "A password TYPE_CLASS_TEXT normal_input with no prediction");
            predicting = false;
            break;
          default:
            inputHandler.setTextMode();
            inputHandler.setQwertyMode();
            predicting = true;
            AppLog.logDebugWithTag(TAG, "Setting MODE_TEXT as keyboard due to a default " + "input.");
            break;
        }
        break;
      case InputType.TYPE_CLASS_NUMBER:
        AppLog.logDebugWithTag(TAG, "A TYPE_CLASS_NUMBER normal_input with no prediction");
        inputHandler.clearMode();
        inputHandler.setNumberMode();
        break;
      case InputType.TYPE_CLASS_DATETIME:
        AppLog.logDebugWithTag(TAG, "A TYPE_CLASS_DATETIME normal_input with no prediction");
        inputHandler.clearMode();
        inputHandler.setDateTimeMode();
        break;
      case InputType.TYPE_CLASS_PHONE:
        AppLog.logDebugWithTag(TAG, "A TYPE_CLASS_PHONE normal_input with no prediction");
        inputHandler.clearMode();
        inputHandler.setPhoneMode();
        break;
      default:
        AppLog.logErrorWithTag(TAG, "Unexpected input type");
        inputHandler.setTextMode();
        inputHandler.setQwertyMode();
        predicting = false;
    }

    // Retrieve prediction settings and apply them
    composing = false;
    // Prediction needs both a text field that allows it and the user setting, so setKeyOptions
    // must run before onStartInput for a changed setting to apply here.
    predicting &= predictionEnabled;
    clearSuggestions();
    inputHandler.refreshKeyboard();
  }

  /**
   * Only the shift release is handled here. The press is handled in onKeyEvent.
   */
  public void onShift(int primaryCode)
  {
    if (primaryCode == Keyboard.KEYCODE_SHIFT)
    {
      shiftState.onShiftReleased();
      inputHandler.setShifted(shiftState.isShifted());
    }
  }

  public void onKeyEvent(int primaryCode)
  {
    // A primaryCode of 0 gets neither a click nor vibration.
    if (vibrationEnabled && primaryCode != 0)
    {
      inputHandler.vibrate();
    }

    // play the sound effect of the key
    if (soundEnabled && primaryCode != 0)
    {
      // Delete, return and space get their own feedback codes; every other key sends 0.
      int type = AudioManager.FX_KEY_CLICK;
      switch (primaryCode)
      {
        case Keyboard.KEYCODE_DELETE:
          type = AudioManager.FX_KEYPRESS_DELETE;
          break;
        case '\n':
        case '\r':
          type = AudioManager.FX_KEYPRESS_RETURN;
          break;
        case ' ':
          type = AudioManager.FX_KEYPRESS_SPACEBAR;
          break;
      }

      inputHandler.playSoundEffect(type);
    }

    if (primaryCode == Keyboard.KEYCODE_SHIFT)
    {
      shiftState.onShiftPressed();
      inputHandler.setShifted(shiftState.isShifted());
    }
    else
    {
      shiftState.onOtherKeyPressed();
    }
  }

  public void onKey(int primaryCode, int[] keyCodes)
  {
    switch (primaryCode)
    {
      case Keyboard.KEYCODE_DELETE:
        handleDelete();
        break;
      case Keyboard.KEYCODE_ALT:
        handleAltKey();
        break;
      case Keyboard.KEYCODE_MODE_CHANGE:
        cycleLayout();
        break;
      // Shift is already handled by onKeyEvent and onShift, so nothing is done here.
      case Keyboard.KEYCODE_SHIFT:
        break;
      case Keyboard.KEYCODE_DONE:
        inputHandler.onEnterKey();
        break;
      default:
        handleKey(primaryCode, keyCodes);
    }
  }

  /**
   * Handle the delete event
   */
  private void handleDelete()
  {
    // Handle the delete key
    if (!composing)
    {
      // Delete character from this field
      inputHandler.deleteBackward();
      return;
    }

    // Nothing can be removed from the word when its cursor is at the start, so the character
    // before it is deleted from the field instead.
    boolean canDeleteChar =
        composingWord.length() > 0 && composingWord.getCursorPosition() > 0;

    // There is something to delete
    if (canDeleteChar)
    {
      composingWord.deleteChar(); // Remove last character
      updateSuggestions();

      // The cursor is read before the composing text is replaced and then set one to the left,
      // e.g. 5 becomes 4. A deletion in the middle of the word therefore leaves the cursor where
      // the removed character was.
      int beforePos = inputHandler.getCursorPosition();

      inputHandler.beginBatchEdit();
      inputHandler.setComposingText(composingWord.getText(), 1);
      inputHandler.setCursorPosition(beforePos - 1);
      inputHandler.endBatchEdit();
    }
    else
    {
      inputHandler.deleteBackward();
    }
  }

  /**
   * Handle the alt key
   */
  private void handleAltKey()
  {
    // Toggle between the two symbols layouts
    if (inputHandler.isSymbolsMode())
    {
      inputHandler.setSymbols2Mode();
    }
    else if (inputHandler.isSymbols2Mode())
    {
      inputHandler.setSymbolsMode();
    }
  }

  /**
   * Cycle the layout: If no symbols layout shows, show the symbols
   * Otherwise, go back to the letters
   */
  private void cycleLayout()
  {
    if (!inputHandler.isSymbolsMode() && !inputHandler.isSymbols2Mode())
    {
      inputHandler.setSymbolsMode();
    }
    else if (inputHandler.isEmailMode())
    {
      inputHandler.setEmailMode();
    }
    else
    {
      inputHandler.setQwertyMode();
    }
  }

  /**
   * Handle normal letter keys.
   */
  private void handleKey(int primaryCode, int[] keyCodes)
  {
    // Only letters are composed. Digits, punctuation and space first end the composition.
    if (!Character.isLetter(primaryCode))
    {
      handleNonLetter(primaryCode);
    }
    else
    {
      handleLetter(primaryCode, keyCodes);
    }
  }

  private void handleNonLetter(int primaryCode)
  {
    // The batch makes committing the word and the character appear to the editor as one update.
    inputHandler.beginBatchEdit();

    commitComposing();

    inputHandler.commitCharacter(primaryCode);

    inputHandler.endBatchEdit();

    clearSuggestions();

    // A space after '.', '?' or '!' while a symbols layout shows runs cycleLayout. In that state
    // it calls setEmailMode in email mode and setQwertyMode otherwise. Any other character clears
    // the flag.
    if ((primaryCode == '.') || (primaryCode == '?') || (primaryCode == '!'))
    {
      sentenceEnd = true;
    }
    else if (primaryCode == ' ' && sentenceEnd &&
        (inputHandler.isSymbolsMode() || inputHandler.isSymbols2Mode()))
    {
      sentenceEnd = false;
      cycleLayout();
    }
    else
    {
      sentenceEnd = false;
    }
  }

  private void handleLetter(int primaryCode, int[] keyCodes)
  {
    // This must run before the composing check so the first letter of a new word starts a
    // composition.
    initComposition();

    AppLog.logDebugWithTag(TAG, "handleCharacter(): " + composing);

    if (shiftState.isShifted())
    {
      // The letter is upper-cased before either path, so direct commits and composed words both
      // get it.
      primaryCode = Character.toUpperCase(primaryCode);
    }

    if (!composing)
    {
      // Directly send it to the current EditText
      inputHandler.commitCharacter(primaryCode);
      return;
    }

    // Handle composing mode
    if (shiftState.isShifted() && composingWord.getCursorPosition() == 0)
    {
      composingWord.setCapitalized(true);
    }

    composingWord.addCharacter(primaryCode, keyCodes);

    // The cursor moves one to the right of where it was, e.g. 3 becomes 4.
    int beforePos = inputHandler.getCursorPosition();

    inputHandler.beginBatchEdit();
    inputHandler.setComposingText(composingWord.getText(), 1);
    inputHandler.setCursorPosition(beforePos + 1);
    inputHandler.endBatchEdit();

    updateSuggestions();
  }

  private void initComposition()
  {
    // With prediction and the first letter typed, enter into composition
    // mode
    if (!composing && predicting && !isLetterBeforeCursor())
    {
      composing = true;
      composingWord.clear();
    }
  }

  /**
   * Check if the user was earlier inside a natural composition, which was
   * interrupted because he deleted the character before the finger cursor and
   * now wants to complete that missing letter.
   * 
   * @return if the cursor is in the middle of a letter
   */
  private boolean isLetterBeforeCursor()
  {
    // A null or empty result, at the start of the field or without a connection, counts as no
    // letter.
    CharSequence tBefore = inputHandler.getTextBeforeCursor(1);
    if (!TextUtils.isEmpty(tBefore) && tBefore.length() == 1 && Character.isLetter(tBefore.charAt(0)))
    {
      return true;
    }

    CharSequence tAfter = inputHandler.getTextAfterCursor(1);
    return (!TextUtils.isEmpty(tAfter) && tAfter.length() == 1 && Character.isLetter(tAfter.charAt(0)));
  }

  private void commitComposing()
  {
    // True when the cursor is inside the word rather than at its end, e.g. "hello" with the cursor
    // at 2. The composition is then dropped through reset instead of being committed.
    boolean isCheckRequired = composingWord.getCursorPosition() < composingWord.length();
    if (composing && !isCheckRequired)
    {
      // An empty word commits nothing but still ends the composition.
      if (composingWord.length() > 0)
      {
        inputHandler.commitText(composingWord.getText());
      }

      composing = false;
    }
    else if (isCheckRequired)
    {
      reset();
    }
  }

  public void pickSuggestion(int index, CharSequence suggestion)
  {
    // addAutoWord reads composingWord, which here still holds the typed word, so it runs before
    // the suggestion is committed.
    if (index == 0)
    {
      addAutoWord(AutoDictionary.AdditionType.Picked);
    }

    inputHandler.beginBatchEdit();
    inputHandler.commitText(suggestion);
    // A space always follows the picked suggestion.
    inputHandler.commitCharacter(' ');
    inputHandler.endBatchEdit();

    composing = false;

    clearSuggestions();
  }

  public void onUpdateSelection(int newSelStart,
      int newSelEnd, int candidatesStart, int tCandidatesEnd)
  {
    if (!predicting || inputHandler == null)
    {
      return;
    }

    // If the current selection in the text view changes, then we
    // abort any composition mode we may have entered non-user
    // selection changes are ignored to allow programmatically
    // manipulating composing text
    if (newSelStart != newSelEnd)
    {
      reset();
    }
    else if ((newSelStart >= candidatesStart) &&
        (newSelStart <= tCandidatesEnd))
    {
      // A cursor inside the candidate range becomes an offset in the word, e.g. start 10 and
      // selection 13 give position 3.
      composingWord.setCursorPosition(newSelEnd - candidatesStart);
    }
    else
    {
      // The cursor left the composing range, so a word is rebuilt from the letters around it.
      String leftWord = "";
      String rightWord = "";

      boolean isBeforeCursorNull = inputHandler.getTextBeforeCursor(1) == null;
      boolean isAfterCursorNull = inputHandler.getTextAfterCursor(1) == null;

      // Scan just before the cursor to find the left of the currently
      // auto-completing text
      if (!isBeforeCursorNull)
      {
        CharSequence beforeCursorText = inputHandler.getTextBeforeCursor(1);

        if ((beforeCursorText != null) && !beforeCursorText.toString().equals(""))
        {
          // The window before the cursor grows one character at a time while its farthest
          // character is a letter. For "a hello|", "hello" is kept and " hello" stops the loop. At
          // the start of the field the returned text stops growing, and the length check ends the
          // loop.
          int currentBeforeOffset = 1;
          while (true)
          {
            // Scan to before auto-complete candidates
            beforeCursorText =
                inputHandler.getTextBeforeCursor(currentBeforeOffset);

            // Without text there is no way to place the cursor, so composition ends.
            if (beforeCursorText == null)
            {
              // Failed to get a TextView for this field, so we can't make
              // sense of the cursor position with it, so we shouldn't do
              // composition here
              composingWord.clear();
              reset();
              return;
            }

            String userTypedText = beforeCursorText.toString();

            // Is the farthest scanned character before the cursor a
            // letter? If so, we should extend it back some number of
            // characters
            if (((currentBeforeOffset - 1) < userTypedText.length()) &&
                Character.isLetter(userTypedText.charAt(0)))
            {
              // The text just before the cursor is letters the user
              // typed as a candidate for auto complete, keep scanning
              currentBeforeOffset++;
              leftWord = userTypedText;
            }
            else
            {
              break;
            }
          }
        }
      }

      // Scan just after the cursor to find the right of the currently
      // auto-completing text
      if (!isAfterCursorNull && !inputHandler.getTextAfterCursor(1).toString().equals(""))
      {
        // The newest character of each longer window is checked, so rightWord stops before the
        // first non-letter, e.g. "|world!" gives "world".
        int currentAfterOffset = 1;
        while (true)
        {
          // Scan to after auto-complete candidates
          CharSequence afterCursorText =
              inputHandler.getTextAfterCursor(currentAfterOffset);

          if (afterCursorText == null)
          {
            // Failed to get a TextView for this field, so we can't make
            // sense of the cursor position with it, so we shouldn't do
            // composition here
            composingWord.clear();
            reset();
            return;
          }

          String userTypedText = afterCursorText.toString();

          // Is the text after the cursor all "letters" typed as a
          // candidate? If so, we should extend it forward some number of
          // characters
          if (((currentAfterOffset - 1) < userTypedText.length()) &&
              Character.isLetter(userTypedText.charAt(currentAfterOffset - 1)))
          {
            // The text just after the cursor is letters the user
            // typed as a candidate for auto complete, keep scanning
            currentAfterOffset++;
            rightWord = userTypedText;
          }
          else
          {
            break;
          }
        }
      }

      // Logic for the auto-complete, this logic extends the auto
      // completion word to while ever we find that the letters are a
      // part of the auto completing text we also log the number of
      // correction steps for each back we do
      // Extend completion at the front
      if ((leftWord.length() > 0) && (rightWord.length() == 0))
      {
        composing = true;
        composingWord.clear();

        char[] tbResult = leftWord.toCharArray();
        for (Character tb : tbResult)
        {
          // Character.hashCode is the char value, so each char is added as its own code with
          // itself as the only key code.
          composingWord.addCharacter(tb.hashCode(), new int[] { tb.hashCode() });
        }

        inputHandler.beginBatchEdit();
        inputHandler.selectText(newSelStart -
            leftWord.length(), newSelStart);

        composingWord.setCursorPosition(leftWord.length());

        inputHandler.endBatchEdit();
        updateSuggestions();
      }
      // Extend completion backwards
      else if ((leftWord.length() == 0) && (rightWord.length() > 0))
      {
        composing = true;
        composingWord.clear();

        char[] tbResult = rightWord.toCharArray();
        for (Character tb : tbResult)
        {
          composingWord.addCharacter(tb.hashCode(), new int[] { tb.hashCode() });
        }

        inputHandler.beginBatchEdit();
        inputHandler.selectText(newSelStart, rightWord.length() +
            newSelStart);

        composingWord.setCursorPosition(0);

        inputHandler.endBatchEdit();
        updateSuggestions();
      }
      // Extend completion backwards and forwards
      else if ((leftWord.length() > 0) && (rightWord.length() > 0))
      {
        composing = true;
        composingWord.clear();

        char[] tbResult = leftWord.toCharArray();
        for (Character tb : tbResult)
        {
          composingWord.addCharacter(tb.hashCode(), new int[] { tb.hashCode() });
        }

        tbResult = rightWord.toCharArray();
        for (Character tb : tbResult)
        {
          composingWord.addCharacter(tb.hashCode(), new int[] { tb.hashCode() });
        }

        inputHandler.beginBatchEdit();

        inputHandler.selectText(newSelStart -
            leftWord.length(), rightWord.length() + newSelStart);

        composingWord.setCursorPosition(leftWord.length());

        inputHandler.endBatchEdit();
        updateSuggestions();
      }
      else
      {
        // With no letters on either side, composition is abandoned.
        composingWord.clear();
        reset();
      }
    }

  }

  public void setKeyOptions(boolean isVibrationEnabled, boolean isSoundEnabled,
      boolean isPredictionEnabled)
  {
    soundEnabled = isSoundEnabled;
    vibrationEnabled = isVibrationEnabled;
    // loadSoundEffects can throw SecurityException. In that case sound is turned off instead of
    // crashing.
    if (soundEnabled)
    {
      try
      {
        inputHandler.loadSoundEffects();
      }
      catch (SecurityException e)
      {
        // the app running doesn't have the needed permission, so don't
        // use key sounds to prevent a crash
        soundEnabled = false;
      }
    }
    predictionEnabled = isPredictionEnabled;
    // Dictionaries are only closed here, never reopened; that needs loadDictionaries.
    if (!isPredictionEnabled)
    {
      closeDictionaries();
    }
  }

  /**
   * Reset the {@link #composingWord} and all the state variables in this
   * class.
   */
  public void reset()
  {
    inputHandler.finishComposing();
    clearSuggestions();
    composingWord.clear();
    composing = false;
  }

  /**
   * Clear all the suggestions from the view.
   */
  private void clearSuggestions()
  {
    // Passing null clears the suggestions.
    inputHandler.showSuggestions(null);
  }

  /**
   * Update the view with the words matching the prefix the user typed.
   */
  private void updateSuggestions()
  {
    if (!composing)
    {
      clearSuggestions();
      return;
    }

    List<CharSequence> suggestions =
        dictionaryManager.getSuggestions(composingWord);
    inputHandler.showSuggestions(suggestions);
    inputHandler.showSuggestionsView();
  }

  public void closeDictionaries()
  {
    dictionaryManager.close();
  }

  /**
   * Add a word with the given frequency to the {@link UserDictionary}.
   */
  public void addToUserDictionary(String userTypedWord, int frequency)
  {
    // userDictionary stays null until loadDictionaries has run while predicting.
    userDictionary.addWord(userTypedWord, frequency);
  }

  /**
   * Add a word to the {@link AutoDictionary}.
   */
  private void addAutoWord(AutoDictionary.AdditionType additionType)
  {
    // Nothing is recorded while prediction is off or before the auto dictionary is loaded.
    if (!predictionEnabled)
    {
      return;
    }

    if (autoDictionary != null)
    {
      String prevWord = composingWord.getText().toString();
      if (dictionaryManager.canAddWord(prevWord))
      {
        autoDictionary.addWord(composingWord, additionType, this);
      }
    }
  }

  public void loadDictionaries(Context context, boolean isPredictionEnabled,
      String[] supportedLanguages, String languageFallback)
  {
    // The handler's language index must lie within supportedLanguages.
    String language = supportedLanguages[inputHandler.getLanguageIndex()];

    if (isPredictionEnabled)
    {
      List<String> supported = new ArrayList<String>();
      supported.addAll(Arrays.asList(supportedLanguages));
      // With prediction on, the fallback replaces the current language whenever it is listed, and
      // the handler index follows. For example, ["en","pt"] with fallback "pt" gives index 1.
      if (supported.contains(languageFallback))
      {
        int languageIndex = supported.indexOf(languageFallback);
        inputHandler.setLanguageIndex(languageIndex);
        language = languageFallback;
      }
    }

    // Dictionaries are only created when the current field predicts, so onStartInput has to run
    // first.
    if (predicting)
    {
      WordDictionary dict;

      // 1st step get dictionary.
      dict = DictionaryFactory.createDictionary(language, context);

      // 2nd step store dictionary in dictionary manager
      dictionaryManager.setWordDictionary(dict);

      // 3rd step create autodictionary and store it
      autoDictionary =
          dictionaryManager.getDictionaryProvider().createAutoDictionary(context, language, this);
      dictionaryManager.setAutoDictionary(autoDictionary);

      // 4th step create userdict and store it
      userDictionary =
          dictionaryManager.getDictionaryProvider().createUserDictionary(context, language, this);
      dictionaryManager.setUserDictionary(userDictionary);
    }
  }

  public boolean isPredictionEnabled()
  {
    return predictionEnabled;
  }

  public void setShiftLocked(boolean shiftLocked)
  {
    shiftState.setLocked(shiftLocked);
    inputHandler.setShifted(shiftState.isShifted());
  }

  /**
   * Forwards system locale changes to the handler.
   */
  public class ChangeLocaleReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      inputHandler.onLocaleChanged();
    }

  }

  @Override
  public void onDictionaryLoaded(DictionaryLoadTask task)
  {
    inputHandler.onDictionaryLoaded();
  }

  @Override
  public void onDictionaryError(DictionaryLoadTask task, Exception e)
  {
    inputHandler.onDictionaryError();
  }
}

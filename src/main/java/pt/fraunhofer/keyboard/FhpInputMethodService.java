/*
 * Runs an Android input method that holds seven keyboard layouts and two KeyboardView instances,
 * and serves as the InputHandler that a KeyboardPresenter drives. Key callbacks from the views go
 * to the presenter, which calls back into the mode setters, the shift and suggestion methods, and
 * the text-editing wrappers around the current InputConnection. Views and layouts exist only after
 * onCreateInputView, and onStartInputView returns early until then. Vibration, sound and
 * suggestion preferences are read at creation and pushed again on every change. A short history of
 * layout names lets an orientation change bring back a symbols layout.
 */
package pt.fraunhofer.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FhpInputMethodService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, KeyboardView.OnKeyboardActionListener, InputHandler {

    private static final String TAG = "FhpInputMethodService";

    /**
     * Each view is inflated from its own layout resource; setTextMode and clearMode swap the shown
     * view between these two.
     */
    private KeyboardView normalInputView;
    private KeyboardView otherInputView;
    /**
     * Always one of the two views above, or null before onCreateInputView and after
     * closeKeyboardViews; setKeyboardLayout dereferences it without a check.
     */
    private KeyboardView currentInputView;

    /**
     * Stays null until onCreateCandidatesView runs, so showSuggestions checks it first.
     */
    private CandidateView candidateView;

    // Keyboard definitions
    private Keyboard qwertyKeyboard;
    private Keyboard qwertyEmailKeyboard;
    private Keyboard numberKeyboard;
    private Keyboard phoneKeyboard;
    private Keyboard dateKeyboard;
    private Keyboard symbolsKeyboard;
    private Keyboard symbols2Keyboard;
    /**
     * Compared by identity, not by content, in isSymbolsMode, isSymbols2Mode, updateShiftKey and
     * setKeyboardLayout.
     */
    private Keyboard currentKeyboard;
    /**
     * Set only by updateShiftKey from a qwerty layout; setShifted swaps its icon.
     */
    private Key shiftKey;

    /**
     * Set on an orientation change so the next onStartInputView skips presenter.onStartInput and
     * keeps the presenter's state.
     */
    private boolean skipNextStart;

    private KeyboardPresenter presenter;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private SharedPreferences prefs;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Holds the names "symbols", "symbols2" or "other", one per setKeyboardLayout call, and is
     * read by onConfigurationChanged.
     */
    private List<String> layoutHistory;

    /**
     * Written only when a non-symbol layout is set, so it keeps its value while a symbols layout
     * is showing.
     */
    private boolean emailMode;

    @Override
    public void onCreate() {
        super.onCreate();

        // Services
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered in onDestroy; until then every preference edit reaches
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        presenter = new KeyboardPresenter(this, this);
        // Seeds the presenter with the stored options, each defaulting to false when unset.
        presenter.setKeyOptions(prefs.getBoolean(getString(R.string.key_vibrate), false),
                prefs.getBoolean(getString(R.string.key_sound), false),
                prefs.getBoolean(getString(R.string.key_suggestions), false));

        layoutHistory = new ArrayList<>();
    }

    @Override
    public View onCreateInputView() {
        // Instantiate the keyboards
        qwertyKeyboard = new ProximityKeyboard(this, R.xml.qwerty);
        qwertyEmailKeyboard = new ProximityKeyboard(this, R.xml.qwerty_email);
        numberKeyboard = new ProximityKeyboard(this, R.xml.number_keyboard);
        phoneKeyboard = new ProximityKeyboard(this, R.xml.phone_keyboard);
        dateKeyboard = new ProximityKeyboard(this, R.xml.date_keyboard);
        symbolsKeyboard = new ProximityKeyboard(this, R.xml.symbols);
        symbols2Keyboard = new ProximityKeyboard(this, R.xml.symbols_2);

        // Set the keys that will be displayed on press
        initPressedKeys();

        // Release any previously created views before inflating new ones
        closeKeyboardViews();
        // A new LinearLayout is given as parent with attachToRoot false so layout parameters
        // resolve without attaching the view to it.
        normalInputView = (KeyboardView) getLayoutInflater()
                .inflate(R.layout.normal_input, new LinearLayout(getApplicationContext()), false);
        otherInputView = (KeyboardView) getLayoutInflater()
                .inflate(R.layout.other_input, new LinearLayout(getApplicationContext()), false);

        // Set the keyboard action listener
        normalInputView.setOnKeyboardActionListener(this);
        otherInputView.setOnKeyboardActionListener(this);

        // Initial keyboard
        currentInputView = normalInputView;
        // Needs currentInputView set on the line before; this also records "other" in the layout
        // history and clears emailMode.
        setKeyboardLayout(qwertyKeyboard);
        return currentInputView;
    }

    @Override
    public View onCreateCandidatesView() {
        candidateView = new CandidateView(this);
        // Gives the candidate view this service so that a picked suggestion can come back through
        // setSuggestionAt.
        candidateView.setService(this);
        return candidateView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);

        // Returns when the views were never created or were released, so no layout or presenter
        // work runs without them.
        if (currentInputView == null || otherInputView == null || normalInputView == null) {
            return;
        }

        if (skipNextStart) {
            skipNextStart = false;
        } else {
            presenter.onStartInput(info);
        }

        // Passes the available keyboard locales and the current system locale string;
        // onLocaleChanged makes the same call with true instead of false.
        presenter.loadDictionaries(this, false, getResources().getStringArray(R.array.keyboard_locales),
                getResources().getConfiguration().locale.toString());

        // Update the caps lock status
        updateShiftKey();
        updateCapsMode();
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        // The presenter is reset both here and in onFinishInputView, so no state carries over
        // between editors.
        presenter.reset();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Unlike closeKeyboardViews, this only calls closing on the views and keeps the references
        // for reuse.
        if (currentInputView != null) {
            currentInputView.closing();
        }

        if (otherInputView != null) {
            otherInputView.closing();
        }

        if (normalInputView != null) {
            normalInputView.closing();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        presenter.reset();
    }

    @Override
    public void onDestroy() {
        // Views are released and the listener removed before the presenter frees dictionaries and
        // its locale receiver.
        closeKeyboardViews();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        presenter.closeDictionaries();
        presenter.unregisterLocaleReceiver(this);
        super.onDestroy();
    }

    private void closeKeyboardViews() {
        // Clear acquired resources
        if (currentInputView != null) {
            currentInputView.closing();
            currentInputView = null;
        }

        if (otherInputView != null) {
            otherInputView.closing();
            otherInputView = null;
        }

        if (normalInputView != null) {
            normalInputView.closing();
            normalInputView = null;
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        // When the keyboard is not visible, selection changes only reset the presenter and do not
        // update caps or suggestions.
        if (currentInputView == null || !currentInputView.isShown()) {
            presenter.reset();
            return;
        }

        updateCapsMode();

        if (getCurrentInputConnection() == null) {
            return;
        }

        presenter.onUpdateSelection(newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        // Only show if suggestion option is selected
        super.setCandidatesViewShown(presenter.isPredictionEnabled() && shown);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change between orientations counts; skipNextStart is set whatever layout is
        // restored.
        if (newConfig.orientation != orientation) {
            // Handle orientation change between portrait and landscape by reloading the view with the same layout
            orientation = newConfig.orientation;
            skipNextStart = true;
            // The entry third from the end picks the layout: with history ["symbols", "other",
            // "other"] index 0 gives "symbols" and symbolsKeyboard is set again, which clears the
            // history to ["symbols"]; "other" there leaves the layout as it is.
            if (layoutHistory.size() > 2) {
                switch (layoutHistory.get(layoutHistory.size() - 3)) {
                    case "symbols":
                        setKeyboardLayout(symbolsKeyboard);
                        break;
                    case "symbols2":
                        setKeyboardLayout(symbols2Keyboard);
                        break;
                }
            }
        }
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onDictionaryError() {
        Toast.makeText(this, "Failed to load the dictionaries...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEnterKey() {
        // Looks for the input method whose package name matches the literal in
        // findGoogleSearchImeId and switches to it; when none is found, the enter key does nothing
        // here.
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        String googleImeId = findGoogleSearchImeId(inputMethodManager);

        if (googleImeId != null) {
            // setInputMethod needs the token of this service's own input window, taken from the
            // dialog window's attributes.
            IBinder token = getWindow().getWindow().getAttributes().token;
            inputMethodManager.setInputMethod(token, googleImeId);
        }
    }

    /**
     * Returns the id of the first installed input method whose package name equals the literal, or
     * null when there is none.
     */
    private String findGoogleSearchImeId(InputMethodManager inputMethodManager) {
        List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getInputMethodList();

        for (InputMethodInfo info : inputMethodInfoList) {
            if (info.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                return info.getId();
            }
        }

        return null;
    }

    @Override
    public void setTextMode() {
        // Neither mode swap calls setKeyboardLayout, so currentKeyboard and the layout history
        // stay unchanged.
        setInputView(normalInputView);
        currentInputView = normalInputView;
    }

    @Override
    public void clearMode() {
        setInputView(otherInputView);
        currentInputView = otherInputView;
    }

    @Override
    public void setNumberMode() {
        setKeyboardLayout(numberKeyboard);
    }

    @Override
    public void setPhoneMode() {
        setKeyboardLayout(phoneKeyboard);
    }

    @Override
    public void setDateTimeMode() {
        setKeyboardLayout(dateKeyboard);
    }

    @Override
    public void setEmailMode() {
        // Caps mode is recomputed right after the switch so the shift state fits the field on the
        // new layout.
        setKeyboardLayout(qwertyEmailKeyboard);
        updateCapsMode();
    }

    @Override
    public void setQwertyMode() {
        setKeyboardLayout(qwertyKeyboard);
        updateCapsMode();
    }

    @Override
    public void refreshKeyboard() {
        // Only hides the candidate strip; the keyboard layout itself is untouched.
        setCandidatesViewShown(false);
    }

    @Override
    public void showSuggestionsView() {
        setCandidatesViewShown(true);
    }

    @Override
    public void showSuggestions(List<CharSequence> suggestions) {
        // Notify suggestions view of new list
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions);
        }
    }

    @Override
    public void setSymbolsMode() {
        setKeyboardLayout(symbolsKeyboard);
    }

    @Override
    public void setSymbols2Mode() {
        setKeyboardLayout(symbols2Keyboard);
    }

    @Override
    public boolean isSymbolsMode() {
        // True only while symbolsKeyboard is showing.
        return symbolsKeyboard == currentKeyboard;
    }

    @Override
    public boolean isSymbols2Mode() {
        // Likewise true only while symbols2Keyboard is showing.
        return symbols2Keyboard == currentKeyboard;
    }

    @Override
    public boolean isEmailMode() {
        // Reflects the last non-symbol layout set, so it stays true while symbols are shown from
        // the email layout.
        return emailMode;
    }

    @Override
    public void vibrate() {
        if (vibrator != null) {
            // A fixed 50 ms pulse, skipped when the system has no vibrator service.
            vibrator.vibrate(50);
        }
    }

    @Override
    public void playSoundEffect(int effectType) {
        // Plays the effect at half volume.
        audioManager.playSoundEffect(effectType, 0.5f);
    }

    @Override
    public void loadSoundEffects() {
        audioManager.loadSoundEffects();
    }

    @Override
    public void setShifted(boolean shifted) {
        // The view's shift state and the shift key icon are updated separately; the icon changes
        // only once updateShiftKey has found a shift key.
        if (currentInputView != null) {
            currentInputView.setShifted(shifted);
        }

        if (shiftKey != null) {
            Drawable drawable = shifted ? ContextCompat.getDrawable(this, R.drawable.ic_keyboard_caps) : ContextCompat.getDrawable(this, R.drawable.ic_keyboard_smallcaps);
            shiftKey.icon = drawable;
        }
    }

    @Override
    public void commitCharacter(int code) {
        // The code is cast to a char and sent through the service's sendKeyChar rather than
        // committed as text.
        sendKeyChar((char) code);
    }

    @Override
    public void commitText(CharSequence text) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // A newCursorPosition of 1 puts the cursor just after the committed text.
            inputConnection.commitText(text, 1);
        }
    }

    @Override
    public void beginBatchEdit() {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.beginBatchEdit();
        }
    }

    @Override
    public void endBatchEdit() {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.endBatchEdit();
        }
    }

    @Override
    public void deleteBackward() {
        // Deletes one character before the cursor and none after it.
        deleteSurroundingText(1, 0);
    }

    @Override
    public void finishComposing() {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.finishComposingText();
        }
    }

    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.setComposingText(text, newCursorPosition);
        }
    }

    @Override
    public void selectText(int start, int end) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // Marks the range as the composing region; it does not move the selection.
            inputConnection.setComposingRegion(start, end);
        }
    }

    @Override
    public CharSequence getTextBeforeCursor(int n) {
        // Falls back to an empty string when no editor is connected.
        CharSequence textBeforeCursor = "";
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            textBeforeCursor = inputConnection.getTextBeforeCursor(n, 0);
        }
        return textBeforeCursor;
    }

    @Override
    public CharSequence getTextAfterCursor(int n) {
        CharSequence textAfterCursor = "";
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            textAfterCursor = inputConnection.getTextAfterCursor(n, 0);
        }
        return textAfterCursor;
    }

    @Override
    public int getCursorPosition() {
        int cursorPosition = 0;
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // The absolute cursor is startOffset plus selectionStart, e.g. 100 + 5 gives 105; with
            // no connection or no extracted text the result is 0.
            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText == null) {
                return cursorPosition;
            }
            cursorPosition = extractedText.startOffset + extractedText.selectionStart;
        }
        return cursorPosition;
    }

    @Override
    public void setCursorPosition(int n) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // Equal start and end collapse the selection to a cursor at n.
            inputConnection.setSelection(n, n);
        }
    }

    @Override
    public void onLocaleChanged() {
        // Same dictionary load as in onStartInputView but with the flag set to true.
        presenter.loadDictionaries(this, true, getResources().getStringArray(R.array.keyboard_locales),
                getResources().getConfiguration().locale.toString());
    }

    @Override
    public void setLanguageIndex(int languageIndex) {
        // apply writes in the background and also fires onSharedPreferenceChanged, which reloads
        // dictionaries when suggestions are on.
        prefs.edit().putInt(getString(R.string.key_input_language), languageIndex).apply();
    }

    @Override
    public int getLanguageIndex() {
        // The fallback index is the system locale's position in keyboard_locales, else 0; e.g.
        // with ["en_US", "pt_PT"] and system locale "pt_PT" it is 1, and a stored preference wins
        // over it.
        int selectedLanguageIndex = 0;
        List<String> locales = new ArrayList<>();
        locales.addAll(Arrays.asList(getResources().getStringArray(R.array.keyboard_locales)));

        String currLocale = getResources().getConfiguration().locale.toString();
        if (locales.contains(currLocale)) {
            selectedLanguageIndex = locales.indexOf(currLocale);
        }

        return prefs.getInt(getString(R.string.key_input_language), selectedLanguageIndex);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All three options are read again and sent on any change, whatever key changed.
        boolean vibration = prefs.getBoolean(getString(R.string.key_vibrate), false);
        boolean sound = prefs.getBoolean(getString(R.string.key_sound), false);
        boolean suggestions = prefs.getBoolean(getString(R.string.key_suggestions), false);
        presenter.setKeyOptions(vibration, sound, suggestions);
        // Dictionaries reload only when suggestions are on and the change was to the suggestions
        // or input language key.
        if (suggestions && (key.equals(getString(R.string.key_suggestions)) || key.equals(getString(R.string.key_input_language)))) {
            presenter.loadDictionaries(this, false, getResources().getStringArray(R.array.keyboard_locales),
                    getResources().getConfiguration().locale.toString());
        }
    }

    @Override
    public void onPress(int primaryCode) {
        // A press goes to onKeyEvent, a release to onShift, and the full key code to onKey below,
        // so the presenter sees each stage separately.
        presenter.onKeyEvent(primaryCode);
    }

    @Override
    public void onRelease(int primaryCode) {
        presenter.onShift(primaryCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, if the view consumes it (for example to dismiss a popup), the
        // event stops here; repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentInputView != null) {
                if (currentInputView.handleBack()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        presenter.onKey(primaryCode, keyCodes);
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void onDictionaryLoaded() {
    }

    /**
     * Entry point for the candidate view, which is given this service in onCreateCandidatesView.
     */
    public void setSuggestionAt(int index, CharSequence suggestion) {
        presenter.pickSuggestion(index, suggestion);
    }

    /**
     * Each call lists the key codes whose keys get the pressed flag on one layout; codes not found
     * on that layout are skipped.
     */
    private void initPressedKeys() {
        // Each keyboard has its own keys to display slightly on press
        // qwerty
        markPressedKeys(qwertyKeyboard, Keyboard.KEYCODE_SHIFT, 10, Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE);

        // symbols
        markPressedKeys(symbolsKeyboard, Keyboard.KEYCODE_ALT, 10, Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE);

        // symbols 2
        markPressedKeys(symbols2Keyboard, Keyboard.KEYCODE_ALT, 10, Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE);

        // email
        markPressedKeys(qwertyEmailKeyboard, Keyboard.KEYCODE_SHIFT, 10, Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE, 64, 46);

        // date
        markPressedKeys(dateKeyboard, Keyboard.KEYCODE_DELETE, 58);

        // numbers
        markPressedKeys(numberKeyboard, Keyboard.KEYCODE_DELETE, 44, 46);

        // phone
        markPressedKeys(phoneKeyboard, Keyboard.KEYCODE_DELETE, 35, 42, 46);
    }

    /**
     * For each code, only the first key whose primary code matches is marked; other keys with the
     * same code stay as they are.
     */
    private void markPressedKeys(Keyboard keyboard, int... keyCodes) {
        List<Key> keys = keyboard.getKeys();
        for (int j = 0; j < keyCodes.length; j++) {
            for (int i = 0; i < keys.size(); i++) {
                Key key = keys.get(i);
                if (key.codes[0] == keyCodes[j]) {
                    key.pressed = true;
                    break;
                }
            }
        }
    }

    /**
     * Silently does nothing when no editor is connected, like the other InputConnection wrappers.
     */
    private void deleteSurroundingText(int leftN, int rightN) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.deleteSurroundingText(leftN, rightN);
        }
    }

    /**
     * On any layout other than the two qwerty ones, shiftKey keeps whatever key it held before.
     */
    private void updateShiftKey() {
        if (currentKeyboard == qwertyKeyboard || currentKeyboard == qwertyEmailKeyboard) {
            List<Key> keys = currentKeyboard.getModifierKeys();
            for (int i = 0; i < keys.size(); i++) {
                Key currentKey = keys.get(i);
                if (currentKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    shiftKey = currentKey;
                    break;
                }
            }
        }
    }

    /**
     * The view gets the layout before currentKeyboard is updated, and then its name is appended to
     * the history.
     */
    private void setKeyboardLayout(Keyboard keyboard) {
        currentInputView.setKeyboard(keyboard);
        currentKeyboard = keyboard;

        String layoutName;
        if (keyboard == symbolsKeyboard) {
            layoutHistory.clear();
            layoutName = "symbols";
        } else if (keyboard == symbols2Keyboard) {
            layoutHistory.clear();
            layoutName = "symbols2";
        } else {
            // Cut list size if over 20
            if (layoutHistory.size() > 20) {
                layoutHistory.clear();
            }
            this.emailMode = keyboard == qwertyEmailKeyboard;
            layoutName = "other";
        }

        layoutHistory.add(layoutName);
    }

    // Update the caps lock mode according to the current info
    private void updateCapsMode() {
        // A nonzero result from getCursorCapsMode means the editor wants capitals at the cursor;
        // fields with input type TYPE_NULL, or no connection, leave caps at 0 and shift unlocked.
        int caps = 0;
        InputConnection inputConnection = getCurrentInputConnection();
        EditorInfo info = getCurrentInputEditorInfo();
        if (inputConnection != null && info != null && info.inputType != InputType.TYPE_NULL) {
            caps = inputConnection.getCursorCapsMode(info.inputType);
        }
        presenter.setShiftLocked(caps != 0);
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Outside fullscreen, the app's content area is measured to the visible top of the input
        // window instead of the default content top.
        if (!this.isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }
}

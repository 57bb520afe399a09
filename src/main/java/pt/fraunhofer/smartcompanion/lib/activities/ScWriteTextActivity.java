/*
 * Shows a text entry screen and returns what the user typed under USER_INPUT_KEY with RESULT_OK.
 * Launch extras choose between the write_text_small field, with a given input type and hint, and
 * the write_text field, and can also supply a title, starting text and a validator. On start,
 * unless the user has already answered, it checks whether a specific input method is enabled and
 * selected and asks through QuestionDialogActivity; the answers come back under request codes 5
 * and 4. On resume it focuses the field, forces the soft keyboard open and adds a layout listener
 * that finishes the screen once the keyboard is seen to close. onPause removes that listener and
 * hides the keyboard.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.KeyboardResizer;
import pt.fraunhofer.smartcompanion.lib.validation.Validator;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;

public class ScWriteTextActivity extends FragmentActivity {

    private static final String TAG = ScWriteTextActivity.class.getSimpleName();

    /**
     * The extra keys are built from this class's name; ScInsertNumberActivity reads TITLE_KEY and
     * FULL_SCREEN_KEY as well.
     */
    public static final String TITLE_KEY = TAG + ".TITLE_KEY";
    public static final String FULL_SCREEN_KEY = TAG + ".FULL_SCREEN";
    public static final String EDIT_TEXT_TEXT_KEY = TAG + ".EDIT_TEXT_TEXT_KEY";
    /**
     * Result extra key for the entered text; confirm writes it into the launching Intent.
     */
    public static final String USER_INPUT_KEY = TAG + ".USER_INPUT_KEY";
    public static final String INPUT_TYPE_KEY = TAG + ".INPUT_TYPE_KEY";
    public static final String HINT_RESOURCE_KEY = TAG + ".HINT_RESOURCE_KEY";

    private ActivityHeader header;
    private EditText editText;

    /**
     * Component id of the wanted input method, built in onCreate from this app's package name. It
     * is compared with the ids of enabled methods and with the default input method setting.
     */
    private String keyboardServiceId;
    private SharedPreferences preferences;

    private Validator validator;
    /**
     * Kept so removeLayoutListener can unregister the same instance; each onResume replaces it
     * with a new one.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * focusHandler sets this one second after the keyboard is requested; hideKeyboard clears it on
     * success, and the layout listener clears it when it sees the keyboard close. The close check
     * fires only while it is true.
     */
    protected boolean keyboardVisible = false;

    /**
     * Running total of heightDiff over all layout passes, so the close check can fire only after
     * the layout has been covered by more than 200 px in total.
     */
    private int layoutShift = 0;

    /**
     * WeakActivityHandler holds the activity weakly, so a pending delayed message does not keep a
     * finished activity alive.
     */
    protected final Handler focusHandler = new WeakActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyboardServiceId = getPackageName() + "/pt.fraunhofer.keyboard.FhpInputMethodService";
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.sc_write_text_activity);

        initViews();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm();
                }
                // Returning false lets the editor go on with its default action handling after
                // confirm.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 answers the "not enabled" question. Yes opens the input method settings; any
        // other result stores the flag so the question is not asked again. After yes the flag
        // stays unset, so the next onStart checks again.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            } else {
                preferences.edit().putBoolean("glp_keyboard_question", true).apply();
            }
        } else if(requestCode == 4) {
            if (resultCode == RESULT_OK) {
            InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mImm.showInputMethodPicker();
            }
            preferences.edit().putBoolean("glp_keyboard_question", true).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested before the listener is added; the listener relies on
        // keyboardVisible, which focusHandler sets later.
        requestInputFocus();
        addLayoutListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkKeyboardSetup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before the keyboard is hidden, so this hide is not taken as the
        // user closing the keyboard and does not finish the screen.
        removeLayoutListener();
        hideKeyboard();
    }

    private void initViews() {
        header = (ActivityHeader) findViewById(R.id.activity_header);

        findViewById(R.id.button_confirm).setOnClickListener(confirmClickListener);

        Intent originIntent = getIntent();
        if (originIntent.hasExtra(FULL_SCREEN_KEY) && originIntent.getBooleanExtra(FULL_SCREEN_KEY, false)) {
            hideHeaderAndStatusBar(this);
        }

        // decides if it shows small Text or big text
        if (originIntent.hasExtra(INPUT_TYPE_KEY)) {
            // Any INPUT_TYPE_KEY extra selects the small field; the type falls back to
            // TYPE_CLASS_TEXT if the extra is not an int.
            editText = (EditText) findViewById(R.id.write_text_small);
            editText.setVisibility(View.VISIBLE);
            int inputType = getIntent().getIntExtra(INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
            editText.setInputType(inputType);
            // Only a value exactly equal to TYPE_TEXT_VARIATION_PASSWORD shows the masking and the
            // show-password checkbox.
            if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
                findViewById(R.id.layoutPasswordOption).setVisibility(View.VISIBLE);
                ((FlatCheckBox)findViewById(R.id.passwordCheckBox)).setOnCheckedChangeListener(new PasswordToggleListener());
            }
            // The callers put the hint text itself.
            String hint = originIntent.getStringExtra(HINT_RESOURCE_KEY);
            if (hint != null) {
                editText.setHint(hint);
            }
        } else {
            editText = (EditText) findViewById(R.id.write_text);
            editText.setVisibility(View.VISIBLE);
        }

        if (originIntent.getStringExtra(TITLE_KEY) != null) {
            setTitle(originIntent.getStringExtra(TITLE_KEY));
        }

        // Starting text is placed with the cursor at its end; null or empty text leaves the field
        // blank.
        if (!TextUtils.isEmpty(originIntent.getStringExtra(EDIT_TEXT_TEXT_KEY))) {
            editText.setText(originIntent.getStringExtra(EDIT_TEXT_TEXT_KEY));
            editText.setSelection(editText.getText().length());
        }

        // Here the validation extra is read only as an int and passed to
        // Validator.createValidator.
        if (originIntent.hasExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA")) {
            validator = Validator.createValidator(originIntent.getIntExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", -1));
        }
    }

    private void setTitle(String title){
        header.setTitle(title);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_confirm) {
                confirm();
            }
        }
    };

    /**
     * A failed validation shows the validator's message and keeps the screen open. The result
     * reuses the launching Intent, so every launch extra comes back together with USER_INPUT_KEY.
     */
    private void confirm() {
        if (validator != null) {
            if (editText.getText() != null) {
                if (!validator.validate(editText.getText().toString())) {
                    showInformDialog(validator.getErrorMessage(this));
                    return;
                }
            }
        }
        Intent data = getIntent();
        data.putExtra(USER_INPUT_KEY, String.valueOf(editText.getText()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * RESULT_CANCELED is set before onBackPressed, whose default handling finishes the activity
     * with that result.
     */
    public void onBackButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    public void showInformDialog(String message) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        // Tells the dialog whether the screen is currently in landscape.
        intent.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        startActivity(intent);
    }

    // ---------------------------------------
    // -                                     -
    // -          KEYBOARD METHODS           -
    // -                                     -
    // ---------------------------------------

    private void checkKeyboardSetup() {
        // Does nothing once "glp_keyboard_question" is stored as true. Otherwise it first asks
        // whether the service is enabled at all, and only if it is, whether it is the default; the
        // return after the first dialog keeps both questions from showing at once.
        InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (!preferences.getBoolean("glp_keyboard_question", false)) {
            List<InputMethodInfo> list = mImm.getEnabledInputMethodList();
            boolean enabled = false;

            for (InputMethodInfo method : list) {
                if (method.getId().equals(keyboardServiceId)) {
                    enabled = true;
                    break;
                }
            }

            if (!enabled) {
                Intent intent = new Intent(this, QuestionDialogActivity.class);
                intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.glp_keyboard_not_enabled));
                startActivityForResult(intent, 5);
                return;
            }

            // DEFAULT_INPUT_METHOD holds the current default input method's id, in the same form
            // as InputMethodInfo.getId().
            String currMethod = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);

            if (!currMethod.equals(keyboardServiceId)) {
                Intent intent = new Intent(this, QuestionDialogActivity.class);
                intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.glp_keyboard_not_selected));
                startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * Method to request focus on the EditText field and to open the soft keyboard
     */
    private void requestInputFocus() {
        // This is skipped while keyboardVisible is true; KeyboardResizer is attached on every call
        // either way.
        if (!keyboardVisible) {
            editText.requestFocus();
            // The delayed message's what value, 789, must match the case in WeakActivityHandler.
            showSoftInput(editText);
            // marks the keyboard as visible after a short delay
            focusHandler.sendEmptyMessageDelayed(789, 1000/*delay millis*/);
        }

        KeyboardResizer.attach(this);
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which hideKeyboard does
     * in onPause.
     */
    public void showSoftInput(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(
                view, InputMethodManager.SHOW_FORCED);
    }

    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ScWriteTextActivity> activityRef;

        WeakActivityHandler(ScWriteTextActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final ScWriteTextActivity activity = activityRef.get();

            // The activity may be collected before the delayed message arrives; then the message
            // is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 789: {
                    activity.keyboardVisible = true;
                    break;
                }
            }
        }
    }

    private void addLayoutListener() {
        final View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            final ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
            if (viewTreeObserver != null) {

                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        // heightDiff is the root view's height minus the visible frame's height,
                        // so it grows while the keyboard covers the window. For example, a 1920 px
                        // root with an 1100 px visible frame gives 820.
                        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);

                        layoutShift = layoutShift + heightDiff;

                        // Fires when the running total is over 200, this pass shows nothing
                        // covered, and the keyboard was marked visible. That is taken as the user
                        // closing the keyboard, and the screen finishes with the default
                        // RESULT_CANCELED.
                        if (layoutShift > 200 && heightDiff == 0 && keyboardVisible) {
                            keyboardVisible = false;
                            //Keyboard is hidden!
                            finish();
                            AppLog.logDebugWithTag(TAG, " mOnGlobalLayoutListener" + this);
                        }
                    }
                };
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                AppLog.logDebugWithTag(TAG, " mOnGlobalLayoutListener" + layoutListener);
            }
        }
    }

    private void removeLayoutListener() {
        final View activityRootView = findViewById(android.R.id.content);
        if (activityRootView != null) {
            final ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
            if (viewTreeObserver != null && layoutListener != null) {
                // Before JELLY_BEAN only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    /**
     * If hiding throws, keyboardVisible is set to true, which leaves the layout listener's close
     * check armed.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            keyboardVisible = false;
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "Caught exception removing keyboard");
            e.printStackTrace();
            keyboardVisible = true;
        }
    }

    /**
     * Static, so ScInsertNumberActivity can call it on its own activity; the activity's layout
     * must contain the activity_header and status_bar_fragment views.
     */
    public static void hideHeaderAndStatusBar(Activity activity) {
        ((ActivityHeader)activity.findViewById(R.id.activity_header)).hideBackAndAction();

        // FULLSCREEN
        activity.findViewById(R.id.status_bar_fragment).setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /*
        Password specific methods
     */

    private class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // A null transformation shows the password as plain text. The cursor is put back at
            // the end after each switch in either direction.
            if(isChecked) {
                editText.setTransformationMethod(null);
                editText.setSelection(editText.getText().length());
            } else {
                editText.setTransformationMethod(new PasswordTransformationMethod());
                editText.setSelection(editText.getText().length());
            }
        }
    }
}

/*
 * Provides an abstract screen for entering a number, either on a twelve-key pad or by speech
 * recognition, and returns it to the caller as an activity result. onCreate checks for a speech
 * app and an active network, wires the keypad, and then reads optional launch extras for full
 * screen, a validator, a title and a unit label. Each key press goes through padClickListener to
 * appendDigit or deleteLastDigit, which change the shared numberBuffer and then copy its text into
 * numberView. confirmResult checks the shown text against the validator, if there is one, before
 * setting RESULT_OK and finishing; back and cancel set RESULT_CANCELED. Subclasses can override
 * confirm to hand their own result Intent to confirmResult.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.validation.Validator;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public abstract class ScInsertNumberActivity extends FragmentActivity {

    private static final String TAG = ScInsertNumberActivity.class.getSimpleName();

    /**
     * Intent extra key for a unit label; onCreate passes its value to setUnitText, which makes the
     * unit view visible.
     */
    public static final String UNIT_EXTRA_KEY = TAG + ".unit";

    private ActivityHeader header;

    /**
     * Set once in onCreate by checkSpeechSupport and checkNetwork and not refreshed later, so
     * startVoiceInput sees the state from when the screen opened.
     */
    private boolean hasVoiceApp = false;
    private boolean hasNetwork = false;
    /**
     * Number of characters that fit at the largest text size; -1 means not yet measured, and
     * adjustTextSize computes it once from the first non-empty text.
     */
    private int maxDigits = -1;

    protected TextView numberView;
    /**
     * Holds the number being typed; key presses and speech results change it first and then copy
     * getNumber() into numberView.
     */
    protected Phone.DialString numberBuffer;
    /**
     * Stays null when the launching Intent has no validation extra, and then confirmResult accepts
     * any text.
     */
    protected Validator validator;

    /**
     * A held backspace starts repeating only after 2000 ms. It then deletes every 50 ms until
     * ACTION_UP or ACTION_CANCEL.
     */
    private static final long BACKSPACE_REPEAT_DELAY_MS = TimeUnit.SECONDS.toMillis(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews and the extra handling below, because both look
        // up views by id.
        setContentView(R.layout.insert_number_activity);

        // Both checks run before the microphone button exists, so startVoiceInput always reads
        // flags that are already set.
        checkSpeechSupport();
        checkNetwork();
        setupViews();
        Intent originIntent = getIntent();
        // Only an explicit true hides the header, because the default is false. The key is shared
        // with ScWriteTextActivity, so both screens take the same launch extra.
        if (originIntent.hasExtra(ScWriteTextActivity.FULL_SCREEN_KEY) && originIntent.getBooleanExtra(ScWriteTextActivity.FULL_SCREEN_KEY, false)) {
            ScWriteTextActivity.hideHeaderAndStatusBar(this);
        }
        // The validation extra may hold a Parcelable validator or an int reference. A non-null
        // Parcelable is used as is; otherwise the int goes to Validator.createValidator, with -1
        // if the extra is not an int.
        if (originIntent.hasExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA")) {
            if (originIntent.getParcelableExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA") != null) {
                validator = originIntent.getParcelableExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA");
                AppLog.logDebugWithTag(TAG, "Validator ref is Parcelable");
            } else {
                AppLog.logDebugWithTag(TAG, "Validator ref is int");
                validator = Validator.createValidator(originIntent.getIntExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", -1));
            }
        }
        // The title is set after setupViews because setTitle writes into header, which setupViews
        // assigns.
        if (getIntent().hasExtra(ScWriteTextActivity.TITLE_KEY)) {
            setTitle(getIntent().getStringExtra(ScWriteTextActivity.TITLE_KEY));
        }

        if (getIntent().hasExtra(UNIT_EXTRA_KEY)) {
            setUnitText(getIntent().getStringExtra(UNIT_EXTRA_KEY));
        }
    }

    /**
     * Saves the text in the TextView in case it has a value
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Empty text is not saved, so onRestoreInstanceState finds no "number" key and keeps the
        // new, empty buffer.
        TextView numberTextView = (TextView) findViewById(R.id.number);
        if (!String.valueOf(numberTextView.getText()).equals("")) {
            savedInstanceState.putString("number", String.valueOf(numberTextView.getText()));
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the text in the TextView in case it has a value
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The buffer must be refilled as well as the view, because onCreate built a new empty
        // buffer and later key presses append to it.
        super.onRestoreInstanceState(savedInstanceState);
        TextView numberTextView = (TextView) findViewById(R.id.number);
        if (savedInstanceState.getString("number") != null) {
            numberBuffer.setNumber(savedInstanceState.getString("number"));
            numberTextView.setText(savedInstanceState.getString("number"));
        }
    }

    public void onActionButtonClick(View view) {
        confirm();

    }

    /**
     * Validation runs on the text in numberView, not on numberBuffer. On failure an inform dialog
     * shows the validator's message and the screen stays open; with null data the result carries
     * no extras.
     */
    protected void confirmResult(Intent data) {
        AppLog.logDebugWithTag(TAG, "onClickContinue...");
        if (validator != null) {
            AppLog.logDebugWithTag(TAG, "Validating...");
            if (numberView.getText() != null) {
                if (!validator.validate(numberView.getText().toString())) {
                    AppLog.logDebugWithTag(TAG, "Invalid!");
                    showInformDialog(validator.getErrorMessage(this));
                    return;
                }
            }
            AppLog.logDebugWithTag(TAG, "Valid!");
        }

        if (data != null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    /**
     * The default confirm returns RESULT_OK with no data.
     */
    protected void confirm() {
        confirmResult(null);
    }

    protected void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Back goes through cancel, so the caller gets RESULT_CANCELED instead of the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    public void onBackButtonClick(View view) {
        cancel();
    }

    private void setupViews() {
        header = (ActivityHeader) findViewById(R.id.activity_header);
        // The buffer is given the device locale's country code.
        numberBuffer = new Phone.DialString(Locale.getDefault().getCountry());
        numberView = (TextView) findViewById(R.id.number);

        // The header's action button becomes the microphone that starts speech input.
        header.showActionButton(R.drawable.ic_micro, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });

        // All twelve keys share one listener, which maps each view id to its character.
        findViewById(R.id.buttonPad0).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad1).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad2).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad3).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad4).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad5).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad6).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad7).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad8).setOnClickListener(padClickListener);
        findViewById(R.id.buttonPad9).setOnClickListener(padClickListener);
        findViewById(R.id.button_star).setOnClickListener(padClickListener);
        findViewById(R.id.button_cardinal).setOnClickListener(padClickListener);

        // Backspace gets two listeners: a click deletes one character per tap, and a touch
        // listener handles hold-to-repeat. onTouch returns false, so the click still fires.
        ImageView backspace = (ImageView) findViewById(R.id.button_backspace);

        backspace.setOnClickListener(padClickListener);
        backspace.setOnTouchListener(new View.OnTouchListener() {
            // The Handler is created on the main thread during onCreate, so repeatRunnable and its
            // deletions run on the UI thread.
            final Handler handler = new Handler();
            final Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    deleteLastDigit();
                    // The runnable posts itself again, so it keeps deleting until removeCallbacks.
                    // For example, a 3000 ms hold gives the first repeat deletion at 2000 ms and
                    // about 20 more before release.
                    handler.postDelayed(this, 50);
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.postDelayed(repeatRunnable, BACKSPACE_REPEAT_DELAY_MS);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Removing the callback on both UP and CANCEL stops the repeat when the finger
                    // lifts or the gesture is taken away.
                    handler.removeCallbacks(repeatRunnable);
                }
                return false;
            }
        });
    }

    /**
     * Any activity that answers ACTION_RECOGNIZE_SPEECH counts as a voice app; an empty list
     * leaves hasVoiceApp false.
     */
    private void checkSpeechSupport() {
        final PackageManager pm = getPackageManager();
        final Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        final List<ResolveInfo> activitiesFound = pm.queryIntentActivities(speechIntent, 0);
        if (activitiesFound.size() != 0) {
            hasVoiceApp = true;
        }
    }

    /**
     * This only checks that an active network exists; a null NetworkInfo leaves hasNetwork false.
     */
    private void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            hasNetwork = true;
        }
    }

    /**
     * The checks run in order, so with neither a voice app nor a network only the voice-app dialog
     * appears.
     */
    private void startVoiceInput() {
        if(!hasVoiceApp) {
            showNoVoiceAppDialog();
        } else if(!hasNetwork) {
            showNoNetworkDialog();
        } else {
            // Request code 1234 must match the check in onActivityResult.
            int REQUEST_CODE = 1234;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_speech_recognition));
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Up to five transcriptions are requested; onActivityResult takes the first one that
            // contains a digit.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes skip this block and go straight to super.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String temp = "";
            AppLog.logDebugWithTag(TAG, "MATCHES: ");
            for (int i = 0; i < matches.size(); i++) {
                String match = matches.get(i);
                AppLog.logDebugWithTag(TAG, match);
                // Every non-digit is stripped, so "call 91 234" becomes "91234", and star and hash
                // are lost too. The loop stops at the first match that keeps any digit; otherwise
                // temp ends as an empty string.
                temp = match.replaceAll("\\D", "");
                if (temp.length() > 0) {
                    break;
                }
            }
            // The buffer is replaced rather than appended to, so speech overwrites any typed
            // number. An empty result clears the number and then shows the no-matches dialog.
            numberBuffer.setNumber(temp);
            numberView.setText(numberBuffer.getNumber());
            if (temp.length() == 0) {
                showNoMatchesDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If there is no Internet connection available in the moment, shows a dialog
     */
    private void showNoNetworkDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.text_no_network));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    /**
     * If there is no speech recognition app in the device, shows a dialog
     */
    private void showNoVoiceAppDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.text_no_voice_app));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    /**
     * If there are no matches after recording with the microphone
     */
    private void showNoMatchesDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.text_no_matches_found));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    private final View.OnClickListener padClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.buttonPad1) {
                appendDigit("1");
            } else if (id == R.id.buttonPad2) {
                appendDigit("2");
            } else if (id == R.id.buttonPad3) {
                appendDigit("3");
            } else if (id == R.id.buttonPad4) {
                appendDigit("4");
            } else if (id == R.id.buttonPad5) {
                appendDigit("5");
            } else if (id == R.id.buttonPad6) {
                appendDigit("6");
            } else if (id == R.id.buttonPad7) {
                appendDigit("7");
            } else if (id == R.id.buttonPad8) {
                appendDigit("8");
            } else if (id == R.id.buttonPad9) {
                appendDigit("9");
            } else if (id == R.id.button_star) {
                appendDigit("*");
            } else if (id == R.id.buttonPad0) {
                appendDigit("0");
            } else if (id == R.id.button_cardinal) {
                appendDigit("#");
            } else if (id == R.id.button_backspace) {
                deleteLastDigit();
            }
        }
    };

    /**
     * Public, so callers can feed characters in directly. Each call resizes the text and then
     * checks for the hidden code.
     */
    public void appendDigit(String digit) {
        numberBuffer.appendDigits(digit);
        numberView.setText(numberBuffer.getNumber());
        adjustTextSize(numberView);
        checkSpecialCode();
    }

    // A hidden dial code opens the splash screen
    private void checkSpecialCode() {
        // The whole current number is compared, so it matches only when nothing else was typed
        // before the code. Each exact match starts the splash screen.
        if(numberBuffer.getNumber().equalsIgnoreCase("#347*")){
            final Intent intent = new Intent(this, ScSplashScreenActivity.class);
            startActivity(intent);
        }
    }

    public void deleteLastDigit() {
        // Checking the view's text keeps an empty number from reaching the buffer's delete; the
        // text size is readjusted either way.
        if (String.valueOf(numberView.getText()).length() > 0) {
            numberBuffer.deleteLastDigit();
            numberView.setText(numberBuffer.getNumber());
            numberView.postInvalidate();
        }
        adjustTextSize(numberView);
    }

    /**
     * Available to subclasses for reporting that no number was entered.
     */
    protected void showNoNumberDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.text_no_number));
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    /**
     * Empty text returns before measuring, because the per-character width would divide by a
     * length of zero.
     */
    private void adjustTextSize(TextView text) {
        if (text.length() == 0) {
            return;
        }
        if (maxDigits == -1) {
            text.measure(0, 0);
            // measure(0, 0) gives the unconstrained text width at the current size; dividing by
            // the length gives an average glyph width. For example, 300 px over 5 characters gives
            // 60, and a 700 px container minus a 100 px unit gives 600 / 60 - 1 = 9 digits.
            int charLen = text.getMeasuredWidth() / text.length();
            maxDigits = (findViewById(R.id.container_numbers).getWidth() - findViewById(R.id.unit).getWidth()) / charLen - 1;
        }
        // With maxDigits at 9, up to 9 characters use 32 sp, 10 to 13 use 26 sp, and 14 or more
        // use 20 sp.
        if (text.length() <= maxDigits) {
            text.setTextSize(32);
        } else if (text.length() > maxDigits && text.length() < maxDigits + 5) {
            text.setTextSize(26);
        } else {
            text.setTextSize(20);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the keys' space, so hiding them does not shift the pad layout.
     */
    public void showSpecialKeys() {
        findViewById(R.id.button_star).setVisibility(View.VISIBLE);
        findViewById(R.id.button_cardinal).setVisibility(View.VISIBLE);
    }

    public void hideSpecialKeys() {
        findViewById(R.id.button_star).setVisibility(View.INVISIBLE);
        findViewById(R.id.button_cardinal).setVisibility(View.INVISIBLE);
    }

    public void showInformDialog(String message) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intent);
    }

    private void setTitle(String title) {
        header.setTitle(title);
    }

    /**
     * The unit view is made visible only when a unit is set.
     */
    public void setUnitText(String unit) {
        TextView unitTextView = (TextView) findViewById(R.id.unit);
        unitTextView.setVisibility(View.VISIBLE);
        unitTextView.setText(unit);
    }
}

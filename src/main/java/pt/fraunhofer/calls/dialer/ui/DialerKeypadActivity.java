/*
 * Provides an in-call keypad screen. Each pad key appends its symbol to the number entry inherited
 * from ScInsertNumberActivity and plays the matching tone through the shared TonePlayer. Backspace
 * removes the last symbol, and close brings the system in-call screen back and ends this screen.
 * None of the button handlers are wired until ButterKnife.bind runs in onCreate.
 */
package pt.fraunhofer.calls.dialer.ui;

import android.content.Context;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.TonePlayer;
import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;

public class DialerKeypadActivity extends ScInsertNumberActivity {
    /**
     * Stays null until ButterKnife.bind fills it in onCreate, so any use before then fails.
     */
    @BindView(2131296401) Button mCloseButton;

    @Override
    public void onCreate(final Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Must run before the next line uses mCloseButton; it also attaches every @OnClick handler
        // in this class to its view.
        ButterKnife.bind(this);
        this.mCloseButton.setText(2132738308);
    }

    /**
     * Passing false asks the telecom service to show the ongoing call's screen without its
     * dialpad. Finishing afterwards keeps this keypad from being left on the stack under it.
     */
    @OnClick public void onClickClose() {
        ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
        finish();
    }

    /**
     * Every pad handler follows this pattern: the symbol is appended first, then the tone plays.
     * The char passed to playTone always matches the appended string.
     */
    @OnClick public void onClickPad0() {
        appendDigit("0");
        TonePlayer.getInstance().playTone('0');
    }

    @OnClick public void onClickPad1() {
        appendDigit("1");
        TonePlayer.getInstance().playTone('1');
    }

    @OnClick public void onClickPad2() {
        appendDigit("2");
        TonePlayer.getInstance().playTone('2');
    }

    @OnClick public void onClickPad3() {
        appendDigit("3");
        TonePlayer.getInstance().playTone('3');
    }

    @OnClick public void onClickPad4() {
        appendDigit("4");
        TonePlayer.getInstance().playTone('4');
    }

    @OnClick public void onClickPad5() {
        appendDigit("5");
        TonePlayer.getInstance().playTone('5');
    }

    @OnClick public void onClickPad6() {
        appendDigit("6");
        TonePlayer.getInstance().playTone('6');
    }

    @OnClick public void onClickPad7() {
        appendDigit("7");
        TonePlayer.getInstance().playTone('7');
    }

    @OnClick public void onClickPad8() {
        appendDigit("8");
        TonePlayer.getInstance().playTone('8');
    }

    @OnClick public void onClickPad9() {
        appendDigit("9");
        TonePlayer.getInstance().playTone('9');
    }

    @OnClick public void onClickPadStar() {
        appendDigit("*");
        TonePlayer.getInstance().playTone('*');
    }

    @OnClick public void onClickPadCardinal() {
        appendDigit("#");
        TonePlayer.getInstance().playTone('#');
    }

    /**
     * Removes only the last symbol and, unlike the pad keys, plays no tone.
     */
    @OnClick public void onClickBackspace() {
        deleteLastDigit();
    }
}

/*
 * Two-page instruction walkthrough shown before connecting a blood-pressure monitor. step holds
 * the current page: navigateForward slides page one out to the left and page two in from the
 * right, then on page two opens BpConnectActivity. navigateBack reverses the slide, or finishes
 * the activity from page one. Each page is an image and a text view. The incoming page is made
 * visible before its slide starts, and the outgoing one is hidden by a listener only when its
 * slide ends.
 */
package pt.fraunhofer.omron.ui.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class BpmInstructionActivity extends FragmentActivity {

    private ImageView instructionImage1;
    private ImageView instructionImage2;
    private TextView instructionText1;
    private TextView instructionText2;
    /**
     * 0 is page one and 1 is page two; any other value makes Back finish and Next do nothing.
     */
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.omron_bpm_instruction);

        OmronRegistry.getInstance().getBridge().applyStandardStatusBar(this);

        instructionImage1 = (ImageView) this.findViewById(AppResources.IdRes.instructionIv);
        instructionImage2 = (ImageView) this.findViewById(AppResources.IdRes.instructionIv2);
        instructionText1 = (TextView) this.findViewById(AppResources.IdRes.instructionTv);
        instructionText2 = (TextView) this.findViewById(AppResources.IdRes.instructionTv2);

        FlatButton nextButton = (FlatButton) this.findViewById(AppResources.IdRes.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateForward();
            }
        });

        // Not restored from savedInstanceState, so a recreated activity starts again at page one.
        step = 0;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Takes a View, the form Android requires for an android:onClick handler in XML; it acts the
     * same as the system Back key.
     */
    public void onBackButtonClick(View view) {
        navigateBack();
    }

    private void navigateBack() {
        switch (step) {
            case 0:
                finish();
                break;
            case 1:
                // Slide distances use the screen width in pixels so each view moves fully
                // off-screen; e.g. with width 1080, page two slides from x=0 to 1080 while page
                // one comes in from -1080.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                TranslateAnimation outAnimation = new TranslateAnimation(0, dm.widthPixels, 0, 0);
                TranslateAnimation inAnimation = new TranslateAnimation(-dm.widthPixels, 0, 0, 0);

                outAnimation.setDuration(500);
                inAnimation.setDuration(500);
                // Only the outgoing slide has a listener, so page two stays visible until its
                // slide ends and is then set to GONE.
                outAnimation.setAnimationListener(hidePageTwoListener);

                // Page one was set to GONE when it left, so it must be made visible again before
                // it can slide in.
                instructionImage1.setVisibility(View.VISIBLE);
                instructionText1.setVisibility(View.VISIBLE);

                // step changes as soon as the slide starts, so a quick second press acts on page
                // one at once.
                step = 0;

                instructionImage1.startAnimation(inAnimation);
                instructionImage2.startAnimation(outAnimation);
                instructionText1.startAnimation(inAnimation);
                instructionText2.startAnimation(outAnimation);

                break;
            default:
                finish();
                break;
        }
    }

    private void navigateForward() {
        switch (step) {
            case 0:
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Mirror of the back slide: page one leaves toward -width and page two enters from
                // +width.
                TranslateAnimation outAnimation = new TranslateAnimation(0, -dm.widthPixels, 0, 0);
                TranslateAnimation inAnimation = new TranslateAnimation(dm.widthPixels, 0, 0, 0);

                outAnimation.setDuration(500);
                inAnimation.setDuration(500);
                outAnimation.setAnimationListener(hidePageOneListener);

                // Page two starts out hidden or was set to GONE by a previous back slide, so it is
                // shown before sliding in.
                instructionImage2.setVisibility(View.VISIBLE);
                instructionText2.setVisibility(View.VISIBLE);

                step = 1;

                instructionImage1.startAnimation(outAnimation);
                instructionImage2.startAnimation(inAnimation);
                instructionText1.startAnimation(outAnimation);
                instructionText2.startAnimation(inAnimation);

                break;
            case 1:
                // This activity is not finished, so Back from the connect screen returns to it.
                startActivity(new Intent(this, BpConnectActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Runs when page two's slide-out ends and sets its views to GONE, so they are neither drawn
     * nor take up layout space.
     */
    private Animation.AnimationListener hidePageTwoListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            instructionImage2.setVisibility(View.GONE);
            instructionText2.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Counterpart for page one, run when a forward slide ends; navigateBack makes these views
     * visible again before sliding them in.
     */
    private Animation.AnimationListener hidePageOneListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            instructionImage1.setVisibility(View.GONE);
            instructionText1.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}

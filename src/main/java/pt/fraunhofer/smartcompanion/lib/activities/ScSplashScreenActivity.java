/*
 * Shows a frame animation and closes itself five seconds after the animation starts. onStart posts
 * the start to the splash view so it runs once the view is attached, and finishHandler's delayed
 * message then calls finish.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import pt.fraunhofer.smartcompanion.lib.R;

public class ScSplashScreenActivity extends FragmentActivity {
    public static final String TAG = "ScSplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final ImageView splash = (ImageView)findViewById(R.id.splash);
        // The cast only works if the splash view's background is an AnimationDrawable.
        splash.post(new Runnable() {
            @Override
            public void run() {
                // Get the background, which has been compiled to an AnimationDrawable object.
                AnimationDrawable frameAnimation = (AnimationDrawable) splash.getBackground();
                // Start the animation.
                frameAnimation.start();
                // handleMessage finishes on any message, so the what value 0 has no role beyond
                // being sent.
                finishHandler.sendEmptyMessageDelayed(0,5000);
            }
        });
    }

    Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg){
            finish();
        }
    };
}

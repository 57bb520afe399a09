/*
 * Shows the camera choice screen. When one of its two option views is clicked, it starts either
 * the photo activity, with an extra asking it to save to the gallery, or the video recording
 * activity.
 */
package pt.fraunhofer.camera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Helper activity to allow the user to press on buttons and open the camera ui to take photos
 * or record videos.
 */
public class CameraMainActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_fragment_main);
        LauncherHelper.applyStandardStatusBar(this);
    }

    /**
     * Click handler that receives the clicked view. Any view id other than the two options does
     * nothing.
     */
    public void onActionButtonClick(View view) {
        switch(view.getId()) {
            case R.id.first_option:
                Intent takePhotoIntent = new Intent(this, PhotoForResultActivity.class);
                // The boolean extra under this key asks the photo activity to save the taken photo
                // to the gallery.
                takePhotoIntent.putExtra("requires_save_gallery", true);
                startActivity(takePhotoIntent);
                break;
            case R.id.second_option:
                startActivity(new Intent(this, RecordVideoActivity.class));
                break;
            default:
                break;
        }
    }
}

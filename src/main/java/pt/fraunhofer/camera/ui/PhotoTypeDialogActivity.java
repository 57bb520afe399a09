/*
 * Two-button dialog that returns the user's choice as a result code: position 0 gives 54, any
 * other position gives 687, and leaving without a press gives RESULT_CANCELED. Button presses and
 * the preset return the launching intent as data; a back press returns none.
 */
package pt.fraunhofer.camera.ui;

import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Dialog offering to change or remove the photo.
 */

public class PhotoTypeDialogActivity extends DialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMessage(getString(R.string.dialog_picture_source));

        addButtonRes(1, R.string.change_photo, R.drawable.ic_view_gallery);
        addButtonRes(1, R.string.remove_photo, R.drawable.ic_delete);

        setResult(RESULT_CANCELED, getIntent());

    }

    @Override
    protected int getDefaultType() {
        return RESULT_CANCELED;
    }


    @Override
    protected void onButtonClicked(int position) {

        if (position != 0) {
            setResult(687, getIntent());
        } else {
            setResult(54, getIntent());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result without the intent, replacing the preset from onCreate that
        // carried it.
        setResult(RESULT_CANCELED);
        finish();
    }
}

/*
 * Shows a dialog on a transparent background whose message, icon and buttons depend on a
 * DialogType passed in the launching intent, and returns the pressed button as the activity
 * result. onCreate first reads the type in loadIconExtra, then builds the views in findViews, then
 * presets a cancelled result. onButtonClicked reads the same type to choose its result code. The
 * type stays SAVED when the extra is missing or is not a DialogType.
 */
package pt.fraunhofer.camera.ui;

import android.os.Bundle;

import java.io.Serializable;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class GalleryItemDialogActivity extends DialogActivity {

    private static final String TAG = "GalleryItemDialogActivity";

    public enum DialogType {
        SAVED, PAUSED
    }

    /**
     * Key under which callers pass the DialogType; it is built from TAG, so it reads
     * "GalleryItemDialogActivity.type".
     */
    private static final String EXTRA_TYPE = TAG + ".type";
    private DialogType dialogType = DialogType.SAVED;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.dialogContainer).setBackgroundResource(R.drawable.dialog_transparent);

        loadIconExtra();

        findViews();

        // Presets RESULT_CANCELED with the launching intent, so leaving without pressing a button
        // still returns that intent; onButtonClicked overwrites it.
        setResult(RESULT_CANCELED, getIntent());

    }

    @Override
    protected int getDefaultType() {
        return RESULT_CANCELED;
    }


    private void loadIconExtra() {
        Serializable extra = getIntent().getSerializableExtra(EXTRA_TYPE);

        if (dialogType != null && extra instanceof DialogType) {
            dialogType = (DialogType) extra;
        }
    }


    private void findViews() {
        // SAVED ends with two buttons; PAUSED ends with three, its own two plus the OK button
        // added under default.
        switch (dialogType) {
            case SAVED:
                setMessage(getString(R.string.item_saved_text));
                setIconResource(R.drawable.ic_check_large);

                addButtonRes(1, R.string.view_in_gallery_text, R.drawable.ic_view_gallery);
                addButtonRes(1, R.string.back_to_camera_text, R.drawable.ic_take_photo);
                break;
            case PAUSED:
                setMessage(getString(R.string.item_paused_text));
                setIconResource(R.drawable.gallery_dialog_pause);

                addButtonRes(0, R.string.save_video, R.drawable.ic_save);
                addButtonRes(0, R.string.resume_recording, R.drawable.ic_record_video);
                // falls through to the OK button
            default:
                addButtonRes(1, android.R.string.ok, R.drawable.ic_check);
                break;
        }
    }

    @Override
    protected void onButtonClicked(int position) {
        // The code depends on both type and position: position 0 gives 21 for SAVED or 23 for
        // PAUSED, and any other position gives 22 or 24. For example, pressing the second button
        // of a PAUSED dialog returns 24.
        final int zeroReturn =
                dialogType.equals(DialogType.SAVED) ? 21 : 23;
        final int nonZeroReturn =
                dialogType.equals(DialogType.SAVED) ? 22 : 24;

        if (position != 0) {
            setResult(nonZeroReturn, getIntent());
        } else {
            setResult(zeroReturn, getIntent());
        }
        finish();
    }
}

/*
 * Opens a QuestionDialogActivity that asks whether to save changes. It is started for a result
 * with request code 1, so the calling activity's onActivityResult can recognise the answer.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

public class SaveChangesDialog {

    public static void startSaveChangesDialog(Activity activity) {
        Intent dialogIntent = new Intent(activity, QuestionDialogActivity.class);
        dialogIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
                activity.getResources().getString(R.string.dialog_save_changes));
        int request_code = 1;
        activity.startActivityForResult(dialogIntent, request_code);
    }
}

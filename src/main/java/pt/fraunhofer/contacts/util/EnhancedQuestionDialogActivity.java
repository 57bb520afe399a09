/*
 * A question dialog that, when started with a contact id extra, checks whether that contact is
 * registered as a caregiver. If it is, the dialog message gets a deletion warning placed above the
 * original text. The base onCreate runs first, so the base setup is complete before setMessage is
 * called.
 */
package pt.fraunhofer.contacts.util;

import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

public class EnhancedQuestionDialogActivity extends QuestionDialogActivity {

    private static final String TAG = "EnhancedQuestionDialogActivity";
    /**
     * Intent key built from TAG. Callers put a long contact id under it.
     */
    public static final String EXTRA_CONTACT_ID = TAG + ".CONTACT_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(EXTRA_CONTACT_ID)) {
            scheduleTimeout(getIntent().getLongExtra(EXTRA_CONTACT_ID, -1));
        }
    }

    private void scheduleTimeout(final long contact_id) {
        // warn that the contact being deleted is a caregiver
        if (SmartCompanionApplication.caregivers.findCaregiverTypeByContact(contact_id) != null) {
            // The warning goes on its own line above the original EXTRA_MESSAGE text. Without a
            // caregiver match, the message is not changed here.
            setMessage((CharSequence) (getString(R.string.delete_caregiver_warning) + "\n" + getIntent().getStringExtra(EXTRA_MESSAGE)));
        }
    }
}

package pt.fraunhofer.agenda.ui.dialogs;

import android.os.Bundle;

import java.text.DateFormat;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Dialog asking whether to modify only one instance of a repeating appointment or all of them.
 */
public class DialogEditAppointmentRepetition extends DialogActivity
{
    /**
     * Prefix that keeps the extra key below distinct from other dialogs' keys.
     */
    private static final String TAG = "DialogEditAppointmentRepetition";

    /**
     * The key for extra data: the event time, in milliseconds, shown in the dialog message
     */
    public static final String EXTRA_EVENT_TIME = TAG + "_EVENT_TIME_DIALOG_SINGLE_EVENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        // A missing extra falls back to 0 ms, which still formats as a date rather than failing.
        long eventTime = getIntent().getLongExtra(EXTRA_EVENT_TIME, 0);
        setMessage(String.format(getString(R.string.modify_instances_dialog), dateFormat.format(eventTime)));
        addButtonRes(0, R.string.modify_instances_dialog_one, R.drawable.ic_daily);
        addButtonRes(0, R.string.modify_instances_dialog_all, R.drawable.ic_weekly);
    }

    @Override
    protected void onButtonClicked(int button) {
        // Only index 0 reports RESULT_OK; every other index reports RESULT_CANCELED, so the caller
        // tells the two choices apart by result code alone.
        switch (button)
        {
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }
}

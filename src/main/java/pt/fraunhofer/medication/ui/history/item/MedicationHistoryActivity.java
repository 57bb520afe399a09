/*
 * Shows one medication history entry that arrives in the launching intent as a serialized event,
 * and lets the user delete it after confirming in a question dialog. onCreate binds the views
 * first, because the presenter's constructor calls showName, showSchedule and showStatus right
 * away; without the extra the activity finishes instead. The delete button calls
 * presenter.requestDelete, which leads to showDeleteQuestion opening QuestionDialogActivity for a
 * result with request code 385. onActivityResult calls confirmDelete only for RESULT_OK with that
 * code, and deletePending stops a second dialog from opening while one is already up.
 */
package pt.fraunhofer.medication.ui.history.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

public class MedicationHistoryActivity extends FragmentActivity implements HistoryContract.HistoryView {

    private static final String TAG = MedicationHistoryActivity.class.getSimpleName();

    /**
     * Prefixing the key with the class name keeps it apart from other extras; createIntent writes
     * it and onCreate reads it.
     */
    private static final String HISTORY_EXTRA = TAG + ".medication_history";

    /**
     * Set when the confirmation dialog is launched and cleared on any activity result, so repeated
     * taps on delete open only one dialog.
     */
    private boolean deletePending = false;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView detailsText;
    private ImageView statusImage;

    private HistoryContract.HistoryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_history_activity);

        MedicationRegistry.getInstance().getHost().checkPermission(this);

        final View avatarLayout = findViewById(R.id.avatar_layout);
        avatarImage = (ImageView) avatarLayout.findViewById(R.id.image);
        nameText = (TextView) avatarLayout.findViewById(R.id.name);

        final View details = findViewById(R.id.details);
        detailsText = (TextView) details.findViewById(R.id.main_text);
        statusImage = (ImageView) details.findViewById(R.id.right_image);
        details.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));

        final View deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.requestDelete();
            }
        });

        // Whether the host supports photos becomes the presenter's useNetwork flag; the event
        // extra is cast back from Serializable.
        if (getIntent().hasExtra(HISTORY_EXTRA)) {
            presenter = new HistoryPresenterImpl(
                    BackgroundExecutor.getInstance(),
                    MainThreadExecutor.getInstance(),
                    this,
                    MedicationRegistry.getInstance().getRepository(),
                    MedicationRegistry.getInstance().getHost().isPhotoSupported(),
                    (EventModelMedicationHistory) getIntent().getSerializableExtra(HISTORY_EXTRA));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, including a cancelled dialog, so the user can ask again.
        deletePending = false;
        //really delete
        if (resultCode == Activity.RESULT_OK && requestCode == 385) {
            presenter.confirmDelete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    public static Intent createIntent(Context context, EventModelMedicationHistory history) {
        final Intent intent = new Intent(context, MedicationHistoryActivity.class);
        // The event travels as a Serializable extra, and onCreate casts it back to
        // EventModelMedicationHistory.
        intent.putExtra(HISTORY_EXTRA, history);
        return intent;
    }

    @Override
    public void showPhoto(ImageHolder image) {
        // A null holder or one without a bitmap falls back to the generic large medication icon,
        // wrapped via DrawableCompat.
        if (image != null && image.getBitmap() != null) {
            avatarImage.setImageBitmap(image.getBitmap());
        } else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_medication_large));
            avatarImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void showName(String medicationName) {
        nameText.setText(medicationName);
    }

    @Override
    public void showSchedule(Schedule schedule, String dosage) {
        detailsText.setVisibility(View.VISIBLE);
        // The dosage is appended after a dash only when it is non-empty: "08:00" with "1 pill"
        // shows "08:00 - 1 pill", and with an empty dosage just "08:00".
        String scheduleText = schedule.formatTime(this);

        if (!dosage.isEmpty()) {
            scheduleText += " - " + dosage;
        }
        detailsText.setText(scheduleText);
    }

    @Override
    public void showStatus(boolean isTaken) {
        final Drawable drawable;
        // Taken shows a check tinted with the primary color, otherwise a cross tinted with the
        // text color; SRC_IN replaces the icon's color while keeping its shape.
        if (isTaken) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_check);
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.primary_color), PorterDuff.Mode.SRC_IN);

        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_cross);
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        }
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageDrawable(drawable);
    }

    @Override
    public void showDeleteQuestion() {
        // While a confirmation dialog is pending, further delete requests do nothing until
        // onActivityResult clears the flag.
        if (!deletePending) {
            final Intent intent = new Intent(this, QuestionDialogActivity.class);
            intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, getString(R.string.text_delete_reminder_dialog));

            deletePending = true;
            startActivityForResult(intent, 385);
        }
    }
}

/*
 * Renders one medication history event as a row: its name, time and optional dosage, an icon, and
 * a mark for taken or missed. bind records the icon before handing the event to the base class,
 * and bindHistory reads that field, so the icon must be set before bindHistory runs.
 */
package pt.fraunhofer.medication.ui.history.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class HistoryViewHolder extends ListItemHolder {
    private final Context context;
    private Bitmap icon;

    public HistoryViewHolder(View view, Context context) {
        super(view);
        this.context = context;
    }

    @Override
    public void bindItem(Object item) {
        bindHistory((EventModelMedicationHistory) item);
    }

    public void bind(EventModelMedicationHistory history,
                     ItemClickListener<EventModelMedicationHistory> clickListener,
                     Bitmap icon) {
        // Overwritten on every bind, null included, so a recycled row never keeps the previous
        // row's bitmap.
        this.icon = icon;
        super.bind(history, clickListener, null, null, null);
    }

    public void bindHistory(EventModelMedicationHistory item) {
        mainText.setText(item.getMedicationName());

        Calendar time = Calendar.getInstance();
        // The event time is read as epoch milliseconds.
        time.setTimeInMillis(item.getEventTime());

        StringBuilder sb = new StringBuilder();
        // Shows the time of day only; for example, 9:00 with dosage "2 pills" gives "9:00 - 2
        // pills", and an empty dosage leaves just "9:00".
        sb.append(DateUtils.formatDateTime(context, time.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        if (!item.getMedicationDosage().isEmpty()) {
            sb.append(" - ");
            sb.append(item.getMedicationDosage());
        }
        subText.setVisibility(View.VISIBLE);
        subText.setText(sb.toString());

        image.setVisibility(View.VISIBLE);
        // CENTER draws the icon at its own size without scaling it to the view.
        image.setScaleType(ImageView.ScaleType.CENTER);
        if (icon == null) {
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_medication));
        } else {
            image.setImageBitmap(icon);
        }

        Drawable history;
        // A taken dose gets a check tinted with the primary colour, a missed one a cross in the
        // text colour; SRC_IN keeps each icon's shape and replaces its colours.
        if (item.isTaken()) {
            history = ContextCompat.getDrawable(context, R.drawable.ic_check);
            history.setColorFilter(ContextCompat.getColor(context, R.color.primary_color),
                    PorterDuff.Mode.SRC_IN);
        } else {
            history = ContextCompat.getDrawable(context, R.drawable.ic_cross);
            history.setColorFilter(ContextCompat.getColor(context, R.color.text_color), PorterDuff.Mode.SRC_IN);
        }
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageDrawable(history);
    }

}

/*
 * Row view for a single medication: the name as main text and, as sub text, the time plus dosage
 * when present. The row icon is the bitmap supplied at bind time or, when that bitmap is null, a
 * default medication drawable. bindMedication stores the bitmap and then passes the medication and
 * listener to the base class bind.
 */
package pt.fraunhofer.medication.ui.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class MedicationViewHolder extends ListItemHolder {

    private final Context context;
    /**
     * Replaced on every bind, so a recycled row never keeps an earlier row's bitmap; null selects
     * the default drawable.
     */
    private Bitmap icon = null;

    @Override
    public void bindItem(Object item) {
        showMedication((EventModelMedication)item);
    }

    public MedicationViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void bindMedication(EventModelMedication medication, Bitmap bitmap, ItemClickListener<EventModelMedication> itemClickListener) {
        // Stored before the base bind call so it is in place when the medication is drawn.
        icon = bitmap;
        super.bind(medication, itemClickListener, null, null, null);
    }

    public void showMedication(EventModelMedication medication) {
        mainText.setText(medication.getMedicationName());

        Calendar medicationCalendar = Calendar.getInstance();
        medicationCalendar.setTimeInMillis(medication.getEventTime());
        // Short time style in the default locale, so a 08:00 event reads "8:00 AM" or "08:00"
        // depending on locale.
        DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        StringBuilder time = new StringBuilder();
        time.append(df.format(medicationCalendar.getTime()));

        // Dosage is added only when non-empty, giving for example "8:00 AM - 1 pill"; otherwise
        // the time stands alone.
        if (!medication.getMedicationDosage().isEmpty()) {
            time.append(" - ").append(medication.getMedicationDosage());
        }

        subText.setVisibility(View.VISIBLE);
        subText.setText(time.toString());

        image.setVisibility(View.VISIBLE);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (icon == null) {
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_medication));
        } else {
            image.setImageBitmap(icon);
        }
    }
}

/*
 * Row with a fixed start-day label and the chosen start day below it, with the first action button
 * hidden. bindWithClickListener binds the text through the inherited bind and makes a tap anywhere
 * on the row call the StartDayListener.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.view.View;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class StartDayHolder extends ListItemHolder {

    public StartDayHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(final Object item) {
        // The raw base type delivers Object, so a non-String item fails this cast with
        // ClassCastException.
        String startDay = (String) item;
        setStartDayText(startDay);
    }

    public void setStartDayText(final String startDay) {
        actionButton1.setVisibility(View.GONE);
        mainText.setText(R.string.start_day_text);
        subText.setVisibility(View.VISIBLE);
        subText.setText(startDay);
    }

    public void bindWithClickListener(final String text, final StartDayListener listener) {
        super.bind(text, null, null, null, null);
        // Setting the listener on the item view replaces any listener left from an earlier bind of
        // a recycled view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStartDayClick();
            }
        });
    }

    public interface StartDayListener {
        void onStartDayClick();
    }
}

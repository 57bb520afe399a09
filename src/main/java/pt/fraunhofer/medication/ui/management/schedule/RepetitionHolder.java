/*
 * Row with a fixed choose-repetition label and the current repetition text below it, with the
 * first action button hidden. bindWithClickListener binds the text through the inherited bind and
 * makes a tap anywhere on the row call the RepetitionListener.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.view.View;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class RepetitionHolder extends ListItemHolder {

    public RepetitionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(Object item) {
        // The raw base type delivers items as Object, so a non-String item fails this cast with
        // ClassCastException.
        String repetition = (String) item;
        setRepetitionText(repetition);
    }

    public void setRepetitionText(final String repetition) {
        actionButton1.setVisibility(View.GONE);
        mainText.setText(R.string.choose_repetition_text);
        subText.setVisibility(View.VISIBLE);
        subText.setText(repetition);
    }

    public void bindWithClickListener(final String text, final RepetitionListener listener) {
        super.bind(text, null, null, null, null);
        // The click listener is set on the whole item view, replacing any listener from an earlier
        // bind of this recycled view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRepetitionClick();
            }
        });
    }

    public interface RepetitionListener {
        void onRepetitionClick();
    }
}

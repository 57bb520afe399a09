/*
 * Plain text row on the background color. bindText hands the string to the inherited bind with no
 * icon or listeners, and bindItem sets the background and the main text.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class PlainTextHolder extends ListItemHolder<String> {

    public PlainTextHolder(View view) {
        super(view);
    }

    public void bindText(String text) {
        super.bind(text, null, null, null, null);
    }

    @Override
    public void bindItem(String text) {
        final Context context = itemView.getContext();
        // The background is set on every bind so a recycled view always gets this row's color.
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color));
        mainText.setText(text);
    }
}

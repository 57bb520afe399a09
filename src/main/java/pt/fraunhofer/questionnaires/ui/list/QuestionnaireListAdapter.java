/*
 * Binds each questionnaire to a card row showing its title, icon and a status marker, reusing
 * inflated rows through a ViewHolder kept in the row's tag. Results are set separately and matched
 * to questionnaires by position. Each card's background and marker text share one of four colors
 * chosen from the row position.
 */
package pt.fraunhofer.questionnaires.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

public class QuestionnaireListAdapter extends BaseAdapter {

    private List<? extends IQuestionnaire> questionnaires;
    /**
     * Results in the same order as questionnaires; null until setResults is called, and single
     * entries may be null for questionnaires without a result.
     */
    private List<IQuestionnaireResult> results;
    private final LayoutInflater inflater;

    public QuestionnaireListAdapter(Context context, List<? extends IQuestionnaire> quests) {
        this.questionnaires = quests;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setResults(List<IQuestionnaireResult> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return questionnaires.size();
    }

    @Override
    public Object getItem(int position) {
        return questionnaires.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a freshly inflated row gets a new ViewHolder; recycled rows keep theirs in the tag,
        // so every row passes through this branch once before bindView reads the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_card, parent,
                    false);
            view.setTag(new ViewHolder(view));
        }

        bindView(position, view);

        return view;
    }

    private void bindView(int position, View view) {
        IQuestionnaire item = questionnaires.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // Set name
        holder.titleView.setText(item.getTitle());
        // Set image
        holder.iconView.setImageResource(item.getIcon());

        // Status
        if (results != null && results.get(position) != null && results.get(position).getStatus()
                == 1) {
            // The marker shows only for a result with status 1; INVISIBLE rather than GONE keeps
            // the row layout the same either way.
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        // COLORS
        Context context = view.getContext();
        int color;

        // The checks run from 4 down to 2 and the first match wins: 0, 4 and 8 give card 1, 3, 6
        // and 9 give card 2, 2 and 10 give card 3, and odd positions not divisible by 3, such as 1
        // and 5, give card 4.
        if (position % 4 == 0) {
            color = R.color.list_item_card_1;
        } else if (position % 3 == 0) {
            color = R.color.list_item_card_2;
        } else if (position % 2 == 0) {
            color = R.color.list_item_card_3;
        } else {
            color = R.color.list_item_card_4;
        }
        // The same color serves as the card background and the marker text, which sits on a white
        // marker shape.
        holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, color));
        // Set text color
        holder.statusView.setTextColor(ContextCompat.getColor(context, color));
        Resources res = context.getResources();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                res.getDisplayMetrics());
        // Set the status background drawable
        holder.statusView.setBackground(ContextCompat.getDrawable(context,
                R.drawable.notification_shape_white));
        // The marker is sized to 24 by 24 dp, converted to pixels for the current display density.
        holder.statusView.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                res.getDisplayMetrics()));
        holder.statusView.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, res.getDisplayMetrics()));
    }

    /**
     * Caches the four child views of a card so each bind avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        final TextView titleView;
        final ImageView iconView;
        final TextView statusView;
        final View backgroundView;

        public ViewHolder(View parent) {
            titleView = (TextView) parent.findViewById(
                    R.id.main_text);
            iconView = (ImageView) parent.findViewById(
                    R.id.image);
            statusView = (TextView) parent
                    .findViewById(R.id.secondary_text);
            backgroundView = parent.findViewById(R.id.background);
        }
    }
}

package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AddFieldHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/**
 * Shows the strings followed by one trailing "add" row, so the row count is always items.size() +
 * 1.
 */
public class EditableStringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<String> items;

    private final ItemListener listener;
    private final int addIconRes;
    private final String addLabel;


    /**
     * One listener receives both the add-field events and action button 1 on each string row.
     */
    public interface ItemListener extends AddFieldHolder.Callback, ListItemHolder.Action1Listener<String> {}

    /**
     * Create an adapter for an editable string list.
     * The adapter should contain a list of strings and a suffix "Add Item" field that is used
     * to add a string to the list.
     * @param items Items for the adapter
     * @param listener listener that will receive events
     * @param addIconRes id of the drawable to use as the add-button icon
     * @param addLabel the text label of this add item
     */
    public EditableStringListAdapter(List<String> items, ItemListener listener, int addIconRes, String addLabel) {
        // The list is kept by reference. addItem and removeItem change the caller's list, and
        // changes made elsewhere are not announced to the view.
        this.items = items;
        this.listener = listener;
        this.addIconRes = addIconRes;
        this.addLabel = addLabel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types 0 and 1 must match getItemViewType. Any other type yields no holder.
        switch(viewType) {
            case 0: // string item
                view = inflater.inflate(ItemViewHolder.getLayoutId(), parent, false);
                return new ItemViewHolder(view);
            case 1: // "add item" field
                view = inflater.inflate(AddViewHolder.getLayoutId(), parent, false);
                return new AddViewHolder(view,addIconRes, addLabel);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: // string item
                ((ItemViewHolder)holder).bindItem(items.get(position), listener);
                return;
            case 1: // "add item" field
                ((AddViewHolder)holder).bind(listener);
                return;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 items, positions 0 to 2 are strings and position 3 is the add row.
        // An empty list shows only the add row at 0.
        return (position == items.size()) ? 1 : 0; // last position is the "add item" field
    }

    @Override
    public int getItemCount() {
        return this.items.size() + 1;
    }

    /**
     * Adds a new item, unless it is already contained in the list.
     *
     * @param label item to be added
     */
    public void addItem(String label) {
        // Duplicates are skipped, compared with String.equals.
        if (items.contains(label))
            return;

        items.add(label);
        // The new string takes the add row's old position, and the add row moves down one.
        notifyItemInserted(items.size()-1);
    }

    public void removeItem(String label) {
        // Only the first equal entry is removed. A label that is not in the list is ignored.
        int index = items.indexOf(label);
        if (index == -1)
            return;

        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Get the current list of items.
     * @return a copy of the list
     */
    public ArrayList<String> getItems() {
        // A copy, so callers cannot change the adapter's list through the result.
        return new ArrayList<>(items);
    }


    /*
        Item Holders
     */

    private static class ItemViewHolder extends ListItemHolder<String> {

        public ItemViewHolder(View view) {
            super(view);
        }

        public void bindItem(String item, Action1Listener<String> listener) {
            // Only the action-1 listener is wired. It receives the string when the delete icon is
            // pressed.
            super.bind(item, null, null, listener, null);
        }

        @Override
        public void bindItem(String item) {
            actionButton1.setVisibility(View.VISIBLE);
            actionButton1.setImageResource(R.drawable.ic_delete);

            mainText.setVisibility(View.VISIBLE);
            mainText.setText(item);
        }
    }

    private static class AddViewHolder extends AddFieldHolder {
        private final int iconRes;
        private final String label;

        public AddViewHolder(View view, int iconRes, String label) {
            super(view);
            this.iconRes = iconRes;
            this.label = label;
        }

        @Override
        public void reset() {
            Context context = itemView.getContext();
            // The add icon is tinted with a color selector so it follows the row's state.
            Drawable icon = ContextCompat.getDrawable(context, iconRes);
            ColorStateList colorState = ContextCompat.getColorStateList(context, R.color.details_add_image_text_selector);
            // DrawableCompat.wrap makes tinting work on older platform versions.
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(icon, colorState);
            // SRC_IN keeps the icon's shape but replaces its colors with the tint.
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            this.icon.setImageDrawable(icon);
            text.setText(label);
        }
    }

}

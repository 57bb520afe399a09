/*
 * Shows an editable list of strings as rows with a remove icon, followed by one extra row holding
 * an add button with a caller-chosen icon and label. The adapter keeps the caller's list itself
 * and edits it in place through addItem and removeItem. Each edit notifies the view of the exact
 * row that changed, while getElements hands back a copy. One IAdapterEvents object is passed to
 * both kinds of row holder when they are bound.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import o.qt;
import o.qx;
import o.u155d;
import o.ufe91;

import pt.fraunhofer.homesmartcompanion.R;

public class AddListRecyclerViewAdapter extends RecyclerView.If<RecyclerView.u37a> {

    /**
     * View type codes. Any other value makes onCreateViewHolder return null and onBindViewHolder
     * do nothing.
     */
    private static final int DATA_ITEM_TYPE = 0;
    private static final int ADD_ITEM_TYPE = 1;

    private final int mAddButtonIcon;
    private final String mAddButtonText;
    /**
     * This is the list the caller passed in, not a copy. Outside changes to it therefore change
     * the rows without any notification to the view.
     */
    private final List<String> mList;
    private final IAdapterEvents mAdapterEvents;

    public AddListRecyclerViewAdapter(List<String> list, IAdapterEvents adapterEvents, int addButtonIcon, String addButtonText) {
        mList = list;
        mAdapterEvents = adapterEvents;
        mAddButtonIcon = addButtonIcon;
        mAddButtonText = addButtonText;
    }

    @Override
    public RecyclerView.u37a onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch(viewType){
            case DATA_ITEM_TYPE:
                View viewData = inflater.inflate(DataItemViewHolder.getLayout(), parent, false);
                return new DataItemViewHolder(viewData);
            case ADD_ITEM_TYPE:
                View viewNewItem = inflater.inflate(AddItemListViewHolder.getLayout(), parent, false);
                return new AddItemListViewHolder(viewNewItem, mAddButtonIcon, mAddButtonText);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.u37a holder, int position) {
        switch (holder.getItemViewType()) {
            case DATA_ITEM_TYPE:
                ((DataItemViewHolder) holder).onBind(mList.get(position), mAdapterEvents);
                break;
            case ADD_ITEM_TYPE:
                ((AddItemListViewHolder) holder).onBind(mAdapterEvents);
                break;
            default:
                break;
        }
    }

    /**
     * The add row always sits one position past the last data row. For example, with two names,
     * positions 0 and 1 are data rows and position 2 is the add row.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == mList.size()) ? ADD_ITEM_TYPE : DATA_ITEM_TYPE;
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1; //the extra 1 is for the add items button
    }

    /**
     * A name already present is ignored, so addItem never creates duplicates. The new name takes
     * the last data index, which pushes the add row down by one.
     */
    public void addItem(String username){
        if(mList.contains(username)) return;

        mList.add(username);
        // Example: adding to a two-name list inserts at index 2, and the add row moves to position
        // 3.
        notifyItemInserted(mList.size() - 1);
    }

    public void removeItem(String username){
        // indexOf finds only the first match. A name that is absent leaves both the list and the
        // view untouched.
        int index = mList.indexOf(username);

        if(index == -1) {
            return;
        }

        // Passing the int index selects List.remove(int), so the position notified next matches
        // the row that was removed.
        mList.remove(index);
        notifyItemRemoved(index);
    }

    public ArrayList<String> getElements(){
        return new ArrayList<>(mList);
    }

    static class DataItemViewHolder extends qx<String> {
        public DataItemViewHolder(View itemView) {
            super(itemView);
        }
        public void onBind(String username, qx.if_<String> listener) {
            super.onBind(username, null, null, listener, null);
        }

        /**
         * Shows the remove icon on the row's first button, next to the name.
         */
        @Override
        public void onBinding(String username) {
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setImageResource(R.drawable.ic_remove_circle_outline_black_24dp);

            mMainText.setVisibility(View.VISIBLE);
            mMainText.setText(username);
        }
    }

    static class AddItemListViewHolder extends qt {
        private final int mAddButtonIcon;
        private final String mAddButtonText;

        public AddItemListViewHolder(View itemView, int addButtonIcon, String addButtonText) {
            super(itemView);
            mAddButtonIcon = addButtonIcon;
            mAddButtonText = addButtonText;
        }

        /**
         * Prepares the drawable for the chosen icon using the common list-item icon colour and
         * SRC_IN mode, then sets it together with the label text.
         */
        public void onBinding() {
            Context context = itemView.getContext();
            Drawable addButtonIconDrawable = u155d.ʻ(ufe91.ˏ(context, mAddButtonIcon));
            u155d.ˏ(addButtonIconDrawable, ufe91.ˋ(context, R.color.common_list_item_icon_color));
            u155d.ˋ(addButtonIconDrawable, PorterDuff.Mode.SRC_IN);
            mAddIcon.setImageDrawable(addButtonIconDrawable);
            mTextView.setText(mAddButtonText);
        }
    }

    /**
     * Joins the listener types of both row holders, so one object serves as the listener for the
     * data rows and for the add row.
     */
    public interface IAdapterEvents extends qt.iF, qx.if_<String> {
    }
}

/*
 * Feeds a RecyclerView with a mixed list of header rows and selectable launcher-setting rows. Each
 * position's view type comes from the item itself, and onCreateViewHolder turns that type into a
 * header holder or an item holder. onBindViewHolder then dispatches on the holder class and passes
 * the click listener only to item holders, which forward row clicks to it.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import o.SelectableItemHolder;

import pt.fraunhofer.homesmartcompanion.R;

public class LauncherSettingsManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ILauncherSettingsItem> mAppList;
    private SelectableItemHolder.RowClickListener<ILauncherSettingsItem> mListener;

    /**
     * Parametrized constructor
     * @param list - list with elements to be shown
     * @param listener - listener for click events
     */
    public LauncherSettingsManagerAdapter(List<ILauncherSettingsItem> list,
                                          SelectableItemHolder.RowClickListener<ILauncherSettingsItem> listener) {
        mListener = listener;
        // The list is copied, so later adds or removes in the caller's list do not change what is
        // shown. The items themselves are shared, so toggling one is still seen here.
        mAppList = new ArrayList<>(list);
    }

    @Override
    public int getItemViewType(int position) {
        return mAppList.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Only the normal-item type gets the selectable row layout; every other type, including
        // the header type, falls to the header layout.
        if (viewType == ILauncherSettingsItem.RowType.NORMAL_ITEM.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_launcher_settings_manage_item, parent, false);
            viewHolder = new LauncherSettingsManagerItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_launcher_settings_manage_header, parent, false);
            viewHolder = new LauncherSettingsManagerHeaderHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LauncherSettingsManagerHeaderHolder) {
            ((LauncherSettingsManagerHeaderHolder) holder).onBind(mAppList.get(position));
        } else {
            ((LauncherSettingsManagerItemHolder) holder).onBind(mAppList.get(position), mListener);
        }
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

}

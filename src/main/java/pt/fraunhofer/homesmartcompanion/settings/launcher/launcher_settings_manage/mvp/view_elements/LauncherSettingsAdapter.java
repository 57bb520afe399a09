/*
 * Adapts a list of settings items to RecyclerView rows of two kinds. Each item's getViewType picks
 * a header or normal layout, and onCreateViewHolder builds the matching holder. onBindViewHolder
 * binds header holders by title and binds normal holders together with the click listener given at
 * construction.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder.ItemClickListener;

/**
 * Handle all data and compose the required layout.
 * The adapter is set for number of row types (headers,items).
 * The reference variables are private, safe the references from external operations,
 * so encapsulate the data.
 */
public class LauncherSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ILauncherSettingsItem> items;
    private ItemClickListener<ILauncherSettingsItem> listener;

    public LauncherSettingsAdapter(List<ILauncherSettingsItem> items, ItemClickListener<ILauncherSettingsItem> listener) {
        this.listener = listener;
        // Copies the list so later changes to the caller's list do not alter the rows; the item
        // objects themselves are still shared.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only NORMAL_ITEM's ordinal yields an ItemViewHolder, and any other view type falls
        // through to a header.
        if (viewType == ILauncherSettingsItem.RowType.NORMAL_ITEM.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enhanced_list_section_header, parent, false);
            return new HeaderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which matches the item because the holder was created
        // from that item's view type.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(this.items.get(position));
        } else {
            ((ItemViewHolder) holder).bindWithListener(this.items.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}

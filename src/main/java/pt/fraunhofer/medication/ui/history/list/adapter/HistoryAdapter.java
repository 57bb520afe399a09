/*
 * Feeds medication history events into a RecyclerView, one row per event. setData stores the
 * events with their images and redraws every row, onCreateViewHolder inflates a HistoryViewHolder,
 * and onBindViewHolder gives it the event, the shared click listener and the bitmap at the same
 * index.
 */
package pt.fraunhofer.medication.ui.history.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/**
 * Holds two parallel lists; position indexes both, so images needs at least as many
 * entries as items.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    private List<EventModelMedicationHistory> items;
    private List<ImageHolder> images;

    private final ItemClickListener clickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because this adapter has one view type and creates only HistoryViewHolder
        // instances.
        bindItem((HistoryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    public HistoryAdapter(ItemClickListener listener) {
        clickListener = listener;
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(HistoryViewHolder.getLayoutId(), parent, false);

        return new HistoryViewHolder(v, parent.getContext());
    }

    public void bindItem(HistoryViewHolder ilvh, int position) {
        // A null bitmap here makes the holder show the default medication drawable instead.
        ilvh.bind(items.get(position), clickListener, images.get(position).getBitmap());
    }

    @Override
    public int getItemCount() {
        // The row count follows the events alone; images is only read by position when a row is
        // bound.
        return items.size();
    }

    public void setData(List<EventModelMedicationHistory> items,
                        List<ImageHolder> images) {
        // Both lists are kept by reference, and notifyDataSetChanged rebinds every row rather than
        // working out what changed.
        this.items = items;
        this.images = images;

        notifyDataSetChanged();
    }

    /**
     * Fixes the generic listener type to history events, so clicks hand back the bound event.
     */
    public interface ItemClickListener extends ListItemHolder.ItemClickListener<EventModelMedicationHistory> {
    }
}

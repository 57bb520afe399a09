/*
 * RecyclerView adapter showing one row per medication, with the row's bitmap taken from a matching
 * image list. The owner supplies both lists through setData, which refreshes the whole list. Each
 * row is bound with the shared click listener, which receives the row's medication.
 */
package pt.fraunhofer.medication.ui.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/**
 * Works on two parallel lists: images at index i holds the image for medications at index i.
 */
public class MedicationListAdapter
        extends RecyclerView.Adapter<MedicationViewHolder> {

    /**
     * Null until setData is called, and getItemCount reads it, so setData must run before the list
     * is laid out.
     */
    private List<EventModelMedication> medications;
    private List<ImageHolder> images;
    private final ItemListener listener;

    public MedicationListAdapter(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem =
                LayoutInflater.from(parent.getContext()).inflate(MedicationViewHolder.getLayoutId(), parent, false);

        // The context is passed so the holder can load the default medication drawable.
        return new MedicationViewHolder(listItem, parent.getContext());
    }

    @Override
    public void onBindViewHolder(MedicationViewHolder holder, int position) {
        // images must be at least as long as medications and matched by index; otherwise
        // get(position) throws.
        holder.bindMedication(medications.get(position), images.get(position).getBitmap(), listener);
    }

    @Override
    public int getItemCount() {
        // The row count comes from medications alone; extra images are ignored.
        return medications.size();
    }

    public void setData(List<EventModelMedication> medications, List<ImageHolder> images) {
        this.medications = medications;
        this.images = images;
        // Redraws every row, since the lists are swapped wholesale.
        notifyDataSetChanged();
    }


    public interface ItemListener
            extends ListItemHolder.ItemClickListener<EventModelMedication>{}
}

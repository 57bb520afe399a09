/*
 * Shows a list of points of interest as RecyclerView rows. Each row is inflated from a single
 * layout and wrapped in a PoiViewHolder that carries the localized home label. On bind, the POI at
 * that position is handed to the holder together with the one click listener all rows share.
 */
package pt.fraunhofer.guide_me.ui.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/** Adapter to build and manage the POI list view.
 */
public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final String TAG = "b";

    /**
     * Held by reference: the item count and each bind read this list directly.
     */
    private List<PointOfInterest> pois;
    private ListItemHolder.ItemClickListener<PointOfInterest> clickListener;

    /** Builds a new adapter with the given POIs.
     * @param pois The points that will be displayed
     * @param listener The listener
     */
    public PoiAdapter(List<PointOfInterest> pois, ListItemHolder.ItemClickListener<PointOfInterest> listener) {
        this.pois = pois;
        this.clickListener = listener;
    }

    /**
     * viewType is ignored, so every holder created is a PoiViewHolder. The row is inflated with
     * attachToRoot false because RecyclerView attaches rows itself.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guideme_rl_poilistitem, parent, false);
        return new PoiViewHolder(itemView, parent.getContext().getString(R.string.homeLabel));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PoiViewHolder instances.
        PoiViewHolder poiHolder = (PoiViewHolder) holder;
        poiHolder.bindPoiWithListener(pois.get(position), clickListener);
    }

    @Override public int getItemCount() {
        return pois.size();
    }
}

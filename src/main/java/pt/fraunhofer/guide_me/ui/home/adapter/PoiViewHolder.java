package pt.fraunhofer.guide_me.ui.home.adapter;

import android.graphics.Color;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class PoiViewHolder extends ListItemHolder {

    public static final String TAG = "a";
    private final String prefix;

    @Override
    public void bindItem(Object item) {
        // Unchecked cast, so any item that is not a PointOfInterest throws ClassCastException.
        bindPoi((PointOfInterest)item);
    }

    /**
     * View Holder displaying a text and a picture, and accepting a click listener
     * @param itemView The view to be displayed
     * @param homeLabel A label for when a Point of Interest is a place the user designated as "home"
     */
    public PoiViewHolder(View itemView, String homeLabel) {
        super(itemView);
        // Built once per holder: a label "Home" gives the prefix "Home : ".
        this.prefix = homeLabel+" : ";
    }

    public void bindPoiWithListener(final PointOfInterest poi, final ItemClickListener<PointOfInterest> listener) {
        super.bind(poi, listener, null, null, null);
    }

    public void bindPoi(PointOfInterest poi) {

        // Only safezone POIs get the home-label prefix.
        String address = poi.isSafezone() ? prefix + poi.getAddress() : poi.getAddress();
        mainText.setText(address);
        image.setBorderColor(Color.TRANSPARENT);
        image.setOval(true);
        ImageLoader.getInstance().displayImage("file://" + poi.getFilePath(), image);

    }

}

/*
 * Activity that lists the user's saved points of interest and opens screens to add one, view one
 * or change settings. onCreate inflates the layout, binds the views, wires the header's settings
 * button and sets up the list's layout and dividers. Each onResume builds a fresh HomeController
 * and starts it; the controller loads the POIs and calls back showPoints, which fills the list or
 * shows the empty-state text. A tapped row comes back through onItemClick, goes to the presenter's
 * selectPoi and returns as showPoi, which opens the overview screen with the POI's address and
 * coordinates.
 */
package pt.fraunhofer.guide_me.ui.home.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import pt.fraunhofer.contacts.util.DividerItemDecoration;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.home.adapter.PoiAdapter;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp.GeofenceAddOptionsView;
import pt.fraunhofer.guide_me.ui.poi_overview.mvp.PoiOverviewView;
import pt.fraunhofer.guide_me.ui.settings.GuideMeSettingsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/** The main view for the guide me app. Shows an action button, a settings button, a title header,
 * and the list of POIs the system knows of.
 */
public class GuideMeHomeView extends SubscriptionDependantActivity implements HomeContracts.HomeView, ListItemHolder.ItemClickListener {

    public static final String TAG = "GuideMeHomeView";

    /** The header of the activity.
     */
    @BindView(R.id.activity_header)
    ActivityHeader mHeader;

    @BindView(R.id.action)
    FlatRoundButton mActionButton;

    /** The list of POIs the system knows of.
     */
    @BindView(R.id.scrolling_list)
    RecyclerView mRecyclerView;

    /** A text that will be shown when there are no POIs.
     */
    @BindView(R.id.no_poi_textview)
    TextView mNoPoisText;

    private RecyclerView.LayoutManager layoutManager;
    private PoiAdapter poiAdapter;
    private HomeContracts.HomePresenter presenter;

    /** Counted down, if set, once a non-empty list of POIs has been shown.
     */
    public static CountDownLatch readyLatch;

    /**
     * setContentView has to run before ButterKnife.bind, because binding looks the views up in the
     * inflated layout. mHeader and mRecyclerView are null until bind has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guideme_fragment_listpoi);

        ButterKnife.bind(this);

        // The header's secondary button opens GuideMeSettingsActivity, with a ripple drawable for
        // touch feedback.
        this.mHeader.showAltActionButton(R.drawable.ic_settings_material, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideMeHomeView.this.startActivity(new Intent(mHeader.getContext(), GuideMeSettingsActivity.class));
            }
        }, R.drawable.ripple_effect);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDec = new DividerItemDecoration(mRecyclerView.getContext(), R.drawable.list_divider);
        mRecyclerView.addItemDecoration(itemDec);
    }

    /**
     * presenter is assigned only here, so onPoiSelected depends on onResume having run. A new
     * controller on every resume reloads the list each time the activity returns, for example
     * after a POI is added in GeofenceAddOptionsView.
     */
    @Override
    public void onResume(){
        super.onResume();
        presenter = new HomeController(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(), this, new HomeModel());
        presenter.start();

    }

    @Override
    public AppFacade getAppFacade() {
        Integer id = AppIds.GUIDE_ME;
        return SmartCompanionApplication.getAppsHolder().getApp(id);
    }

    /**
     * Items arrive from PoiAdapter, which receives this activity as its listener, so each item is
     * a PointOfInterest.
     */
    @Override
    public void onItemClick(Object item) {
        onPoiSelected((PointOfInterest)item);
    }

    @OnClick(R.id.container_first_option)
    void addPoi(){
        this.startActivity(new Intent(this, GeofenceAddOptionsView.class));
    }

    /**
     * An empty result hides the list and shows the no-POI text without counting down readyLatch. A
     * non-empty result replaces any previous adapter with a new one built over this list.
     */
    @Override
    public void showPoints(List<PointOfInterest> result) {
        if (result.size() == 0){
            this.mRecyclerView.setVisibility(View.GONE);
            this.mNoPoisText.setVisibility(View.VISIBLE);
        }
        else {

            mRecyclerView.setVisibility(View.VISIBLE);
            mNoPoisText.setVisibility(View.GONE);
            poiAdapter = new PoiAdapter(result, this);
            mRecyclerView.setAdapter(poiAdapter);
            mRecyclerView.invalidate();

            // readyLatch is static and shared by every instance. It is counted down once for each
            // non-empty result, and only when a test or caller has set it.
            if(readyLatch!=null) readyLatch.countDown();
        }
    }

    @Override
    public void showPoi(PointOfInterest poi) {
        Intent intent = new Intent(this, PoiOverviewView.class);

        // The address is stored under the key "poi_extra_address_lon" and the coordinates under
        // "poi_extra_lat" and "poi_extra_lon". Any code that reads these extras must use the same
        // key strings.
        intent.putExtra("poi_extra_address_lon", poi.getAddress());
        intent.putExtra("poi_extra_lat", poi.getLatitude());
        intent.putExtra("poi_extra_lon", poi.getLongitude());
        startActivity(intent);
    }

    public void onPoiSelected(PointOfInterest poi){
        presenter.selectPoi(poi);
    }
}

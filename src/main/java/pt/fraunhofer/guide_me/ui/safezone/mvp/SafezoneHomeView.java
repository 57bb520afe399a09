/*
 * The safe-zone options screen. It binds three option containers and, on every resume, asks its
 * presenter to reload the safe zone, which comes back through `showSafezone`. The first two
 * options open `SafezoneMapView` with different `safezone_action` extras. The third opens
 * `GeofenceAddOptionsView`, flagged as a safe-zone edit.
 */
package pt.fraunhofer.guide_me.ui.safezone.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp.GeofenceAddOptionsView;
import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneMapView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class SafezoneHomeView extends SubscriptionDependantActivity implements SafezoneContract.SafezoneContractView {

    public static final String TAG = SafezoneHomeView.class.getSimpleName();

    @BindView(R.id.safezone_name)
    TextView mSafezoneName;

    @BindView(R.id.homeStreetView)
    ImageView mLocationImage;

    @BindView(R.id.container_second_option)
    FlatButton mChangeRadiusBtn;

    /**
     * This is set in `onCreate` and used in `onResume`, which comes after `onCreate` in the
     * activity lifecycle.
     */
    public SafezoneContract.SafezoneContractPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideme_fragment_safezoneoptions);
        ButterKnife.bind(this);

        // The presenter is built after `ButterKnife.bind`, so the bound views are already set when
        // `showSafezone` is called back.
        presenter = new SafezonePresenter(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(), this, new SafezoneDataSource());
    }

    @Override
    public void onResume() {
        super.onResume();

        //refresh safezone
        presenter.onResume();
    }

    @OnClick(R.id.container_first_option)
    void viewSafezoneClick() {
        Intent mIntent = new Intent(this, SafezoneMapView.class);
        // Action 0 opens the map to view the safe zone, and action 1 opens it to change the
        // radius.
        mIntent.putExtra("safezone_action", 0);
        startActivity(mIntent);
    }

    @OnClick(R.id.container_second_option)
    void changeSafetyRadius() {
        Intent mIntent = new Intent(this, SafezoneMapView.class);
        mIntent.putExtra("safezone_action", 1);
        startActivity(mIntent);
    }

    @OnClick(R.id.container_third_option)
    void onChangeSafezoneLocation() {
        Intent mIntent = new Intent(this, GeofenceAddOptionsView.class);
        // This extra tells the geofence-adding screen that the location being picked is the safe
        // zone.
        mIntent.putExtra("poi_extra_is_safezone", true);
        startActivity(mIntent);
    }

    @Override
    public AppFacade getAppFacade() {
        // The activity reports the GuideMe app from the apps holder as its `AppFacade`.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    @Override
    public void showSafezone(Safezone safezone) {
        mSafezoneName.setText(safezone.getAddress());
        ImageLoader.getInstance().displayImage("file://"+safezone.getFilePath(), mLocationImage);
        // The radius button is shown only while isSafezone() is true, and is updated on every
        // resume.
        mChangeRadiusBtn.setVisibility(safezone.isSafezone() ? View.VISIBLE : View.GONE);
    }
}

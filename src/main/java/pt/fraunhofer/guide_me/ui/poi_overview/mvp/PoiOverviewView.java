/*
 * Activity that shows a point of interest with walking and biking route summaries and starts
 * navigation to it. onCreate reads the POI coordinates from the intent and builds a presenter
 * around this view and a model; onResume calls presenter.start each time the screen returns. The
 * show methods, reached through the PoiView interface, switch between a loading state, the route
 * list and a single message. Taps go through navigate, which may open a confirmation or
 * precondition dialog. Those dialogs and the options menu report back through onActivityResult,
 * keyed by request code.
 */
package pt.fraunhofer.guide_me.ui.poi_overview.mvp;

import static pt.fraunhofer.guide_me.GuideMeFacade.ModeOfTravel.BIKING;
import static pt.fraunhofer.guide_me.GuideMeFacade.ModeOfTravel.WALKING;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.navigation.NavigationActivity;
import pt.fraunhofer.guide_me.ui.navigation.NavigationExtras;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp.GeofenceEditView;
import pt.fraunhofer.guide_me.util.ToastUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorNetworkSettings;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.activities.ScActionButtonLinearLayoutSlidingActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class PoiOverviewView extends SubscriptionDependantActivity
        implements PoiOverviewContract.PoiView {

    public static final String TAG = "PoiOverviewView";

    /**
     * Created in onCreate; every other method assumes it is set.
     */
    private PoiOverviewContract.PoiPresenter presenter;

    /**
     * Layout text of the message view, captured before anything changes it, so
     * showUnableToCalculate can restore it after showAlreadyHere has overwritten it.
     */
    private CharSequence mUnableToCalculateText;

    @BindView(R.id.unable_to_calculate) TextView mUnableToCalculate;

    @BindView(R.id.walking_element) FlatOptionListElement mWalkingElement;

    @BindView(R.id.biking_element) FlatOptionListElement mCyclingElement;

    @BindView(R.id.poi_image) ImageView mPoiImage;

    @BindView(R.id.destination_address) TextView mDestinationAddressTextView;

    @BindView(R.id.loading_container) LinearLayout mLoadingElement;

    @BindView(R.id.scroll) ScrollView mScrollView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_me_poi_overview);
        ButterKnife.bind(this);
        mUnableToCalculateText = mUnableToCalculate.getText();
        Intent intent = getIntent();
        // 500 lies outside the valid latitude and longitude ranges, so a missing extra gives an
        // impossible coordinate rather than a real place.
        double intentPoiLat = intent.getDoubleExtra("poi_extra_lat", 500d);
        double intentPoiLNg = intent.getDoubleExtra("poi_extra_lon", 500d);
        // The model gets this activity as its Context, which it uses for the locale of each route
        // provider.
        presenter = new PoiOverviewPresenter(BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                this, new PoiOverviewModel(this, intentPoiLat, intentPoiLNg));
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the dialogs and settings screens started
        // here.
        presenter.start();
    }

    /**
     * Durations are taken as milliseconds and truncated to whole minutes. The int minute count
     * picks the plural form, and the same count fills the text. For 1500000 ms the text shows 25
     * minutes; 119999 ms shows 1.
     */
    @Override public void showRouteInfo(float walkingDistance, long walkingDuration,
            float bikingDistance, long bikingDuration) {

        String cyclingDuration =
                getResources().getQuantityString(R.plurals.how_to_get_there_route_info,
                        (int) TimeUnit.MINUTES.convert(bikingDuration, TimeUnit.MILLISECONDS),
                        formatDistance(bikingDistance),
                        TimeUnit.MINUTES.convert(bikingDuration, TimeUnit.MILLISECONDS));

        String walkingDurationString =
                getResources().getQuantityString(R.plurals.how_to_get_there_route_info,
                        (int) TimeUnit.MINUTES.convert(walkingDuration, TimeUnit.MILLISECONDS),
                        formatDistance(walkingDistance),
                        TimeUnit.MINUTES.convert(walkingDuration, TimeUnit.MILLISECONDS));

        mCyclingElement.setSubLabel(cyclingDuration);
        mWalkingElement.setSubLabel(walkingDurationString);

        mCyclingElement.setVisibility(View.VISIBLE);
        mWalkingElement.setVisibility(View.VISIBLE);
        mDestinationAddressTextView.setVisibility(View.VISIBLE);
        // Hides the loading container and reveals the routes, undoing the hidden state left by
        // showUnableToCalculate or showAlreadyHere.
        mLoadingElement.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mUnableToCalculate.setVisibility(View.GONE);
    }

    @Override public void showPoi(PointOfInterest poi) {
        mPoiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The file path is turned into a file URI for the image loader.
        ImageLoader.getInstance().displayImage("file://" + poi.getFilePath(), mPoiImage);
        mDestinationAddressTextView.setText(poi.getAddress());
        // Every show method keeps the address visible, so the POI stays identified whatever the
        // route state.
        mDestinationAddressTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the "unable to calculate" text and hides the route elements. The text is reset
     * here to the layout's original text, replacing whatever was last set, such as the showAlreadyHere
     * message.
     */
    @Override public void showUnableToCalculate() {
        mUnableToCalculate.setText(mUnableToCalculateText);
        mUnableToCalculate.setVisibility(View.VISIBLE);
        mCyclingElement.setVisibility(View.GONE);
        mWalkingElement.setVisibility(View.GONE);
        mDestinationAddressTextView.setVisibility(View.VISIBLE);
        mLoadingElement.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
    }

    // Shown when the user is already at the destination
    @Override public void showAlreadyHere() {
        mUnableToCalculate.setText(getString(R.string.already_here));
        mUnableToCalculate.setVisibility(View.VISIBLE);
        mCyclingElement.setVisibility(View.GONE);
        mWalkingElement.setVisibility(View.GONE);
        mDestinationAddressTextView.setVisibility(View.VISIBLE);
        mLoadingElement.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
    }

    @Override public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling a dialog leaves the screen as it
     * is. Request codes 0 and 1 come from confirmRoute, 3 from navigate, 4 from the delete
     * confirmation and 17020 from onOptionsClick.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                // User pressed walking
                Intent walkingIntent = createNavigationIntent(WALKING.toString());
                startActivity(walkingIntent);
                // Closing this screen after starting navigation removes it from the back stack.
                finish();
                break;
            case 1:
                // User pressed biking
                startActivity(createNavigationIntent(BIKING.toString()));
                finish();
                break;
            case 2:
                Intent intent = new Intent(this, QuestionDialogActivity.class);
                if (presenter.isSafezone()) {
                    String message = getResources().getString(R.string.poi_safezone_confirmation);
                    intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, message);
                } else {
                    String message = getResources().getString(R.string.poi_delete_confirmation);
                    intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, message);
                }
                // Its confirmation comes back under request code 4, which deletes the POI.
                startActivityForResult(intent, 4);
                break;
            // Reached only after the user confirms a delete dialog; the POI is deleted and the
            // screen is closed.
            case 4:
                presenter.deletePoi();
                finish();
                break;
            // After the user accepts the precondition dialog, a toast is shown and the system
            // location source settings are opened.
            case 3:
                ToastUtils.showToast(getString(R.string.activateProviders));
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case 5:
                intent = new Intent(this, ActivitySeniorNetworkSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case 17020:
                // Result of the options menu
                handleOptionSelected(data.getIntExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", -1));
                break;
        }
    }

    /**
     * Positions follow the order of the labels passed in onOptionsClick: 0 is edit, 1 is delete.
     */
    private void handleOptionSelected(int position) {
        switch (position) {
            case 0:
                // Hands the POI to the edit screen under the same coordinate keys that onCreate
                // reads, plus its address and an edit flag.
                Intent intent = new Intent(this, GeofenceEditView.class);
                intent.putExtra("poi_extra_lat", presenter.getPoi().getLatitude());
                intent.putExtra("poi_extra_lon", presenter.getPoi().getLongitude());
                intent.putExtra("poi_extra_address_lon", presenter.getPoi().getAddress());
                intent.putExtra("poi_edit", true);
                startActivityForResult(intent, 1312);
                break;
            case 1: // DeleteView
                String dialogMessage = getString(R.string.poi_delete_confirmation);
                // The safezone wording is used only when the POI is both a safezone and saved.
                if (presenter.isSafezone() && presenter.isPoiSaved()) {
                    dialogMessage =
                            getString(R.string.deleteSafezoneConfirmation);
                }
                intent = new Intent(this, QuestionDialogActivity.class);
                intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, dialogMessage);
                intent.putExtra(QuestionDialogActivity.EXTRA_TYPE, 1);
                intent.putExtra(QuestionDialogActivity.EXTRA_ICON,
                        R.drawable.ic_delete_large);
                startActivityForResult(intent, 4);
                break;
        }
    }

    /**
     * Used only after a long-route confirmation; unlike the direct start in navigate, it sets
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private Intent createNavigationIntent(String modeOfTravel) {
        Intent intent =
                new Intent(this, NavigationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NavigationExtras.MODE_OF_TRAVEL, modeOfTravel);
        intent.putExtra(NavigationExtras.DESTINATION_LATITUDE, presenter.getPoi().getLatitude());
        intent.putExtra(NavigationExtras.DESTINATION_LONGITUDE, presenter.getPoi().getLongitude());
        intent.putExtra(NavigationExtras.CURRENT_LATITUDE,
                presenter.getCurrentLocation().getLatitude());
        intent.putExtra(NavigationExtras.CURRENT_LONGITUDE,
                presenter.getCurrentLocation().getLongitude());
        return intent;
    }

    /**
     * Builds the confirmation dialog for a route that needs confirming. Up to one hour the
     * long-route message is used, and above that the very-long one; 2700000 ms shows "45" and
     * 5400000 ms shows "1". Walking returns as request code 0 and biking as 1; any other mode
     * opens no dialog.
     */
    private void confirmRoute(GuideMeFacade.ModeOfTravel modeOfTravel) {
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_TYPE, 0);

        Pair<Float, Long> routeInfo = presenter.getRouteInfo(modeOfTravel);
        // Widened from long to float for the threshold comparison and the minute conversion.
        float routeDuration = routeInfo.second;
        float floatMinutes =
                TimeUnit.MINUTES.convert((long) routeDuration, TimeUnit.MILLISECONDS);
        float longRouteConfirmThreshold =
                TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

        String confirmationMessage;
        int resource = R.string.navigation_confirm_long_route;
        if (routeDuration <= longRouteConfirmThreshold) {
            confirmationMessage = getResources().getString(R.string.navigation_confirm_long_route,
                    formatMinutes(floatMinutes));
        } else {
            resource = R.string.navigation_confirm_very_long_route;
            confirmationMessage = getResources().getString(
                    R.string.navigation_confirm_very_long_route, formatMinutes(floatMinutes));
        }
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, confirmationMessage);
        intent.putExtra(QuestionDialogActivity.EXTRA_RESOURCE_ID, resource);

        if (modeOfTravel.equals(WALKING)) {
            startActivityForResult(intent, 0);
        } else if (modeOfTravel.equals(BIKING)) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Up to 60 returns whole minutes; above that it returns whole hours, truncated, so 150 becomes
     * "2".
     */
    private String formatMinutes(float minutes) {
        if (minutes <= 60) return (int) minutes + "";
        int hours = (int) (minutes / 60.0f);
        return hours + "";
    }

    /**
     * Checks preconditions for navigation, if they are met starts the navigation activity
     *
     * @param travel Mode of travel
     */
    private void navigate(GuideMeFacade.ModeOfTravel travel) {
        // 0 means every precondition holds; any other value is a string resource id.
        int errorInEnablingEnv = presenter.getPreconditionError();
        if (errorInEnablingEnv == 0) {
            // Routes that need no confirmation start navigation at once and keep this screen open;
            // the others go through confirmRoute.
            if (presenter.isRouteTooLong(travel)) {
                confirmRoute(travel);
            } else {
                Intent intent = new Intent(this, NavigationActivity.class);
                intent.putExtra(NavigationExtras.MODE_OF_TRAVEL, travel.toString());
                intent.putExtra(NavigationExtras.DESTINATION_LATITUDE,
                        presenter.getPoi().getLatitude());
                intent.putExtra(NavigationExtras.DESTINATION_LONGITUDE,
                        presenter.getPoi().getLongitude());
                intent.putExtra(NavigationExtras.CURRENT_LATITUDE,
                        presenter.getCurrentLocation().getLatitude());
                intent.putExtra(NavigationExtras.CURRENT_LONGITUDE,
                        presenter.getCurrentLocation().getLongitude());
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, QuestionDialogActivity.class);
            // The resource id itself goes in the message extra; a confirmed dialog returns as
            // request code 3.
            intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, errorInEnablingEnv);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Asks the user's unit settings for a unit suited to the metre value, converts into it and
     * formats with at most two decimals, dropping trailing zeros. So 1.50 prints as 1.5, followed
     * by the unit abbreviation.
     */
    public static String formatDistance(double distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        float fDistance = ((float) distance);
        float convertedDistance =
                UnitConverter.forUserSettings().getDistanceUnitForValue(fDistance).convert(
                        fDistance, DistanceUnit.METER);
        String distanceUnit =
                UnitConverter.forUserSettings().getDistanceUnitForValue(fDistance).getAbbrev();
        return decimalFormat.format(convertedDistance) + " " + distanceUnit;
    }

    /**
     * Bound to the walking row by the generated binding class.
     */
    @OnClick(R.id.walking_element) void onWalkingClick() {
        navigate(WALKING);
    }

    /**
     * Bound to the biking row; BIKING leads to request code 1 if confirmation is needed.
     */
    @OnClick(R.id.biking_element) void onCyclingClick() {
        navigate(BIKING);
    }

    /**
     * The label and icon arrays are parallel, so their order fixes the positions
     * handleOptionSelected receives; the choice returns under request code 17020.
     */
    @OnClick(R.id.options) void onOptionsClick() {
        Intent intent = new Intent(this, ScActionButtonLinearLayoutSlidingActivity.class);
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY",
                new String[] { getString(R.string.poi_edit_options), getString(R.string.delete) });
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY",
                new int[] { R.drawable.ic_edit, R.drawable.ic_delete });
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", true);
        startActivityForResult(intent, 17020);
    }
}

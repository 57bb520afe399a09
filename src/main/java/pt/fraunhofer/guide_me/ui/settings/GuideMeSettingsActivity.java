/*
 * Edits the location-monitoring settings for the safe zone: a monitoring checkbox, a safe-zone
 * action button and an alerts toggle, filled from the settings repository and the GPS manager's
 * POI helper. onCreate loads the settings, forcing several flags on, then fills the views and asks
 * for location providers if GPS or network is off. onStart registers for address lookups and
 * storage changes, and onStop undoes both. Edits stay in the views until saveChanges writes them
 * and pushes them to the GPS manager. Dialogs and sub-screens are started for results, and
 * onActivityResult routes each request code to its follow-up.
 */
package pt.fraunhofer.guide_me.ui.settings;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.util.ToastUtils;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.utils.geocoding.AddressCallback;
import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp.GeofenceAddOptionsView;
import pt.fraunhofer.guide_me.ui.safezone.mvp.SafezoneHomeView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.IPrivacySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.components.locationlib.util.LocationUtils;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/**
 * Implements AddressCallback so that the safe-place address lookups started in onStart report back
 * through onAddressesFound.
 */
public class GuideMeSettingsActivity extends SubscriptionDependantActivity implements  AddressCallback{

    private static final String LOG_TAG = GuideMeSettingsActivity.class.getSimpleName();

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    public static final String POI_MONITORING_KEY = LOG_TAG + ".enable_poi_monitoring";
    private ILocationMonitoringSettings locationSettings;
    private IPrivacySettings privacySettings;

    @BindView(R.id.location_safezone_monitoring_state)
    FlatOptionListElement mLocationSafezoneMonitoringElement;

    @BindView(R.id.location_go_to_safezone_options)
    FlatOptionListElement mSafezoneActionBtn;

    @BindView(R.id.send_alerts_toggle)
    FlatOptionListElement mSendAlertsToggle;

    @BindView(R.id.removable_content1)
    LinearLayout mRemovableLayout1;

    @BindView(R.id.removable_content2)
    LinearLayout mRemovableLayout2;

    private GpsManager geofenceController;
    /**
     * True between onResume and onPause; the storage observer refreshes the views only while it is
     * set.
     */
    private boolean resumed;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advancedsettingslocation);
        ButterKnife.bind(this);
        initSettings();
        // initSettings has already called finish when the settings are missing; returning here
        // skips the view population that would read them.
        if (null == locationSettings)
            return;


            geofenceController = GuideMeFacade.getInstance().getGpsManager();


            populateViews();


        // If either GPS or network location is off, a question dialog opens; its OK result opens
        // the system location settings.
        if(!LocationUtils.isGpsAndNetworkEnabled(this))
            showProvidersRequired();
    }


    @Override
    protected void onStart() {
        // The activity listens for the safe place's address and asks for a lookup; the answer
        // arrives in onAddressesFound and replaces the button's sub-label.
        if(geofenceController.getPoiHelper().getSafeplace()!= null) {
              geofenceController.getPoiHelper().getSafeplace().addListener(this);
              geofenceController.getPoiHelper().getSafeplace().requestAddressLookup();
        }
        // Registered here and removed in onStop, so storage callbacks reach only a started
        // activity.
        registerStorageObserver();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Shows the state's safe-zone label at once; a later address lookup result may overwrite
        // it.
        if(geofenceController.getPoiHelper().getSafeplace() != null)
            mSafezoneActionBtn.setSubLabel(geofenceController.getGuideMeState().getSafeZoneLabel());



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listeners are cleared only when a safe place exists; then every point of interest loses
        // its street-view and general listeners, and the safe place loses its street-view
        // listener.
        if(geofenceController.getPoiHelper().getSafeplace()!= null) {
            for(PointOfInterest poi : geofenceController.getPoiHelper().getPointsOfInterest()){
                poi.clearStreetViewListener();
                poi.clearListeners();
            }
            geofenceController.getPoiHelper().getSafeplace().clearStreetViewListener();
        }
        SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().removeObserver(storageObserver);
    }

    @OnClick(R.id.save_btn)
    void saveChanges(){
        // POI monitoring is forced on before the comparison; since hasUnsavedChanges ignores it,
        // it is persisted only when another change triggers the save.
        locationSettings.setPoiMonitoring(true);
        if(hasUnsavedChanges()) {
                locationSettings.setLocationMonitoring(mLocationSafezoneMonitoringElement.getCheckBox().isChecked());
                locationSettings.saveAsync();
                // The GPS manager gets the values read back from locationSettings, so it matches
                // what was just stored.
                geofenceController.setPoiMonitoring(locationSettings.isPoiMonitoring(), false, SettingsManager.getInstance().getRepository().getLocationMonitoringSettings());
                geofenceController.setLocationMonitoring(locationSettings.isLocationMonitoring(), false);
                // The alert setting is written and saved only when the toggle differs from the
                // stored value.
                if (privacySettings.isAlertLocation() != mSendAlertsToggle.isChecked()) {
                    privacySettings.setAlertLocation(mSendAlertsToggle.isChecked());
                    privacySettings.saveAsync();
                }
                // Turning off either monitoring or alerts clears the current alert state.
                if(!mLocationSafezoneMonitoringElement.getCheckBox().isChecked() || !mSendAlertsToggle.isChecked())
                    geofenceController.getGuideMeState().setAlertState(false);
        }
        // Closes whether or not anything was saved.
        finish();
    }
    @OnClick(R.id.back)
    void backAction(){
        onBackPressed();
    }

    /**
     * Only location monitoring and the alert toggle count as changes. The flags forced in
     * initSettings and POI monitoring are not compared.
     */
    private boolean hasUnsavedChanges() {

        boolean hasChanges = false;

        if (locationSettings.isLocationMonitoring() != mLocationSafezoneMonitoringElement.getCheckBox().isChecked())
            hasChanges = true;
        else if (privacySettings.isAlertLocation()!= mSendAlertsToggle.isChecked())
            hasChanges = true;

        return hasChanges;

    }

    /**
     * Cleared in onPause; while set, the text-to-speech branch of onActivityResult does nothing.
     */
    private boolean ttsPromptShown = false;
    private void initSettings() {



        //Initialize the settings object
        locationSettings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();

        privacySettings = SettingsManager.getInstance().getRepository().getPrivacySettings();

        if (null == locationSettings) {
            Log.e(LOG_TAG, LocationMonitoringSettings.class.getSimpleName() + " not initialized");
            finish();
            return;
        }

        // These flags are set in memory on every launch, whatever was stored before.
        locationSettings.setStreetView(true);
        locationSettings.setTextToSpeech(true);
        locationSettings.setMaximizeVolume(true);
        locationSettings.setCaretakerAlerts(true);
        locationSettings.setDemoMode(false);
    }


    private void registerStorageObserver(){

        // Registers on the same repository object that onStop unregisters from.
        SettingsManager.getInstance().getRepository().getLocationMonitoringSettings().registerObserver(storageObserver);

    }

    /**
     * Stays registered across loads (isLoading is false) until onStop removes it. Callbacks may
     * come off the UI thread, so the view refresh is posted with runOnUiThread.
     */
    private final DatabaseObserver storageObserver = new DatabaseObserver() {



        @Override
        public void onLoadingChanged(boolean loading) {
            GuideMeSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(resumed) {
                        populateViews();
                    }
                }
            });
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        ttsPromptShown = false;
        resumed = false;
    }

    private void populateViews() {
        //Populate location toggle
        mLocationSafezoneMonitoringElement.getCheckBox().setChecked(locationSettings.isLocationMonitoring());
        // When a safe place exists the sub-label shows its display name; otherwise the label keeps
        // its previous text.
        if(geofenceController.getPoiHelper() != null && geofenceController.getPoiHelper().getSafeplace() != null) {
            mSafezoneActionBtn.expandSubLabel();
            mSafezoneActionBtn.setSubLabel(geofenceController.getPoiHelper().getSafeplace().getDisplayName());
        }

        if(locationSettings.isLocationMonitoring()) {
            mRemovableLayout1.setVisibility(View.VISIBLE);
            mRemovableLayout2.setVisibility(View.VISIBLE);
        }

        else
            mRemovableLayout2.setVisibility(View.GONE);

        mSendAlertsToggle.setChecked(privacySettings.isAlertLocation());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes are the ones this class passes to startActivityForResult.
        switch (requestCode) {
            // Comes back from either safe-zone screen or from the no-connection notice. The
            // checkbox and second layout follow whether a safe zone now exists: if none was
            // created, the box is unchecked and the layout collapses.
            case 5943: {
                if(geofenceController.getGuideMeState().getSafeZone()== null){
                        mLocationSafezoneMonitoringElement.setChecked(false);
                collapseRemovableLayout();

                }
                else {
                    mLocationSafezoneMonitoringElement.setChecked(true);
                    expandRemovableLayout();
                }

                break;
            }
            case 1561: {
                // A result code other than 1 asks whether to install text to speech; a result of 1
                // shows that the language is unavailable.
                if (ttsPromptShown)
                    break;
                if (resultCode != 1)
                {
                    Intent intent = new Intent(this, QuestionDialogActivity.class);
                    intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,R.string.installTTSquestion);
                    startActivityForResult(intent, 1252);

                }

                else {
                    Intent intent = new Intent(this, InformDialogActivity.class);
                    intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,R.string.ttsLangNotAvailable);
                    startActivity(intent);

                }
                break;
            }
            case 1: {

                // OK saves and closes through saveChanges; any other result closes without saving.
                if (resultCode == RESULT_OK) {
                    saveChanges();
                }
                else
                    finish();
                break;
            }
            case 1231:{
                // Answer to the providers dialog: OK shows a toast and opens the system location
                // settings.
                if(resultCode == RESULT_OK){
                    ToastUtils.showLongToast(getString(R.string.activateProviders));
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                break;

            }
            case 2623:{
                // Answer to the safe-zone question: OK continues as if the safe-zone button had
                // been pressed.
                if(resultCode == RESULT_OK){
                    onSafezoneActionClick();
                }
                break;
            }
            case 2700:{
                // OK opens the geofence add screen, subject to the connection check in
                // launchGeofenceAdd.
                if(resultCode== RESULT_OK)
                  launchGeofenceAdd();
                break;
            }

        }
    }
    @OnClick(R.id.location_safezone_monitoring_state)
    void onSafezoneMonitoringClick(){
        // Without a safe zone the checkbox is left unchanged and the user is asked to set one
        // first.
        if(geofenceController.getGuideMeState().getSafeZone()== null){
            showSafezoneDialog();
        }
        else {
            mLocationSafezoneMonitoringElement.getCheckBox().toggle();
            // populateViews may have set this layout to GONE. It is made visible so the
            // expand or collapse animation is seen.
            mRemovableLayout2.setVisibility(View.VISIBLE);

            // The animation follows the new checkbox state; the stored setting changes only on
            // save.
            if (mLocationSafezoneMonitoringElement.getCheckBox().isChecked())
                expandRemovableLayout();

            else
                collapseRemovableLayout();

        }

    }

    @OnClick(R.id.location_go_to_safezone_options)
    void onSafezoneActionClick(){
        // Without a data connection, a notice opens unless the launching intent's "setSubtitle"
        // extra is true, and nothing else opens. The notice uses the same request code as the
        // safe-zone screens, so closing it resyncs the checkbox.
        if(!StateService.isDataConnected()){

            if(!(getIntent().getBooleanExtra("setSubtitle", false))) {
                Intent intent = new Intent(this, InformDialogActivity.class);
                intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.dataConnectionRequired2));
                startActivityForResult(intent, 5943);
            }
            return;
        }

        // Without a safe zone, the add-options screen opens flagged for a safe zone; otherwise the
        // safe-zone home screen opens. Both share the request code whose result resyncs the
        // checkbox.
        if(geofenceController.getGuideMeState().getSafeZone()== null){
            Intent intent = new Intent(this, GeofenceAddOptionsView.class);
            intent.putExtra("poi_extra_is_safezone", true);
            startActivityForResult(intent,5943);



        }
        else {
            startActivityForResult(new Intent(this, SafezoneHomeView.class), 5943);
        }

    }

    private void launchGeofenceAdd(){
        // Same connection check as onSafezoneActionClick, but the notice is started without
        // waiting for a result.
        if(!StateService.isDataConnected()){
             Intent intent = new Intent(this, InformDialogActivity.class);
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,R.string.dataConnectionRequired2);
            startActivity(intent);
            return;
        }
        startActivityForResult(new Intent(this, GeofenceAddOptionsView.class), 2957);
    }

    @OnClick(R.id.send_alerts_toggle)
    void onSendAlertsClick(){
        // Only flips the view; the privacy setting is written in saveChanges.
        mSendAlertsToggle.toggleCheck();
    }


    @Override
    public void onBackPressed() {

        // Unsaved changes open the save dialog instead of closing the screen.
        if (hasUnsavedChanges()) {

            SaveChangesDialog.startSaveChangesDialog(this);

        } else{
            finish();
        }
    }

    private void showProvidersRequired(){
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.providersRequiredSettingsDialog);
        startActivityForResult(intent,1231);
    }

    @Override
    public void onAddressesFound(List<Address> addressList) {
        // A null or empty list leaves the current sub-label unchanged.
        if(addressList == null || addressList.size() == 0) //No match was found
            return;

        // Views must be updated on the main thread, so the formatted address is posted through a
        // Handler on the main looper; only the first match is used.
        class AddressLabelTask implements Runnable {

            Address address;

            AddressLabelTask(Address address){
                this.address = address;
            }

            @Override
            public void run() {
                mSafezoneActionBtn.setSubLabel(AddressUtils.formatAddress(address, getApplicationContext()));
            }
        }

        Handler mainHandler = new Handler(getMainLooper());

        mainHandler.post(new AddressLabelTask(addressList.get(0)));

    }
    private void showSafezoneDialog(){
        Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.setSafezoneDialog);
        startActivityForResult(intent,2623);
    }
    private void expandRemovableLayout(){

        Animations.ExpandCollapseAnimation expandCollapseAnimation2 = new Animations.ExpandCollapseAnimation(mRemovableLayout2, 300,0);
        // The animation starts from 3.5 times the monitoring element's height; for example, an
        // element 120 px tall gives a start height of 420 px.
        expandCollapseAnimation2.setStartHeight((int) (mLocationSafezoneMonitoringElement.getHeight()*3.5));
        mRemovableLayout2.startAnimation(expandCollapseAnimation2);
    }
    private void collapseRemovableLayout(){

        // Same animation as in expandRemovableLayout, with a last argument of 1 instead of 0 and
        // no explicit start height.
        Animations.ExpandCollapseAnimation expandCollapseAnimation2= new Animations.ExpandCollapseAnimation(mRemovableLayout2, 300,1);
        mRemovableLayout2.startAnimation(expandCollapseAnimation2);
    }
}

package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

/**
 * Provides a view that allows the user to add details to a POI.
 * The presenter {@link GeofenceEditController} will assign the initial values and the user later
 * can trigger a save, which end ups in the view interacting with the calling class.
 */
public class GeofenceEditView extends SubscriptionDependantActivity
        implements GeofenceEditContract.EditScreen {

    /**
     * TAG
     */
    public static final String TAG = GeofenceEditView.class.getSimpleName();

    @BindView(R.id.poi_title)
    TextView mPoiTitle;

    @BindView(R.id.notifications)
    FlatOptionListElement mNotificaionElement;

    @BindView(R.id.cancel_btn)
    FlatButton mCancelBtn;

    private GeofenceEditContract.EditPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.guideme_fragment_add_or_edit_poi);
        ButterKnife.bind(this);
        initPresenter();
    }

    /**
     * Called when the screen is created
     */
    private void initPresenter() {
        // Missing extras default to 0, so a call without coordinates works at latitude 0,
        // longitude 0.
        double latitude = getIntent().getDoubleExtra("poi_extra_lat", 0);
        double longitude = getIntent().getDoubleExtra("poi_extra_lon", 0);
        // The address text arrives under this key and is null when absent.
        String title = getIntent().getStringExtra("poi_extra_address_lon");
        // true loads the stored POI and later saves by update. false shows the passed title and
        // saves by create.
        boolean editing = getIntent().getBooleanExtra("poi_edit", false);
        presenter = new GeofenceEditController(BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                latitude, longitude, title, new GeofencePoiStore(this), this, editing);
        // start must follow binding, because for a new POI it calls showTitle and showNotify right
        // away.
        presenter.start();
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    // /////////////////////////////////////////////////////////////////////////
    // I N T E R A C T S W I T H P R E S E N T E R
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void showTitle(String title) {
        mPoiTitle.setText(title);
    }

    @Override
    public void showNotify(boolean notify) {
        mNotificaionElement.getCheckBox().setChecked(notify);
    }

    @Override
    public void onEditSaved() {
        // Called once a save has run. Returns OK to the caller and closes the screen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // /////////////////////////////////////////////////////////////////////////
    // / I N T E R A C T S W I T H V I E W  <-> B U T T O N S  C L I C K E D
    // /////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.notifications)
    void notificationClick() {
        mNotificaionElement.toggleCheck();
    }

    @OnClick(R.id.poi_title)
    void addressClick() {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.poi_change_name));
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        // Prefills the editor with the title shown now.
        intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, mPoiTitle.getText());
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA",
                5);
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        // 5394 is matched in onActivityResult, which replaces the shown title.
        startActivityForResult(intent, 5394);
    }

    @OnClick(R.id.save_btn)
    void save() {
        String title = mPoiTitle.getText().toString();
        // The title is read from the label, so a name the user typed is saved as the POI address.
        presenter.save(title, mNotificaionElement.getCheckBox().isChecked());
        // The screen closes as soon as the save is requested, without waiting for onSaved.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick(R.id.cancel_btn)
    void cancel() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled text entry keeps the current title.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 5394: // new title typed by the user
                String title = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                // Only the label changes here. Nothing is stored until save.
                mPoiTitle.setText(title);
                break;
            default:
                // NOP
        }
    }
}

/*
 * Shows one SKU's details and wires its buttons and list. onCreate inflates the layout, binds
 * views and reads the SKU and availability from the intent. It then builds the presenter, whose
 * constructor calls back into setupAppsList. onStart asks the presenter to redraw, and the
 * presenter drives the screen through the StoreAppDetailsView methods. Button taps and list taps
 * go to the presenter. A successful billing result from PurchaseActivity makes the presenter
 * record the subscription. Included apps open further instances of this same activity.
 */
package pt.fraunhofer.store.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.store.billing.util.IabResult;
import pt.fraunhofer.store.billing.util.Purchase;
import pt.fraunhofer.store.mvp.presenters.StoreAppDetailsPresenter;
import pt.fraunhofer.store.mvp.view.StoreAppDetailsView;

public class StoreAppDetailsActivity extends PurchaseActivity implements StoreAppDetailsView {

    private static final String TAG = StoreAppDetailsActivity.class.getSimpleName();

    private StoreAppDetailsPresenter presenter;

    /**
     * Filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.activity_header)
    ActivityHeader mHeader;
    @BindView(R.id.apps_list)
    ListView mAppsList;

    /* Header views */
    private View listHeaderView;
    private ImageView iconView;
    private TextView priceView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView unavailableView;

    private View actionButtonsLayout;
    private View subscribeButton;
    private View unsubscribeButton;
    private View openAppButton;

    /**
     * The keys are built from TAG, and the list screen uses these same constants to start this
     * activity.
     */
    public static final String EXTRA_SKU_ITEM = TAG + ".KEY_SKU_ITEM";
    public static final String EXTRA_AVAILABILITY = TAG + ".KEY_AVAILABILITY";

    private AppListAdapter appsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The presenter's constructor calls setupAppsList, which needs
        // mAppsList (bound by ButterKnife) and listHeaderView (inflated by bindHeaderViews), so
        // both must come before the presenter is created.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_details_layout);
        ButterKnife.bind(this);

        bindActionButtons();

        bindHeaderViews();

        Bundle extras = getIntent().getExtras();
        // Expects the extras written by openAppDetails: a Parcelable SkuItem and the availability
        // enum as a Serializable.
        SkuItem sku = extras.getParcelable(EXTRA_SKU_ITEM);
        StoreAppDetailsPresenter.ApplicationAvailability availability = (StoreAppDetailsPresenter.ApplicationAvailability) extras.getSerializable(EXTRA_AVAILABILITY);

        // The apps manager serves as the PurchaseManager and the apps holder as the AppRegistry.
        // This activity's package name is what openStore later opens.
        this.presenter = new StoreAppDetailsPresenter(this, sku,
                SmartCompanionApplication.getInstance().getAppsManager(),
                SmartCompanionApplication.getAppsHolder(), getApplicationContext().getPackageName(), availability);
    }

    private void bindActionButtons() {
        this.actionButtonsLayout = findViewById(R.id.action_button_linear_layout);
        this.subscribeButton = findViewById(R.id.subscribe_btn);
        this.unsubscribeButton = findViewById(R.id.unsubscribe_btn);
        this.openAppButton = findViewById(R.id.open_app_btn);
    }

    private void bindHeaderViews() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against mAppsList for layout parameters without attaching, because
        // setupAppsList adds it as a list header later.
        this.listHeaderView = inflater.inflate(R.layout.store_details_list_header, mAppsList, false);

        this.iconView = (ImageView) listHeaderView.findViewById(R.id.app_icon);
        this.priceView = (TextView) listHeaderView.findViewById(R.id.app_price);
        this.nameView = (TextView) listHeaderView.findViewById(R.id.app_name);
        this.descriptionView = (TextView) listHeaderView.findViewById(R.id.app_desc);
        this.unavailableView = (TextView) listHeaderView.findViewById(R.id.app_unavailable_reason);
    }

    @Override
    public void setupAppsList() {
        this.appsAdapter = new AppListAdapter(this, false);
        // The header is added before setAdapter and is not selectable. It occupies list position
        // 0, which is why item clicks are shifted by one in onIncludedAppClick.
        this.mAppsList.addHeaderView(listHeaderView, null, false);
        this.mAppsList.setAdapter(this.appsAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the screen is redrawn when the user returns to it.
        presenter.refreshView();
    }

    public void onActionButtonClick(View v) {
        // Dispatches by view ID. Subscribe only starts the billing flow; the presenter's subscribe
        // runs later, from onPurchaseSucceeded. Unsubscribe opens the store page.
        switch (v.getId()) {
            case R.id.open_app_btn:
                this.presenter.launchApp();
                break;
            case R.id.subscribe_btn:
                startPurchase(presenter.getSkuId());
                break;
            case R.id.unsubscribe_btn:
                this.presenter.openStore();
                break;
            default:
                AppLog.logWarnWithTag(TAG, "Unknown action button click: " + v.getId());
                break;
        }
    }

    @Override
    public void openPlayStore(String packageName) {
        AppLog.logDebugWithTag(TAG, "Opening play store for: " + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market:details URI lets the store app show the page for the given package.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        startActivity(intent);
    }

    @Override
    public void openActivityByName(String activityName) {
        Intent intent = new Intent();
        // The class name comes from the app registry and is resolved within this application's
        // package.
        intent.setClassName(this, activityName);
        startActivity(intent);
    }

    @Override
    public void setIcon(int iconResID) {
        iconView.setImageDrawable(getResources().getDrawable(iconResID));
    }

    @Override
    public void showApp(SkuItem skuItem) {
        // Only the first app ID is used; the presenter calls this for single-app SKUs.
        int appID = skuItem.getAppIds().get(0);
        AppFacade app = SmartCompanionApplication.getAppsHolder().findApp(appID , false);

        // The app's color resource is what gets shown as the icon.
        int iconRes = app.getColorRes();
        setIcon(iconRes);
    }

    @Override
    public void setTitle(String title) {
        mHeader.setTitle(title);
    }

    @Override
    public void showPrice(String name, String price) {
        nameView.setText(name);

        priceView.setVisibility(View.VISIBLE);
        // The price text is formatted into the price_month string resource.
        priceView.setText(getString(R.string.price_month, price));
    }

    @Override
    public void showIncludedApps(List<Integer> appNames) {
        AppLog.logDebugWithTag(TAG, "show apps in bundle!");
        mAppsList.setVisibility(View.VISIBLE);
        // The adapter is cleared first so repeated refreshes do not duplicate entries; each ID is
        // resolved through the apps holder.
        appsAdapter.clear();
        for (int id : appNames) {
            appsAdapter.addApp(SmartCompanionApplication.getAppsHolder().getApp(id), this);
        }
        appsAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.apps_list)
    public void onIncludedAppClick(int order) {
        presenter.openIncludedApp(order - 1, this);
    }

    @Override
    public void openAppDetails(SkuItem sku, StoreAppDetailsPresenter.ApplicationAvailability availability) {
        // A new instance of this same activity is opened for the included app, stacked on top of
        // the current one.
        Intent intent = new Intent(this, StoreAppDetailsActivity.class);
        intent.putExtra(EXTRA_SKU_ITEM, sku);
        intent.putExtra(EXTRA_AVAILABILITY, availability);
        startActivity(intent);
    }

    @Override
    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    @Override
    public void showUnavailableReason(String text) {
        unavailableView.setVisibility(View.VISIBLE);
        unavailableView.setText(text);
    }

    @Override
    public void showOpenAppButton() {
        this.actionButtonsLayout.setVisibility(View.VISIBLE);
        this.openAppButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUnsubscribeButton() {
        actionButtonsLayout.setVisibility(View.VISIBLE);
        unsubscribeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSubscribeButton() {
        this.actionButtonsLayout.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSubscribeButton() {
        // Hides only the subscribe button, while the rest of the action layout stays as it is.
        this.subscribeButton.setVisibility(View.GONE);
    }

    @Override
    public void hideActionButtons() {
        // Hides the whole action layout, including any button inside it that was shown earlier.
        this.actionButtonsLayout.setVisibility(View.GONE);
    }

    @Override
    void onPurchaseFailed(IabResult result) {
        AppLog.logDebugWithTag(TAG , "Iab purchase failed");
    }

    @Override
    void onPurchaseSucceeded(IabResult result, Purchase purchase) {
        AppLog.logDebugWithTag(TAG, "Iab purchase success");
        // The success dialog is started first; presenter.subscribe then records the purchase and
        // redraws this screen as purchased.
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE_ID, R.string.purchase_success);
        startActivity(intent);

        presenter.subscribe();
    }
}

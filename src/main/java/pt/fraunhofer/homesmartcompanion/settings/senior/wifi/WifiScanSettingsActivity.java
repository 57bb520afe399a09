/*
 * Shows nearby Wi-Fi networks in a RecyclerView and acts as the passive view for
 * WifiScanPresenterImpl. The presenter is created in onCreate and replaced on state restore by one
 * that carries the saved network; lifecycle calls are forwarded to it. The first non-empty scan
 * creates the adapter and later scans update it in place, while an empty scan shows an animated
 * placeholder. A row click records the clicked views for the transition and lets the presenter
 * choose between the details screen and a "still connecting" dialog. Child screens for details,
 * password and identity report back through onActivityResult, which dispatches by request code to
 * the presenter.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiConnectionHelper;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.ui.ListDividerDecoration;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

/**
 * An Activity that presents detected networks to the user and allows them to be selected (with
 * appropriate prompting where necessary), and queries the device for changes in networks or their
 * signal strengths.
 */
public class WifiScanSettingsActivity extends FragmentActivity implements
        WifiNetworkAdapter.OnNetworkClickListener, WifiScanContract.WifiScanView {

    private static final String TAG = WifiScanSettingsActivity.class.getSimpleName();

    @BindView(R.id.searching)
    public ImageView mPlaceholderView;

    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;

    @BindView(R.id.small_searching)
    ImageView mSmallSearchingIv;

    /**
     * Set by onNetworkClick just before the presenter is told. openNetworkDetails uses them as
     * shared elements, so they refer to the most recently clicked row.
     */
    View transitionImage;
    View transitionText;

    private WifiNetworkAdapter adapter;
    private WifiScanContract.WifiScanPresenter presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seniorsettings_activity_wifisettings);
        ButterKnife.bind(this);
        LauncherHelper.applyStandardStatusBar(this);
        setupRecyclerView();
        // This presenter is replaced in onRestoreInstanceState when state exists.
        presenter = new WifiScanPresenterImpl(this, WifiConnectionHelper.create(this));
    }

    private void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this));
        // Change animations are turned off next, so selection updates that call notifyItemChanged
        // rebind rows without the change animation.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((android.support.v7.widget.SimpleItemAnimator) mRecyclerView
                .getItemAnimator()).setSupportsChangeAnimations(false);
        // The placeholder animates until a non-empty scan arrives.
        showPlaceholder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the presenter's selected network, which may be null.
        outState.putParcelable("state_network", presenter.getState());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls onRestoreInstanceState after onCreate and before onResume, so this
        // replacement presenter is the one that receives onResume.
        presenter = new WifiScanPresenterImpl(this, WifiConnectionHelper.create(this),
                (WifiNetwork) savedInstanceState.getParcelable("state_network"));
    }

    @OnClick(R.id.action)
    public void onManualSearch(final View searchButton) {
        // A manual search reuses the resume path, which restarts the model and the searching
        // animation.
        presenter.onResume();
    }

    @Override
    public void showScanResults(final List<ScanResult> networks) {
        // Three cases. The first non-empty list creates the adapter. An empty list hides the list
        // and shows the placeholder, while any existing adapter keeps its old rows. A later
        // non-empty list is merged by updateNetworks.
        if (adapter == null && !networks.isEmpty()) {
            adapter = new WifiNetworkAdapter(this, this, networks);
            mRecyclerView.setAdapter(adapter);
            hidePlaceholder();
            mRecyclerView.setVisibility(View.VISIBLE);
        } else if (networks.isEmpty()){
            showPlaceholder();
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // we already have an adapter, update its networks
            adapter.updateNetworks(this, networks);
            hidePlaceholder();
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The placeholder's drawable must be an AnimationDrawable, or the cast throws. Clearing the
     * listener stops an unfinished hide from setting the view GONE after it has been shown again.
     */
    private void showPlaceholder() {
        ((AnimationDrawable) mPlaceholderView.getDrawable()).start();
        mPlaceholderView.setVisibility(View.VISIBLE);
        mPlaceholderView.animate()
                .setListener(null)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .start();
    }

    /**
     * Shrinks and fades the placeholder, then sets it GONE when the animation ends. The listener
     * removes itself afterwards.
     */
    private void hidePlaceholder() {
        mPlaceholderView.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        mPlaceholderView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                })
                .start();
    }

    @Override
    public void selectNetwork(final String id, boolean moveToFront) {
        // Does nothing before the first scan creates an adapter, or when the SSID is null or
        // empty.
        if (adapter == null || TextUtils.isEmpty(id)) {
            return;
        }

        adapter.clearSelection();
        // Double quotes are stripped so a quoted id such as "\"Home\"" matches the unquoted SSID
        // held by the adapter.
        adapter.selectNetwork(id.replace("\"", ""));

        if (moveToFront) {
            // Scrolls to the top because the adapter has just moved the selected network to
            // position 0.
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public void showConnecting(final String ssid, boolean alreadyInProgress) {
        // The same spinner dialog serves both cases; only the message differs, and a new
        // connection shows the SSID in quotes.
        Intent intent = new Intent(this, SpinnerDialogActivity.class);
        if (alreadyInProgress) {
            //connection is already in progress
            String message = getString(R.string.activity_wifi_settings_still_connecting_to, ssid);
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        } else {
            //a new connection was started
            String message = getString(R.string.activity_wifi_settings_connecting_to, "\"" + ssid + "\"");
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        }
        intent.putExtra("EXTRA_TIMEOUT_SECONDS", 2L);
        intent.putExtra(SpinnerDialogActivity.EXTRA_ICON, R.drawable.ic_wifi_connecting_large);
        intent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
        startActivity(intent);
    }

    @Override
    public void promptPassword() {
        Intent writePwIntent = new Intent(this, ScWriteTextActivity.class);
        writePwIntent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY,
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        writePwIntent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.title_psk_prompt));
        // The answer to request 458 goes to presenter.onPasswordEntered.
        startActivityForResult(writePwIntent, 458);
    }

    @Override
    public void promptId() {
        Intent writeIdIntent = new Intent(this, ScWriteTextActivity.class);
        writeIdIntent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        writeIdIntent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.title_id_prompt));
        writeIdIntent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        // The answer to request 687 is stored as the identity and then followed by the password
        // prompt.
        startActivityForResult(writeIdIntent, 687);
    }

    @Override
    public void openNetworkDetails(final WifiNetwork network) {
        // Uses the views saved by the most recent row click as the shared elements.
        ActivityOptionsCompat compat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        Pair.create(transitionImage, getString(R.string.wifi_image_transition)),
                        Pair.create(transitionText, getString(R.string.wifi_text_transition)));
        Intent intent = new Intent(this, WifiNetworkActivity.class);
        intent.putExtra("EXTRA_NETWORK_INFO", network);
        // The details screen answers with result code 347, which leads to connect, or 917, which
        // leads to disconnect.
        startActivityForResult(intent, 5,
                compat.toBundle());
    }

    @Override
    public void startSearchingAnimation() {
        // Posted through runOnUiThread, so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSmallSearchingIv.setImageDrawable(ContextCompat
                        .getDrawable(WifiScanSettingsActivity.this,
                                R.drawable.search_small_spinner));
                ((AnimationDrawable) mSmallSearchingIv.getDrawable()).start();
            }
        });
    }

    @Override
    public void stopSearchingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = mSmallSearchingIv.getDrawable();
                // The check is needed because the image may already be the still icon if this runs
                // without a prior start.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                mSmallSearchingIv.setImageDrawable(ContextCompat
                        .getDrawable(WifiScanSettingsActivity.this,
                                R.drawable.ic_search_small_full));
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than those handled below, including cancelled prompts, are ignored.
        if (requestCode == 5) {
            if (resultCode == 347) {
                presenter.connect();
            } else if (resultCode == 917) {
                presenter.disconnect();
            }
        } else if (requestCode == 458) {
            if (resultCode == Activity.RESULT_OK) {
                final String password = data.getStringExtra(
                        ScWriteTextActivity.USER_INPUT_KEY);
                presenter.onPasswordEntered(password);
            }
        } else if (requestCode == 687) {
            if (resultCode == Activity.RESULT_OK) {
                final String identity = data.getStringExtra(
                        ScWriteTextActivity.USER_INPUT_KEY);
                presenter.onPasswordChanged(identity);
                // The identity prompt is followed straight away by the password prompt; both
                // answers then reach connectNetwork through onPasswordEntered.
                promptPassword();
            }
        } else if (requestCode == 54) {
            // Request 54 is treated the same as the password request 458.
            if (resultCode == Activity.RESULT_OK) {
                final String input = data.getStringExtra(
                        ScWriteTextActivity.USER_INPUT_KEY);
                presenter.onPasswordEntered(input);
            }
        }
    }

    @Override
    public void onNetworkClick(WifiNetwork network, View transitionImage, View transitionText) {
        // Stored before notifying the presenter, because onNetworkSelected may call
        // openNetworkDetails, which reads these fields.
        this.transitionImage = transitionImage;
        this.transitionText = transitionText;
        presenter.onNetworkSelected(network);
    }
}

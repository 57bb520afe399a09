/*
 * Runs a device search screen for a subclass-provided DeviceSearchBase presenter, started on
 * resume and stopped on pause. It moves between two views: showSearching shows the instruction
 * image and text with a loading animation, while onScanStarted swaps in a fresh list that
 * onDeviceFound fills with one string per call. Tapping a row hands its string to the presenter's
 * selectByAddress and returns to the searching view. On timeout a question dialog opens, and a
 * reply with result code 10 launches the subclass's next activity with CLEAR_TOP.
 */
package pt.fraunhofer.omron.ui.generic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.ui.generic.presenter.DeviceSearchBase;
import pt.fraunhofer.omron.ui.generic.contract.DeviceSearchView;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public abstract class ConnectActivity<T> extends FragmentActivity implements DeviceSearchView<T> {

    private FrameLayout searchFrame;
    private RelativeLayout imageLayout;
    private RelativeLayout listLayout;
    private TextView instructionText;
    private ImageView searchAnimation;
    private ImageView loadingAnimation;
    private ListView deviceList;
    private DeviceSearchBase<T> presenter;
    private ActivityHeader header;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.omron_connect);
        OmronRegistry.getInstance().getBridge().applyStandardStatusBar(this);

        deviceList = (ListView) findViewById(AppResources.IdRes.device_list);
        searchFrame = (FrameLayout) findViewById(AppResources.IdRes.flSearch);
        imageLayout = (RelativeLayout) findViewById(AppResources.IdRes.rlImage);
        listLayout = (RelativeLayout) findViewById(AppResources.IdRes.rlList);
        instructionText = (TextView) findViewById(AppResources.IdRes.instructionTv);
        searchAnimation = (ImageView) findViewById(AppResources.IdRes.ivLoadSearch);
        loadingAnimation = (ImageView) findViewById(AppResources.IdRes.ivLoading);
        header = (ActivityHeader) findViewById(AppResources.IdRes.activity_header);
        // Title, instruction image and instruction text all come from the subclass.
        header.setTitle(getString(getTitleRes()));

        deviceList.setOnItemClickListener(itemClickListener);

        final ImageView imageView = (ImageView) findViewById(AppResources.IdRes.instructionIv);
        imageView.setImageResource(getInstructionImageRes());
        instructionText.setText(getInstructionTextRes());

        presenter = createPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Search runs only while the screen is in front; onPause stops it.
        presenter.start();
        ((AnimationDrawable) loadingAnimation.getDrawable()).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stop();
    }

    protected abstract DeviceSearchBase<T> createPresenter();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the timeout dialog from onTimeout; only result code 10 moves on.
        if (requestCode == 0 && resultCode == 10) {

            final Intent i = createNextIntent();
            // CLEAR_TOP closes the activities above an existing instance of the target in the task
            // instead of stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onScanStarted() {
        // A new adapter per scan discards rows from earlier scans; onDeviceFound depends on it,
        // since the field stays null until the first scan starts.
        adapter = new ArrayAdapter<>(this, AppResources.LayoutRes.omron_device_row_item, android.R.id.text1);
        deviceList.setAdapter(adapter);
        searchFrame.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        instructionText.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);

        // Restores the list's scale, which showSearching shrinks to zero.
        deviceList.animate().scaleX(1).scaleY(1);
        ((AnimationDrawable) searchAnimation.getDrawable()).start();
    }

    protected abstract Intent createNextIntent();

    public void showSearching() {
        // Shrinks the list as it is hidden; onScanStarted scales it back up.
        deviceList.animate().scaleX(0).scaleY(0);
        searchFrame.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        instructionText.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        ((AnimationDrawable) loadingAnimation.getDrawable()).start();
    }

    protected abstract int getInstructionTextRes();

    protected abstract int getInstructionImageRes();

    protected abstract int getTitleRes();

    @Override
    public void onDeviceFound(String serial) {
        // Strings are not checked for duplicates, so a device reported twice is listed twice.
        adapter.add(serial);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeout() {
        final Intent intent = new Intent(this, QuestionDialogActivity.class);
        intent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, AppResources.StringRes.error);
        intent.putExtra(QuestionDialogActivity.EXTRA_TYPE, 6);
        intent.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivityForResult(intent, 0);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row text, exactly as received by onDeviceFound, is passed on as the address.
            presenter.selectByAddress(adapter.getItem(position));
            showSearching();
        }
    };
}

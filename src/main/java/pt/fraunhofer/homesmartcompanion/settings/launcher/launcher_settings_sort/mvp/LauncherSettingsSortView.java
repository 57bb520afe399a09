/*
 * Activity for sorting the launcher's buttons by drag and drop; onCreate builds a presenter that
 * loads the buttons and calls back showButtons. Drops go to the presenter, which reorders the list
 * and calls refreshList. A manage-apps screen opened with request code 506 returns selected and
 * unselected lists that go to updateApps. Pending changes are saved from onDestroy.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.LauncherSettingsManagerView;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.SortAdapter;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class LauncherSettingsSortView extends FragmentActivity {

    public static final String TAG = LauncherSettingsSortView.class.getSimpleName();
    /**
     * Passes drop positions straight to the presenter; the list itself is changed there.
     */
    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(final int from, final int to) {
            presenter.moveItem(from, to);
        }
    };
    // Scrolls faster when dragging close to the list edge
    private final DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(final float w, final long t) {
            // Speed grows with w, tripled instead of 1.5-fold once w passes 0.9: w 0.5 gives 0.75,
            // w 0.9 gives 1.35, w 0.95 gives 2.85.
            if (w > 0.9f) {
                return w * 3;
            }
            return w * 1.5f;
        }
    };
    @BindView(R.id.list) DragSortListView mDragSortListView;
    @BindView(R.id.activity_header)
    ActivityHeader mHeader;
    private SortAdapter adapter;
    private LauncherSettingsSortContract.Presenter presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_sort);
        ButterKnife.bind(this);
        LauncherHelper.applyStandardStatusBar(this);
        // The header title is replaced only when isGlpLauncher is false. Otherwise the layout's
        // own title stays.
        if (!LauncherHelper.isGlpLauncher()) {
            mHeader.setTitle(getString(R.string.activity_non_launcher_apps_list_title));
        }
        presenter = new LauncherSettingsSortPresenter(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(),
                this, new LauncherSettingsSortModel(this));

        presenter.loadApps();
    }

    /**
     * showButtons must have run first, since the adapter is only created there.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void showButtons(List<LauncherButton> buttons) {
        // Each load builds a fresh adapter on the given list and reattaches the drop listener, the
        // scroll profile and a controller whose drag handle is the row's right image.
        adapter = new SortAdapter(this, R.layout.list_item, R.id.main_text, getLayoutInflater(), mDragSortListView, buttons);
        mDragSortListView.setAdapter(adapter);
        mDragSortListView.setDropListener(dropListener);
        mDragSortListView.setDragScrollProfile(dragScrollProfile);
        final DragSortController controller = new DragSortController(mDragSortListView);
        controller.setDragHandleId(R.id.right_image);
        mDragSortListView.setOnTouchListener(controller);
    }

    public void showInformDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.activity_level_removed));
        startActivity(intent);
    }

    @OnClick(R.id.container_first_option)
    void manageAppsClick() {
        Intent manageAppsIntent = new Intent(this, LauncherSettingsManagerView.class);
        // The cast holds because getApps builds an ArrayList; the current order is sent under the
        // key current_apps.
        manageAppsIntent.putParcelableArrayListExtra("current_apps", (ArrayList<AbstractAppFacade>) presenter.getApps());
        startActivityForResult(manageAppsIntent, 506);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK reply to request 506 is applied; a cancelled one leaves the order as it
        // is.
        if (requestCode == 506) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<AbstractAppFacade> selectedApps = data.getParcelableArrayListExtra("selected_apps");
                ArrayList<AbstractAppFacade> unselectedApps = data.getParcelableArrayListExtra("unselected_apps");
                presenter.updateApps(selectedApps, unselectedApps);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving here writes changes whenever the activity is destroyed, whether by back
        // navigation or otherwise.
        presenter.saveChanges();
    }
}

/*
 * Activity that shows the launcher apps as checkable rows and returns the user's choice to its
 * caller. It reads the current apps from the launching intent, builds a presenter around a model
 * and starts loading. The presenter later calls onItemsLoaded, which replaces the spinner with the
 * list. Tapping the save button collects checked and unchecked apps from the presenter, puts them
 * in the result intent and finishes.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.contacts.util.DividerItemDecoration;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.LauncherSettingsAdapter;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class LauncherSettingsManagerView extends FragmentActivity
implements LauncherSettingsContract.LauncherSettingsView {

    public static final String TAG = LauncherSettingsManagerView.class.getSimpleName();

    @BindView(R.id.list)
    RecyclerView mList;

    @BindView(R.id.container_first_option)
    FlatButton mSaveBtn;

    @BindView(R.id.spinner)
    LoadingSpinner mSpinner;

    private LauncherSettingsContract.LauncherSettingsPresenter presenter;
    private LauncherSettingsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_manager);

        ButterKnife.bind(this);
        LauncherHelper.applyStandardStatusBar(this);

        // Binding comes first because onItemsLoaded reads mList and mSpinner. The model gets the
        // current apps, so rows for those apps start checked.
        presenter = new LauncherSettingsPresenterImpl(
                BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                this,
                new LauncherSettingsModelImpl(this, getCurrentApps()));
        presenter.start();
    }

    @Override
    public void onItemsLoaded(List<ILauncherSettingsItem> items) {
        // The presenter is passed as the adapter's click listener, so row taps reach its
        // onItemClick, which toggles the row.
        adapter = new LauncherSettingsAdapter(items, presenter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(), R.drawable.list_divider);

        mList.setLayoutManager(layoutManager);
        mList.addItemDecoration(itemDecoration);

        // Once rows exist, the loading spinner is hidden and the list is shown.
        mSpinner.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);

        mList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.container_first_option)
    void confirm() {
        // The presenter always builds ArrayList instances, so these casts succeed.
        ArrayList<AbstractAppFacade> selectedApps = (ArrayList<AbstractAppFacade>) presenter.getSelectedApps(true);
        // false yields unchecked rows plus the model's remaining apps and, when contacts is
        // unchecked, the two extra contact apps.
        ArrayList<AbstractAppFacade> unselectedApps = (ArrayList<AbstractAppFacade>) presenter.getSelectedApps(false);

        Intent intent = new Intent();
        // Checked and unchecked lists go back under separate keys, alongside the "current_apps"
        // extra that this activity reads in getCurrentApps.
        intent.putParcelableArrayListExtra("selected_apps", selectedApps);
        intent.putParcelableArrayListExtra("unselected_apps", unselectedApps);
        setResult(Activity.RESULT_OK, intent);

        // The presenter's loader is cancelled before the activity closes.
        presenter.stop();
        finish();
    }

    /**
     * Returns the list the caller stored under "current_apps"; it becomes the model's
     * selectedApps.
     */
    public List<AbstractAppFacade> getCurrentApps() {
        return getIntent().getParcelableArrayListExtra("current_apps");
    }
}

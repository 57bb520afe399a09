/*
 * Shows the launcher buttons in a three-column grid over the device wallpaper. Setup in onCreate
 * proceeds only when permissions are in place. The button list and the grid adapter are rebuilt
 * together when a launcher-changes broadcast arrives, and a tap on a cell starts that button's
 * intent by position. Tapping the wallpaper finishes the activity, and onStart also finishes it
 * when the blocker flags its intent.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.PermissionsActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.license_manager.blocker.BlockingManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GlpNonLauncherActivity extends FragmentActivity implements OnAppClickListener {

    public static final String TAG = GlpNonLauncherActivity.class.getSimpleName();

    @BindView(R.id.recyclerView)
    RecyclerView mLauncherGrid;
    @BindView(R.id.wallpaper)
    ImageView mWallpaper;

    private Drawable wallpaperDrawable;
    private GridLayoutManager layoutManager;
    private List<LauncherButton> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.glp_non_launcher_activity);

        ButterKnife.bind(this);

        // Leaves before any view setup or receiver registration, handing off to
        // PermissionsActivity and closing this screen.
        if(PermissionsActivity.needsSetup(this))
        {
            AppLog.logDebugWithTag(TAG, "Permissions missing. Launching PermissionsActivity.");

            Intent intent = new Intent(GlpNonLauncherActivity.this, PermissionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setupWallpaper();
        layoutManager = new GridLayoutManager(this, 3);
        mLauncherGrid.setHasFixedSize(true);
        mLauncherGrid.setLayoutManager(layoutManager);

        // apps is kept in a field because onItemClick indexes into it. It must be the same list
        // the adapter was built from so that positions match.
        apps = LauncherButtonsManager.getInstance().getButtons();
        AppGridAdapter newAdapter = new AppGridAdapter(GlpNonLauncherActivity.this, apps, GlpNonLauncherActivity.this);
        mLauncherGrid.setAdapter(newAdapter);

        // register receiver for updates
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(launcherReceiver,
                new IntentFilter(LauncherButtonsManager.LAUNCHER_CHANGES_ACTION));
    }

    @Override
    public void onStart() {
        super.onStart();

        // When blocked, syncing is stopped before the activity closes.
        if (BlockingManager.getBlocker().isBlocked(this.getIntent())) {
            CouchManager.getInstance().stopSync();
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(launcherReceiver);
        super.onDestroy();
    }

    /**
     * Each change broadcast replaces both the list and the adapter, so positions from the new
     * cells still index the right buttons.
     */
    private final BroadcastReceiver launcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(LauncherButtonsManager.LAUNCHER_CHANGES_ACTION)) {
                apps = LauncherButtonsManager.getInstance().getButtons();
                AppGridAdapter newAdapter = new AppGridAdapter(GlpNonLauncherActivity.this, apps, GlpNonLauncherActivity.this);
                mLauncherGrid.setAdapter(newAdapter);
            }
        }
    };

    private void setupWallpaper() {
        wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
        mWallpaper.setImageDrawable(wallpaperDrawable);
        animateWallpaper(true);
    }

    /**
     * Fades the wallpaper in or out over 300 ms by setting the starting alpha and animating to the
     * other end.
     */
    private void animateWallpaper(boolean in) {
        if (in) {
            mWallpaper.setAlpha(0.f);
            ViewCompat.animate(mWallpaper).setDuration(300L).alpha(1.f);
        } else {
            mWallpaper.setAlpha(1.f);
            ViewCompat.animate(mWallpaper).setDuration(300L).alpha(0.f);
        }
    }

    @OnClick(R.id.wallpaper)
    void close() {
        finish();
    }

    /**
     * A negative index is the NO_POSITION of a holder no longer bound to the adapter, so that tap
     * is ignored. setFlags replaces any flags the created intent already had with NEW_TASK alone.
     */
    @Override
    public void onItemClick(int intoIndex) {
        if (intoIndex < 0) {
            return;
        }
        Intent intent = apps.get(intoIndex).createIntent((Context) GlpNonLauncherActivity.this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

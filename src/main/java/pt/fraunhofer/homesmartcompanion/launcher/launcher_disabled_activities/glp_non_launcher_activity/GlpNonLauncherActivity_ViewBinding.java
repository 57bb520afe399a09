/*
 * Connects the activity's annotated fields to views in the given layout and wires the wallpaper's
 * click to close(); unbind undoes this once.
 */
package pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GlpNonLauncherActivity_ViewBinding implements Unbinder {
  private GlpNonLauncherActivity target;

  private View wallpaperView;

  public GlpNonLauncherActivity_ViewBinding(final GlpNonLauncherActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the layout or the view has the wrong
    // type.
    target.mLauncherGrid = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mLauncherGrid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.wallpaper, "field 'mWallpaper' and method 'close'");
    target.mWallpaper = Utils.castView(view, R.id.wallpaper, "field 'mWallpaper'", ImageView.class);
    wallpaperView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one burst of taps
    // does not call close() several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    GlpNonLauncherActivity target = this.target;
    // A second unbind throws. The click listener is cleared as well, so the view no longer refers
    // back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLauncherGrid = null;
    target.mWallpaper = null;

    wallpaperView.setOnClickListener(null);
    wallpaperView = null;
  }
}

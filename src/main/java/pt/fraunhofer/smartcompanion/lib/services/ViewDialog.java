package pt.fraunhofer.smartcompanion.lib.services;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.NoSuchElementException;

import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

/**
 * Shows a dialog as a window added directly to the service's WindowManager, outside any activity.
 */
public abstract class ViewDialog<T extends FixedDialogsService> implements FixedDialogsService.Dialog<T> {
    public static final String TAG = "c";

    protected ViewGroup rootView;

    /**
     * Creates a view group and adds it to the service's WindowManager.
     */
    public boolean start(T service) {
        // Each start must be paired with stop, which clears rootView, before the dialog can start
        // again.
        if (rootView != null) {
            throw new IllegalStateException("View already created!");
        }

        ViewGroup viewGroup = createView(service.getApplicationContext(), service.getWindowManager());
        // An override that returns null must not add a view to the WindowManager, since stop is
        // never given it to remove.
        if (viewGroup == null) {
            // A subclass may return null to keep the dialog from showing.
            return false;
        }

        rootView = viewGroup;

        return true;
    }

    @Override
    public void stop(T service) {
        ViewGroup view = rootView;
        removeView(service.getWindowManager(), view);
        // Cleared even if removal failed, so a later start is allowed.
        rootView = null;
    }

    @SuppressWarnings("deprecation")
    protected ViewGroup createView(Context context, WindowManager wm) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                // Full screen window that dims what is behind it.
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(getLayoutId(), null);

        params.token = viewGroup.getApplicationWindowToken();
        // Content behind the window is dimmed to 80% because of FLAG_DIM_BEHIND.
        params.dimAmount = 0.8f;

        // Immersive sticky mode is used only on API 19 and later. Older devices get the same flags
        // without it.
        viewGroup.setSystemUiVisibility(AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.KITKAT) ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.STATUS_BAR_HIDDEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.STATUS_BAR_HIDDEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The view is attached here, before start stores it in rootView.
        wm.addView(viewGroup, params);

        return viewGroup;
    }

    protected void removeView(WindowManager wm, ViewGroup viewGroup) {
        try {
            wm.removeView(viewGroup);
        } catch (NoSuchElementException nsee) {
            Log.w(TAG, "Couldn't pop view group!");
        }
    }

    protected abstract int getLayoutId();
}

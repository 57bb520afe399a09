package pt.fraunhofer.homesmartcompanion.launcher;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper: Robolectric's own wallpaper shadow cannot load on Android 15
 * (it names a class of a later Android). The wallpaper is one plain colour.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(Color.DKGRAY);
    }
}

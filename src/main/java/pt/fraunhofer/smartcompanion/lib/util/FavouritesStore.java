/*
 * Keeps favourite ids as one comma-separated string in the default shared preferences, with each
 * entry preceded by a comma. Adding appends to the end, so insertion order is kept and duplicates
 * are allowed. Removing rebuilds the string without any entry equal to the id.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class FavouritesStore {

    private static final String TAG = "d";

    private FavouritesStore() {
    }

    @SuppressLint("NewApi")
    public static void addFavourite(Context ctx, long favouriteId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String favs = prefs.getString("SORTED_FAVOURITES_KEY", "");
        // Starting from "", adding 5 then 7 gives ",5" and then ",5,7"; existing entries are not
        // checked.
        favs += "," + favouriteId;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("SORTED_FAVOURITES_KEY", favs);
        // apply writes asynchronously and exists from Gingerbread on; older platforms fall back to
        // the blocking commit.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ){
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
    }

    @SuppressLint("NewApi")
    public static void removeFavourite(Context ctx, long favouriteId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String favs = prefs.getString("SORTED_FAVOURITES_KEY", "");
        // drop whole entries only, so ids that merely start with the removed id stay intact
        String removedId = String.valueOf(favouriteId);
        StringBuilder remaining = new StringBuilder();
        // Splitting ",5,7,5" yields "", "5", "7", "5". Removing 5 skips the empty leading piece
        // and every copy of 5, leaving ",7" in the same leading-comma form.
        for (String entry : favs.split(",")) {
            if (!entry.isEmpty() && !entry.equals(removedId)) {
                remaining.append(',').append(entry);
            }
        }
        favs = remaining.toString();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("SORTED_FAVOURITES_KEY", favs);
        prefsEditor.apply();
    }

}

package pt.fraunhofer.homesmartcompanion.couch;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' token service, which Robolectric lacks: every account on the
 * device gets an ID token that names it.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, Account account, String scope, Bundle extras) {
        return "id-token." + account.name;
    }

    /** The form that Google's account credential (Drive, Calendar) asks with. */
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return "id-token." + accountName;
    }

    @Implementation
    protected static void invalidateToken(Context context, String token) {
    }
}

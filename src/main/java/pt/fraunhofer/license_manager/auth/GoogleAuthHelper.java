/*
 * Looks up the first Google account registered on the device and uses it to fetch or invalidate
 * OAuth tokens through GoogleAuthUtil, or to derive an id from the account name. getToken,
 * getAccountName and getAccountId all go through getGoogleAccount. They therefore always see the
 * same account: the first one AccountManager returns for the type com.google.
 */
package pt.fraunhofer.license_manager.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;

import java.io.IOException;

public class GoogleAuthHelper {
    private static final String TAG = "a";

    /**
     * Returns null instead of throwing on each failure: no account, a bad argument, a
     * user-recoverable auth problem, an I/O error or another auth error, each logged under TAG.
     * Callers must check for null.
     */
    public static String getToken(Context c, String scope) {
        try {
            Account account = getGoogleAccount(c);
            if (account == null) {
                Log.e(TAG, "Google Account not configured!");
                return null;
            }
            return GoogleAuthUtil.getToken(c, account, scope, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
            return null;
        } catch (UserRecoverableNotifiedException e) {
            Log.e(TAG, "UserRecoverableNotifiedException", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "IOException: ", e);
            return null;
        } catch (GoogleAuthException e) {
            Log.e(TAG, "GoogleAuthException", e);
            return null;
        }

    }

    public static void invalidateToken(Context context, String token) {
        GoogleAuthUtil.invalidateToken(context, token);
    }

    public static String getAccountId(Context context) {
        String accountName = getAccountName(context);
        return !TextUtils.isEmpty(accountName) ? stripEmailDomain(accountName) : null;
    }

    /**
     * Rejects null explicitly, although getAccountId only calls it after an emptiness check.
     */
    private static String stripEmailDomain(String email) {
        if (email == null) {
            throw new IllegalArgumentException("Null argument provided.");
        }

        return email.replace("@gmail.com", "").replace(".", "");
    }


    public static String getAccountName(Context context) {
        Account account = getGoogleAccount(context);
        return account != null ? account.name : null;
    }

    /**
     * Picks the first account of the type, so with several Google accounts the choice rests on
     * AccountManager's order. Returns null when none exist.
     */
    public static Account getGoogleAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");

        return accounts.length > 0 ? accounts[0] : null;
    }
}

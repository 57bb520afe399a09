/*
 * Puts a gate in front of run: validation only happens when the shared LicenseManager reports that
 * revalidation is needed, or when the extras carry EXTRA_IMMEDIATE set to true. Subclasses supply
 * performValidation.
 */
package pt.fraunhofer.license_manager.worker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import pt.fraunhofer.license_manager.LicenseManager;

public abstract class ThrottledWorker extends ScheduledWorker {
    private static final String TAG = "b";

    public ThrottledWorker() {
    }

    /**
     * Example: needsRevalidation false with data null gives false. The same state with the
     * immediate flag true gives true.
     */
    public boolean isValidationDue(Context context, Bundle data) {
        LicenseManager lm = LicenseManager.getInstance();
        if (!lm.needsRevalidation() && (data == null || !data.getBoolean(EXTRA_IMMEDIATE, false))) {
            Log.d(this.getClass().getSimpleName(), "Last request was sent too soon. Not requesting validation for now.");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void run(Context context, Bundle data) {
        if (this.isValidationDue(context, data)) {
            this.performValidation(context, data);
        }

    }

    public abstract void performValidation(Context context, Bundle data);
}

/*
 * ErrorReporter backed by Crashlytics. initialize starts Fabric with Crashlytics and tags reports
 * with the device's Android id; setUser adds the signed-in account name.
 */
package pt.fraunhofer.homesmartcompanion.reporting;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

public class CrashlyticsReporter implements ErrorReporter {

    @Override
    public void initialize(Application app) {
        Fabric.with(app.getApplicationContext(), new Crashlytics());
        Crashlytics.setUserIdentifier(DeviceInfo.getAndroidId());
    }

    @Override
    public void setUser(Application app) {
        Crashlytics.setUserName(GoogleAuthHelper.getAccountName(app));
    }

    @Override
    public void logException(java.lang.Exception ex, String filename, String caller) {
        // Logs one line with priority 1, the filename as tag and the caller as message.
        Crashlytics.log(1, filename, caller);
    }
}

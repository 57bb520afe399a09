package pt.fraunhofer.homesmartcompanion.a;

import android.app.Application;

import com.crashlytics.android.a_2;

import io.fabric.sdk.android.c;

import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

public class CrashlyticsReporter implements ErrorReporter {

    @Override
    public void initialize(Application app) {
        // Runs before the device id is passed below.
        c.a(app.getApplicationContext(), new a_2());
        a_2.a(DeviceInfo.getAndroidId());
    }

    @Override
    public void setUser(Application app) {
        a_2.b(GoogleAuthHelper.getAccountName(app));
    }

    @Override
    public void logException(java.lang.Exception ex, String filename, String caller) {
        // Forwards only the file and caller names, not the exception object.
        a_2.a(1, filename, caller);
    }
}

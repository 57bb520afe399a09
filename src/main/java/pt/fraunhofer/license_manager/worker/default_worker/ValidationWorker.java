/*
 * The single concrete worker. It fetches a Google auth token scoped by the license key, posts it
 * to the license server, parses the reply into a License and hands that to LicenseManager. Each
 * failure along the way goes to the manager's listener, if one is set, and stops the chain without
 * throwing.
 */
package pt.fraunhofer.license_manager.worker.default_worker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import pt.fraunhofer.license_manager.LicenseListener;
import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.model.License;
import pt.fraunhofer.license_manager.model.LicenseSerializer;
import pt.fraunhofer.license_manager.worker.ThrottledWorker;

public class ValidationWorker extends ThrottledWorker {
    public static final String ID = "a";

    public ValidationWorker() {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void performValidation(Context context, Bundle data) {
        LicenseManager lm = LicenseManager.getInstance();
        LicenseListener listener = lm.getListener();
        String response = null;
        // Called before the request, so every path below, including the early exits, follows this
        // failure report.
        lm.onCommunicationFailed(this.getId());
        Log.d(ID, "Requesting license validation via HTTP.");

        // The license key serves as the OAuth scope string. The token is requested with the
        // manager's own context, not with the one passed in.
        String authToken = GoogleAuthHelper.getToken(LicenseManager.getInstance().getContext(), lm.getLicenseKey());
        if (TextUtils.isEmpty(authToken)) {
            Log.w(ID, "Auth token: null");
            if (listener != null) {
                listener.onError(new AuthTokenException());
            }

        } else {
            try {
                response = LicenseServerClient.sendValidationRequest(authToken, context);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
            Log.d(ID, "Auth response: " + response);
            if (!TextUtils.isEmpty(response)) {
                License license = null;

                try {
                    // A parse failure, or an ERROR reply from LicenseDeserializer, goes to the
                    // listener and leaves license null, so onLicenseReceived is not called.
                    license = LicenseSerializer.fromJson(response, new LicenseDeserializer());
                } catch (IOException e) {

                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                }

                if (license == null) {
                    Log.w(ID, "License POJO: null");
                } else {
                    Log.d(ID, "Verifying license received json: " + license.toString());
                    lm.onLicenseReceived(license);
                }

            }
        }
    }
}

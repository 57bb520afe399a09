/*
 * Sends one validation request to the license server and returns the raw reply body. The body is a
 * JSON object built by hand from the auth token, the device's ANDROID_ID and the app's
 * versionName, posted with an 8 s connect timeout and a 20 s read timeout. readResponseBody turns
 * a missing reply, or a status line other than 200, into NoHttpResponseException.
 */
package pt.fraunhofer.license_manager.worker.default_worker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class LicenseServerClient {
    private static final String TAG = "c";

    public static String sendValidationRequest(String token, Context context) throws IOException {

        String android_id = getAndroidId(context);
        String apkVer = getAppVersion(context);

        BasicHttpParams params = new BasicHttpParams();
        int connectionTimeout = 8000;
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        int socketTimeout = 20000;
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpClient client = new DefaultHttpClient(params);
        HttpPost post = new HttpPost("https://license-server.example/LicenseManagerPC/API/core/validation/");
        post.setHeader("User-Agent", "DR-AGENT");
        post.setHeader("Content-Type", "application/json");

        //build the json object
        String mytoken = "{" + "\"t\":" + "\"" + token + "\", " + "\"id\":" + "\"" + android_id + "\", " + "\"version\":" + "\"" + apkVer + "\"}";

        StringEntity entity = new StringEntity(mytoken);
        post.setEntity(entity);
        HttpResponse response = client.execute(post);
        return readResponseBody(response);
    }

    private static String readResponseBody(HttpResponse response) throws IOException {
        if (response == null) {
            throw new NoHttpResponseException("Licensing server failed to respond with a valid HTTP response");
        } else {
            StatusLine status = response.getStatusLine();
            // A missing status line is not treated as an error, and the body is read anyway.
            if (status != null && status.getStatusCode() != 200) {
                throw new NoHttpResponseException("Licensing server responded with non 200 status code: " + status.getStatusCode());
            } else {
                String json = EntityUtils.toString(response.getEntity());
                return json;
            }
        }
    }

    /**
     * Returns the android id of device.
     */
    public static String getAndroidId(Context context) {
        String a_id;

        a_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return a_id;
    }

    /**
     * Returns null when the package lookup fails, after printing the stack trace. The request then
     * sends null as the version.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}

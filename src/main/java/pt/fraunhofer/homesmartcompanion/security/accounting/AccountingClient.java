/*
 * Sends a usage accounting record to the licensing server as a JSON POST and returns the response
 * body as text. sendAccounting sets up the HTTP client and assembles a version label, device id
 * and subscription type alongside the given auth token. It then passes the body to postAccounting,
 * which runs the request and lets parseResponse check it. Any I/O failure, including a missing
 * response or a non-200 status raised by parseResponse, is logged and becomes a null return.
 */
package pt.fraunhofer.homesmartcompanion.security.accounting;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class AccountingClient {

	private static final String TAG = "a";

	public static String sendAccounting(String auth) {
		BasicHttpParams params = new BasicHttpParams();
		// Connection attempts give up after 8 seconds, and reads give up after 20 seconds with no
		// data; both values are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost("https://licensemanager.example/API/core/validation/");

		// Load header params
		httpPost.setHeader("User-Agent", "GLP-AGENT");
		httpPost.setHeader("Content-Type", "application/json");

		// Load application version.
		StringBuilder version = new StringBuilder();
		try {
			// The string is split on runs of whitespace. The first two tokens are always used and
			// a third is added when present, so a fourth or later token never reaches the label.
			String[] appVersion = "Glp 4.5.11.0 P RELEASE EU".split("\\s+");
			version.append(appVersion[0])
				.append(" ")
				.append(appVersion[1]);
			if (appVersion.length > 2) {
				version.append(" ").append(appVersion[2]);
			}
		}
		catch (Exception e) {
			// With fewer than two tokens, appVersion[1] throws, and the whole raw string is
			// appended instead.
			version.append("Glp 4.5.11.0 P RELEASE EU");
			AppLog.logErrorWithTag(TAG, "Version builder: " + e.toString());
		}

		// Load device/user data.
		String deviceId = DeviceInfo.getAndroidId();
		String subsType = getSubscriptionType();

		// Create JSON request
		JSONObject jsonValues = new JSONObject();
		try {
			jsonValues.put("t", auth);
			jsonValues.put("id", deviceId);
			jsonValues.put("version", version.toString());
			jsonValues.put("subscription_type", subsType);
			// Log the request without the auth token
			JSONObject loggedValues = new JSONObject(jsonValues.toString());
			loggedValues.remove("t");
			AppLog.logDebugWithTag(TAG, "Accounting JSON: " + loggedValues.toString(2));
		}
		catch (JSONException e) {
			// A JSON error is only logged, and any fields put before it are still sent.
			AppLog.logErrorWithTag(TAG, "JsonObject builder: " + e.toString());
		}
		return postAccounting(httpClient, httpPost, jsonValues.toString());
	}

	private static String getSubscriptionType() {
		SmartCompanionApplication app = SmartCompanionApplication.getInstance();
		return app.getAppsManager().getSubscriptionType();
	}

	private static String postAccounting(HttpClient client, HttpPost request, String entity) {
		try {
			StringEntity params = new StringEntity(entity);
			request.setEntity(params);
			HttpResponse response = client.execute(request);
			return parseResponse(response);
		}
		catch (IOException e) {
			AppLog.logErrorWithTag(TAG, "Error executing http post accounting -> " + e.toString());
		}
		return null;
	}

	private static String parseResponse(HttpResponse response) throws IOException {
		if (response == null) {
			throw new NoHttpResponseException("Licensing server failed to respond with a valid HTTP response");
		}
		// A response with no status line is not rejected, and its entity is read as it is.
		if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new NoHttpResponseException("Licensing server responded with non 200 status code: "
				+ response.getStatusLine().getStatusCode());
		}
		return EntityUtils.toString(response.getEntity());
	}
}

/*
 * Fetches a session cookie from the authentication endpoint by sending a GET request that carries
 * the account token, the sync database URL and several device identifiers as query parameters.
 * getAuthCookie delegates to requestAuthCookie, which builds the parameters, URL and headers,
 * opens and configures the connection, and then reads the body on a 2xx status or maps the error
 * status through handleResponse. extractCookie then pulls the AuthSession value out of the
 * returned text. The shared instance serializes requests because requestAuthCookie is synchronized
 * on it. A failed JWT validation causes the token to be invalidated.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.GoLiveAssistException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.JwtEmailException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.JwtValidationException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.UnknownSubscriptionException;
import pt.fraunhofer.homesmartcompanion.device.DeviceInfoUtils;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Singleton implementation of AuthCookieProvider; callers obtain it through getInstance().
 */
public class CookieFetcher implements AuthCookieProvider {

    private static final String TAG = "a";

    private static final String Q_TOKEN = "token";
    private static final String Q_ANDROID_ID = "android_id";
    private static final String Q_APP_VERSION = "app_version";
    private static final String Q_IMEI = "imei";
    private static final String Q_MAC_ADDRESS = "mac_address";
    private static final String Q_IMSI = "imsi";
    private static final String Q_ISSUED_BY = "issued_by";
    private static final String Q_USER_DATABASE = "user_database";

    /**
     * Applied separately as the connect timeout and as the read timeout, so one request can wait
     * 30 s to connect and then up to 30 s on a read.
     */
    private static final int TIMEOUT = 30000; // milliseconds

    /**
     * Created eagerly when the class loads; it is also the monitor that requestAuthCookie locks.
     */
    private static final CookieFetcher INSTANCE = new CookieFetcher();

    public static CookieFetcher getInstance() {
        return INSTANCE;
    }

    @Override
    public String getAuthCookie(final String mToken, final String issuedByAccount) {
        String response = null;

        try {
            response = requestAuthCookie(mToken, issuedByAccount);
        } catch (JwtValidationException e) {
            AppLog.logDebugWithTag(TAG, "JwtValidationException: " + e.getMessage());
            // Invalidate current Token
            GoogleAuthHelper.invalidateToken(SmartCompanionApplication.getAppContext(), mToken);
        } catch (GoLiveAssistException e) {
            e.printStackTrace();
        }

        // A 403 status still produces a response body, so extractCookie also runs on that error
        // text and yields null when it finds no AuthSession in it.
        if (response != null) {
            return extractCookie(response);
        }

        return null;
    }

    /**
     * Returns the raw body for a 2xx or 403 status. Returns null when the URL cannot be built, the
     * host changed, a timeout occurred or I/O failed. Throws for 400, 401, 404 and every other
     * non-2xx code.
     */
    public synchronized String requestAuthCookie(final String token, final String issuedByAccount) throws GoLiveAssistException {
        String response = null;

        Map<String, String> queryParams = buildCookieParams(token, issuedByAccount);
        URL cookieUrl = buildCookieUrl(queryParams);
        // buildCookieUrl returns null for an empty parameter map or when building the URL fails,
        // so no connection is opened in that case.
        if (cookieUrl == null) {
            return null;
        }


        HttpURLConnection urlConnection = null;
        final Map<String, String> headers = buildRequestHeaders();
        try {
            urlConnection = (HttpURLConnection) cookieUrl.openConnection();
            configureConnection(urlConnection, headers);

            AppLog.logDebugWithTag(TAG, "Connection set up.");

            InputStream inputS = null;
            InputStream errorS = null;
            try {
                urlConnection.connect();
                AppLog.logDebugWithTag(TAG, "connect()");

                int responseCode = urlConnection.getResponseCode();
                AppLog.logDebugWithTag(TAG, "Cookie response code: " + responseCode);

                // HttpURLConnection can follow redirects, and getURL() then reports the final
                // address. A reply from a different host is rejected here rather than being parsed
                // as the cookie response.
                boolean isRedirected = !cookieUrl.getHost().equals(urlConnection.getURL().getHost());
                if (isRedirected) {
                    AppLog.logWarnWithTag(TAG, "URL Redirected: returning null cookie");
                    return null;
                }

                // Integer division keeps only the status class; for example, 204 / 100 == 2, while
                // 302 / 100 == 3 is sent to handleResponse and ends in an exception.
                if (responseCode / 100 == 2) {
                    inputS = urlConnection.getInputStream();
                    response = readAsString(urlConnection.getInputStream());
                } else {
                    errorS = urlConnection.getErrorStream();
                    // Only a 403 status returns normally here; every other code throws out of this
                    // method.
                    response = handleResponse(responseCode, errorS);
                }

                // Returns the server response (may be an error)
                return response;

            } catch (IOException e) {
                AppLog.logWarnWithTag(TAG, "getAuthCookieUrlConnection - IOException: " + e.getMessage());
                // A timeout returns null at once, without asking the connection for a status
                // again.
                if (e instanceof SocketTimeoutException) {
                    AppLog.logWarnWithTag(TAG, "SocketTimeoutException: " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }
                // For any other IOException, the method reads the status and the error stream a
                // second time, so an error status that surfaced as an exception still goes through
                // handleResponse.
                try {
                    int responseCode = urlConnection.getResponseCode();
                    errorS = urlConnection.getErrorStream();

                    AppLog.logDebugWithTag(TAG, "Cookie response code: " + responseCode);
                    response = handleResponse(responseCode, errorS);

                    return response;
                } catch (IOException e2) {
                    AppLog.logWtf(TAG, e2.getMessage());
                    e.printStackTrace();
                }

            } finally {
                // Close the streams
                if (inputS != null) {
                    AppLog.logDebugWithTag(TAG, "Closing input stream");
                    inputS.close();
                }

                // readStream has already closed whichever stream it read, so these calls close
                // again a stream that was handed to it.
                if (errorS != null) {
                    AppLog.logDebugWithTag(TAG, "Closing error stream");
                    errorS.close();
                }
            }
        } catch (IOException e) {
            // Catches failures from openConnection, from configureConnection (ProtocolException is
            // an IOException) and from closing the streams.
            AppLog.logWarnWithTag(TAG, "getAuthCookieUrlConnection: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Close the connection
            if (urlConnection != null) {
                // Runs on every exit path, including the early null returns and the exceptions
                // thrown by handleResponse.
                AppLog.logDebugWithTag(TAG, "Disconnecting urlConnection");
                urlConnection.disconnect();
            }
        }

        return null;
    }


    /**
     * Null values are allowed here and are dropped later in buildCookieUrl. ArrayMap iterates in
     * its own key order, not in insertion order, so the order of the query parameters does not
     * follow these puts.
     */
    private static Map<String, String> buildCookieParams(String token, String issuedByAccount) {
        Context context = SmartCompanionApplication.getAppContext();
        String userDatabase = SyncService.getSyncUrl();
        String androidId = DeviceInfo.getAndroidId();
        String macAddress = DeviceInfo.getMacAddress2();
        String imsi = DeviceInfo.getSubscriberId2();
        String appVersion = DeviceInfo.getVersionName(context);
        String imei = DeviceInfo.getDeviceId2();

        final Map<String, String> queryParams = new ArrayMap<>();
        queryParams.put(Q_TOKEN, token);
        queryParams.put(Q_USER_DATABASE, userDatabase);
        queryParams.put(Q_ANDROID_ID, androidId);
        queryParams.put(Q_APP_VERSION, appVersion);
        queryParams.put(Q_IMEI, imei);
        queryParams.put(Q_MAC_ADDRESS, macAddress);
        queryParams.put(Q_IMSI, imsi);
        queryParams.put(Q_ISSUED_BY, issuedByAccount);

        return queryParams;
    }

    /**
     * These headers are applied in configureConnection before connect(), because request
     * properties cannot be set once the connection is open.
     */
    private static Map<String, String> buildRequestHeaders() {
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Software-Version", DeviceInfoUtils.getAppVersion());
        return headers;
    }

    /**
     * Produces couchAuthUrl?k1=v1&k2=v2 with URL-encoded keys and values. For example, {token:"a
     * b", imsi:null} gives "...?token=a+b", because URLEncoder turns a space into '+' and the null
     * entry is skipped. If every value is null, the trailing '?' is removed and only the base URL
     * remains.
     */
    private static URL buildCookieUrl(Map<String, String> queryParams) {
        if (queryParams == null || queryParams.isEmpty()) {
            AppLog.logErrorWithTag(TAG, "QueryParams can't be null or empty!");
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(ProjectProperties.couchAuthUrl);
            sb.append('?');
            for (Map.Entry<String, String> p : queryParams.entrySet()) {
                String value = p.getValue();

                if (value == null) {
                    // Do not add param to URL
                    continue;
                }

                // UTF-8 support is guaranteed by the Java platform, so the
                // UnsupportedEncodingException branch only satisfies the checked exception.
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append('&');
            }

            // Remove the trailing '&' (or '?' if no param was added)
            sb.deleteCharAt(sb.length() - 1);
            // The query holds the token and device identifiers, so only the base URL is logged
            AppLog.logDebugWithTag(TAG, "Cookie URL: " + ProjectProperties.couchAuthUrl);
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            AppLog.logErrorWithTag(TAG, "MalformedURL: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            AppLog.logDebugWithTag(TAG, "UnsupportedEncodingException: " + e1.getMessage());
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * setRequestMethod declares ProtocolException. All of these settings must be applied before
     * connect() is called.
     */
    private static void configureConnection(HttpURLConnection urlConnection, Map<String, String> headers) throws ProtocolException {
        for (Map.Entry<String, String> h : headers.entrySet()) {
            urlConnection.setRequestProperty(h.getKey(), h.getValue());
        }

        urlConnection.setRequestMethod("GET");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
    }

    /**
     * Maps error statuses as follows. 400 becomes JwtValidationException, which getAuthCookie
     * handles by invalidating the token. 401 becomes UnknownSubscriptionException. 403 returns the
     * error body, which is null if there is no error stream. 404 becomes JwtEmailException. Any
     * other code, such as 500, becomes a plain GoLiveAssistException carrying that code.
     */
    private static String handleResponse(int responseCode, InputStream errorS) throws IOException, GoLiveAssistException {
        if (responseCode == 400) {
            throw new JwtValidationException(responseCode, "HTTP Response 400: Failed JWT token validation " +
                    "or incorrect parameters were sent!");
        }
        if (responseCode == 401) {
            throw new UnknownSubscriptionException(responseCode, "HTTP Response 401: Subscription not found!");
        }
        if (responseCode == 403) {
            AppLog.logDebugWithTag(TAG, "HTTP Response 403: Subscription cancelled or expired");
            return readStream(errorS);
        }
        if (responseCode == 404) {
            throw new JwtEmailException(responseCode, "HTTP Response 404: Email field incorrect inside JWT");
        }
        throw new GoLiveAssistException(responseCode);
    }

    private static String readAsString(InputStream inputS) throws IOException {
        return readStream(inputS);
    }

    /**
     * Returns null for a null stream and "" for an empty one. Otherwise it joins the lines, each
     * followed by '\n', so "a\r\nb" becomes "a\nb\n". The stream is closed even when reading
     * fails.
     */
    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            in.close();
        }

        return sb.toString();
    }

    /**
     * Extracts the Authentication Cookie from the cookie HTTP response.
     *
     * @return The cookie string to be attached in the HTTP request header.
     */
    public String extractCookie(String response) {
        // The non-greedy group captures everything between "AuthSession=" and the first ";
        // Version". For example, "AuthSession=abc123; Version=1; Path=/" gives "abc123". Only the
        // first match is used.
        String cookiePattern = "AuthSession=(.*?); Version";
        Pattern pattern = Pattern.compile(cookiePattern);
        Matcher matcher = pattern.matcher(response);

        if (matcher.find()) {
            AppLog.logDebugWithTag(TAG, "Cookie match found");
            try {
                return matcher.group(1);
            } catch (IllegalStateException e) {
                AppLog.logDebugWithTag(TAG, "No Cookie match found!");
            }
        }

        return null;
    }

}

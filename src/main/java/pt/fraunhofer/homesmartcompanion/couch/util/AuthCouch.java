/*
 * Gets a session cookie for the sync server. It sends a GET request that carries the token, the
 * issuer and device identifiers as query parameters, then pulls the AuthSession value out of the
 * response text. requestAuthenticationCookie drives the flow. requestAuthenticationJson builds the
 * parameters, URL and headers, opens and configures the connection, and sends the response to a
 * success or error handler. extractCookieFromJson then scans the returned body. A 400 response
 * surfaces as JwtValidationException, which makes the caller invalidate the token, while a 403
 * still yields a body to scan.
 */
package pt.fraunhofer.homesmartcompanion.couch.util;

import android.content.Context;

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

import o.AccountHelper;
import o.AppHelper;
import o.ArrayMap;
import o.CouchConfig;
import o.DeviceInfo;
import o.Logger;
import o.VersionFormatter;

import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.GoLiveAssistException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.JwtEmailException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.JwtValidationException;
import pt.fraunhofer.homesmartcompanion.couch.util.exception.UnknownSubscriptionException;

public class AuthCouch implements ICouchCookieRequester
{
    private static final String CHARSET_UTF_8 = "UTF-8";

    private static final String TAG = AuthCouch.class.getSimpleName();

    /**
     * Single shared instance reached through getInstance; requestAuthenticationJson is
     * synchronized on it, so callers sharing it send their requests one at a time.
     */
    private static final AuthCouch INSTANCE = new AuthCouch();

    public static AuthCouch getInstance() { return INSTANCE; }

    @Override
    public String requestAuthenticationCookie(String token, String issuedBy) {
        String authJson = null;

        try {
            authJson = requestAuthenticationJson(token, issuedBy);
        } catch (JwtValidationException e) {
            Logger.d(TAG, "JwtValidationException: " + e.getMessage());
            // A 400 means the server rejected the token or parameters, so the token is invalidated
            // through AccountHelper before null is returned.
            AccountHelper.invalidateToken(AppHelper.getContext(), token);
        } catch (GoLiveAssistException e) {
            e.printStackTrace();
        }

        // Extraction is skipped on null because the regex matcher needs non-null text.
        return authJson != null ? extractCookieFromJson(authJson) : null;
    }

    /**
     * Returns the raw response body on 2xx or 403, and null on a bad URL, redirect, timeout or
     * unreadable response. It throws for 400, 401, 404 and other codes through
     * handleBadResponseCodes. The inner finally closes streams and the outer finally disconnects,
     * even when an exception propagates.
     */
    public synchronized String requestAuthenticationJson(String token, String issuedBy) throws GoLiveAssistException
    {
        Map<String, String> params = buildRequestParameters(token, issuedBy);
        URL url = buildUrlWithParams(params);

        // buildUrlWithParams returns null on an empty map or an encoding or URL error, and then no
        // connection is attempted.
        if(url == null)
            return null;

        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)url.openConnection();

            Map<String, String> headers = buildRequestHeaders();
            // Headers and method must be set before connect(), since HttpURLConnection rejects
            // these changes once connected.
            configureUrlConnection(connection, headers);

            Logger.d(TAG, "Connection set up.");
            InputStream in = null;
            InputStream errorIn = null;

            try {
                connection.connect();
                Logger.d(TAG, "connect()");

                int responseCode = connection.getResponseCode();
                Logger.d(TAG, "Cookie response code: " + String.valueOf(responseCode));

                String urlHost = url.getHost();
                String connectionHost = connection.getURL().getHost();

                // HttpURLConnection follows redirects by default, and getURL() then reports the
                // final address. A different host means the response came from elsewhere, so it is
                // not used as the cookie source.
                if(!urlHost.equals(connectionHost)){
                    Logger.w(TAG,"URL Redirected: returning null cookie");
                    return null;
                }

                // Integer division groups codes by class: 200 and 204 give 2 and count as success,
                // while 302 gives 3 and goes to the error handler, which throws for it.
                if( (responseCode / 100) == 2)
                {
                    // get closed in finally
                    in = connection.getInputStream();
                    return handle2xxResponse(connection.getInputStream());
                }
                else
                {
                    // getErrorStream can be null when the server sent no body.
                    // convertStreamToString then returns null, which matters only for 403.
                    errorIn = connection.getErrorStream();
                    return handleBadResponseCodes(responseCode, errorIn);
                }
            } catch (IOException e){
                Logger.w(TAG, "getAuthCookieUrlConnection - IOException: " + e.getMessage());

                // SOCKET TIMEOUT EXCEPTION
                if (e instanceof SocketTimeoutException) {
                    Logger.w(TAG, "SocketTimeoutException: " + e.getMessage());
                    e.printStackTrace();

                    return null;
                }

                // Read the response code of the failed request and handle it
                try {
                    int responseCode = connection.getResponseCode();
                    errorIn = connection.getErrorStream();
                    Logger.d(TAG, "Cookie response code: " + String.valueOf(responseCode));
                    return handleBadResponseCodes(responseCode, errorIn);
                } catch (IOException e2){
                    Logger.i(TAG, e2.getMessage());
                    e.printStackTrace();

                    return null;
                }
            } finally {
                // Both streams are tracked so they are closed however the try block exits,
                // including when the handler throws.
                if(in != null){
                    Logger.d(TAG, "Closing input stream");
                    in.close();
                }

                if (errorIn != null) {
                    Logger.d(TAG, "Closing error stream");
                    errorIn.close();
                }
            }
        } catch (IOException e){
            Logger.w(TAG, "getAuthCookieUrlConnection: " + e.getMessage());
            e.printStackTrace();
            return null;

        } finally {
            // Disconnecting here releases the connection even when an exception from
            // handleBadResponseCodes leaves this method.
            if(connection != null){
                Logger.d(TAG, "Disconnecting urlConnection");
                connection.disconnect();
            }
        }
    }

    /**
     * Collects the query values. Any device lookup may return null, and buildUrlWithParams drops
     * null entries instead of sending them.
     */
    private static Map<String, String> buildRequestParameters(String token, String issuedBy)
    {
        Context ctx = AppHelper.getContext();

        String localDatabase = SyncService.getUserDatabaseName();
        String androidId = DeviceInfo.getAndroidId();
        String macAddress = DeviceInfo.getMacAddress();
        String imsi = DeviceInfo.getImsi();
        String appVersion = DeviceInfo.getAppVersion(ctx);
        String imei = DeviceInfo.getImei();

        Map<String, String> params = new ArrayMap<>();
        params.put("token", token);
        params.put("user_database", localDatabase);
        params.put("android_id", androidId);
        params.put("app_version", appVersion);
        params.put("imei", imei);
        params.put("mac_address", macAddress);
        params.put("imsi", imsi);
        params.put("issued_by", issuedBy);

        return params;
    }

    private static Map<String, String> buildRequestHeaders()
    {
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        // The app version passes through VersionFormatter.format and is sent on every request
        // alongside the JSON Accept header.
        headers.put("Software-Version", VersionFormatter.format(DeviceInfo.getAppVersion(AppHelper.getContext())));

        return headers;
    }

    /**
     * Returns null for null or empty params or on an encoding or URL failure. Pairs follow the
     * map's iteration order, and URLEncoder turns a space into '+'. For example, with only token
     * "a b" and issued_by "x" non-null, the result is AUTH_URL?token=a+b&issued_by=x in some
     * order.
     */
    private static URL buildUrlWithParams(Map<String, String> params)
    {
        if(params == null || params.isEmpty()) {
            Logger.e(TAG, "QueryParams can't be null or empty!");
            return null;
        }

        URL url = null;

        try {
            StringBuilder urlString = new StringBuilder();
            urlString.append(CouchConfig.AUTH_URL).append('?');

            String value;
            for(Map.Entry<String, String> entry : params.entrySet())
            {
                value = entry.getValue();

                if(value != null) {
                    urlString.append(URLEncoder.encode(entry.getKey(), CHARSET_UTF_8))
                             .append('=')
                             .append(URLEncoder.encode(value, CHARSET_UTF_8))
                             .append('&');
                }
            }

            // Removes the trailing '&' after the last pair. If every value was null it removes the
            // '?' instead, leaving the bare base URL.
            urlString.deleteCharAt(urlString.length() - 1);
            // the query carries the token and device identifiers, so only the base URL is logged
            Logger.d(TAG, "Cookie URL: " + CouchConfig.AUTH_URL);

            url = new URL(urlString.toString());

        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURL: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, "UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }

        return url;
    }

    private static void configureUrlConnection(HttpURLConnection connection, Map<String, String> headers) throws ProtocolException
    {
        // adds the headers to the connection
        for(Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        connection.setRequestMethod("GET");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Both timeouts are in milliseconds: 30 seconds to connect and 30 seconds of read silence
        // before a SocketTimeoutException.
        connection.setConnectTimeout( 30000 );
        connection.setReadTimeout( 30000);
    }

    /**
     * Maps error codes to outcomes. 400, 401 and 404 each throw a distinct exception carrying the
     * code, and 403 returns the error body so the caller can still extract a cookie. Every other
     * code throws a plain GoLiveAssistException.
     */
    private static String handleBadResponseCodes(int responseCode, InputStream errorIn) throws IOException, GoLiveAssistException
    {
        if (responseCode == 400)
            throw new JwtValidationException(responseCode, "HTTP Response 400: Failed JWT token validation or incorrect parameters were sent!");

        if (responseCode == 401)
            throw new UnknownSubscriptionException(responseCode, "HTTP Response 401: Subscription not found!");

        if (responseCode == 403) {
            // subscription expired or cancelled - still authenticate
            Logger.d(TAG, "HTTP Response 403: Subscription cancelled or expired");
            return convertStreamToString(errorIn);
        }

        if (responseCode == 404)
            throw new JwtEmailException(responseCode, "HTTP Response 404: Email field incorrect inside JWT");

        throw new GoLiveAssistException(responseCode);
    }

    private static String handle2xxResponse(InputStream in) throws IOException
    {
        return convertStreamToString(in);
    }

    /**
     * Reads the whole stream as UTF-8 line by line and appends "\n" after each line, so a body
     * "a\r\nb" becomes "a\nb\n". The stream is closed here, and a null stream gives null.
     */
    private static String convertStreamToString(InputStream inputStream) throws IOException
    {
        if (inputStream != null)
        {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = reader.readLine()) != null)
                    sb.append(line).append("\n");
            } finally {
                inputStream.close();
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Extracts the AuthSession cookie value from the authentication response.
     *
     * @param authJson authentication response text
     * @return the cookie value, or null if none is found
     */
    public String extractCookieFromJson(String authJson) {
        String cookie;

        // The lazy group stops at the first "; Version", so "AuthSession=abc; Version=1; Path=/"
        // yields "abc". Only the first match is used, and the input must be non-null.
        final String REGEX_COUCH_COOKIE = "AuthSession=(.*?); Version";

        Matcher matcher = Pattern.compile(REGEX_COUCH_COOKIE).matcher(authJson);

        if (matcher.find()) {
            Logger.d(TAG, "Cookie match found");

            try {
                cookie = matcher.group(1);
            }
            catch(IllegalStateException e) {
                // no cookie found
                Logger.d(TAG, "No Cookie match found!");
                return null;
            }
        }
        else {
            return null;
        }

        return cookie;
    }
}

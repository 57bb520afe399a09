package pt.fraunhofer.guide_me.navigation_utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.guide_me.GuideMeFacade.ModeOfTravel;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * getRoute stores the endpoints and runs the fetch, while subclasses supply the URL and the JSON
 * parsing.
 */
public abstract class RouteProvider
{
	private static final String TAG = RouteProvider.class.getSimpleName();

	LatLng start 		= null;
	LatLng destination 	= null;

	// Enum for the Providers possiblities
	public enum Providers {GMAPS, MAPQUEST};

	// Get the route. This is the main API for using this class.
	public Route getRoute(LatLng start, LatLng destination, ModeOfTravel mode) throws JSONException, GetRouteException
	{
		this.start = start;
		this.destination = destination;
		// Overwrites endpoints set through setStart and setDestination. A null argument makes
		// fetchRoute throw IllegalStateException.
		return fetchRoute(mode);
	}


	// Since this has to be computed for each provider,
	// this is an abstract method, to be implemented for each provider.
	protected abstract String buildRouteUrl(ModeOfTravel mode);

	// Since this has to be computed for each provider,
	// this is an abstract method, to be implemented for each provider.
	public abstract List<LatLng> decodePolyline(String encodedPolyline, int precision);

	// Since this has to be computed for each provider,
	// this is an abstract method, to be implemented for each provider.
	protected abstract Route parseRoute(JSONObject jRoute) throws JSONException;
	
	// Parse the distance in a json response
	public abstract double parseDistance(JSONObject jRoute) throws JSONException;
	
	// Builds the proper API url for the given provider.
	public abstract String buildDirectionsUrl(ModeOfTravel modeOfNavigation);
	

	// Constructor as an abstract class
	protected RouteProvider() {}


	// Set the Start LatLng that will be used in the queries
	public void setStart(LatLng start) {
		this.start = start;
	}


	// Set the Destination LatLng that will be used in the queries
	public void setDestination(LatLng destination) {
		this.destination = destination;
	}


	private Route fetchRoute(ModeOfTravel mode) throws JSONException, GetRouteException
	{
		Route route = null;

		if(hasMissingEndpoints()) {
			throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");
		}

		String urlRoute =  buildRouteUrl(mode);

		JSONObject jRoute = requestJson(urlRoute);
		route = parseRoute(jRoute);

		// parseRoute must not return null, because finalizeSteps is called on its result.
		route.finalizeSteps();
		return route;
	}
	

	public JSONObject requestJson(String routeUrl) throws GetRouteException {
		AppLog.logDebugWithTag(TAG, "Asking for directions: " + routeUrl);

		return fetchJson(routeUrl);
	}
	
	

	private JSONObject fetchJson(String urlAddress) throws GetRouteException {
		JSONObject jRoute = null;

		HttpURLConnection urlConnection = null;

		try {
			URL url;
			url = new URL(urlAddress);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod("GET");
			// 10 s to connect and 10 s per read. A timeout ends up as GetRouteException.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
	        // A different host after connect means the request was redirected, as on a network
	        // sign-in page, so the body would not be the directions JSON.
	        if (!url.getHost().equals(urlConnection.getURL().getHost())) { // test for http redirect
	        	AppLog.logDebugWithTag(TAG, "http redirect?");
	        	throw new GetRouteException("No data connection (need to sign in on a public network?)");
	        }
			InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

			jRoute = new JSONObject(Utils.readStream(inputStream));

		} catch(GetRouteException e) {
			// Rethrown as is, so the catch-all below does not replace its message.
			throw e;
		} catch(Exception e) {
			// Every other failure, including malformed JSON in the body, becomes this same
			// GetRouteException.
			AppLog.logDebugWithTag(TAG, "HTTP query error: (no connection? limit exceeded? timeout?)");
			throw new GetRouteException("no connection? limit exceeded? timeout?");
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		// Never null, since every failure path throws.
		return jRoute;
	}


	/**
	 * Always prefixes '&', and the value is appended without URL encoding.
	 */
	void appendParam(StringBuilder urlBuilder, String paramName, String paramValue) {
		urlBuilder.append('&');
		urlBuilder.append(paramName);
		urlBuilder.append('=');
		urlBuilder.append(paramValue);
	}
	
	
	boolean hasMissingEndpoints()
	{
		return (start == null || destination == null);
	}
}

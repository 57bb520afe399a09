/*
 * Builds Google Directions query URLs from the start and destination held by RouteProvider, and
 * turns the JSON reply into a Route or a distance. Both endpoints must be set, through getRoute or
 * setStart/setDestination, before buildRouteUrl, buildDirectionsUrl or parseRoute is called;
 * otherwise these methods throw IllegalStateException. The two URL builders produce the same
 * query, except that buildRouteUrl also adds the locale's language. Parsing reads only the first
 * route and its first leg.
 */
package pt.fraunhofer.guide_me.navigation_utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.guide_me.GuideMeFacade.ModeOfTravel;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class to abstract the querying of the Google Maps API.
 * 
 *
 */
public class GoogleRouteProvider extends RouteProvider
{
	private static final String TAG = "b";

	public GoogleRouteProvider() {
		super();
	}


	@Override
	public String buildRouteUrl(ModeOfTravel modeOfNavigation)
	{
		if(hasMissingEndpoints()) {
			throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");
		}

		// Example: start 41.15,-8.61, destination 41.16,-8.62, WALKING and a Portugal locale give
		// "...json?&origin=41.15,-8.61&destination=41.16,-8.62&mode=walking&units=metric&region=PT&language=pt&sensor=true".
		StringBuilder urlString = new StringBuilder("http://maps.googleapis.com/maps/api/directions/json?");

		urlString.append("&origin=");
		urlString.append(Double.toString(start.latitude));
		urlString.append(',');
		urlString.append(Double.toString(start.longitude));

		urlString.append("&destination=");
		urlString.append(Double.toString(destination.latitude));
		urlString.append(',');
		urlString.append(Double.toString(destination.longitude));

		// modeOfNavigation must be non-null, because equals is called on it.
		if (modeOfNavigation.equals(ModeOfTravel.WALKING)) 
		{
			appendParam(urlString, "mode", "walking");
		}
		else if (modeOfNavigation.equals(ModeOfTravel.BIKING)) 
		{
			appendParam(urlString, "routeType", "bicycling");
		}
		else {
			// Any mode other than WALKING or BIKING is logged and queried as walking.
			AppLog.logDebugWithTag(TAG, "Unknown means of navigation for route: " + modeOfNavigation + "(using WALKING instead)" );
			appendParam(urlString, "mode", "walking");
		}

		// meters instead of miles
		appendParam(urlString, "units", "metric");

		// region & language from the current locale
		appendParam(urlString, "region", SmartCompanionApplication.getAppContext().getResources().getConfiguration().locale.getCountry());
		// Region and language are read from the app context's current configuration on each call,
		// so the URL follows the device locale at call time.
		appendParam(urlString, "language", SmartCompanionApplication.getAppContext().getResources().getConfiguration().locale.getLanguage());

		appendParam(urlString, "sensor", "true");

		return urlString.toString();
	}
	
	
	@Override
	public String buildDirectionsUrl(ModeOfTravel modeOfTravel)
	{
		if(hasMissingEndpoints()) {
			throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");
		}

		StringBuilder urlString = new StringBuilder("http://maps.googleapis.com/maps/api/directions/json?");

		urlString.append("&origin=");
		urlString.append(Double.toString(start.latitude));
		urlString.append(',');
		urlString.append(Double.toString(start.longitude));

		urlString.append("&destination=");
		urlString.append(Double.toString(destination.latitude));
		urlString.append(',');
		urlString.append(Double.toString(destination.longitude));

		// Uses the same mode mapping and walking fallback as buildRouteUrl, but no language
		// parameter is added below.
		switch(modeOfTravel) {
			case WALKING:
				appendParam(urlString, "mode", "walking");
				break;
			case BIKING:
				appendParam(urlString, "routeType", "bicycling");
				break;
			default:
				AppLog.logDebugWithTag(TAG, "Unknown means of navigation for route: " + modeOfTravel + "(using WALKING instead)" );
				appendParam(urlString, "mode", "walking");
		}

		// meters instead of miles
		appendParam(urlString, "units", "metric");

		// region from the current locale
		appendParam(urlString, "region", SmartCompanionApplication.getAppContext().getResources().getConfiguration().locale.getCountry());

		appendParam(urlString, "sensor", "true");

		return urlString.toString();
	}


	@Override
	public Route parseRoute(JSONObject jRoute) throws JSONException
	{		
		// The endpoint check is needed here because the Route is built with the destination.
		if(hasMissingEndpoints()) {
			throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");
		}

		try {
			// If any key along this path is missing, or the routes or legs array is empty, a
			// JSONException is thrown; it is logged and rethrown to the caller.
			JSONArray jSteps = jRoute.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");

			return new Route(jSteps, destination, Providers.GMAPS);
		}
		catch (JSONException e) {
			AppLog.logDebugWithTag(TAG, "parsing JSON error: " + e.getMessage());
			throw e;
		}
	}
	
	
	@Override
	public double parseDistance(JSONObject jRoute) throws JSONException {
		// There is no endpoint check here, so any Directions reply can be read; the value is the
		// first leg's distance, which the API reports in meters.
		double distance = jRoute.getJSONArray("routes").getJSONObject(0)
		.getJSONArray("legs").getJSONObject(0)
		.getJSONObject("distance").getDouble("value");
		return distance;
	}


	@Override
	public List<LatLng> decodePolyline(String encodedPolyline, int precision) {
		return PolylineDecoder.decodePolyline(encodedPolyline, 5);
	}
}

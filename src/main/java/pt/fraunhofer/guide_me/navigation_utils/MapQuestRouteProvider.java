/*
 * Builds MapQuest directions request URLs from the inherited start and destination points and
 * turns the JSON reply into a Route whose steps carry shape points and segments. buildRouteUrl
 * asks for a compressed shape at precision 6 and a microformat narrative in the device locale when
 * it is listed, else en_US. parseRoute decodes that shape through PolylineDecoder and splits the
 * points among the maneuvers using the maneuver indexes. buildDirectionsUrl asks for no narrative,
 * and parseDistance reads the total distance. Both builders and parseRoute throw
 * IllegalStateException until start and destination are set.
 */
package pt.fraunhofer.guide_me.navigation_utils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.RouteStep;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.StepSegment;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class MapQuestRouteProvider extends RouteProvider {
    private String apiKey;
    private Locale locale;

    private static final String LOG_TAG = "e";

    // kept in sorted order for the binary search in fetchJson
    private static final String[] SUPPORTED_LOCALES = {
            "da_DK", "de_DE", "el_GR", "en_CA", "en_GB", "en_US", "es_ES", "es_XL",
            "fi_FI", "fr_CA", "fr_FR", "ga_IE", "he_IL", "hi_IN", "hu_HU", "id_ID",
            "it_IT", "ja_JP", "nb_NO", "nl_BE", "nl_NL", "pt_PT", "ru_RU", "sv_SE",
            "uk_UA", "vi_VN", "zh_CN", "zh_HK", "zh_TW",
    };

    @Override
    public List decodePolyline(String encodedPolyline, int precision) {
        // Delegates to decodeShape, so both entry points go through PolylineDecoder with the
        // caller's precision.
        return decodeShape(encodedPolyline, precision);
    }

    public MapQuestRouteProvider(Locale locale, String apiKey) {
        this.apiKey = apiKey;
        this.locale = locale;
    }

    @Override
    public String buildRouteUrl(GuideMeFacade.ModeOfTravel modeOfTravel) {
        // The start and destination fields are inherited state that must be set before any URL is
        // built.
        if (hasMissingEndpoints()) throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");

        StringBuilder builder = buildBaseUrl();
        appendOrigin(builder);
        appendDestination(builder);
        appendRouteType(modeOfTravel, builder);
        appendParam(builder, "unit", "k");
        //nao mostrar "esta 2 a frente"
        appendParam(builder, "destinationManeuverDisplay", "false");
        appendParam(builder, "roadGradeStrategy", "AVOID_UP_HILL");
        // The cmp6 format is a compressed shape at six decimal places, which is why parseRoute
        // decodes it with precision 6.
        appendParam(builder, "shapeFormat", "cmp6");
        appendParam(builder, "generalize", "3");
        //devolver narração\instruções com texto curto (sem enviesamento)
        //microformat\compact
        appendParam(builder, "narrativeType", "microformat");

        // The narration locale is only requested if it is a supported one; otherwise en_US is used
        String lc = locale.getLanguage().toLowerCase(locale);
        String cc = locale.getCountry().toUpperCase(locale);
        // Examples: pt-PT gives "pt_PT", which is listed and sent; pt-BR gives "pt_BR", which is
        // not listed, so en_US is sent; a locale with a language but no country leaves the empty
        // string, which is never found, so en_US is sent.
        String localeStr = "";
        if (lc.equals("")) localeStr = "en_US";
        else if (!cc.equals("")) localeStr = lc+"_"+cc;

        // fetchJson makes no network call; it only looks the string up in SUPPORTED_LOCALES.
        boolean supported = fetchJson(localeStr);
        appendParam(builder, "locale", supported ? localeStr : "en_US");

        return builder.toString();
    }

    private StringBuilder buildBaseUrl() {
        return new StringBuilder(SmartCompanionApplication.getAppContext().getString(R.string.maps_server) + "/directions/v1/route?key=" + this.apiKey + "&outFormat=json");
    }

    private void appendDestination(StringBuilder builder) {
        builder.append("&to=");
        builder.append(Double.toString(destination.latitude));
        builder.append(",");
        builder.append(Double.toString(destination.longitude));
    }

    private void appendOrigin(StringBuilder builder) {
        builder.append("&from=");
        builder.append(Double.toString(start.latitude));
        builder.append(",");
        builder.append(Double.toString(start.longitude));
    }

    private void appendRouteType(GuideMeFacade.ModeOfTravel modeOfTravel, StringBuilder builder) {
        if (modeOfTravel.equals(GuideMeFacade.ModeOfTravel.WALKING)) {
            appendParam(builder, "routeType", "pedestrian");
        } else if (modeOfTravel.equals(GuideMeFacade.ModeOfTravel.BIKING)) {
            appendParam(builder, "routeType", "bicycle");
        } else {
            // Any mode other than WALKING or BIKING is logged and routed as pedestrian instead of
            // failing.
            Log.d(LOG_TAG, "Unknown means of navigation for route: " + modeOfTravel + "(using WALKING instead)");
            appendParam(builder, "routeType", "pedestrian");
        }
    }

    @Override
    public String buildDirectionsUrl(GuideMeFacade.ModeOfTravel modeOfTravel) {
        // Unlike buildRouteUrl, this asks for no narrative and sets no shape or locale parameters,
        // so the reply carries no maneuver text.
        if (hasMissingEndpoints()) throw new IllegalStateException("Start and Destionation LatLngs haven't been set yet.");
        StringBuilder builder = buildBaseUrl();
        appendOrigin(builder);
        appendDestination(builder);
        appendRouteType(modeOfTravel, builder);
        appendParam(builder, "unit", "k");
        appendParam(builder, "roadGradeStrategy", "AVOID_UP_HILL");
        appendParam(builder, "narrativeType", "none");
        return builder.toString();
    }

    @Override
    public Route parseRoute(JSONObject content) throws JSONException {
        if (hasMissingEndpoints()) throw new IllegalStateException("Start and Destination LatLngs haven't been set yet.");
        try {
            JSONObject routeObj = content.getJSONObject("route");
            // Only the first leg is read, so a route is treated as a single leg.
            JSONArray steps = routeObj.getJSONArray("legs").getJSONObject(0).getJSONArray("maneuvers");
            JSONArray manIdxs = null;
            List<LatLng> shapePoints = null;
            // A missing shape object or shape string is rethrown because shapePoints is still
            // null. If only maneuverIndexes is missing, the warning is logged, manIdxs stays null
            // and every point goes to the first step.
            try{
                JSONObject shapeObj = routeObj.getJSONObject("shape");
                shapePoints = decodeShape(shapeObj.getString("shapePoints"),6);
                manIdxs = shapeObj.getJSONArray("maneuverIndexes");
            }catch(JSONException e){
                AppLog.logWarnWithTag(LOG_TAG, "JSONException: "+ e.getMessage());
                if (shapePoints == null) throw e;
            }
            Route route = new Route(steps,destination,Providers.MAPQUEST);

            List<RouteStep> routeSteps = route.steps;
            // end is the shape index where the second maneuver starts. Example: indexes [0,3,7]
            // and 10 points put points 0-2 on step 0, 3-6 on step 1 and 7-9 on step 2.
            int end = (manIdxs != null) && (manIdxs.length() > 1) ? manIdxs.getInt(1) : -1;
            Iterator<RouteStep> mainIt = routeSteps.iterator();
            RouteStep current = mainIt.next();
            for (int i=0, next=1; i<(shapePoints != null ? shapePoints.size() : 0); i++) {
                if (i == end) {
                    current = mainIt.next();
                    // Once next reaches the last index, end stops moving, so every remaining point
                    // stays on the last step.
                    if((manIdxs != null) && (next != manIdxs.length()-1)) end = manIdxs.getInt(++next);
                }
                current.polylinePoints.add(shapePoints.get(i));
            }
            for (RouteStep stp : routeSteps) {
                // Each pair of consecutive points becomes one segment: a step with 4 points gets 3
                // segments, and a step with a single point gets none.
                for (int i=1, j=0; i<stp.polylinePoints.size(); i++,j++) {
                    stp.segments.add(new StepSegment(stp.polylinePoints.get(j),stp.polylinePoints.get(i)));
                }
                // The cursor is set only after the step's segments list is complete.
                stp.initSegmentCursor();
            }
            StepSegment lastStepSegment = null;
            List<StepSegment> lastStepSegments = routeSteps.get(routeSteps.size()-1).segments;
            lastStepSegment = lastStepSegments.get(lastStepSegments.size()-1);
            // The end of the last segment is moved onto the exact requested destination rather
            // than the final decoded shape point.
            lastStepSegment.setTo(destination);
            return route;

        } catch (JSONException e) {
            AppLog.logDebugWithTag(LOG_TAG, "parsing JSON error: " + e.getMessage());
            throw e;
        }
    }

    @Override
    public double parseDistance(JSONObject content) throws JSONException {
        JSONObject routeObj = content.getJSONObject("route");
        // The distance is in kilometres because both URLs request unit=k, so it is multiplied by
        // 1000 to give metres.
        double distanceInMeters = 1000 * routeObj.getDouble("distance");
        int statusCode = content.getJSONObject("info").getInt("statuscode");
        // The distance is read before the status check, so a missing route object raises
        // JSONException even when the status is nonzero. A nonzero status raises RuntimeException.
        if (statusCode != 0) throw new RuntimeException("status code " + statusCode);
        return distanceInMeters;
    }

    public ArrayList<LatLng> decodeShape(String encoded, int precision) {
        return PolylineDecoder.decodePolyline(encoded,precision);
    }

    private boolean fetchJson (String locale) {
        // A non-negative index means an exact match, for example "en_GB".
        return (Arrays.binarySearch(SUPPORTED_LOCALES, locale) >= 0);
    }
}

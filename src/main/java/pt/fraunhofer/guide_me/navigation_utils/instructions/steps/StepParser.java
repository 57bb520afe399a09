/*
 * Fills an existing RouteStep's fields from one step object of a route provider's JSON reply, with
 * one method for each supported provider; RouteStep's constructor picks the method. The Google
 * path reads the duration text, the distance, the start and end coordinates and an HTML
 * instruction, then decodes the polyline into points and segments. The MapQuest path formats a
 * duration, reads only the start coordinate, the narrative text and the street names, and derives
 * a turn code. Any missing key or wrongly typed value makes the org.json getters throw
 * JSONException, and fields set before that point stay set.
 */
package pt.fraunhofer.guide_me.navigation_utils.instructions.steps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.guide_me.navigation_utils.GoogleRouteProvider;
import pt.fraunhofer.guide_me.navigation_utils.instructions.MapQuestInstruction;
import pt.fraunhofer.guide_me.util.Utils;

/**
 * Helper class to parse route step information from JSON into {@link RouteStep} objects.
 */
class StepParser
{

    public static void parseGoogleStep(RouteStep step, JSONObject jsonStep) throws JSONException {
        step.duration = jsonStep.getJSONObject("duration").getString("text");
        step.distance = jsonStep.getJSONObject("distance").getInt("value");

        JSONObject jsonStartLocation = jsonStep.getJSONObject("start_location");
        JSONObject jsonEndLocation = jsonStep.getJSONObject("end_location");
        step.startLocation = new LatLng(jsonStartLocation.getDouble("lat"), jsonStartLocation.getDouble("lng"));
        step.endLocation = new LatLng(jsonEndLocation.getDouble("lat"), jsonEndLocation.getDouble("lng"));

        // Each opening div tag becomes a "::" marker, so the text before the first marker is the
        // instruction and the rest is the details. For example, "Turn <b>left</b><div x>Toll
        // road</div>" becomes the instruction "Turn left" and the details "Toll road.".
        String factoredInstruction = jsonStep.getString("html_instructions").replaceAll("<div[^>]*>", "::");
        if (factoredInstruction.contains("::")) {
            step.details = factoredInstruction.substring(factoredInstruction.indexOf("::") + 2);
            factoredInstruction = factoredInstruction.substring(0, factoredInstruction.indexOf("::"));
            step.details = step.details.replaceAll("</div[^>]*>", ".");
            // A closing div that follows text already ending in a period gives "..", which this
            // collapses to one period.
            step.details = step.details.replace("..", ".");
            step.details = step.details.replace("will be", "is");
        }
        // Tags are stripped only after the split, because the div markers are needed to find it.
        // When there is no div, details keeps the empty value it already had, so stripping it
        // changes nothing.
        step.instruction = factoredInstruction.replaceAll("<[^>]*>", "");
        step.details = step.details.replaceAll("<[^>]*>", "");

        String polyline = jsonStep.getJSONObject("polyline").getString("points");
        step.polylinePoints = new GoogleRouteProvider().decodePolyline(polyline, 5);
        step.segments = new ArrayList<StepSegment>();
        // Consecutive points j-1 and j form one segment, whose from is point j and whose to is
        // point j-1. So n points give n-1 segments, and zero or one point gives an empty list.
        for (int j = 1; j < step.polylinePoints.size(); j++) {
            step.segments.add(new StepSegment(step.polylinePoints.get(j), step.polylinePoints.get(j - 1)));
        }
    }

    public static void parseMapQuestStep(RouteStep step, JSONObject jsonStep) throws JSONException {
        // formatDuration treats the "time" value as seconds.
        step.duration = formatDuration(jsonStep.getInt("time"));

        // compute distance
        step.distance = Utils.secondsToMillisInt(jsonStep.getDouble("distance"));

        //add start location of this step
        JSONObject jsonStartLocation = jsonStep.getJSONObject("startPoint");
        // Only the start location is read here, so endLocation stays null. RouteStep's toString,
        // equals and hashCode dereference it, so it has to be set (setEndLocation) before any of
        // them is called.
        step.startLocation = new LatLng(jsonStartLocation.getDouble("lat"), jsonStartLocation.getDouble("lng"));

        step.instruction = jsonStep.getString("narrative");
        step.details = "";

        // Streets are appended in JSON order. Index 0 is the address that toString and logStep
        // report.
        JSONArray jsonStreets = jsonStep.getJSONArray("streets");
        for (int k = 0; k < jsonStreets.length(); k++) {
            step.streets.add(jsonStreets.getString(k));
        }

        step.maneuver = MapQuestInstruction.parseInstruction(jsonStep.getString("narrative"));

        // A roundabout maneuver forces turn code 15, and "turnType" is not read at all in that
        // case.
        if(step.maneuver.isRoundabout()){
            step.turnCode = 15;
        }
        else{ // get turn code
            int m_turnType = jsonStep.getInt("turnType");
            step.turnCode = mapTurnType(m_turnType);
        }
    }

    /**
     * Any value up to 60, including zero or a negative one, gives "1 min". Larger values are
     * divided by 60 and rounded half up: 150 gives 2.5, which rounds to "3 mins", and 61 rounds
     * down to "1 mins".
     */
    private static String formatDuration(int duration_secs){
        String r;
        if (duration_secs <= 60) r = "1 min";
        else {
            int mins = Math.round( duration_secs / (60.0f));
            r=mins + " mins";
        }
        return r;
    }

    /** Maps a MapQuest turn type to the turn code used by the route steps.
     */
    private static int mapTurnType(int mapQtype){

        // Several MapQuest types share one code: for example, 1, 12 and 14 all give 2, and 7, 13
        // and 15 all give 6. An unlisted type gives 0, the same as RouteStep's initial turnCode.
        switch (mapQtype){
            case 0:
                return 1;

            case 1:
            case 12:
            case 14:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
            case 9:
                return 9;

            case 5:
                return 7;

            case 6:
                return 5;

            case 7:
            case 13:
            case 15:
                return 6;

            case 8:
                return 8;

            case 10:
                return 10;

            case 11:
                return 11;

            case 16:
                return 14;

            case 17:
                return 12;

            case 18:
                return 13;

            default:
                return 0;
        }

    }
}

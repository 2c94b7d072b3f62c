/*
 * Turns a directions JSON answer into lists of string maps, one list per route. parseDirections
 * walks routes, legs and steps in order, adds the first leg's distance and duration texts, then
 * hands each step's encoded polyline to decodePolyline and appends the decoded points. The points
 * of all steps and legs of a route end up in one flat list, in document order.
 */
package co.calvirio.drivesafe.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions answer ({@code routes[].legs[].steps[].polyline.points}) into one list per
 * route: entry 0 holds "distance" and entry 1 "duration" (the texts of the first leg), then one
 * entry per point with "lat" and "lng".
 */
public class DirectionsParser {

    public List<List<HashMap<String, String>>> parseDirections(JSONObject directions) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = directions.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            // A route with an empty legs array gives an empty list, so entries 0 and 1 exist only
            // when there is at least one leg.
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);
                // Only the first leg's texts are kept; later legs add points only.
                if (j == 0) {
                    HashMap<String, String> distance = new HashMap<String, String>();
                    distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
                    path.add(distance);
                    HashMap<String, String> duration = new HashMap<String, String>();
                    duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
                    path.add(duration);
                }
                JSONArray jSteps = jLeg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // Each step's points are appended in order after those of the previous step.
                    for (double[] point : decodePolyline(points)) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("lat", Double.toString(point[0]));
                        hm.put("lng", Double.toString(point[1]));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Encoded polyline: per coordinate a zig-zag delta of the value times 1e5, in 5-bit chunks
     * plus 63, a set 0x20 bit meaning another chunk follows.
     */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<double[]>();
        int index = 0;
        // Running totals: each decoded pair is a delta from the previous point, starting from 0,0,
        // within one encoded string.
        int lat = 0;
        int lng = 0;
        // A string cut off in the middle of a value runs charAt past the end and throws.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int c = 0; c < 2; c++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    // Subtracting 63 gives the chunk: '?' (63) gives 0, '_' (95) gives 32, whose
                    // 0x20 bit means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decode: an even result r gives r/2 and an odd one gives ~(r>>1), so 4
                // gives 2, 3 gives -2 and 1 gives -1.
                value[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Dividing by 1E5 restores degrees, for example 3850000 becomes 38.5.
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }
}

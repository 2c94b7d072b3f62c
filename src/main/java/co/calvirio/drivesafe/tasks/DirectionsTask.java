package co.calvirio.drivesafe.tasks;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import co.calvirio.drivesafe.ApplicationClass;
import co.calvirio.drivesafe.utils.CommonMethods;
import co.calvirio.drivesafe.utils.DirectionsParser;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// Parses a directions JSON string in the background and passes the route polyline to the listener
class DirectionsTask extends AsyncTask {
    /**
     * Must be non-null when routes are found, because drawRoute calls it without a check.
     */
    public PolylineListener listener = null;


    public DirectionsTask(PolylineListener listener) {
        this.listener = listener;
    }

    // Parsing data in non-ui thread
    protected List<List<HashMap<String, String>>> parseRoutes(String... url) {

        // Instantiating DirectionsParser class
        DirectionsParser parser = null;
        List<List<HashMap<String, String>>> routes = null;

        try {
            // Starting Parsing the JSON string returned by Web Service
            JSONObject directions = new JSONObject(url[0]);

            // Getting the parsed data as a List construct
            parser = new DirectionsParser();

            routes = parser.parseDirections(directions);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return routes;
    }

    /**
     * Runs on the UI thread. A null or empty route list shows a "No Points" toast and never calls
     * the listener.
     */
    protected void drawRoute(List<List<HashMap<String, String>>> routes) {
        // Traversing through all the routes
        MarkerOptions markerOptions = new MarkerOptions();
        PolylineOptions polylineOptions = null;

        if (routes == null || routes.size() < 1) {
            Toast.makeText(ApplicationClass.getAppContext(), "No Points", Toast.LENGTH_SHORT).show();
        } else {
            // The options object is replaced for each route, so only the last route reaches the
            // listener. With 3 routes, the listener gets the polyline of routes.get(2).
            for (int route_number = 0; route_number < routes.size(); route_number++) {
                // Fetching i-th route
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                polylineOptions = new PolylineOptions();
                List<HashMap<String, String>> interestedRoute = routes.get(route_number);

                // Fetching all the points in i-th route
                for (int interestedPos = 0; interestedPos < interestedRoute.size(); interestedPos++) {
                    HashMap<String, String> point = interestedRoute.get(interestedPos);

                    // Entries 0 and 1 of each route hold distance and duration, which are only
                    // logged. Coordinates start at index 2.
                    if (interestedPos == 0) {// Get distance from the list
                        CommonMethods.writeLog("DOWNLOAD distance", point.get("distance"));
                        continue;
                    } else if (interestedPos == 1) { // Get duration from the list
                        CommonMethods.writeLog("DOWNLOAD duration", point.get("duration"));
                        continue;
                    }

                    // A missing or non-numeric lat or lng throws NumberFormatException here on the
                    // UI thread.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);

                }
                // Adding all the points in the route to LineOptions

                polylineOptions.addAll(points);
                polylineOptions.width(4.0F);
                polylineOptions.color(Color.BLACK);
            }


            listener.onPolylineReady(polylineOptions);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw execute(result) passes an Object[], so its one element is cast, not the array.
        return parseRoutes((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is either null or the list built by parseRoutes.
        drawRoute((List<List<HashMap<String, String>>>) result);
    }
}

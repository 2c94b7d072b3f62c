package co.calvirio.drivesafe.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

/*This task fetches the response of the given URL
* Input: URL to read
* Output: Instantiate an object of DirectionsTask class and post the output of this query*/
public class HttpFetchTask extends AsyncTask<String, Integer, String> {
    public PolylineListener resultHandler=null;

    /*in the background*/
    private String readUrl(String url) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL mUrl = new URL(url);
            urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            // This logs the stream object, not the response body.
            writeLog("DOWNLOAD",iStream.toString());
            BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            reader.close();

        } catch (Exception e) {
            Log.d("Exception while ", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Fetching the data from web service
    @Override
    protected String doInBackground(String... url) {
        String data = "";
        try {
            data = readUrl(url[0]);
        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        return data;
    }

    /*pass the response on to a DirectionsTask*/
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DirectionsTask dTask = new DirectionsTask(resultHandler);
        dTask.execute(result);
    }
}

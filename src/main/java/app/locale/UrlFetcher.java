/*
 * Makes a blocking HTTP GET to a URL string and returns the whole response body as one string, or
 * null if the request fails. fetchUrl opens an instrumented connection, passes its input stream to
 * readStream, logs the body, and then disconnects and closes the stream.
 */
package app.locale;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {
    public UrlFetcher() {
    }

    private String readStream(InputStream is) throws Exception {
        BufferedReader br = null;
        String line;
        // available() only sets the builder's starting capacity, and the builder grows as lines
        // are added.
        StringBuilder sb = new StringBuilder(is.available());

        try {
            br = new BufferedReader(new InputStreamReader(is));

            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator: "a\nb"
                // becomes "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public String fetchUrl(String strUrl) {
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        String data = null;

        try {
            URL url = new URL(strUrl);
            // Firebase Performance wraps the connection to record network metrics, and callers
            // still use it as an HttpURLConnection.
            urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            data = this.readStream(iStream);
            Log.d("response", data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs only after a stream was obtained, so the connection is not disconnected
            // when getInputStream threw.
            if (iStream != null) {
                try {
                    urlConnection.disconnect();
                    iStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        // Still null if the URL is malformed, the connection fails, or the server answers with an
        // error status, since getInputStream throws in that case.
        return data;
    }
}

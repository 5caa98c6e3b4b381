package app.filedialog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the sponsor ad config for a package from the sponsor API.
 */
public class ApiClient {

    /** The sponsor API endpoint; a run or test may point it elsewhere. */
    public static String apiUrl = "https://www.sponsorapps.example/api/sponsor_app.php";

    public ApiClient(Context context) {
    }

    /**
     * POSTs pname=packageName, form-encoded, and returns the response body, or null when the
     * request fails. Blocks, so it is called off the main thread.
     */
    public String fetchConfig(String packageName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream body = connection.getOutputStream();
            body.write(("pname=" + URLEncoder.encode(packageName, "UTF-8")).getBytes("UTF-8"));
            body.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

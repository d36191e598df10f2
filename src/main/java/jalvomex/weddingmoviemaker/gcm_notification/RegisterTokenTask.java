/*
 * Sends a device token to the push server on a background thread. It posts a URL-encoded form with
 * the app name, package name, token and a fixed app id. The HTTP status is kept in statusCode and
 * the parsed reply in jsonObject. RegistrationIntentService waits on get() and then reads
 * statusCode to decide whether registration succeeded, so results travel through fields rather
 * than the return value.
 */
package jalvomex.weddingmoviemaker.gcm_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterTokenTask extends AsyncTask<String, Void, Void> {

    Context context;
    JSONObject jsonObject;
    InputStream inputStream;
    /**
     * This stays 0 when the request throws, so a caller testing for 200 sees failure.
     */
    int statusCode;
    private String serverUrl = "http://push-server.example/admin_management/api/v1/jalvomex";

    public RegisterTokenTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The params are expected in order: the app name, then the token.
        String appName = params[0];
        Log.i("Name", appName);
        String token = params[1];
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(serverUrl);
        HttpResponse response = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("app_name", appName));
            nameValuePairs.add(new BasicNameValuePair("package_name", context.getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("device_token", token));
            nameValuePairs.add(new BasicNameValuePair("app_id", "APP_ID_PLACEHOLDER"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = httpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception exception1) {
            Log.e("Fail 1", exception1.toString());
            // A request failure returns before any body is read, leaving statusCode and jsonObject
            // unset.
            return null;
        }

        try {
            inputStream = response.getEntity().getContent();
            // The body is decoded as ISO-8859-1. Lines are joined without separators before JSON
            // parsing.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            String jsonLine;
            while ((jsonLine = bufferedReader.readLine()) != null) {
                sb.append(jsonLine);
                System.out.println(sb);
            }
            // Parse errors are swallowed, leaving jsonObject null. statusCode was already set, so
            // a 200 still counts as success for the caller.
            jsonObject = new JSONObject(sb.toString());
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Nothing happens on the main thread afterwards; callers read the fields instead.
        super.onPostExecute(aVoid);
    }
}

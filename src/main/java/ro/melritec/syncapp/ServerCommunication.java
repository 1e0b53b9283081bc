/*
 * Runs one HTTP request against the sync backend in the background and then acts on the reply on
 * the UI thread. The constructor's `Webservice` value picks the URL, the HTTP method and the JSON
 * body. The body is built from the constructor's varargs or from the contact list.
 * `doInBackground` returns the response body, or "" when the request fails. `onPostExecute` then
 * branches on the same `Webservice`: it stores the API key and email in the preferences file named
 * after `MainActivity`, shows toasts, refreshes the dashboard count or drives
 * `ChangePasswordActivity`. The key saved by LOGIN or REGISTER_ACCOUNT is what the later contact
 * and password calls put in their query string.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.melritec.syncapp.models.ContactModel;
import ro.melritec.syncapp.models.Webservice;

public class ServerCommunication extends AsyncTask<String, Integer, Object> {

    /** Array of the parts of the body of the request. */
    String[] arguments;
    /**
     * Context used to read the preferences, build toasts and start the dashboard activity.
     */
    Context ctx;
    /**
     * Holds the exact JSON text of the last contact upload, set only in the SEND_CONTACTS branch.
     */
    private String mJson;
    /**
     * Chooses both the request built in `doInBackground` and the reply handling in
     * `onPostExecute`, so one instance serves exactly one kind of call.
     */
    Webservice webservice;
    /**
     * Contacts to upload; read only by SEND_CONTACTS, and null is passed for the other calls.
     */
    ArrayList<ContactModel> arrayList;
    /**
     * Activity that receives the result; some branches cast it, so its type must match the call:
     * `DashboardActivity` for GET_CONTACTS and `ChangePasswordActivity` for CHANGE_PASSWORD.
     */
    Activity parent;

    private static final String TAG = ServerCommunication.class.getSimpleName();

    // Setting some constants necessary for the API call.
    private static final String BASE_URL = System.getProperty("syncapp.base_url", "https://sync-backend.example/");
    /**
     * Path prefix inserted only into the contact URLs, for example BASE_URL + "api/v1/" +
     * "contact".
     */
    private static final String API_URL = "api/v1/";
    /**
     * Written in `doInBackground` and read in `onPostExecute`; AsyncTask runs these in that order,
     * so the saved email is the one just sent.
     */
    private String mEmail = "";

    /**
     * Name of the wrapper field around the uploaded contact array.
     */
    public static final String ARG_DATA = "data";

    private static final String ARG_APIKEY = "apikey";
    private static final String ARG_FIRST = "first";
    private static final String ARG_LAST = "last";
    private static final String ARG_PHONE = "phone";
    private static final String ARG_HOME = "home";
    private static final String ARG_WORK = "work";
    private static final String ARG_OTHER = "other";
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_MAIN = "main";
    /**
     * Preference key under which the logged-in email is stored; it is public so other classes can
     * read it back.
     */
    public static final String KEY_EMAIL = "email";
    /**
     * Preference key for the API key that the server returns on login or registration.
     */
    private static final String KEY_API_KEY = "api_key";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_PASSWORD = "password";

    /**
     * Preferences file shared with `MainActivity` because it is opened under that class's simple
     * name.
     */
    SharedPreferences prefs;

    /**
     * The varargs carry the request fields: email and password for LOGIN, REGISTER_ACCOUNT and
     * CHANGE_PASSWORD, and only the email for RESET_PASSWORD. The contact and dashboard calls pass
     * none.
     */
    public ServerCommunication(Context context, Webservice webservice, ArrayList<ContactModel> arrayList, Activity parent, String... arguments) {
        ctx = context;
        this.webservice = webservice;
        this.arguments = arguments;
        this.arrayList = arrayList;
        this.parent = parent;
        // Retrieve SharedPreferences
        prefs = ctx.getSharedPreferences(
                MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    /**
     * Ignores the `execute()` parameters and uses only the constructor's state. Every exception is
     * caught and printed, so a failed call yields the initial "" rather than an error.
     */
    @Override
    protected String doInBackground(String... params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Sets only the connect timeout, 10,000 ms or 10 s; no read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        ResponseHandler <String> resHandler = new BasicResponseHandler();
        // Default URL used by LOGIN, REGISTER_ACCOUNT and RESET_PASSWORD, for example BASE_URL +
        // "auth/login"; the other branches build their own.
        String serverUrl = BASE_URL + webservice.toString();

        /* Creating the JSON object that will be send as the body of the call,
         *  and making the call.*/
        JSONObject data = new JSONObject();
        // Stays "" whenever execution throws, and `onPostExecute` treats that as a failed reply.
        String response = "";
        StringEntity se = null;
        switch (webservice) {
            case REGISTER_ACCOUNT:
            case LOGIN:
                // It's a post call
                HttpPost httpPost = new HttpPost(serverUrl);
                try {
                    // argument[0] is the email used for login, argument[1] is the password
                    data.put(ARG_EMAIL, arguments[0]);
                    data.put(ARG_PASSWORD, arguments[1]);
                    // Remembered so that `onPostExecute` can store it together with the returned
                    // API key.
                    mEmail = arguments[0];
                    Log.i(TAG, "email = " + (arguments[0]));
                    // Built without a charset argument, unlike the contact upload, which passes
                    // UTF-8 explicitly.
                    se = new StringEntity(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
                Log.e(TAG, httpPost.toString());
                try {
                    // `BasicResponseHandler` returns the body for 2xx statuses. For other statuses
                    // it throws `HttpResponseException`, a `ClientProtocolException`, so
                    // `response` keeps "".
                    response = httpClient.execute(httpPost, resHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Uploads all contacts as a POST to BASE_URL + "api/v1/contact?apikey=<key>". If no
            // key is stored, the parameter is sent empty as "apikey=".
            case SEND_CONTACTS:
                // serverUrl changes again, so it includes the apikey
                serverUrl = BASE_URL
                        + API_URL
                        + Webservice.SEND_CONTACTS.toString()
                        + "?" + ARG_APIKEY + "=" + prefs.getString(KEY_API_KEY, "");
                HttpPost httpPost2 = new HttpPost(serverUrl);
                JSONArray jsonArray = new JSONArray();
                JSONObject finalJson = new JSONObject();
                // putting in the jsonArray as many JSONObjects as there are contacts
                for (ContactModel cm : arrayList) {
                    JSONObject jsonContact = new JSONObject();
                    JSONObject jsonPhone = new JSONObject();
                    try {
                        // first name and last name
                        jsonContact.put(ARG_FIRST, cm.first);
                        jsonContact.put(ARG_LAST, cm.last);
                        // home numbers
                        if (cm.home != null) {
                            JSONArray homeJsonArray = new JSONArray();
                            for (int i = 0; i < cm.home.length; i++)
                                homeJsonArray.put(i, cm.home[i]);
                            jsonPhone.put(ARG_HOME, homeJsonArray);
                        }
                        // work number
                        if (cm.work != null) {
                            JSONArray workJsonArray = new JSONArray();
                            for (int i = 0; i < cm.work.length; i++)
                                workJsonArray.put(i, cm.work[i]);
                            jsonPhone.put(ARG_WORK, workJsonArray);
                        }
                        // other numbers
                        if (cm.other != null) {
                            JSONArray otherJsonArray = new JSONArray();
                            for (int i = 0; i < cm.other.length; i++)
                                otherJsonArray.put(i, cm.other[i]);
                            jsonPhone.put(ARG_OTHER, otherJsonArray);
                        }
                        // mobile number
                        if (cm.mobile != null) {
                            JSONArray mobileJsonArray = new JSONArray();
                            for (int i = 0; i < cm.mobile.length; i++)
                                mobileJsonArray.put(i, cm.mobile[i]);
                            jsonPhone.put(ARG_MOBILE, mobileJsonArray);
                        }
                        // main number
                        if (cm.main != null) {
                            JSONArray mainJsonArray = new JSONArray();
                            for (int i = 0; i < cm.main.length; i++)
                                mainJsonArray.put(i, cm.main[i]);
                            jsonPhone.put(ARG_MAIN, mainJsonArray);
                        }
                        // insert the entire telephony JSONObject into the contact JSONObject
                        jsonContact.put(ARG_PHONE, jsonPhone);
                        // insert the email
                        jsonContact.put(ARG_EMAIL, cm.email);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added even when a `JSONException` cut the contact short, so a partly filled
                    // object can still be uploaded.
                    jsonArray.put(jsonContact);
                }
                try {
                    // wrap everything in an extra "data"
                    finalJson.put(ARG_DATA, jsonArray);
                    // convert it to a string
                    se = new StringEntity(finalJson.toString(), "UTF-8");
                    mJson = finalJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // set the appropiate header
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // add the string
                httpPost2.setEntity(se);
                try {
                    response = httpClient.execute(httpPost2, resHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Reads the contacts back with a GET to the same "contact" path as the upload; only
            // the HTTP method differs. There is no body.
            case GET_CONTACTS:
                // serverUrl changes, so it includes the apikey
                serverUrl = BASE_URL
                        + API_URL
                        + Webservice.GET_CONTACTS.toString()
                        + "?" + ARG_APIKEY + "=" + prefs.getString(KEY_API_KEY, "");
                HttpGet httpGet = new HttpGet(serverUrl);
                try {
                    response = httpClient.execute(httpGet, resHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Sends {"email": arguments[0]} as a PATCH to BASE_URL + "auth/account", with no API
            // key in the URL.
            case RESET_PASSWORD:
                // Uses the inner `HttpPatch` class, which gives the request line the method name
                // PATCH.
                HttpPatch httpPatch = new HttpPatch(serverUrl);
                try {
                    data.put(ARG_EMAIL, arguments[0]);
                    se = new StringEntity(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // set the appropiate header
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // add the string
                httpPatch.setEntity(se);
                // try to communicate with the server
                try {
                    response = httpClient.execute(httpPatch, resHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Sends a PUT to BASE_URL + "auth/account?apikey=<key>", without the "api/v1/"
            // segment. The body carries arguments[0] as the email and arguments[1] as the
            // password.
            case CHANGE_PASSWORD:
                // serverUrl changes again, so it includes the apikey
                serverUrl = BASE_URL
                        + Webservice.CHANGE_PASSWORD.toString()
                        + "?" + ARG_APIKEY + "=" + prefs.getString(KEY_API_KEY, "");
                try {
                    data.put(ARG_EMAIL, arguments[0]);
                    data.put(ARG_PASSWORD, arguments[1]);
                    se = new StringEntity(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpPut httpPut = new HttpPut(serverUrl);
                // set the appropiate header
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // add the string
                httpPut.setEntity(se);
                // try to communicate with the server
                try {
                    response = httpClient.execute(httpPut, resHandler);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        // The empty string is the failure signal: there is no status or exception object to
        // inspect later.
        return response;
    }

    /**
     * Runs on the UI thread with the string from `doInBackground`. A null `msg` only happens if
     * the response handler itself returns null.
     */
    @Override
    protected void onPostExecute(Object msg) {
        if (msg != null) {
            String apikey;
            switch (webservice) {
                case LOGIN:
                case REGISTER_ACCOUNT:
                    try {
                        // Expects a JSON object with an "apikey" field. An empty reply from a
                        // failed request, or a missing field, throws `JSONException` and takes the
                        // error path.
                        JSONObject json = new JSONObject(msg.toString());
                        //get your String here
                        apikey = json.getString(ARG_APIKEY);
                        // Save apikey
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(KEY_API_KEY, apikey);
                        editor.putString(KEY_EMAIL, mEmail);
                        editor.putBoolean(MainActivity.KEY_LOGGED_IN, true);
                        // `commit()` writes synchronously, so the key is stored before the next
                        // screen can start a call that reads it.
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A login started from `ChangePasswordActivity` serves to check the old
                        // password, so the failure message is worded for that screen.
                        if (parent instanceof ChangePasswordActivity)
                            Toast.makeText(ctx, parent.getResources().getString(R.string.old_password_incorrect), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(ctx, parent.getResources().getString(R.string.error_auth), Toast.LENGTH_SHORT).show();
                        // Leaves the switch early so that neither `setOldPasswordCorrect` nor the
                        // dashboard navigation runs after a failure.
                        break;
                    }
                    if (parent instanceof ChangePasswordActivity)
                        ((ChangePasswordActivity)parent).setOldPasswordCorrect();
                    else
                        goToDashboard();
                    break;
                case SEND_CONTACTS:
                    int responseCode;
                    try {
                        // The server's reply body is parsed as a number. "200" leads to success,
                        // while "" from a failed request becomes -1 and shows the error toast.
                        responseCode = Integer.parseInt(msg.toString());
                    } catch (NumberFormatException e) {
                        // empty or unexpected response, e.g. after a failed request
                        responseCode = -1;
                    }
                    if (responseCode == 200) {
                        Toast.makeText(ctx, parent.getResources().getString(R.string.successful_upload), Toast.LENGTH_SHORT).show();
                        // Starts a fresh GET_CONTACTS task with no contacts and no arguments to
                        // refresh the server count. The same `parent` is reused, and it must be a
                        // `DashboardActivity`.
                        new ServerCommunication(ctx, Webservice.GET_CONTACTS, null, parent).execute();
                    }
                    else
                        Toast.makeText(ctx, parent.getResources().getString(R.string.error_upload), Toast.LENGTH_SHORT).show();
                    break;
                case GET_CONTACTS:
                    // Keeps the raw reply in a static field of `DashboardActivity` so that
                    // activity can read it later.
                    DashboardActivity.jsonString = msg.toString();
                    // get number of contacts
                    JSONArray jsonArray = null;
                    try {
                        // Expects a top-level JSON array; for example, "[{...},{...}]" sets the
                        // text view to "2". A reply that does not parse leaves the view unchanged.
                        jsonArray = new JSONArray(msg.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // update text view
                    if (jsonArray != null)
                        // TextView modified from DashboardActivity
                        ((DashboardActivity)parent).modifyServerTextView(jsonArray.length() + "");
                    break;
                case RESET_PASSWORD:
                    Log.i(TAG, msg.toString());
                    break;
                case CHANGE_PASSWORD:
                    Log.i(TAG, msg.toString());
                    int responseCodePassword;
                    try {
                        // Parsed the same way as the upload reply. Only "200" shows the toast and
                        // logs the user out; any other reply gives no feedback.
                        responseCodePassword = Integer.parseInt(msg.toString());
                    } catch (NumberFormatException e) {
                        // empty or unexpected response, e.g. after a failed request
                        responseCodePassword = -1;
                    }
                    if (responseCodePassword == 200) {
                        Toast.makeText(ctx, parent.getResources().getString(R.string.successful_password_change), Toast.LENGTH_LONG).show();
                        ((ChangePasswordActivity)parent).logout();
                    }
                    break;
            }
        }
    }

    // go to Dashboard and at the same time call finish() for current Activity
    private void goToDashboard() {
        Intent goToDashboard = new Intent(ctx, DashboardActivity.class);
        ctx.startActivity(goToDashboard);
        // Finishing the current activity removes it from the back stack, so Back from the
        // dashboard does not return to the login or register screen.
        parent.finish();
    }

    /**
     * A request type that can carry an entity and reports PATCH as its method. It is an inner,
     * non-static class, so it is created from within an instance of the task.
     */
    public class HttpPatch extends HttpEntityEnclosingRequestBase {

        public final static String METHOD_NAME = "PATCH";

        public HttpPatch() {
            super();
        }

        public HttpPatch(final URI uri) {
            super();
            setURI(uri);
        }

        /**
         * @throws IllegalArgumentException if the uri is invalid.
         */
        public HttpPatch(final String uri) {
            super();
            setURI(URI.create(uri));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }

    }
}

/*
 * Saves contacts from a JSON array string on a background thread and reports back to
 * DashboardActivity. Each array element goes to a new ContactModel's saveAsContact with the
 * parent's base context, and only elements it reports as saved are counted. The shared progress
 * bar gains 10 at each tenth of the elements. When the task ends the bar is hidden; a nonzero
 * count calls the dashboard's countContacts, while zero shows a toast.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.melritec.syncapp.models.ContactModel;

final class AddContactBatch extends AsyncTask<String, Integer, Integer> {

    private final Activity parent;
    private final ProgressBar progress;
    public ArrayList<ContactModel> contactArrayList;
    String jsonString;
    Context ctx;

    public AddContactBatch(Activity parent,
                           ProgressBar progress,
                           String jsonString) {
        this.parent = parent;
        this.progress = progress;
        this.jsonString = jsonString;
        ctx = parent.getBaseContext();
    }


    @Override
    protected void onPreExecute() {
        progress.setMax(100);
    }

    @Override
    protected Integer doInBackground(String... params) {

        int totalNoOfContacts = 0;
        int increment = 0;
        try {
            // get JSONArray object from JSON string
            JSONArray jsonArray = new JSONArray(jsonString);
            // Example: 25 elements give aTenth 3, so progress is published after elements 3, 6, …,
            // 24. An empty array gives 0, but the loop then never runs, so the modulo is never
            // evaluated.
            int aTenth = (int) Math.ceil(jsonArray.length() / 10.0);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                ContactModel cm = new ContactModel();
                if (cm.saveAsContact(json, ctx)) {
                    totalNoOfContacts++;
                }
                increment++;
                if (increment % aTenth == 0) {
                    publishProgress();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (ctx != null) {
                // toasts must be shown from the UI thread
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, parent.getString(R.string.download_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            // A parse failure at any element returns 0, even if earlier elements were already
            // saved.
            return 0;
        }
        return totalNoOfContacts;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress.incrementProgressBy(10);
    }

    @Override
    protected void onPostExecute(Integer result) {

        progress.setVisibility(View.INVISIBLE);

        if (result != 0) {
            ((DashboardActivity) parent).countContacts();
        } else {
            Toast.makeText(parent.getBaseContext(), result + " " + parent.getString(R.string.text_view_sufix), Toast.LENGTH_LONG)
                    .show();
        }
    }

}

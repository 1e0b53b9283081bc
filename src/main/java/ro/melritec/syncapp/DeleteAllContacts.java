/*
 * Deletes every raw contact on the device in the background, moves a progress bar forward in
 * tenths, then hands control back to the dashboard. The deletes run in doInBackground through the
 * parent Activity's content resolver. Progress goes through publishProgress into onProgressUpdate.
 * On the UI thread, onPostExecute hides the bar and updates the dashboard's list, send button and
 * count label. The parent must be a DashboardActivity, because onPostExecute casts it to that
 * type.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import ro.melritec.syncapp.models.ContactModel;

final class DeleteAllContacts extends AsyncTask<String, Integer, ArrayList<ContactModel>> {
    private static final String TAG = CountContacts.class.getSimpleName();

    public ArrayList<ContactModel> contactArrayList;

    private final Activity parent;
    private final ProgressBar progress;
    public DeleteAllContacts(Activity parent, ProgressBar progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        progress.setMax(100);
    }

    @Override
    protected ArrayList<ContactModel> doInBackground(String... params) {
        final ArrayList<ContactModel> doInBackgroundAL = new ArrayList<ContactModel>();

        int increment = 0;
        Cursor c = parent.getContentResolver().query(
                RawContacts.CONTENT_URI,
                new String[]{
                        RawContacts._ID
                }, null, null, null);

        final int numberOfContacts = c.getCount();
        // Number of deletions between progress steps. For example, 100 contacts give 10, so ten
        // publishes of 10 each fill the bar to 100. Fewer than 10 contacts give 0, and then no
        // progress is shown at all.
        final int aTenth = (int) Math.floor(numberOfContacts/10d);

        try {
            while(c.moveToNext()) {
                String[] ids = new String[] {
                        c.getString(0) };
                // Marking the call as coming from a sync adapter makes the contacts provider
                // remove the row outright, instead of flagging it as deleted for a later sync.
                parent.getContentResolver().delete(
                        RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                                "true").build(), RawContacts._ID + " = ?", ids);

                increment++;
                // Report progress in steps of a tenth of all contacts.
                if(aTenth != 0 && increment%aTenth == 0) {
                    publishProgress();
                }
            }
        } finally {
            c.close();
        }
        // This list is never filled, so the dashboard receives an empty list and its count label
        // is set to zero.
        return doInBackgroundAL;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.progress.incrementProgressBy(10);
    }

    @Override
    protected void onPostExecute(ArrayList<ContactModel> result) {
        progress.setVisibility(View.INVISIBLE);
        Toast.makeText(parent.getBaseContext(), parent.getString(R.string.contacts_deleted), Toast.LENGTH_SHORT).show();
        ((DashboardActivity)parent).arrayList = result;
        ((DashboardActivity)parent).sendButtonReady();
        ((DashboardActivity) parent).mPhoneTextView.setText("0");
    }

}

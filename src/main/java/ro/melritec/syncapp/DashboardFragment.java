/*
 * Builds the dashboard screen and starts two background tasks as soon as the view exists:
 * CountContacts for the phone's contacts and a ServerCommunication GET_CONTACTS request for the
 * server's. DashboardActivity is the hub they share. Its mPhoneTextView, arrayList and static
 * jsonString carry counts and contacts between tasks, and it is passed to ServerCommunication as
 * two separate arguments. The send button uploads arrayList and the get button writes jsonString
 * into the phone. sendButtonReady, modifyServerTextView, deleteContacts and logout are public so
 * other classes can drive the screen.
 */
package ro.melritec.syncapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.melritec.syncapp.models.Webservice;

/**
 * Shows how many contacts the phone and the server hold, and sends them or gets them back.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    private TextView mServerTextView;
    private ProgressBar mProgressBar;
    private Button mSendButton;
    private DashboardActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The cast fails with a ClassCastException if this fragment is ever hosted by another
        // activity.
        mActivity = (DashboardActivity) getActivity();
        // DeleteAllContacts writes its count through the activity's field.
        mActivity.mPhoneTextView = (TextView) view.findViewById(R.id.dashboard_tv_phone);
        mServerTextView = (TextView) view.findViewById(R.id.dashboard_tv_server);
        // All views must be looked up before countContacts below, which uses mProgressBar and
        // mPhoneTextView.
        mProgressBar = (ProgressBar) view.findViewById(R.id.dashboard_pb_progress);
        // Enabled by sendButtonReady once the phone's contacts are counted.
        mSendButton = (Button) view.findViewById(R.id.dashboard_btn_send);
        mSendButton.setOnClickListener(this);
        view.findViewById(R.id.dashboard_btn_get).setOnClickListener(this);
        countContacts();
        // No payload is sent for GET_CONTACTS; the activity is passed twice, once as context and
        // once as the object the task reports to.
        new ServerCommunication(mActivity, Webservice.GET_CONTACTS, null, mActivity).execute();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dashboard_btn_send:
                // Sends whatever arrayList holds at click time; the button is only enabled once
                // the phone count has filled it.
                new ServerCommunication(mActivity, Webservice.SEND_CONTACTS, mActivity.arrayList, mActivity).execute();
                break;
            case R.id.dashboard_btn_get:
                mProgressBar.setVisibility(View.VISIBLE);
                // jsonString is read when the button is clicked, so the batch uses the server
                // contacts held at that moment.
                new AddContactBatch(mActivity, mProgressBar, DashboardActivity.jsonString).execute();
                break;
        }
    }

    /**
     * The progress bar is shown here and handed to the task, which is left to hide it.
     */
    public void countContacts() {
        mProgressBar.setVisibility(View.VISIBLE);
        new CountContacts(mActivity, mProgressBar, mActivity.mPhoneTextView).execute();
    }

    public void sendButtonReady() {
        mSendButton.setEnabled(true);
    }

    public void modifyServerTextView(String message) {
        mServerTextView.setText(message);
    }

    /**
     * Unlike countContacts, no text view is passed; the task reaches the phone count through
     * mActivity.mPhoneTextView.
     */
    public void deleteContacts() {
        mProgressBar.setVisibility(View.VISIBLE);
        new DeleteAllContacts(mActivity, mProgressBar).execute();
    }

    /**
     * Clearing the preferences removes the logged in flag. Finishing the activity takes the
     * dashboard off the back stack, so Back from the login screen does not return to it.
     */
    public void logout() {
        StorageGlobal.clear();
        startActivity(new Intent(mActivity, MainActivity.class));
        mActivity.finish();
    }
}

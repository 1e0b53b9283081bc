/*
 * Hosts the dashboard: a custom action bar showing the stored email, a left drawer with four text
 * items and a footer of four link icons, and one DashboardFragment in the main container. Drawer
 * items and icon taps are dispatched by position and by view ID to external pages, to the
 * fragment's delete and logout actions, or to ChangePasswordActivity. Background tasks such as
 * CountContacts and AddContactBatch reach the fragment through the public arrayList field and the
 * relay methods here, which all dereference mDashboardFragment and so need it set by
 * launchDashboardFragment.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.melritec.syncapp.adapters.DrawerListStaticAdapter;
import ro.melritec.syncapp.models.ContactModel;
import ro.melritec.syncapp.utils.Utils;

public class DashboardActivity extends ActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Positions of the items in mDrawerElements and so in the drawer list; onItemClick switches on
     * them, so the array order in onCreate must match.
     */
    private static final int TERMS_AND_CONDITIONS = 0;
    private static final int DELETE_CONTACTS = 1;
    private static final int CHANGE_PASSWORD = 2;
    private static final int LOGOUT = 3;
    public static final int ARG_LOGOUT = 2;
    public static final int ARG_CHANGE_PASSWORD = 1;
    public static final int ARG_DELETE = 0;
    public ArrayList<ContactModel> arrayList;
    public TextView sizeDashboardTV;
    public static String jsonString = "";
    Activity thisActivity;
    private DrawerLayout mDrawerLayout;
    private TextView mTitleTextView;
    private ImageView mDrawerImageView;
    private ListView mDrawerList;
    private String[] mDrawerElements;
    private DrawerListStaticAdapter mDrawerAdapter;
    private View mFooterView;
    private DashboardFragment mDashboardFragment;
    Context ctx;
    public TextView mPhoneTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom view replaces the default title, and its drawer icon toggles the drawer
            // in onClick.
            mActionBar.setCustomView(R.layout.view_custom_action_bar);
            mTitleTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.custom_action_tv_title);
            mDrawerImageView = (ImageView) mActionBar.getCustomView().findViewById(R.id.custom_action_iv_drawer);
            mDrawerImageView.setOnClickListener(this);
        }

        // This order fixes the drawer positions that onItemClick handles.
        mDrawerElements = new String[]{getString(R.string.drawer_terms), getString(R.string.drawer_delete),
                getString(R.string.drawer_change_password), getString(R.string.drawer_logout)};
        mDrawerAdapter = new DrawerListStaticAdapter(this, mDrawerElements);
        // The footer icons share this activity as their listener and are told apart by view ID in
        // onClick.
        mFooterView = getLayoutInflater().inflate(R.layout.view_links_footer, null);
        ImageView mFacebookImageView = (ImageView) mFooterView.findViewById(R.id.footer_iv_facebook);
        mFacebookImageView.setOnClickListener(this);
        ImageView mTwitterImageView = (ImageView) mFooterView.findViewById(R.id.footer_iv_twitter);
        mTwitterImageView.setOnClickListener(this);
        ImageView mVimeoImageView = (ImageView) mFooterView.findViewById(R.id.footer_iv_vimeo);
        mVimeoImageView.setOnClickListener(this);
        ImageView mYoutubeImageView = (ImageView) mFooterView.findViewById(R.id.footer_iv_youtube);
        mYoutubeImageView.setOnClickListener(this);

        // The footer is added before setAdapter, which older platform versions require; it takes
        // list position 4, which onItemClick sends to its default case.
        mDrawerList.addFooterView(mFooterView);


        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);

        launchDashboardFragment();

        ctx = this;
        // The email is read from the preferences file named after MainActivity's simple class
        // name, defaulting to empty when absent.
        SharedPreferences prefs =
                ctx.getSharedPreferences(MainActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
        mTitleTextView.setText(prefs.getString(ServerCommunication.KEY_EMAIL, ""));

        thisActivity = this;


    }

    @Override
    public void onBackPressed() {
        // The fragment sits on the back stack, so super only pops it; finish makes one press leave
        // the activity.
        super.onBackPressed();
        finish();
    }

    private void launchDashboardFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment.
        mDashboardFragment = (DashboardFragment) fragmentManager.findFragmentById(R.id.fragments_container);
        if (mDashboardFragment != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mDashboardFragment = new DashboardFragment();
        transaction.add(R.id.fragments_container, mDashboardFragment);
        // This back stack entry is why onBackPressed also calls finish.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if state was already saved, though the add may
        // then be missing after a restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Relays from the background tasks to the fragment; these calls arrive on the main thread
     * through the tasks' onPostExecute.
     */
    public void countContacts() {
        mDashboardFragment.countContacts();
    }

    public void sendButtonReady() {
        mDashboardFragment.sendButtonReady();
    }

    public void modifyServerTextView(String message) {
        mDashboardFragment.modifyServerTextView(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_action_iv_drawer:
                // The action bar icon toggles the left drawer between open and closed.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            // Each footer icon opens its page through Utils.goToExternalResource and then closes
            // the drawer.
            case R.id.footer_iv_facebook:
                goToFacebook();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.footer_iv_twitter:
                goToTwitter();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.footer_iv_vimeo:
                goToVimeo();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.footer_iv_youtube:
                goToYoutube();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            default:
                break;
        }
    }

    private void goToFacebook() {

        Utils.goToExternalResource(this, Constants.URL_FACEBOOK);
    }

    private void goToTwitter() {
        Utils.goToExternalResource(this, Constants.URL_TWITTER);

    }

    private void goToVimeo() {
        Utils.goToExternalResource(this, Constants.URL_VIMEO);
    }

    private void goToYoutube() {
        Utils.goToExternalResource(this, Constants.URL_YOUTUBE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (position) {
            case TERMS_AND_CONDITIONS:
                goToTermsAndConditions();
                break;
            case DELETE_CONTACTS:
                // Delete and logout are handled by the fragment, not by this activity.
                mDashboardFragment.deleteContacts();
                break;
            case CHANGE_PASSWORD:
                changePassword();
                break;
            case LOGOUT:
                mDashboardFragment.logout();
                break;
            default:
                break;
        }
        // The drawer closes after any position, including the footer's.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void goToTermsAndConditions() {
        Utils.goToExternalResource(this, Constants.URL_TERMS_AND_CONDITIONS);
    }


    private void changePassword() {
        Intent toChangePasswordActivity = new Intent(this, ChangePasswordActivity.class);
        // This activity is not finished here, so leaving the change screen with Back returns to
        // the dashboard.
        startActivity(toChangePasswordActivity);
    }
}

/*
 * Login screen that either forwards an already signed-in user to the dashboard or shows the login
 * form and dispatches its controls. onCreate reads a saved flag, builds the form and recursively
 * restyles its text. A single onClick routes every registered view to a private handler. Login and
 * password reset check the email through LoginModel before starting a ServerCommunication task
 * with the matching Webservice action. The other handlers open screens or external pages through
 * Utils.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ro.melritec.syncapp.models.LoginModel;
import ro.melritec.syncapp.models.Webservice;
import ro.melritec.syncapp.utils.Utils;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Root of the login layout, where the recursive restyling starts.
     */
    ViewGroup mContainerViewGroup;
    /**
     * This field and thisActivity both hold this Activity; ServerCommunication receives them as
     * its context and its activity.
     */
    Context mContext;
    Activity thisActivity;

    //    UI Elements.
    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    /**
     * Preference key for the signed-in flag, stored in the preferences file named after this
     * class; onCreate reads it and treats a missing value as false.
     */
    public static final String KEY_LOGGED_IN = "logged_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean logged_in = prefs.getBoolean(KEY_LOGGED_IN, false);
        if (logged_in) {
            // finish() removes the login screen, so Back from the dashboard does not return to it.
            // On this path the layout is never inflated and the view fields stay null.
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_login);
            this.mContext = this;
            this.thisActivity = this;
            this.initUIElements();
            Typeface tf = Typeface.createFromAsset(getAssets(), Constants.FONT_REGULAR);
            // Restyling runs only on Honeycomb or later; on older releases the fonts and colors
            // from the layout remain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setFontAndColor(mContainerViewGroup, tf);
            }
        }
    }

    private void initUIElements() {
        this.mContainerViewGroup = (ViewGroup) findViewById(R.id.login_rl_container);

        // Register button.
        Button mRegisterButton = (Button) findViewById(R.id.login_btn_register);
        mRegisterButton.setOnClickListener(this);

        // Email field.
        mEmailEditText = (EditText) findViewById(R.id.login_et_email);

        // Password field.
        mPasswordEditText = (EditText) findViewById(R.id.login_et_password);

        // Login button.
        Button mLoginButton = (Button) findViewById(R.id.login_btn_login);
        mLoginButton.setOnClickListener(this);

        // Terms and conditions TextView.
        TextView mTermsAndConditionsTextView = (TextView) findViewById(R.id.login_tv_terms);
        mTermsAndConditionsTextView.setOnClickListener(this);

        // FAQ TextView.
        TextView mFaqTextView = (TextView) findViewById(R.id.login_tv_faq);
        mFaqTextView.setOnClickListener(this);

        // Forgot password TextView.
        TextView mForgotTextView = (TextView) findViewById(R.id.login_tv_forgot_password);
        mForgotTextView.setOnClickListener(this);

        // Facebook ImageView.
        ImageView mFacebookImageView = (ImageView) findViewById(R.id.login_iv_facebook);
        mFacebookImageView.setOnClickListener(this);

        // Twitter ImageView.
        ImageView mTwitterImageView = (ImageView) findViewById(R.id.login_iv_twitter);
        mTwitterImageView.setOnClickListener(this);

        // Vimeo ImageView.
        ImageView mVimeoImageView = (ImageView) findViewById(R.id.login_iv_vimeo);
        mVimeoImageView.setOnClickListener(this);

        // Youtube ImageView.
        ImageView mYoutubeImageView = (ImageView) findViewById(R.id.login_iv_youtube);
        mYoutubeImageView.setOnClickListener(this);
    }

    // Setting custom font and white text color on all TextViews.
    public void setFontAndColor(ViewGroup vg, Typeface type) {
        // Walks the children depth-first. Buttons and EditTexts are TextView subclasses, so they
        // also get the font and the white color. Only RelativeLayout and LinearLayout children are
        // descended into, so text inside any other kind of container keeps its style.
        int count = vg.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = vg.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(type);
                ((TextView) view).setTextColor(getResources().getColor(
                        R.color.white));
            } else if (view instanceof RelativeLayout)
                setFontAndColor((ViewGroup) view, type);
            else if (view instanceof LinearLayout)
                setFontAndColor((ViewGroup) view, type);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case must match a view registered with this listener in initUIElements; a click
        // from a view with no matching case does nothing.
        switch (view.getId()) {
            case R.id.login_btn_register:
                goToRegister();
                break;
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_tv_terms:
                goToTermsAndConditions();
                break;
            case R.id.login_tv_faq:
                goToFaq();
                break;
            case R.id.login_tv_forgot_password:
                goToForgotPassword();
                break;
            case R.id.login_iv_facebook:
                goToFacebook();
                break;
            case R.id.login_iv_twitter:
                goToTwitter();
                break;
            case R.id.login_iv_vimeo:
                goToVimeo();
                break;
            case R.id.login_iv_youtube:
                goToYoutube();
                break;
        }
    }

    private void goToRegister() {
        Intent intent = new Intent(mContext, Register.class);
        startActivity(intent);
    }

    private void login() {
        // The fields are read at click time. The email must pass properEmail before any request is
        // sent; otherwise focus returns to the email field and a toast explains the problem.
        LoginModel lm = new LoginModel(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
        if (!lm.properEmail()) {
            mEmailEditText.requestFocus();
            Toast.makeText(mContext, getString(R.string.not_proper_email), Toast.LENGTH_SHORT).show();
        } else {
            new ServerCommunication(mContext, Webservice.LOGIN, null, thisActivity, lm.email, lm.password).execute();
        }
    }

    private void goToTermsAndConditions() {
        Utils.goToExternalResource(this, "http://app.example/terms-and-conditions.html");
    }

    private void goToFaq() {
        Intent intent = new Intent(mContext, InfoActivity.class);
        startActivity(intent);
    }

    private void goToForgotPassword() {
        // The reset request is sent only from the confirming callback, which reads the email at
        // that moment rather than when the dialog opened.
        Utils.showDialog(this, getString(R.string.login_reset_confirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The password is passed only because the LoginModel constructor takes it; the
                // reset request sends just the email.
                LoginModel lm = new LoginModel(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
                if (!lm.properEmail()) {
                    mEmailEditText.requestFocus();
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.not_proper_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new ServerCommunication(mContext, Webservice.RESET_PASSWORD, null, thisActivity, lm.email).execute();
                }
            }
        }, null);
    }

    private void goToFacebook() {
        Utils.goToExternalResource(this, "https://m.facebook.com/ExampleApp?fref=ts&refsrc=https%3A%2F%2Fwww.facebook.com%2FExampleApp");
    }

    private void goToTwitter() {
        Utils.goToExternalResource(this, "https://mobile.twitter.com/search?src=typd&q=exampleapp");
    }

    private void goToVimeo() {
        Utils.goToExternalResource(this, "https://vimeo.com/123456789");
    }

    private void goToYoutube() {
        Utils.goToExternalResource(this, "http://youtu.be/exampleVideo");
    }
}

/*
 * Registration screen that checks an email and a password typed twice, then starts an
 * account-creation request. onCreate inflates the form and wires the listeners. It then restyles
 * every reachable text view in two recursive passes, one for the font and one for the white color.
 * The register button has its own listener, which checks its fields in a fixed order and stops at
 * the first failure. Every other control goes through onClick to handlers that open screens or
 * external pages.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ro.melritec.syncapp.models.RegisterModel;
import ro.melritec.syncapp.models.Webservice;
import ro.melritec.syncapp.utils.Utils;

public class Register extends Activity implements View.OnClickListener {

	ViewGroup registerRL;
	Activity thisActivity;
	Context ctx;
	EditText emailRegisterET;
	EditText passwordRegisterET;
	EditText retypeRegisterET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		this.thisActivity = this;
		this.ctx = this;
		initUIElements();
		Typeface tf = Typeface.createFromAsset(getAssets(),
				Constants.FONT_REGULAR);
		// Both passes start at the root found in initUIElements, so that call must come first.
		setFont(registerRL, tf);
		setTextColor(registerRL, Color.WHITE);
	}

	private void initUIElements() {
		registerRL = (ViewGroup) findViewById(R.id.registerRL);
		emailRegisterET = (EditText) findViewById(R.id.register_et_email);
		passwordRegisterET = (EditText) findViewById(R.id.register_et_password);
		retypeRegisterET = (EditText) findViewById(R.id.register_et_confirm_password);

		// registerRegisterOCL is a field initializer, so it is already built when onCreate reaches
		// this line.
		findViewById(R.id.register_btn_register).setOnClickListener(
				registerRegisterOCL);

		// Terms and conditions TextView.
		TextView mTermsAndConditionsTextView = (TextView) findViewById(R.id.register_tv_terms);
		mTermsAndConditionsTextView.setOnClickListener(this);

		// FAQ TextView.
		TextView mFaqTextView = (TextView) findViewById(R.id.register_tv_faq);
		mFaqTextView.setOnClickListener(this);

		// Login now TextView.
		TextView mLoginTextView = (TextView) findViewById(R.id.register_tv_login_now);
		mLoginTextView.setOnClickListener(this);

		// Facebook ImageView.
		ImageView mFacebookImageView = (ImageView) findViewById(R.id.register_iv_facebook);
		mFacebookImageView.setOnClickListener(this);

		// Twitter ImageView.
		ImageView mTwitterImageView = (ImageView) findViewById(R.id.register_iv_twitter);
		mTwitterImageView.setOnClickListener(this);

		// Vimeo ImageView.
		ImageView mVimeoImageView = (ImageView) findViewById(R.id.register_iv_vimeo);
		mVimeoImageView.setOnClickListener(this);

		// Youtube ImageView.
		ImageView mYoutubeImageView = (ImageView) findViewById(R.id.register_iv_youtube);
		mYoutubeImageView.setOnClickListener(this);
	}

	/**
	 * Applies the typeface to every TextView, including Buttons and EditTexts, reachable through
	 * nested RelativeLayout and LinearLayout children. Containers of any other type are skipped
	 * together with their contents.
	 */
	public void setFont(ViewGroup vg, Typeface type) {
		int childCount = vg.getChildCount();
		View view;
		for (int i = 0; i < childCount; i++) {
			view = vg.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTypeface(type);
			} else if (view instanceof RelativeLayout)
				setFont((ViewGroup) view, type);
			else if (view instanceof LinearLayout)
				setFont((ViewGroup) view, type);
		}
	}

	/**
	 * Same traversal as setFont, applying the given color value, which onCreate passes as
	 * Color.WHITE.
	 */
	public void setTextColor(ViewGroup vg, int color) {
		int childCount = vg.getChildCount();
		View view;
		for (int i = 0; i < childCount; i++) {
			view = vg.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(color);
			} else if (view instanceof RelativeLayout)
				setTextColor((ViewGroup) view, color);
			else if (view instanceof LinearLayout)
				setTextColor((ViewGroup) view, color);
		}
	}

	View.OnClickListener registerRegisterOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: email format, then matching password fields, then the rule in
			// passwordLargerThanThree. The first failure focuses the relevant field and shows one
			// toast, and the request is sent only when all three pass.
			RegisterModel rm = new RegisterModel(emailRegisterET.getText()
					.toString(), passwordRegisterET.getText().toString(),
					retypeRegisterET.getText().toString());
			if (!rm.properEmail()) {
				emailRegisterET.requestFocus();
				if (ctx != null) {
					Toast.makeText(ctx, getString(R.string.not_proper_email),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!rm.passwordsAreIdentical()) {
					passwordRegisterET.requestFocus();
					if (ctx != null) {
						Toast.makeText(ctx, getString(R.string.identical),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!rm.passwordLargerThanThree()) {
						passwordRegisterET.requestFocus();
						if (ctx != null) {
							Toast.makeText(ctx,
									getString(R.string.six_characters),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// If ctx is null, the request is skipped here without any message.
						if (ctx != null) {
							new ServerCommunication(ctx,
									Webservice.REGISTER_ACCOUNT, null,
									thisActivity, rm.email, rm.password)
									.execute();
						}
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_tv_terms:
			goToTermsAndConditions();
			break;
		case R.id.register_tv_faq:
			goToFaq();
			break;
		case R.id.register_tv_login_now:
			goToLogin();
			break;
		case R.id.register_iv_facebook:
			goToFacebook();
			break;
		case R.id.register_iv_twitter:
			goToTwitter();
			break;
		case R.id.register_iv_vimeo:
			goToVimeo();
			break;
		case R.id.register_iv_youtube:
			goToYoutube();
			break;
		}
	}

	private void goToTermsAndConditions() {
		Utils.goToExternalResource(this,
				"http://app.example/terms-and-conditions.html");
	}

	private void goToFaq() {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
	}

	private void goToLogin() {
		// Register is not finished, so it stays on the back stack under the login screen.
		// MainActivity may itself forward straight to the dashboard when the saved flag says the
		// user is logged in.
		startActivity(new Intent(this, MainActivity.class));
	}

	private void goToFacebook() {
		Utils.goToExternalResource(
				this,
				"https://m.facebook.com/ExampleApp?fref=ts&refsrc=https%3A%2F%2Fwww.facebook.com%2FExampleApp");
	}

	private void goToTwitter() {
		Utils.goToExternalResource(this,
				"https://mobile.twitter.com/search?src=typd&q=exampleapp");
	}

	private void goToVimeo() {
		Utils.goToExternalResource(this, "https://vimeo.com/123456789");
	}

	private void goToYoutube() {
		Utils.goToExternalResource(this, "http://youtu.be/exampleVideo");
	}
}

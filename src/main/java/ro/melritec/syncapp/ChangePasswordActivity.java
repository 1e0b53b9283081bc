/*
 * Shows the change-password form and hands each button click to ChangePresenterImpl, which decides
 * what to send. The activity acts as the presenter's view: it turns presenter calls into toasts,
 * ServerCommunication requests and navigation, and passes setOldPasswordCorrect and logout back to
 * the presenter. The old password is checked with a LOGIN request built from the stored email and
 * the old password, and the new one is sent with a CHANGE_PASSWORD request.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ro.melritec.syncapp.models.Webservice;

/**
 * Activity for changing password.
 */
public class ChangePasswordActivity extends Activity implements ChangeUi, View.OnClickListener {

    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mRetypePasswordEditText;
    private TextView mChangePasswordTextView;

    private ChangePresenter mPresenter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The presenter exists before initUi attaches the click listener, so onClick never reaches
        // a null mPresenter.
        mPresenter = new ChangePresenterImpl(this);
        initUi();

    }

    private void initUi() {
        mOldPasswordEditText = (EditText) findViewById(R.id.change_et_old_password);
        mNewPasswordEditText = (EditText) findViewById(R.id.change_et_new_password);
        mRetypePasswordEditText = (EditText) findViewById(R.id.change_et_retype_password);
        // The send control is a TextView made clickable, with this activity as its listener.
        mChangePasswordTextView = (TextView) findViewById(R.id.change_btn_change_password);
        mChangePasswordTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three fields are read as plain strings at click time; the matching and length checks
        // are left to the presenter.
        mPresenter.onChangePasswordClicked(mOldPasswordEditText.getText().toString(),
                mNewPasswordEditText.getText().toString(), mRetypePasswordEditText.getText().toString());
    }

    @Override
    public void showToastError(int resource) {
        Toast.makeText(this, getString(resource), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendChangeRequest(String email, String newPassword) {
        new ServerCommunication(this, Webservice.CHANGE_PASSWORD, null, this, email, newPassword).execute();
    }

    @Override
    public void sendLoginRequest(String email, String oldPassword) {
        new ServerCommunication(this, Webservice.LOGIN, null, this, email, oldPassword).execute();
    }

    /**
     * Once the old password is confirmed, the presenter sends the change only if the new password
     * also passed its checks.
     */
    @Override
    public void setOldPasswordCorrect() {
        mPresenter.onOldPasswordCorrect();
    }

    @Override
    public void logout() {
        mPresenter.logout();
    }

    @Override
    public void goToLogin() {
        // Finishing after starting MainActivity keeps Back from returning to this form.
        Intent toMainActivity = new Intent(ChangePasswordActivity.this, MainActivity.class);
        startActivity(toMainActivity);
        finish();
    }
}

package ro.melritec.syncapp;

/**
 * Presenter implementation for change password.
 */
public class ChangePresenterImpl implements ChangePresenter {

    private final ChangeUi mUi;
    private ChangeInteractor mInteractor;
    private boolean mValidationOk = false;
    private String mNewPassword;

    private boolean mOldPasswordCorrectFlag = false;

    public ChangePresenterImpl(ChangeUi ui) {
        mUi = ui;
        mInteractor = new ChangeInteractorImpl();
    }

    /**
     * The login check is sent before local validation, and even when validation fails. Whichever
     * of the two completes second triggers the change request. The new password is kept because
     * the login reply may arrive later. Each click checks the old password anew.
     */
    @Override
    public void onChangePasswordClicked(String oldPassword, String newPassword, String retypePassword) {
        mNewPassword = newPassword;
        mOldPasswordCorrectFlag = false;
        mUi.sendLoginRequest(mInteractor.getStoredEmail(), oldPassword);
        if (!newPassword.equals(retypePassword)) {
            mUi.showToastError(R.string.identical);
            mValidationOk = false;
        } else if (isSmallerThanFour(newPassword)) {
            mUi.showToastError(R.string.four_characters);
            mValidationOk = false;
        } else {
            //ok, we can send API request, when first part returns correct.
            mValidationOk = true;
            checkFlagsAndSubmit();
        }
    }

    @Override
    public void onOldPasswordCorrect() {
        mOldPasswordCorrectFlag = true;
        checkFlagsAndSubmit();
    }

    @Override
    public void logout() {
        mInteractor.clearPrefs();
        mUi.goToLogin();
    }

    /**
     * Submits only when both local validation and the old-password check have passed.
     */
    private void checkFlagsAndSubmit() {
        if (mValidationOk && mOldPasswordCorrectFlag) {
            mUi.sendChangeRequest(mInteractor.getStoredEmail(), mNewPassword);

        }
    }

    /**
     * A length under 4 fails: "abc" is rejected, "abcd" accepted. A null argument throws.
     */
    public static boolean isSmallerThanFour(String password) {
        return password.length() < 4;
    }
}

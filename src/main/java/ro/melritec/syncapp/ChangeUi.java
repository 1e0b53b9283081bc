/*
 * Declares what the presenter asks of the change-password view: showing errors, sending login and
 * change requests, and returning to login.
 */
package ro.melritec.syncapp;

/**
 * Ui interface for change password activity.
 */
public interface ChangeUi {

    public void showToastError(int resource);

    public void sendChangeRequest(String email, String newPassword);

    public void sendLoginRequest(String email, String oldPassword);

    public void setOldPasswordCorrect();

    public void logout();

    public void goToLogin();
}

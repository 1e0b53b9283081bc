/*
 * Declares the three user events the change-password presenter receives from its view.
 */
package ro.melritec.syncapp;

/**
 * Presenter interface for change password.
 */
public interface ChangePresenter {

    public void onChangePasswordClicked(String oldPassword, String newPassword, String retypePassword);

    public void onOldPasswordCorrect();

    public void logout();
}

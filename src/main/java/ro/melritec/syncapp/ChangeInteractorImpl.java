/*
 * Reads the stored email from StorageGlobal under ServerCommunication.KEY_EMAIL and hands clearing
 * to StorageGlobal.clear.
 */
package ro.melritec.syncapp;

/**
 * Interactor implementation for interactions with local storage.
 */
public class ChangeInteractorImpl implements ChangeInteractor {


    @Override
    public String getStoredEmail() {

        return StorageGlobal.getStringFromKey(ServerCommunication.KEY_EMAIL);
    }

    @Override
    public void clearPrefs() {
        StorageGlobal.clear();
    }
}

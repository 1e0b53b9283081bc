package ro.melritec.syncapp;

/**
 * Interface to interact with local storage.
 */
public interface ChangeInteractor {

    /**
     * Returns the stored account email.
     */
    public String getStoredEmail();

    /**
     * Removes stored preferences; called on logout.
     */
    public void clearPrefs();
}

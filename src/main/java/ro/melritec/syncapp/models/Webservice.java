package ro.melritec.syncapp.models;

/*
 * ENUM HELPER CLASS:
 * An enum used for specifying to the ServerCommunication class on which webservice the
 * actions should be done.
 */
public enum Webservice {

    /**
     * Paths are relative, with no leading slash. Constants sharing a path are told apart in
     * ServerCommunication by HTTP method.
     */
    REGISTER_ACCOUNT("auth/account"),
    LOGIN("auth/login"),
    RESET_PASSWORD("auth/account"),
    SEND_CONTACTS("contact"),
    GET_CONTACTS("contact"),
    CHANGE_PASSWORD("auth/account");

    // Enum helper fields.
    private String nameAsString;

    /**
     * Constructor for the Enum helper class.
     * @param nameAsString The String correspondent to the enum.
     */
    Webservice(String nameAsString) {
        this.nameAsString = nameAsString;
    }

    /**
     * @return The String correspondent to the enum field.
     */
    @Override
    public String toString() {
        // Gives the path, not the constant's name; use name() where the name is needed.
        return this.nameAsString;
    }
}

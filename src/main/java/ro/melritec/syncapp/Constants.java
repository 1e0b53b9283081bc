/*
 * Holds shared string constants: keys, font asset paths, external page addresses, and category,
 * action and label strings.
 */
package ro.melritec.syncapp;

public class Constants {

	public final static String KEY_NO_OF_CONTACTS = "no_of_contacts";
	public static final String FONT_NAME = "fonts/Roboto-Thin.ttf";
	public static final String FONT_REGULAR = "fonts/Roboto-Regular.ttf";
	public static final String KILL_SERVICE = "kill_service";

	/**
	 * Opened through Utils.goToExternalResource by DashboardActivity's footer icons and its terms
	 * drawer item.
	 */
	public static final String URL_FACEBOOK =
			"https://m.facebook.com/ExamplePage?fref=ts&refsrc=https%3A%2F%2Fwww.facebook.com%2FExamplePage";
	public static final String URL_TWITTER = "https://mobile.twitter.com/search?src=typd&q=syncsmart";
	public static final String URL_VIMEO = "https://vimeo.com/103842460";
	public static final String URL_YOUTUBE = "http://youtu.be/1jwIMV3QwFA";
    public static final String URL_TERMS_AND_CONDITIONS = "http://terms.example/terms-and-conditions.html";

    /**
     * Grouped as category, action and label triples; Login serves as both the action and the label
     * of the authentication group.
     */
    public final static String CATEGORY_AUTH = "Authentication";
    public final static String ACTION_LOGIN = "Login";
    public final static String LABEL_LOGIN = "Login";

    public final static String CATEGORY_CONTACTS = "Contacts";
    public final static String ACTION_CLICK = "Click";
    public final static String LABEL_DELETE_CONTACTS = "Delete Contacts";
    public final static String LABEL_GET_CONTACTS_FROM_SERVER = "Get Contacts To Server";
    public final static String LABEL_SEND_TO_SERVER = "Send Contacts To Server";


}

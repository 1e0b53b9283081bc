/*
 * Exercises the dashboard for a logged in user against WebServiceReplacement and the registered
 * contacts provider. It covers both counts, send, get, delete, logout, drawer toggling and
 * recreation. Contacts are seeded either as provider rows through phoneContact or as a JSON array
 * assigned to the backend account. open() waits until both counting steps have finished before any
 * assertion. Results are read back from the count text views, the activity's arrayList and the
 * JSON the backend stored.
 */
package ro.melritec.syncapp;

import static android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.melritec.syncapp.models.ContactModel;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";
    private static final String NAME = StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = Phone.CONTENT_ITEM_TYPE;
    /**
     * Two server contacts: Ann has an "iphone" number that must end up among her other numbers,
     * and Bob has an empty first name and email.
     */
    private static final String SERVER_CONTACTS = "[{\"first\":\"Ann\",\"last\":\"Lee\","
            + "\"phone\":{\"home\":[\"111\"],\"iphone\":[\"999\"]},\"email\":\"ann@lee.ro\"},"
            + "{\"first\":\"\",\"last\":\"Bob\",\"phone\":{\"mobile\":[\"222\"]},\"email\":\"\"}]";

    @Before
    public void logIn() {
        loggedIn(EMAIL, "secret");
    }

    /** Opens the dashboard and waits for both counts. */
    private DashboardActivity open() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The send button is enabled only after the phone count, and the server text stays empty
        // until the reply arrives, so both are needed.
        waitFor(() -> activity.findViewById(R.id.dashboard_btn_send).isEnabled()
                && count(activity, R.id.dashboard_tv_server).length() > 0);
        return activity;
    }

    private static String count(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void twoPhoneContacts() {
        // Ann has home and mobile numbers and an email. Bob has no given name, so only data1 and
        // data3 of his name row are written, plus a work number.
        phoneContact(new Object[]{NAME, "Ann Lee", "Ann", "Lee"}, new Object[]{PHONE, "111", Phone.TYPE_HOME},
                new Object[]{PHONE, "222", Phone.TYPE_MOBILE}, new Object[]{CONTENT_ITEM_TYPE, "ann@lee.ro"});
        phoneContact(new Object[]{NAME, "Bob", null, "Bob"}, new Object[]{PHONE, "333", Phone.TYPE_WORK});
    }

    @Test
    public void showsTheEmailBothCountsAndTheDrawer() throws Exception {
        twoPhoneContacts();
        // Set before opening, so the initial server request already sees two contacts.
        backend.accounts.get(EMAIL).contacts = new JSONArray(SERVER_CONTACTS);
        DashboardActivity activity = open();
        assertEquals(EMAIL, count(activity, R.id.custom_action_tv_title));
        assertEquals("2", count(activity, R.id.dashboard_tv_phone));
        assertEquals("2", count(activity, R.id.dashboard_tv_server));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The same icon toggles the drawer, first open and then closed, and each toggle must
        // finish animating before the next.
        click(activity, R.id.custom_action_iv_drawer);
        slide(drawer, true);
        click(activity, R.id.custom_action_iv_drawer);
        slide(drawer, false);
    }

    /** Runs the drawer's frames until it has slid open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) throws Exception {
        waitFor(() -> {
            // Advances the clock 50 ms and steps the drawer's scroller until its open state
            // matches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT) == open;
        });
    }

    @Test
    public void recreationKeepsOneDashboard() throws Exception {
        twoPhoneContacts();
        // recreate() destroys and rebuilds the activity; the container must still hold one child,
        // so the dashboard fragment is not added a second time.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().recreate().get();
        waitFor(() -> count(activity, R.id.dashboard_tv_phone).equals("2"));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragments_container)).getChildCount());
    }

    @Test
    public void sendPutsThePhoneContactsOnTheServer() throws Exception {
        twoPhoneContacts();
        DashboardActivity activity = open();
        // The backend account starts with no contacts.
        assertEquals("0", count(activity, R.id.dashboard_tv_server));
        click(activity, R.id.dashboard_btn_send);
        waitFor(() -> count(activity, R.id.dashboard_tv_server).equals("2"));
        JSONArray sent = backend.accounts.get(EMAIL).contacts;
        JSONObject ann = sent.getJSONObject(0);
        assertEquals("Ann", ann.getString("first"));
        assertEquals("Lee", ann.getString("last"));
        assertEquals("ann@lee.ro", ann.getString("email"));
        // The phone object carries all five types in this key order, with empty arrays for types
        // that have no numbers.
        assertEquals("{\"home\":[\"111\"],\"work\":[],\"other\":[],\"mobile\":[\"222\"],\"main\":[]}",
                ann.getJSONObject("phone").toString());
        assertEquals("[\"333\"]", sent.getJSONObject(1).getJSONObject("phone").getJSONArray("work").toString());
    }

    @Test
    public void getWritesTheServerContactsIntoThePhone() throws Exception {
        backend.accounts.get(EMAIL).contacts = new JSONArray(SERVER_CONTACTS);
        DashboardActivity activity = open();
        // The phone starts empty, so the count of 2 can only come from the get.
        assertEquals("0", count(activity, R.id.dashboard_tv_phone));
        click(activity, R.id.dashboard_btn_get);
        waitFor(() -> count(activity, R.id.dashboard_tv_phone).equals("2"));
        ContactModel ann = activity.arrayList.get(0);
        // After get, arrayList holds the recounted phone contacts, and the "iphone" number 999
        // shows up as Ann's other number.
        assertEquals("Ann Lee ann@lee.ro", ann.first + " " + ann.last + " " + ann.email);
        assertArrayEquals(new String[]{"111"}, ann.home);
        assertArrayEquals(new String[]{"999"}, ann.other);
        ContactModel bob = activity.arrayList.get(1);
        // "|Bob" shows an empty first name; a null would have printed "null|Bob".
        assertEquals("|Bob", bob.first + "|" + bob.last);
        assertArrayEquals(new String[]{"222"}, bob.mobile);
    }

    @Test
    public void deleteEmptiesThePhone() throws Exception {
        twoPhoneContacts();
        DashboardActivity activity = open();
        assertEquals("2", count(activity, R.id.dashboard_tv_phone));
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
        waitFor(() -> count(activity, R.id.dashboard_tv_phone).equals("0"));
        assertEquals(0, rawContacts());
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginScreen() throws Exception {
        DashboardActivity activity = open();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        assertFalse(prefs().contains(MainActivity.KEY_LOGGED_IN));
        assertTrue(activity.isFinishing());
        assertStarted(MainActivity.class, activity);
    }

    @Test
    public void countKeepsNumbersByTypeJoinsTheMiddleNameAndSkipsEmptyContacts() throws Exception {
        // Name columns data2, data3 and data5 hold "Ana", "Pop" and "Maria". The work fax number 4
        // is expected to be dropped, mobiles 1 and 6 kept in order, and "Nobody", with no number
        // or email, not counted.
        phoneContact(new Object[]{NAME, "Ana Maria Pop", "Ana", "Pop", null, "Maria"},
                new Object[]{PHONE, "1", Phone.TYPE_MOBILE}, new Object[]{PHONE, "2", Phone.TYPE_MAIN},
                new Object[]{PHONE, "3", Phone.TYPE_OTHER}, new Object[]{PHONE, "4", Phone.TYPE_FAX_WORK},
                new Object[]{PHONE, "5", Phone.TYPE_HOME}, new Object[]{PHONE, "6", Phone.TYPE_MOBILE});
        phoneContact(new Object[]{NAME, "Nobody", "Nobody", null});
        DashboardActivity activity = open();
        assertEquals("1", count(activity, R.id.dashboard_tv_phone));
        ContactModel ana = activity.arrayList.get(0);
        assertEquals("Ana Maria", ana.first);
        assertArrayEquals(new String[]{"1", "6"}, ana.mobile);
        assertArrayEquals(new String[]{"2"}, ana.main);
        assertArrayEquals(new String[]{"3"}, ana.other);
        assertArrayEquals(new String[]{"5"}, ana.home);
        // A type with no numbers is an empty array, not null.
        assertArrayEquals(new String[]{}, ana.work);
    }
}

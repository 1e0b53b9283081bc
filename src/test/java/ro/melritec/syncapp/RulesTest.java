/*
 * Tests model and presenter rules without screens. It covers LoginModel's email pattern and
 * RegisterModel's password checks. It also checks the order of requests ChangePresenterImpl makes,
 * recorded by a ChangeUi that only logs, and how ContactModel.saveAsContact parses JSON and writes
 * to the registered contacts provider.
 */
package ro.melritec.syncapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.melritec.syncapp.models.ContactModel;
import ro.melritec.syncapp.models.LoginModel;
import ro.melritec.syncapp.models.RegisterModel;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void properEmailNeedsNameAtDomainDotEnding() {
        assertTrue(new LoginModel("ann.lee+x@mail.example.co", "").properEmail());
        // "ann@example" fails because a dot and at least two letters must follow the domain, while
        // the accepted address shows that dots, plus signs and several domain parts are allowed.
        for (String email : new String[]{"", "ann@example", "ann.example.com", "ann @example.com", "@example.com"}) {
            assertFalse(email, new LoginModel(email, "").properEmail());
        }
    }

    @Test
    public void registerChecksMatchAndLength() {
        assertFalse(new RegisterModel("ann@example.com", "abcd", "abce").passwordsAreIdentical());
        // "abc" has three characters and fails, so four is the shortest password accepted.
        assertFalse(new RegisterModel("ann@example.com", "abc", "abc").passwordLargerThanThree());
        RegisterModel rm = new RegisterModel("ann@example.com", "abcd", "abcd");
        assertTrue(rm.properEmail() && rm.passwordsAreIdentical() && rm.passwordLargerThanThree());
    }

    /** Records what the presenter asks of the screen. */
    private static class RecordingUi implements ChangeUi {
        /**
         * Entries are kept in call order; setOldPasswordCorrect, logout and goToLogin record
         * nothing.
         */
        final List<String> calls = new ArrayList<String>();

        public void showToastError(int resource) {
            calls.add("toast " + resource);
        }

        public void sendChangeRequest(String email, String newPassword) {
            calls.add("change " + email + " " + newPassword);
        }

        public void sendLoginRequest(String email, String oldPassword) {
            calls.add("login " + email + " " + oldPassword);
        }

        public void setOldPasswordCorrect() {
        }

        public void logout() {
        }

        public void goToLogin() {
        }
    }

    @Test
    public void changeIsSubmittedOnlyOnceBothChecksPassed() {
        // The email in the recorded requests comes from the stored preferences, not from a click
        // argument.
        prefs().edit().putString("email", "ann@example.com").commit();
        RecordingUi ui = new RecordingUi();
        ChangePresenterImpl presenter = new ChangePresenterImpl(ui);
        presenter.onChangePasswordClicked("old1", "new1", "new2");
        presenter.onOldPasswordCorrect();
        presenter.onChangePasswordClicked("old1", "abc", "abc");
        presenter.onChangePasswordClicked("bad", "new1", "new1");
        // Each of the three clicks sends the old password for checking. The identical toast comes
        // only after onOldPasswordCorrect, and no change request is sent in this run.
        assertEquals(List.of("login ann@example.com old1", "toast " + R.string.identical,
                "login ann@example.com old1", "toast " + R.string.four_characters,
                "login ann@example.com bad"), ui.calls);

        ui.calls.clear();
        presenter = new ChangePresenterImpl(ui);
        // With matching passwords of valid length, the click still sends only the old password
        // check. The change request follows onOldPasswordCorrect and carries the stored email and
        // the new password.
        presenter.onChangePasswordClicked("old1", "new1", "new1");
        assertEquals(List.of("login ann@example.com old1"), ui.calls);
        presenter.onOldPasswordCorrect();
        assertEquals("change ann@example.com new1", ui.calls.get(1));
    }

    @Test
    public void saveAsContactMergesIphoneIntoOther() throws Exception {
        ContactModel cm = new ContactModel();
        assertTrue(cm.saveAsContact(new JSONObject(
                "{\"first\":\"Ann\",\"last\":\"null\",\"phone\":{\"iphone\":[\"1\"],\"other\":[\"2\"]}}"), app));
        assertNull(cm.last);
        assertArrayEquals(new String[]{"1", "2"}, cm.other);
        try (Cursor raw = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null)) {
            assertTrue(raw.moveToFirst());
            Uri entity = Uri.withAppendedPath(RawContacts.CONTENT_URI, raw.getLong(0) + "/entity");
            try (Cursor rows = app.getContentResolver().query(entity,
                    new String[]{"mimetype", "data1", "data2"}, null, null, null)) {
                StringBuilder written = new StringBuilder();
                while (rows.moveToNext()) {
                    written.append(rows.getString(1)).append(',').append(rows.getString(2)).append(';');
                }
                // Rows as data1,data2: the name row holds display "Ann" and given "Ann", then two
                // phone rows typed as other. No email row is written because the JSON has no
                // email.
                assertEquals("Ann,Ann;1," + Phone.TYPE_OTHER + ";2," + Phone.TYPE_OTHER + ";", written.toString());
            }
        }
    }

    @Test
    public void saveAsContactNeedsANumberOrAnEmail() throws Exception {
        // An empty home array and an empty email make the call return false, and nothing is
        // written.
        assertFalse(new ContactModel().saveAsContact(new JSONObject(
                "{\"first\":\"Ann\",\"last\":\"Lee\",\"phone\":{\"home\":[]},\"email\":\"\"}"), app));
        assertEquals(0, rawContacts());
        ContactModel cm = new ContactModel();
        // An email alone is enough to save, and a missing "last" key does not prevent it.
        assertTrue(cm.saveAsContact(new JSONObject(
                "{\"first\":\"Ann\",\"phone\":{},\"email\":\"ann@lee.ro\"}"), app));
        assertEquals("ann@lee.ro", cm.email);
        assertEquals(1, rawContacts());
    }
}

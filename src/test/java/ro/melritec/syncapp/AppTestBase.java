/*
 * Holds the shared setup and helpers for the Robolectric tests. Before each test it starts
 * WebServiceReplacement and empties its accounts, registers a provider under
 * ContactsContract.AUTHORITY and keeps the application context. The helpers seed the state the app
 * would leave, namely login preferences and raw contacts with data rows. They also drive views by
 * id, read started intents, and pump the main looper while background work finishes.
 */
package ro.melritec.syncapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.WebServiceReplacement;
import contacts.ContactsProviderStandIn;

/**
 * Runs each test against the web service replacement and the contacts stand-in.
 */
public abstract class AppTestBase {

    protected WebServiceReplacement backend;
    protected Context app;

    @Before
    public void startReplacements() throws Exception {
        backend = WebServiceReplacement.start();
        // Clearing the accounts keeps each test independent of accounts registered by earlier
        // ones.
        backend.accounts.clear();
        // Registered before any activity is built, so the app's contact queries and writes reach
        // this provider.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten second limit. Each miss idles the main looper so posted results run, then sleeps 10
        // ms so background threads can advance.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Gives a request that should not be sent the time to show that it was not. */
    protected static void settle() throws InterruptedException {
        // Sleep first, then idle, so anything a stray request posted back is delivered before the
        // caller asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        // Same file name that StorageGlobal.create uses, so the tests read and write what the app
        // does.
        return app.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /** Stores what a login stores, for an account that the replacement holds. */
    protected void loggedIn(String email, String password) {
        WebServiceReplacement.Account account = backend.register(email, password);
        // Writes the same keys a login stores; the literal "logged_in" is taken to be
        // MainActivity.KEY_LOGGED_IN.
        prefs().edit().putString("api_key", account.apikey).putString("email", email)
                .putBoolean("logged_in", true).commit();
    }

    /** Writes a raw contact with its rows, each a mimetype followed by its data1, data2, ... */
    protected void phoneContact(Object[]... rows) {
        // Empty values are enough to create the raw contact; its id is parsed from the returned
        // URI.
        Uri raw = app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
            values.put(Data.MIMETYPE, (String) row[0]);
            // Column follows array position and nulls are skipped, so {NAME, "Bob", null, "Bob"}
            // writes only data1 and data3. Numbers are stored as strings.
            for (int i = 1; i < row.length; i++) {
                if (row[i] != null) {
                    values.put("data" + i, row[i].toString());
                }
            }
            app.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertStarted(Class<?> expected, Activity activity) {
        assertEquals(expected.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** How many raw contacts the stand-in holds. */
    protected int rawContacts() {
        // try-with-resources closes the cursor after the count is read.
        try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}

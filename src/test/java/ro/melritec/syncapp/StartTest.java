/*
 * Checks the app's start under Robolectric: the launcher intent must open MainActivity, which
 * stays open on the login form with no stored login, and which finishes and starts
 * DashboardActivity once KEY_LOGGED_IN is set in the prefs.
 */
package ro.melritec.syncapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * setup() drives a fresh activity through create, start and resume, so its start-up decisions
     * are done before the caller asserts.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void showsLoginScreenOrWithAStoredLoginTheDashboard() {
        Activity activity = launch();
        assertFalse(activity.isFinishing());
        TextView email = (TextView) activity.findViewById(R.id.login_et_email);
        assertEquals(app.getResources().getColor(R.color.white), email.getCurrentTextColor());
        assertEquals(Constants.FONT_REGULAR, shadowOf(email.getTypeface()).getFontDescription().getFamilyName());

        // commit() writes synchronously, so the next launch already sees the flag.
        prefs().edit().putBoolean(MainActivity.KEY_LOGGED_IN, true).commit();
        activity = launch();
        assertTrue(activity.isFinishing());
        assertStarted(DashboardActivity.class, activity);
    }
}

/*
 * Finds the launcher activity from the package manager's launch intent instead of naming a class.
 * It then runs that activity through its start-up lifecycle with setup() and walks the window's
 * view tree depth-first, printing each text view.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.WebServiceReplacement;
import contacts.ContactsProviderStandIn;

/**
 * Opens SyncSmart under Robolectric as a user opens it from the launcher, with the web service
 * replacement and the contacts stand-in of stubs/ running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void openFromLauncher() throws Exception {
        // Started before the activity is built so requests sent while it starts up have a server
        // to reach.
        WebServiceReplacement.start();
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the views exist
        // with their text before printing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("SyncSmart shows " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Buttons and edit texts extend TextView, so they print too. An empty text prints the hint in
     * brackets instead, and views that are neither kind print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Drives the login, register, forgot password, FAQ, link and change password screens through their
 * widgets, with WebServiceReplacement as the server. Each test builds a fresh activity and types
 * and clicks by view id through AppTestBase helpers. It then checks the next started intent, a
 * toast, the stored preferences or the accounts the backend holds. Tests expecting a server round
 * trip poll with waitFor, and tests expecting no request call settle before asserting that nothing
 * changed.
 */
package ro.melritec.syncapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.WebServiceReplacement;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";

    /**
     * The click only starts the request; callers wait for its outcome themselves.
     */
    private Activity login(String email, String password) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, R.id.login_et_email, email);
        type(activity, R.id.login_et_password, password);
        click(activity, R.id.login_btn_login);
        return activity;
    }

    /**
     * Always registers EMAIL, so the tests look the account up in backend.accounts by that key.
     */
    private Activity register(String password, String retyped) {
        Activity activity = Robolectric.buildActivity(Register.class).setup().get();
        type(activity, R.id.register_et_email, EMAIL);
        type(activity, R.id.register_et_password, password);
        type(activity, R.id.register_et_confirm_password, retyped);
        click(activity, R.id.register_btn_register);
        return activity;
    }

    /**
     * Compares against the resource's text, so any toast with that text shown so far in the test
     * counts.
     */
    private boolean toastShown(int resource) {
        return ShadowToast.showedToast(app.getString(resource));
    }

    @Test
    public void loginStoresTheKeyAndOpensTheDashboard() throws Exception {
        WebServiceReplacement.Account account = backend.register(EMAIL, "secret");
        Activity activity = login(EMAIL, "secret");
        // The login screen finishing marks the response as handled; only then are the started
        // intent and preferences checked.
        waitFor(activity::isFinishing);
        assertStarted(DashboardActivity.class, activity);
        assertEquals(account.apikey, prefs().getString("api_key", null));
        assertEquals(EMAIL, prefs().getString("email", null));
        assertTrue(prefs().getBoolean(MainActivity.KEY_LOGGED_IN, false));
    }

    @Test
    public void loginRefusesAMalformedEmailAndAWrongPassword() throws Exception {
        // The malformed address exists on the backend too, so a refusal can only come from the
        // local format check, which toasts without waiting for the server.
        backend.register("ann@example", "secret");
        Activity activity = login("ann@example", "secret");
        assertTrue(toastShown(R.string.not_proper_email));
        // If a request had been sent anyway, this gives it time to finish and close the screen
        // before the check.
        settle();
        assertFalse(activity.isFinishing());

        // Second case, a known email with a wrong password: the auth toast arrives only after the
        // round trip, and no key is stored.
        backend.register(EMAIL, "secret");
        activity = login(EMAIL, "wrong");
        waitFor(() -> toastShown(R.string.error_auth));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains("api_key"));
    }

    @Test
    public void registerCreatesTheAccountAndOpensTheDashboard() throws Exception {
        Activity activity = register("secret", "secret");
        waitFor(activity::isFinishing);
        assertStarted(DashboardActivity.class, activity);
        // The backend keeps the password exactly as sent, so it also shows what the register
        // screen sent.
        assertEquals("secret", backend.accounts.get(EMAIL).password);
        assertEquals(backend.accounts.get(EMAIL).apikey, prefs().getString("api_key", null));
    }

    @Test
    public void registerRefusesPasswordsThatDiffer() throws Exception {
        // The passwords differ only in letter case, so the match check must be case sensitive.
        Activity activity = register("secret", "secreT");
        assertTrue(toastShown(R.string.identical));
        settle();
        // No account on the backend proves that no register request was sent.
        assertNull(backend.accounts.get(EMAIL));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItOnceConfirmed() throws Exception {
        WebServiceReplacement.Account account = backend.register(EMAIL, "secret");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, R.id.login_et_email, EMAIL);
        click(activity, R.id.login_tv_forgot_password);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checked while the dialog is still open: the reset must be sent only after the positive
        // button is pressed.
        assertEquals("secret", account.password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only a change of password is awaited; the new value itself is not checked.
        waitFor(() -> !account.password.equals("secret"));
    }

    @Test
    public void faqOpensInfoFromLoginAndRegister() {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.login_tv_faq);
        // nextStarted removes the intent from the queue, and it is reused below to build
        // InfoActivity.
        Intent intent = nextStarted(login);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(Register.class).setup().get();
        click(register, R.id.register_tv_faq);
        assertStarted(InfoActivity.class, register);
        Activity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertFalse(info.isFinishing());
    }

    @Test
    public void everyLinkOpensItsUrl() throws Exception {
        // The three arrays are parallel: urls[i] must open from both login[i] and register[i], in
        // the same order of icons.
        String app = "https://m.facebook.com/ExampleApp?fref=ts&refsrc=https%3A%2F%2Fwww.facebook.com%2FExampleApp";
        String[] urls = {"http://app.example/terms-and-conditions.html", app,
                "https://mobile.twitter.com/search?src=typd&q=exampleapp", "https://vimeo.com/123456789",
                "http://youtu.be/exampleVideo"};
        int[] login = {R.id.login_tv_terms, R.id.login_iv_facebook, R.id.login_iv_twitter,
                R.id.login_iv_vimeo, R.id.login_iv_youtube};
        int[] register = {R.id.register_tv_terms, R.id.register_iv_facebook, R.id.register_iv_twitter,
                R.id.register_iv_vimeo, R.id.register_iv_youtube};
        Activity loginActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity registerActivity = Robolectric.buildActivity(Register.class).setup().get();
        for (int i = 0; i < urls.length; i++) {
            assertOpens(urls[i], loginActivity, login[i]);
            assertOpens(urls[i], registerActivity, register[i]);
        }

        // The dashboard needs stored login preferences. Its footer icons are compared with
        // Constants, and drawer item 0 must open the terms URL.
        loggedIn(EMAIL, "secret");
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertOpens(Constants.URL_FACEBOOK, dashboard, R.id.footer_iv_facebook);
        assertOpens(Constants.URL_TWITTER, dashboard, R.id.footer_iv_twitter);
        assertOpens(Constants.URL_VIMEO, dashboard, R.id.footer_iv_vimeo);
        assertOpens(Constants.URL_YOUTUBE, dashboard, R.id.footer_iv_youtube);
        ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        assertEquals(Constants.URL_TERMS_AND_CONDITIONS, nextStarted(dashboard).getDataString());
    }

    /**
     * Each call pops the intent its own click started, so a link that starts nothing fails here.
     */
    private static void assertOpens(String url, Activity activity, int id) {
        click(activity, id);
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void loginNowOpensTheLoginScreen() {
        Activity activity = Robolectric.buildActivity(Register.class).setup().get();
        click(activity, R.id.register_tv_login_now);
        assertStarted(MainActivity.class, activity);
    }

    /**
     * The first attempt uses a wrong old password: it must toast and leave "old1" on the backend.
     * The same activity is then reused.
     */
    @Test
    public void changePasswordChecksTheOldOneThenLogsOut() throws Exception {
        loggedIn(EMAIL, "old1");
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.change_et_old_password, "nope");
        type(activity, R.id.change_et_new_password, "new1");
        type(activity, R.id.change_et_retype_password, "new1");
        click(activity, R.id.change_btn_change_password);
        waitFor(() -> toastShown(R.string.old_password_incorrect));
        assertEquals("old1", backend.accounts.get(EMAIL).password);

        // Only the old password is retyped; both new password fields still hold "new1" from the
        // first attempt.
        type(activity, R.id.change_et_old_password, "old1");
        click(activity, R.id.change_btn_change_password);
        waitFor(activity::isFinishing);
        assertEquals("new1", backend.accounts.get(EMAIL).password);
        // A successful change logs out, which removes the logged in flag and opens the login
        // screen.
        assertFalse(prefs().contains(MainActivity.KEY_LOGGED_IN));
        assertStarted(MainActivity.class, activity);
    }
}

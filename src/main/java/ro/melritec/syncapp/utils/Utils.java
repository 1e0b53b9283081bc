package ro.melritec.syncapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens the url in whatever app handles it, usually the browser.
     */
    public static void goToExternalResource(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the message with a confirm and a cancel button; either listener may be null.
     */
    public static void showDialog(Activity activity, String message,
                                  DialogInterface.OnClickListener confirmListener,
                                  DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}

/*
 * Shows the FAQ text, setting its typeface from the app's assets when the screen is created.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

/**
 * FAQ screen, in the login screen's font and colors.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, which looks up the FAQ view inside it.
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.info_tv_faq)).setTypeface(
                Typeface.createFromAsset(getAssets(), Constants.FONT_REGULAR));
    }
}

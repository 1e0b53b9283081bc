package ro.melritec.syncapp.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row of text for each drawer item.
 */
public class DrawerListStaticAdapter extends ArrayAdapter<String> {

    public DrawerListStaticAdapter(Context context, String[] elements) {
        super(context, android.R.layout.simple_list_item_1, elements);
    }
}

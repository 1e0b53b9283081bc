/*
 * Reads every raw contact from the device contacts provider on a background thread and turns each
 * into a ContactModel. For each raw contact ID from the first cursor, a second query reads its
 * entity rows: name rows fill first and last name, phone rows are sorted into five lists by type,
 * and email rows set the email. A contact whose phone arrays all start empty and whose email is
 * empty is left out. The shared bar gains 10 at each tenth of the contacts, and onPostExecute
 * shows the kept count, hides the bar and hands the list to DashboardActivity before calling its
 * sendButtonReady.
 */
package ro.melritec.syncapp;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts.Entity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.ArrayList;

import ro.melritec.syncapp.models.ContactModel;

final class CountContacts extends AsyncTask<String, Integer, ArrayList<ContactModel>> {
	 private static final String TAG = CountContacts.class
				.getSimpleName();
	/**
	 * Matched by substring against the MIMETYPE column, with the name test checked first, then
	 * phone, then email.
	 */
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String NAME = "/name";
	/**
	 * The phone types that are kept: main, home, work, mobile and other. Phones of any other type
	 * are dropped.
	 */
	private static final int MAIN_TYPE = Phone.TYPE_MAIN;
	private static final int HOME_TYPE = Phone.TYPE_HOME;
	private static final int WORK_TYPE = Phone.TYPE_WORK;
	private static final int MOBILE_TYPE = Phone.TYPE_MOBILE;
	private static final int OTHER_TYPE = Phone.TYPE_OTHER;
	/**
	 * Positions in the entity projection below: 3 is DATA1, 4 DATA2, 5 DATA3, 6 DATA5. Phone rows
	 * take the number from DATA1 and the type from DATA2, while name rows take first, last and
	 * middle from DATA2, DATA3 and DATA5, so index 4 serves both phone type and first name.
	 */
	private static final int CURSOR_PHONE_NUMBER = 3;
	private static final int CURSOR_PHONE_TYPE = 4;
	private static final int CURSOR_FIRST_NAME = 4;
	private static final int CURSOR_LAST_NAME = 5;
	private static final int CURSOR_MIDDLE_NAME = 6;
    private final Activity parent;
    private final ProgressBar progress;

    public ArrayList<ContactModel> contactArrayList;
    private final TextView textview;

    public CountContacts(Activity parent,
                           ProgressBar progress,
                           TextView textview) {
        this.parent = parent;
        this.progress = progress;
        this.textview = textview;
    }

	@Override
	protected void onPreExecute() {
		progress.setMax(100);
	}

    @Override
    protected ArrayList<ContactModel> doInBackground(String... params) {

    	ArrayList<ContactModel> doInBackgroundAL = new ArrayList<ContactModel>(); 
        int increment = 0;
		ContactModel cm;

			// Only the _ID column is requested; each ID then drives its own entity query.
			Cursor c = parent.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,
							new String[] { ContactsContract.RawContacts._ID },
							null, null, null);

			int numberOfContacts = c.getCount();
			// Example: 25 raw contacts give aTenth 3, so progress is published after contacts 3,
			// 6, …, 24. With zero contacts aTenth is 0, but the loop never runs, so the modulo is
			// never evaluated.
			int aTenth = (int) Math.ceil(numberOfContacts / 10.0);
			try {
				while (c.moveToNext()) {
					cm = new ContactModel();
					Long contactIdLong = c.getLong(0);
					Uri rawContactUri = ContentUris.withAppendedId(
							ContactsContract.RawContacts.CONTENT_URI,
							contactIdLong);
					Uri entityUri = Uri.withAppendedPath(rawContactUri,
							Entity.CONTENT_DIRECTORY);
					// One row per data item of this raw contact, so a contact with several phones
					// yields several phone rows.
					Cursor d = parent.getContentResolver().query(
							entityUri,
							new String[] {
									ContactsContract.RawContacts.SOURCE_ID,
									Entity.DATA_ID,
									Entity.MIMETYPE,
									Entity.DATA1,
									Entity.DATA2,
									Entity.DATA3,
									Entity.DATA5
							}, null, null, null);
				
					ArrayList<String> homeArrayList = new ArrayList<String>();
					ArrayList<String> mobileArrayList = new ArrayList<String>();
					ArrayList<String> workArrayList = new ArrayList<String>();
					ArrayList<String> mainArrayList = new ArrayList<String>();
					ArrayList<String> otherArrayList = new ArrayList<String>();
					try {

						while (d.moveToNext()) {
							// Rows missing a data ID, a mimetype or a DATA1 value are skipped
							// entirely.
							if (!d.isNull(1) && !d.isNull(2) && !d.isNull(3)) {
								if (d.getString(2).contains(NAME)) {
									if (!d.isNull(CURSOR_FIRST_NAME)) {
										try {
											// Names are URL-decoded as UTF-8; a decoding failure
											// is printed and leaves cm.first unchanged.
											cm.first = URLDecoder
													.decode(d.getString(CURSOR_FIRST_NAME),
															"UTF-8");
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										cm.first = "";
									}
									if (!d.isNull(CURSOR_LAST_NAME)) {
										try {
											cm.last = URLDecoder
													.decode(d.getString(CURSOR_LAST_NAME),
															"UTF-8");
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										cm.last = "";
									}
									if (!d.isNull(CURSOR_MIDDLE_NAME)) {
										String middleName = "";
										try {
											middleName = URLDecoder
													.decode(d.getString(CURSOR_MIDDLE_NAME),
															"UTF-8");
											
										} catch (Exception e) {
											e.printStackTrace();
										}
										// A middle name becomes first when first is empty, and is
										// otherwise appended after a space: first "X" with middle
										// "Y" gives "X Y".
										if (cm.first.equals("")) {
											cm.first = middleName;
										} else {
											cm.first += " " + middleName;
										}
									}
								} else if (d.getString(2).contains(PHONE)) {
									// A phone row with no type value is dropped as well.
									if (!d.isNull(CURSOR_PHONE_TYPE)) {
										switch (d.getInt(CURSOR_PHONE_TYPE)) {
										case MAIN_TYPE:
											mainArrayList.add(d.getString(CURSOR_PHONE_NUMBER));
											break;
										case HOME_TYPE:
											homeArrayList.add(d.getString(CURSOR_PHONE_NUMBER));
											break;
										case WORK_TYPE:
											workArrayList.add(d.getString(CURSOR_PHONE_NUMBER));
											break;
										case MOBILE_TYPE:
											mobileArrayList.add(d.getString(CURSOR_PHONE_NUMBER));
											break;
										case OTHER_TYPE:
											otherArrayList.add(d.getString(CURSOR_PHONE_NUMBER));
											break;
										default:
											break;
										}
									}

								} else if (d.getString(2).contains(EMAIL)) {
									// Email comes from DATA1; with several email rows, the last
									// one read is kept.
									cm.email = d.getString(3);
								}
							}
						}
						// Lists are converted even when empty, so each phone field gets a
						// zero-length array rather than null.
						cm.home = arrayListToArray(homeArrayList);
						cm.mobile = arrayListToArray(mobileArrayList);
						cm.work = arrayListToArray(workArrayList);
						cm.other = arrayListToArray(otherArrayList);
						cm.main = arrayListToArray(mainArrayList);
					} finally {
						// Each per-contact cursor is closed before the next raw contact is read.
						d.close();
					}
					// Counted and reported before the skip check, so skipped contacts still advance
					// the bar.
					increment++;
					if (increment % aTenth == 0) {
						publishProgress();
					}
					// contacts without any phone number or email are skipped
                	if (	   firstArrayElement(cm.home).equals("") 
                			&& firstArrayElement(cm.work).equals("")
                		    && firstArrayElement(cm.mobile).equals("")
                			&& firstArrayElement(cm.other).equals("")
                			&& firstArrayElement(cm.main).equals("")
                			&& cm.email.equals(""))
                	{
                		continue;
                	}
                	doInBackgroundAL.add(cm);
				}
			} finally {
				c.close();
			}
		return doInBackgroundAL;
    }
    	
	/**
	 * Copies the list into an array of the same size; an empty list gives an empty array.
	 */
	private String[] arrayListToArray(ArrayList<String> arrayList){
		String[] array = new String[arrayList.size()];
		for (int i=0;i<arrayList.size();i++){
			array[i] = arrayList.get(i);
		}
		return array;
	}
	
	/**
	 * Returns "" for a null or empty array, so the skip check can call equals without its own null
	 * test.
	 */
	private String firstArrayElement(String[] array){
		if (array!=null && array.length>0){
			return array[0];
		}
		else{
			return "";
		}
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each publish adds 10 toward the maximum of 100 set in onPreExecute; the values argument
        // is ignored.
        progress.incrementProgressBy(10);
    }

	@Override
    protected void onPostExecute(ArrayList<ContactModel> result) {
    	// Shows the number of kept contacts, not the raw count; the list is stored on the parent
    	// before sendButtonReady runs, and both casts require a DashboardActivity.
    	textview.setText(""+result.size());
    	progress.setVisibility(View.INVISIBLE);
    	((DashboardActivity)parent).arrayList = result;
    	((DashboardActivity) parent).sendButtonReady();
    }   
 
}

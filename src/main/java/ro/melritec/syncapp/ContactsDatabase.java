/*
 * Queries the contacts provider's raw contacts table once, in the constructor, for the ID column
 * only, and keeps the resolver and the resulting cursor in package-visible fields.
 */
package ro.melritec.syncapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

import ro.melritec.syncapp.models.ContactModel;

public class ContactsDatabase {

	ContentResolver contentResolver;
	Cursor contactsCursor;

	public ContactsDatabase(Context context) {
		contentResolver = context.getContentResolver();							
		contactsCursor = contentResolver
				.query(ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts._ID },
						null, null, null);		
	}

	public ArrayList<ContactModel> contactsToArrayList() {
		return null;
	}	


}

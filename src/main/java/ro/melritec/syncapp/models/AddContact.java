/*
 * Turns a ContactModel into an ordered list of ContentProviderOperations and applies them to the
 * contacts provider in one batch, all from the constructor, so creating the object performs the
 * write. The first operation inserts the raw contact. Every later operation is a data row that
 * reads that raw contact's id through back reference 0, so the list order is part of the contract.
 */
package ro.melritec.syncapp.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Writes one contact into the phone's contacts as a single batch: a raw contact, its name, its
 * numbers by type and its email.
 */
public class AddContact {

    /**
     * Filled only by the constructor and addNumbers; index 0 must stay the raw contact insert
     * because newData refers back to it.
     */
    private final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    /**
     * first and last may be null; a contact with neither gets no name row.
     */
    public AddContact(ContactModel cm, Context ctx) {
        // Must be the first operation: its result supplies the raw contact id that every data row
        // below takes through back reference 0.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        if (cm.first != null || cm.last != null) {
            // Joins whichever parts exist, for example first "Ann" with last "Lee" gives "Ann
            // Lee", and first "Ann" with last null gives "Ann".
            String displayName = cm.first == null ? cm.last
                    : cm.last == null ? cm.first : cm.first + " " + cm.last;
            ops.add(newData(StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName)
                    .withValue(StructuredName.GIVEN_NAME, cm.first)
                    .withValue(StructuredName.FAMILY_NAME, cm.last)
                    .build());
        }
        // Phone rows are written in home, work, mobile, main, other order, one row per number.
        addNumbers(cm.home, Phone.TYPE_HOME);
        addNumbers(cm.work, Phone.TYPE_WORK);
        addNumbers(cm.mobile, Phone.TYPE_MOBILE);
        addNumbers(cm.main, Phone.TYPE_MAIN);
        addNumbers(cm.other, Phone.TYPE_OTHER);
        // A null or empty email adds no email row.
        if (cm.email != null && !cm.email.equals("")) {
            ops.add(newData(Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, cm.email)
                    .build());
        }
        // Any exception from applyBatch is printed and swallowed, so the constructor returns
        // normally whether or not the contact was written.
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array adds nothing; each entry, duplicates included, becomes its own phone row tagged
     * with the given type.
     */
    private void addNumbers(String[] numbers, int type) {
        if (numbers == null)
            return;
        for (String number : numbers) {
            ops.add(newData(Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, type)
                    .build());
        }
    }

    /**
     * A data row of the raw contact inserted first in the batch.
     */
    private ContentProviderOperation.Builder newData(String mimeType) {
        // withValueBackReference fills RAW_CONTACT_ID from the id returned by operation 0 when the
        // batch runs.
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }
}

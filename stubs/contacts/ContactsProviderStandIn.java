/*
 * Stand-in for the phone's contacts provider, which the host gives on a device and which nothing
 * answers under Robolectric. It keeps raw contacts and their data rows in an in-memory SQLite
 * database and answers only what SyncSmart calls: the raw contacts query, the
 * raw_contacts/<id>/entity query, inserts (applyBatch with a back reference goes through insert)
 * and the delete of raw contacts. Registered by the tests and the start with
 * Robolectric.setupContentProvider, not in the app's manifest.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ENTITY = 2;
    private static final int DATA = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/entity", RAW_CONTACT_ENTITY);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_type TEXT, account_name TEXT, sourceid TEXT)");
                // Untyped data columns keep numbers as numbers, as the real provider does.
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts (_id) ON DELETE CASCADE,"
                        + " mimetype TEXT, data1, data2, data3, data5)");
                db.execSQL("CREATE VIEW entity AS SELECT r._id AS _id, r.sourceid AS sourceid,"
                        + " d._id AS data_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                        + " d.data3 AS data3, d.data5 AS data5"
                        + " FROM raw_contacts r JOIN data d ON d.raw_contact_id = r._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case RAW_CONTACT_ENTITY:
                return db.query("entity", projection, "_id = ?",
                        new String[]{uri.getPathSegments().get(1)}, null, null, "data_id");
            default:
                throw new IllegalArgumentException("Not answered by the stand-in: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "account_type", values));
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Not answered by the stand-in: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Not answered by the stand-in: " + uri);
        }
        return db.delete("raw_contacts", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("SyncSmart updates no contact");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

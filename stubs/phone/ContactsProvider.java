/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. Written from the app's own calls only: raw contacts and their data rows kept in
 * an in-memory SQLite database; raw contacts of the same name, of any account, are joined into one
 * contact, as the phone joins them. Not the real provider.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;
    /** Every cursor handed to the app, to tell which it left open. */
    private final List<Cursor> handedOut = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, MIN(r.display_name) AS display_name,"
                + " (SELECT COUNT(*) > 0 FROM data d JOIN raw_contacts o ON d.raw_contact_id = o._id"
                + " WHERE o.contact_id = r.contact_id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "') AS has_phone_number FROM raw_contacts r GROUP BY r.contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                + " d.data3 AS data3, r.account_name AS account_name, r.account_type AS account_type,"
                + " r.display_name AS display_name FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /** The table or view behind a uri the app uses. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith(Phone.CONTENT_URI.getPath())) return "phones";
        if (path.startsWith(RawContacts.CONTENT_URI.getPath())) return "raw_contacts";
        if (path.startsWith(Data.CONTENT_URI.getPath())) return "data";
        if (path.startsWith(Contacts.CONTENT_URI.getPath())) return "contacts";
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    /**
     * The real provider answers across a process, where column names match without case; the
     * app reads "_Id" and "DATA1", so the rows are handed back in a MatrixCursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try (Cursor c = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)) {
            MatrixCursor result = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                result.addRow(row);
            }
            handedOut.add(result);
            return result;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, null, values);
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
            String name = values.getAsString(StructuredName.DISPLAY_NAME);
            db.execSQL("UPDATE raw_contacts SET display_name = ?, contact_id = COALESCE((SELECT MIN(contact_id)"
                    + " FROM raw_contacts WHERE display_name = ?), _id) WHERE _id = ?",
                    new Object[]{name, name, values.getAsLong(Data.RAW_CONTACT_ID)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    /** A contact takes its raw contacts with it, and a raw contact its data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("data")) {
            return db.delete("data", selection, selectionArgs);
        }
        String where = selection == null ? "" : " WHERE " + selection;
        String rawIds = table.equals("contacts")
                ? "SELECT _id FROM raw_contacts WHERE contact_id IN (SELECT _id FROM contacts" + where + ")"
                : "SELECT _id FROM raw_contacts" + where;
        String[] ids;
        try (Cursor c = db.rawQuery(rawIds, selectionArgs)) {
            ids = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getString(0);
            }
        }
        for (String id : ids) {
            db.delete("data", "raw_contact_id = ?", new String[]{id});
            db.delete("raw_contacts", "_id = ?", new String[]{id});
        }
        return ids.length;
    }

    /** How many of the cursors handed to the app it has not closed. */
    public int openCursors() {
        synchronized (handedOut) {
            int open = 0;
            for (Cursor c : handedOut) {
                if (!c.isClosed()) open++;
            }
            return open;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Every phone number with its name, type, label and account, as the phone's contacts app lists them. */
    public String listPhones() {
        try (Cursor c = db.rawQuery("SELECT display_name, data1, data2, data3, account_name, account_type"
                + " FROM phones ORDER BY display_name, _id", null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(" | ").append(c.getString(1)).append(" | type ").append(c.getString(2))
                        .append(" | label ").append(c.getString(3)).append(" | ").append(c.getString(4))
                        .append('/').append(c.getString(5)).append('\n');
            }
            return sb.toString();
        }
    }
}

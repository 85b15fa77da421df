// A stand-in for the device's contacts provider (ContactsContract, authority "com.android.contacts"),
// for running the app here: Robolectric has none. It answers the queries the app's
// AddressBookService makes, on the contacts (with their last-changed times) and their data rows,
// from an in-memory SQLite database filled from address-book.json beside this file. Reading
// needs READ_CONTACTS, as on a device. Device registers it and adds contacts as a person would.
package addressbook;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * onCreate must run before add or query: it makes a contacts table and a data table in a fresh
 * in-memory database and loads the JSON file into them. Each detail becomes one data row, with its
 * mimetype and columns taken from the KINDS entry matching its kind. The public add splits the
 * name at its last space, so "Jo Ann Ray" gives given "Jo Ann" and family "Ray".
 */
public class AddressBookProvider extends ContentProvider {

    /** Each kind of detail in the data file: its name, its MIME type, then its fields and their columns. */
    private static final String[][] KINDS = {
            {"name", StructuredName.CONTENT_ITEM_TYPE, "given", StructuredName.GIVEN_NAME,
                    "middle", StructuredName.MIDDLE_NAME, "family", StructuredName.FAMILY_NAME},
            {"nickname", Nickname.CONTENT_ITEM_TYPE, "name", Nickname.NAME},
            {"email", Email.CONTENT_ITEM_TYPE, "address", Email.ADDRESS, "type", Email.TYPE},
            {"phone", Phone.CONTENT_ITEM_TYPE, "number", Phone.NUMBER, "type", Phone.TYPE},
            {"organization", Organization.CONTENT_ITEM_TYPE, "company", Organization.COMPANY, "title", Organization.TITLE},
            {"postal", StructuredPostal.CONTENT_ITEM_TYPE, "street", StructuredPostal.STREET, "city", StructuredPostal.CITY,
                    "region", StructuredPostal.REGION, "postcode", StructuredPostal.POSTCODE,
                    "country", StructuredPostal.COUNTRY, "type", StructuredPostal.TYPE},
            {"website", Website.CONTENT_ITEM_TYPE, "url", Website.URL},
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, contact_last_updated_timestamp INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
        try {
            Map<?, ?> book = new ObjectMapper().readValue(new File("stubs/device/addressbook/address-book.json"), Map.class);
            for (Object c : (List<?>) book.get("contacts")) {
                Map<?, ?> contact = (Map<?, ?>) c;
                long id = add((String) contact.get("name"), ((Number) contact.get("updated")).longValue());
                for (Object row : (List<?>) contact.get("data")) {
                    addData(id, (Map<?, ?>) row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the address book", e);
        }
        return true;
    }

    /** A person adds a contact (given and family name) in the contacts app: it is changed now. */
    public long add(String name) {
        long id = add(name, System.currentTimeMillis());
        int space = name.lastIndexOf(' ');
        addData(id, Map.of("kind", "name", "given", space < 0 ? name : name.substring(0, space),
                "family", space < 0 ? "" : name.substring(space + 1)));
        return id;
    }

    private long add(String name, long updated) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, updated);
        return db.insert("contacts", null, values);
    }

    private void addData(long contactId, Map<?, ?> row) {
        for (String[] kind : KINDS) {
            if (kind[0].equals(row.get("kind"))) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.CONTACT_ID, contactId);
                values.put(ContactsContract.Data.MIMETYPE, kind[1]);
                for (int i = 2; i < kind.length; i += 2) {
                    if (row.get(kind[i]) != null) {
                        values.put(kind[i + 1], String.valueOf(row.get(kind[i])));
                    }
                }
                db.insert("data", null, values);
                return;
            }
        }
        throw new IllegalArgumentException("Unknown kind of contact detail: " + row.get("kind"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Reading contacts needs " + Manifest.permission.READ_CONTACTS);
        }
        // Only these two exact URIs are served; the real provider also answers others, such as
        // Phone.CONTENT_URI, which throw here.
        String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts"
                : uri.equals(ContactsContract.Data.CONTENT_URI) ? "data" : null;
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, unlike the real provider, which gives MIME types for its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The real provider lets callers holding WRITE_CONTACTS insert, update and delete; this
        // one always throws.
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }
}

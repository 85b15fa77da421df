/*
 * onHandleIntent picks a time limit from the intent, and readContacts queries the contacts
 * provider for the contacts changed after it, building one Contact per row. readDetails fills each
 * Contact from its data rows by mime type, reading columns with value and type. Every Contact goes
 * into one list, which is uploaded only after all reading is done. A failure while reading posts
 * an error event and uploads nothing. All events are posted from the service's worker thread.
 */
package net.raltevel.intro.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Email;
import net.raltevel.intro.models.Location;
import net.raltevel.intro.models.Organization;
import net.raltevel.intro.models.Phone;
import net.raltevel.intro.models.Title;
import net.raltevel.intro.models.Url;
import net.raltevel.intro.services.events.ServiceCompleteEvent;
import net.raltevel.intro.services.events.ServiceErrorEvent;
import net.raltevel.intro.services.events.ServiceProgressEvent;
import net.raltevel.intro.utility.UserState;

/**
 * Uploads the device address book. Started by SyncFragment with the
 * "net.raltevel.intro.SERVICE_SYNC_CONTACTS" action and the "do_full_sync" extra.
 * The contacts changed since the last upload (all of them for a full sync) are read from the
 * contacts provider and sent with Contact.syncContacts. Progress, completion and errors go out as
 * EventBus events, which the sync screens subscribe to.
 */
public class AddressBookService extends IntentService {

    public AddressBookService() {
        // The name is used for the service's worker thread.
        super("AddressBookService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Filled by readContacts and handed whole to syncContacts; when nothing has changed, an
        // empty list is still sent.
        List<Contact> contacts = new ArrayList<>();

        try {
            // A full sync passes 0, so the query takes every contact whose last-updated time is
            // above 0; otherwise it takes only those updated after the last upload time.
            readContacts(intent.getBooleanExtra("do_full_sync", false) ? 0 : UserState.getLastUploadTime(), contacts);
        } catch (Exception e) {
            // Any exception, including one from a provider query, is wrapped in RalteVelException
            // so subscribers get a single error type, and the return skips the upload.
            EventBus.getDefault().post(new ServiceErrorEvent(new RalteVelException(e)));
            return;
        }

        // 0.9 marks reading as done and the upload as started, between the 0.75 that reading
        // reaches and the 1 posted on success.
        EventBus.getDefault().post(new ServiceProgressEvent(.9f));

        // Api.invoke blocks until the answer, on this worker thread.
        Contact.syncContacts(contacts, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Progress 1 goes out before the completion event, so a screen can fill its bar
                // before it reacts to the finished sync.
                EventBus.getDefault().post(new ServiceProgressEvent(1));
                EventBus.getDefault().post(new ServiceCompleteEvent());
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException e) {
                // Upload failures already arrive as RalteVelException and are posted unchanged; no
                // progress or completion event follows them.
                EventBus.getDefault().post(new ServiceErrorEvent(e));
            }
        });
    }

    /**
     * Reads the contacts changed after the given time (milliseconds) into the list. Reading fills
     * the progress bar to three quarters; past that the screen says the contacts are uploading.
     */
    private void readContacts(long changedAfter, List<Contact> contacts) {
        ContentResolver resolver = getContentResolver();
        // Only the id and display name are read here; all other details come from the Data table
        // in readDetails. The time is passed as a selection argument, not joined into the SQL
        // text.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                new String[] {String.valueOf(changedAfter)}, null);

        try {
            // The total row count is the divisor for progress; when it is 0 the loop never runs,
            // so nothing is divided by zero.
            int count = cursor.getCount();

            while (cursor.moveToNext()) {
                Contact contact = new Contact();

                // The provider's contact id is stored as the Google id, and readDetails queries
                // the Data table by that id, so it must be set before readDetails runs.
                contact.setGoogleId(cursor.getString(0));
                contact.setLabel(cursor.getString(1));
                readDetails(resolver, contact);
                contacts.add(contact);

                // Progress grows with each contact read; after the 2nd of 4 it is 0.75 * 2 / 4 =
                // 0.375. Because .75f is multiplied first, the division is done in float and not
                // cut to an integer.
                EventBus.getDefault().post(new ServiceProgressEvent(.75f * contacts.size() / count));
            }
        } finally {
            // Closed in finally, so the cursor is released even if readDetails throws; that
            // exception then reaches the catch in onHandleIntent.
            cursor.close();
        }
    }

    private void readDetails(ContentResolver resolver, Contact contact) {
        // A null projection returns every column, which is needed because each kind of detail
        // keeps its values in different columns, looked up by name in value().
        Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[] {contact.getGoogleId()}, null);

        try {
            while (data.moveToNext()) {
                // Each data row holds one kind of detail, told apart by its mime type; kinds not
                // handled below are skipped.
                String mimeType = value(data, ContactsContract.Data.MIMETYPE);

                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // If a contact has several name rows, the last one read wins; the same holds
                    // for organization rows below.
                    contact.setFirstName(value(data, CommonDataKinds.StructuredName.GIVEN_NAME));
                    contact.setMiddleName(value(data, CommonDataKinds.StructuredName.MIDDLE_NAME));
                    contact.setLastName(value(data, CommonDataKinds.StructuredName.FAMILY_NAME));
                } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.setNickname(value(data, CommonDataKinds.Nickname.NAME));
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    Email email = new Email();
                    email.setAddress(value(data, CommonDataKinds.Email.ADDRESS));
                    // getTypeLabel turns the numeric type into the system's text for it, or into
                    // the row's own label for a custom type. String.valueOf then makes that text a
                    // String.
                    email.setType(String.valueOf(CommonDataKinds.Email.getTypeLabel(getResources(),
                            type(data, CommonDataKinds.Email.TYPE), value(data, CommonDataKinds.Email.LABEL))));
                    contact.getEmails().add(email);
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    Phone phone = new Phone();
                    phone.setLabel(value(data, CommonDataKinds.Phone.NUMBER));
                    phone.setType(String.valueOf(CommonDataKinds.Phone.getTypeLabel(getResources(),
                            type(data, CommonDataKinds.Phone.TYPE), value(data, CommonDataKinds.Phone.LABEL))));
                    contact.getPhones().add(phone);
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // The company and the job title both come from the same organization row, and
                    // each is wrapped in its own model.
                    contact.setOrganization(new Organization(value(data, CommonDataKinds.Organization.COMPANY)));
                    contact.setTitle(new Title(value(data, CommonDataKinds.Organization.TITLE)));
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    Location address = new Location();
                    address.setStreet(value(data, CommonDataKinds.StructuredPostal.STREET));
                    address.setCity(value(data, CommonDataKinds.StructuredPostal.CITY));
                    // The postal region column is what the Location stores as its state.
                    address.setState(value(data, CommonDataKinds.StructuredPostal.REGION));
                    address.setZipCode(value(data, CommonDataKinds.StructuredPostal.POSTCODE));
                    address.setCountry(value(data, CommonDataKinds.StructuredPostal.COUNTRY));
                    address.setType(String.valueOf(CommonDataKinds.StructuredPostal.getTypeLabel(getResources(),
                            type(data, CommonDataKinds.StructuredPostal.TYPE), value(data, CommonDataKinds.StructuredPostal.LABEL))));
                    contact.getAddresses().add(address);
                } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    Url website = new Url();
                    // Only the address of a website is read; its type is not.
                    website.setAddress(value(data, CommonDataKinds.Website.URL));
                    contact.getWebsites().add(website);
                }
            }
        } finally {
            data.close();
        }
    }

    /**
     * A column's text, or "" when it is empty.
     */
    private static String value(Cursor cursor, String column) {
        // getColumnIndex finds the column by name, so the lookup works whatever projection the
        // query used.
        String value = cursor.getString(cursor.getColumnIndex(column));

        return value == null ? "" : value;
    }

    private static int type(Cursor cursor, String column) {
        // Read as an int because the type columns hold the numeric codes that getTypeLabel
        // expects.
        return cursor.getInt(cursor.getColumnIndex(column));
    }
}

package net.raltevel.intro.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Uploads the device address book. Started by SyncFragment with the
 * "net.raltevel.intro.SERVICE_SYNC_CONTACTS" action and the "do_full_sync" extra.
 */
public class AddressBookService extends IntentService {

    public AddressBookService() {
        // The name is used for the service's worker thread.
        super("AddressBookService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

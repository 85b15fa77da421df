/*
 * Exercises Settings > Sync as Gia: a tap uploads the contacts changed since the last upload, a
 * long press uploads all, failures show their messages, and the help overlay pages through its
 * text. syncScreen signs in and walks to the sync screen, uploads reads upload bodies from the
 * app's request log, and overlay reads the visible help text by reflection. The test object also
 * listens on the EventBus to record upload progress, and closeApp closes the app after every test.
 */
package net.raltevel.intro.sync;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.device.Device;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.services.events.ServiceProgressEvent;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToDrawer;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings > Sync against the API stand-in, with the device's address book from stubs/device/addressbook. */
public class AddressBookSyncTest extends AppTestCase {

    /**
     * Filled by onEventMainThread while the test is registered, in the order the events arrive.
     */
    private final List<Float> progress = new ArrayList<Float>();

    @After
    public void closeApp() {
        device.close();
    }

    /** Gia (no contacts yet) has seen the app on this device: it opens at login, then home; then Settings > Sync. */
    private Device syncScreen() {
        UserState.setSeenApp(true);
        return device.open().type("txtUsername", "gia@mail.example").type("txtPassword", "gia-secret").tap("btnLogin")
                .tap("radialNavHome").tap("radial_nav_right_button").tap("settings_btn_sync");
    }

    /**
     * EventBus 2 finds subscriber methods by this name and delivers them on the main thread, so it
     * must stay public and keep its name.
     */
    public void onEventMainThread(ServiceProgressEvent event) {
        progress.add(event.progress);
    }

    @Test
    public void tapUploadsTheAddressBookAndMyContactsShowsIt() {
        syncScreen();
        // Registered only around the tap, so progress holds just that upload's events.
        EventBus.getDefault().register(this);
        device.tap("sync_btn");
        EventBus.getDefault().unregister(this);

        assertTrue(device.screen().contains("Your contacts have been synced."));
        // More than two steps, the first under 0.75 and the last exactly 1, so progress rises in
        // stages to completion rather than jumping straight there.
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < .75f);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        device.tap("modal_close_iv").tap("radialNavHome").tap("radial_nav_top_right_button").pause(1000);
        String contacts = device.screen();
        for (String name : new String[] {"Cara Nguyen", "Gus Hale", "Hal Rivers"}) {
            assertTrue(contacts, contacts.contains(name));
        }
    }

    @Test
    public void tapSendsTheContactsChangedSinceTheLastUploadLongPressSendsAll() {
        syncScreen();
        // After Mona Field's last change and before Gus Hale's (address-book.json).
        UserState.setLastUploadTime(1709000000000L);
        // The tap sends only contacts changed since that time; after closing the modal and
        // reopening sync, the long press sends every contact.
        device.tap("sync_btn").tap("modal_close_iv").tap("settings_btn_sync").longTap("sync_btn");

        // Index 0 is the tap's upload and index 1 the long press's, since uploads are oldest
        // first.
        List<String> uploads = uploads();
        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("Gus Hale") && uploads.get(0).contains("Cara Nguyen")
                && !uploads.get(0).contains("Hal Rivers") && !uploads.get(0).contains("Mona"));
        assertTrue(uploads.get(1), uploads.get(1).contains("Gus Hale") && uploads.get(1).contains("Cara Nguyen")
                && uploads.get(1).contains("Hal Rivers") && uploads.get(1).contains("Mona"));
        // What the device sends of a contact: names, emails and phones with their types,
        // organization and title, addresses and websites.
        assertTrue(uploads.get(1), uploads.get(1).contains("{key=1, firstName=Hal, lastName=Rivers, title=Engineer, organization=Harbor Tech, label=Hal Rivers,"
                + " emails=[{verified=false, primary=false, label=hal.rivers@gmail.com, tag=Home}],"
                + " phones=[{verified=false, primary=false, label=+1 503 555 0190, tag=Mobile}],"
                + " addresses=[{city=Portland, country=US, state=OR, street=12 Pine St, zip=97201, label=Home}],"
                + " socialProfiles=[{label=https://halrivers.example}]}"));
        // Mona's entry carries a middle name and a nickname as well, fields Hal's contact does not
        // have.
        assertTrue(uploads.get(1), uploads.get(1).contains("middleName=J., title=Designer, organization=Fieldworks, nickname=Mo"));
    }

    @Test
    public void failuresShowTheUploadErrorAndLetTheMemberTryAgain() {
        syncScreen();
        // Without READ_CONTACTS the address book cannot be read, so nothing is sent and the upload
        // error shows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        device.tap("sync_btn");

        assertTrue(device.screen().contains("Your contacts could not be uploaded. Please try again."));
        assertTrue(device.tap("modal_close_iv").isShown("sync_btn"));
        assertTrue(uploads().isEmpty());

        // The server refuses the upload: the login has lapsed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted back first, so this second failure comes from the server's
        // answer and not from reading contacts.
        ApiServer.reset();
        device.tap("sync_btn");

        assertTrue(device.screen().contains("Your session has expired. Please log in again."));
        assertFalse(device.screen().contains("Your contacts have been synced."));
    }

    @Test
    public void helpOverlayPagesThroughOnTaps() {
        signIn("gia@mail.example", "gia-secret").tap("btnHeaderRight");
        // Each tap at the same point moves the overlay to its next page; after the third page it
        // is no longer shown, so its text reads empty and the sync button is back.
        assertEquals("Syncing your address book lets you find intros through the people you know.", overlay());

        device.tapAt(160, 235);
        assertEquals("Your contacts are kept private. Nobody is contacted without your approval. "
                + "You choose who gets introduced. You can sync again at any time.", overlay());

        device.tapAt(160, 235);
        assertEquals("Tap Sync to get started.", overlay());

        device.tapAt(160, 235);
        assertEquals("", overlay());
        assertTrue(device.isShown("sync_btn"));
    }

    /** The bodies of the address-book uploads the app made, oldest first, from its own request log. */
    private static List<String> uploads() {
        List<String> uploads = new ArrayList<String>();
        for (Log log : Log.getLogs()) {
            // Upload requests are picked out by their contacts/snarf path; inserting each at index
            // 0 reverses the order Log.getLogs gives them in.
            if (log.getLog().contains("contacts/snarf")) {
                uploads.add(0, log.getLog());
            }
        }
        return uploads;
    }

    /** The text the help overlay shows, or "" when it is not shown. */
    private String overlay() {
        ViewGroup decor = (ViewGroup) device.activity().getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // Only visible help overlays count; their mDrawers list, read by reflection, is cast
            // drawer by drawer to HowToTextDrawer, and the texts are joined with single spaces.
            if (child instanceof HowTo && child.getVisibility() == View.VISIBLE) {
                for (HowToDrawer drawer : ReflectionHelpers.<List<HowToDrawer>>getField(child, "mDrawers")) {
                    text.append(text.length() > 0 ? " " : "").append(((HowToTextDrawer) drawer).getText());
                }
            }
        }
        return text.toString();
    }
}

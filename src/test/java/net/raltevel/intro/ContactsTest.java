/*
 * Drives the contact screens end to end through AppTestCase's device helper. Each UI test logs in
 * as a seeded member, moves through Home's radial nav and checks the visible text, list counts,
 * the intents started or the state of views. The helpers at the top share the navigation and start
 * from Home, so every UI test signs in first. Later tests use Robolectric's ReflectionHelpers to
 * read a fragment's index list, call loadContacts directly or inspect Volley's request queue, and
 * one registers a content provider for the photo library.
 */
package net.raltevel.intro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import com.android.volley.Request;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Url;
import net.raltevel.intro.models.ContactIndex;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.controls.ContactMethodRow;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.how_to.HowTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Contact details, the own profile and its editing, My contacts and NameGame, through the real
 * screens against the API stand-in; then the rules they rest on.
 */
public class ContactsTest extends AppTestCase {

    /** Logs in as a member back on this phone, so the login lands on Home (password: first name + "-secret"). */
    private void signInHome(String user) {
        device.open().tap("intro_tour_login_btn");
        UserState.setSeenApp(true);
        device.type("txtUsername", user).type("txtPassword", user.substring(0, user.indexOf('@')) + "-secret").tap("btnLogin");
    }

    private ListView myContacts() {
        // The top-right radial button on Home opens My contacts. The returned ListView is live, so
        // a test can read its count again after paging or filtering.
        device.tap("btnHome").tap("radial_nav_top_right_button");
        return (ListView) device.find("my_contacts_list");
    }

    /** A finger on the first row of a contact's phone or email list, on the row's type label. */
    private void tapMethod(String list) {
        // The detail view scrolls to its end first, because the method lists sit low in it. Only
        // child 0 is touched, so the contact needs at least one entry in that list.
        device.scrollToEnd("contact_scrollview");
        touch(((ListView) device.find(list)).getChildAt(0), 0.1f);
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** A finger on a view that has no id of its own, or whose middle the nav's button covers. */
    private void touch(View v, float xFraction) {
        int[] at = new int[2];
        // tapAt takes window coordinates, so the view's position in the window is the base. The y
        // is the view's vertical middle and the x a fraction of its width; 0.1 on a row 300 pixels
        // wide taps 30 pixels in.
        v.getLocationInWindow(at);
        device.tapAt(at[0] + v.getWidth() * xFraction, at[1] + v.getHeight() / 2f);
    }

    private static Set<String> ids(ListView list) {
        // A set of guids: its size equals the list count only when no contact appears twice.
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            seen.add(((Contact) list.getItemAtPosition(i)).getGuid());
        }
        return seen;
    }

    // ---- one test a job ----

    @Test
    public void showsAContactAndDialsOrWritesToIt() {
        signInHome("ann@acme.example");
        myContacts();
        // Row 1 of this member's list is a contact with a title, an employer, a phone and an
        // email.
        device.tapRow("my_contacts_list", 1);

        assertTrue(device.screen().startsWith("Contact\nCara Nguyen\nAccountant\nBirchwood Bank\n"));
        assertTrue(device.screen().contains("+1 617 555 0103\n") && device.screen().contains("cara@birchwood.example\n"));
        tapMethod("contact_phone_list");
        tapMethod("contact_email_list");
        // device.opened() keeps the started intents in order, so the dial from the phone row is
        // first and the email SEND second; the dial matches Phone.contact's ACTION_DIAL with a
        // tel: URI.
        assertEquals("android.intent.action.DIAL tel:+1 617 555 0103", device.opened().get(0));
        assertEquals("android.intent.action.SEND  Bundle[{android.intent.extra.EMAIL=[cara@birchwood.example]}]", device.opened().get(1));
    }

    @Test
    public void friendsUnfriendsHidesAndInvitesAContact() {
        signInHome("ann@acme.example");
        myContacts();
        device.tapRow("my_contacts_list", 1); // Cara, a friend

        assertEquals("Unfriend", text("contact_friend_txt"));
        // Each tap moves the status one step: unfriending shows Add Friend, and a second tap sends
        // a request, showing Pending and disabling the view.
        device.tap("contact_friend_view");
        assertEquals("Add Friend", text("contact_friend_txt"));
        device.tap("contact_friend_view");
        assertEquals("Pending", text("contact_friend_txt"));
        assertFalse(device.find("contact_friend_view").isEnabled());
        device.tap("contact_hide_btn");
        assertEquals("Unhide Contact", text("contact_hide_btn"));
        // Two more taps unhide and hide again, so the contact ends up hidden.
        device.tap("contact_hide_btn").tap("contact_hide_btn");

        // Reopening the contact after going back loads it again, which shows that the request and
        // the hide were saved on the server and not only drawn on screen.
        device.back().tapRow("my_contacts_list", 1); // fetched again: the stand-in kept both
        assertEquals("Pending", text("contact_friend_txt"));
        assertEquals("Unhide Contact", text("contact_hide_btn"));

        device.back().tapRow("my_contacts_list", 1); // a friend request pending offers the invite
        // With the friend request pending, the invite control shows; tapping it also leaves it
        // Pending and disabled.
        assertEquals("Invite", text("contact_invite_txt"));
        device.tap("contact_invite_view");
        assertEquals("Pending", text("contact_invite_txt"));
        assertFalse(device.find("contact_invite_view").isEnabled());
    }

    @Test
    public void anInviteReachesTheStandInWithItsContacts() {
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_left_button").tap("invite_send_btn"); // invites the coworkers
        myContacts();
        // Row 2 is one of the invited coworkers; it shows Pending on the invite control and has no
        // friend control, since it is not a member.
        device.tapRow("my_contacts_list", 2); // Cole: invited, so a member to be
        assertEquals("Pending", text("contact_invite_txt"));
        assertFalse(device.isShown("contact_friend_view"));
    }

    @Test
    public void editsTheOwnProfile() {
        signInHome("ann@acme.example");
        // The right radial button leads to settings and from there to the member's own profile;
        // btnHeaderRight then switches it to edit mode, and later saves.
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile");
        assertTrue(device.screen().startsWith("My Profile\nAnn Lee\nProduct Manager\nAcme Robotics\n"));
        device.tap("btnHeaderRight");

        device.type("contact_edit_first_name_txt", "Annie").type("contact_edit_title_txt", "Head of Product");
        // Swiping the first phone row reveals its delete button, which is touched at its middle.
        device.swipeRow("contact_edit_phone_list", 0);
        touch(((ViewGroup) device.find("contact_edit_phone_list")).getChildAt(0).findViewById(R.id.contact_method_row_delete_btn), 0.5f);
        device.scrollToEnd("contact_edit_scrollview");
        // Add more opens a chooser, and "mobile phone" appends an empty phone row that the typed
        // number fills.
        touch(device.find("contact_edit_add_more_lbl"), 0.1f);
        device.tapText("mobile phone");
        device.type("contact_edit_phone_list", "+1-503-555-0199").tap("btnHeaderRight");

        // The saved profile lists the new mobile number first under Phone, so the old first phone
        // was deleted.
        assertTrue(device.screen().startsWith("My Profile\nAnnie Lee\nHead of Product\nAcme Robotics\nPhone\nmobile\n+1-503-555-0199\n"));
        assertTrue(device.screen().contains("Your profile has been saved."));
    }

    @Test
    public void myContactsFiltersSearchesAndOpensARow() {
        signInHome("ann@acme.example");
        ListView list = myContacts();
        // This member has 13 contacts. The member filter replaces the friend filter instead of
        // narrowing it (2 rows, 1 more than the friends), and tapping it again turns filtering
        // off.
        assertEquals(13, list.getCount());

        device.tap("my_contacts_friend_filter_btn");
        assertEquals(1, list.getCount()); // Cara
        device.tap("my_contacts_member_filter_btn");
        assertEquals(2, list.getCount()); // Ben and Cara
        device.tap("my_contacts_member_filter_btn");
        assertEquals(13, list.getCount());

        // The search runs on enter and also matches employer text: four contacts share the
        // searched employer, and the first one opens its detail.
        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
        assertEquals(4, list.getCount());
        device.tapRow("my_contacts_list", 0);
        assertTrue(device.screen().startsWith("Contact\nGus Hale\nEngineer\nEvergreen Labs\n"));
    }

    @Test
    public void noContactsOfferTheSync() {
        signInHome("gia@mail.example");
        device.tap("btnHome").tap("radial_nav_top_right_button");
        // With no contacts the list is hidden, and the empty button takes its place and leads to
        // the sync screen.
        assertFalse(device.isShown("my_contacts_list"));
        assertEquals("You have no contacts yet. Start by syncing your address book.", text("my_contacts_empty_button"));
        device.tap("my_contacts_empty_button");
        assertTrue(device.isShown("sync_btn"));
    }

    @Test
    public void nameGameAndTheInboxCardsShowTheRightPeople() {
        signInHome("ann@acme.example");
        // The first inbox message is a request; its sender card opens the requester's profile,
        // titled Requester, and not the member's own.
        device.tap("radial_nav_inbox_container").tapRow("inbox_list_message_list", 0);

        device.tap("inbox_details_sender_container"); // the requester, not the own profile
        assertTrue(device.screen().startsWith("Requester\nCara Nguyen\nAccountant\n"));
        device.back().tap("inbox_details_more_container").tap("inbox_details_name_game_btn");
        // NameGame counts the contacts the requester and the signed-in member share; the header
        // and the list both give 3.
        assertEquals("3", text("name_game_header_count"));
        ListView list = (ListView) device.find("name_game_list");
        assertEquals(3, list.getCount()); // Glen, Ivan, Jade: Cara's contacts that Ann has too
        device.tapRow("name_game_list", 0);
        assertTrue(device.screen().startsWith("Contact\nGlen Ward\n"));
    }

    @Test
    public void myContactsHelpShowsAndGoes() {
        signInHome("ann@acme.example");
        myContacts();
        device.tap("my_contacts_help_btn");
        ViewGroup window = (ViewGroup) device.activity().getWindow().getDecorView();
        // The help overlay is added as the decor view's last child; a tap anywhere, here at (160,
        // 300), dismisses it.
        View help = window.getChildAt(window.getChildCount() - 1); // the overlay goes on top
        assertTrue(help instanceof HowTo && help.isShown());
        device.tapAt(160, 300);
        assertFalse(help.isShown());
    }

    // ---- the rules they rest on ----

    @Test
    public void profileFormNeedsNamesAndValidPhonesAndDropsBlankRows() {
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile").tap("btnHeaderRight");
        // An empty first name and a last name of only a space both fail, so a name made only of
        // whitespace counts as missing; each error is followed by its field's hint in brackets.
        device.type("contact_edit_first_name_txt", "").type("contact_edit_last_name_txt", " ").tap("btnHeaderRight");
        assertTrue(device.screen().contains("First name is required.\n[First name]\n"));
        assertTrue(device.screen().contains("Last name is required.\n[Last name]\n"));

        // Names given, the seed phone "+1 503 555 0101" (spaces) still fails the phone rule.
        device.type("contact_edit_first_name_txt", "Ann").type("contact_edit_last_name_txt", "Lee").tap("btnHeaderRight");
        // The screen is still Edit Contact, so the save was refused.
        assertTrue(device.screen().startsWith("Edit Contact\n"));
        assertTrue(device.screen().contains("Please enter a valid phone number.\n"));

        // A valid number and an email row left blank: saved, the blank row dropped.
        device.type("contact_edit_phone_list", "+1-503-555-0101").scrollToEnd("contact_edit_scrollview");
        touch(device.find("contact_edit_add_more_lbl"), 0.1f);
        device.tapText("work email");
        device.tap("btnHeaderRight");
        assertTrue(device.screen().startsWith("My Profile\nAnn Lee\n"));
        // A single email remains, so the blank work-email row added above was dropped on save.
        assertEquals(1, ((ListView) device.find("contact_email_list")).getCount());
    }

    @Test
    public void myContactsPagesThroughEveryBlockAgainAfterASearch() {
        signInHome("hal@mail.example"); // 37 contacts: blocks A-U (31) and V-Z
        ListView list = myContacts();
        // The first page loads only the first block; scrolling to the end fetches the second, and
        // the guid count shows that no row came twice.
        assertEquals(31, list.getCount());
        device.scrollToEnd("my_contacts_list");
        assertEquals(37, list.getCount());
        assertEquals(37, ids(list).size());

        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
        // A search replaces the paged list with 22 matches. Clearing it and scrolling must fetch
        // both blocks again and not only the second.
        assertEquals(22, list.getCount());
        device.type("my_contacts_search_textfield", "").enter("my_contacts_search_textfield").scrollToEnd("my_contacts_list");
        assertEquals(37, list.getCount());
        assertEquals(37, ids(list).size());
    }

    @Test
    public void aSecondVisitAfterAChangeListsEachContactOnce() {
        signInHome("ann@acme.example");
        myContacts();
        device.tapRow("my_contacts_list", 1).tap("contact_hide_btn"); // Cara's record changes
        device.tap("btnHome").tap("radial_nav_top_button"); // Home
        ListView list = myContacts(); // the cached block, then the changed one
        // Hiding changed the contact's record, and the count stays 13, so the changed contact
        // replaces its old entry instead of being added a second time.
        assertEquals(13, list.getCount());
    }

    @Test
    public void profileFormShowsAPhoneErrorOnItsOwnRowUntilMended() {
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile").tap("btnHeaderRight");
        device.type("contact_edit_phone_list", "+1-503-555-0101");
        // Two mobile rows are added at indexes 1 and 2; index 2 gets focus and receives the number
        // with spaces, leaving index 1 blank.
        for (int i = 0; i < 2; i++) { // a row left blank, then one given an invalid number
            touch(device.scrollToEnd("contact_edit_scrollview").find("contact_edit_add_more_lbl"), 0.1f);
            device.tapText("mobile phone");
        }
        ListView phones = (ListView) device.find("contact_edit_phone_list");
        phones.getChildAt(2).findViewById(R.id.textField).requestFocus();
        device.type("contact_edit_phone_list", "+1 503 555 0199").tap("btnHeaderRight");

        // Once the blank row at index 1 is dropped, the invalid row moves to index 1, still
        // holding its text and its own error.
        assertEquals(2, phones.getChildCount()); // the blank row dropped
        ContactMethodRow row = (ContactMethodRow) phones.getChildAt(1);
        assertEquals("+1 503 555 0199", row.getValueText());
        assertEquals("Please enter a valid phone number.", row.getErrorMessage());
        // A height above 0 shows that the error is laid out and visible, not only set on the row.
        assertTrue(row.findViewById(R.id.contact_method_row_error_container).getHeight() > 0);

        // The number mended and the first name cleared: only the name's error is left.
        row.findViewById(R.id.textField).requestFocus();
        device.type("contact_edit_phone_list", "+1-503-555-0199").type("contact_edit_first_name_txt", "").tap("btnHeaderRight");
        assertTrue(device.screen().contains("First name is required."));
        // The save still fails on the first name, yet the mended phone row must lose its error,
        // and its container must collapse back to height 0.
        assertFalse(((ContactMethodRow) phones.getChildAt(1)).hasError());
        assertEquals(0, phones.getChildAt(1).findViewById(R.id.contact_method_row_error_container).getHeight());
    }

    @Test
    public void myContactsKeepTheirRowsWhenALaterBlockHasNone() {
        signInHome("hal@mail.example");
        ListView list = myContacts();
        device.scrollToEnd("my_contacts_list");

        // A block of letters that start no name, as follows a member's last contacts.
        Object screen = device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content);
        List<ContactIndex> none = new ArrayList<ContactIndex>();
        for (ContactIndex index : ReflectionHelpers.<List<ContactIndex>>getField(screen, "mDataContactIndexes")) {
            if (index.getContactCount() == 0) {
                none.add(index);
            }
        }
        ReflectionHelpers.callInstanceMethod(screen, "loadContacts", ReflectionHelpers.ClassParameter.from(List.class, none));
        device.idle();
        assertTrue(device.isShown("my_contacts_list"));
        // After loading a block with no names, the list must stay shown and keep all 37 rows
        // instead of going empty.
        assertEquals(37, list.getCount());
    }

    @Test
    public void myContactsCallOffAnswersASearchOrItsClearingOvertakes() throws InterruptedException {
        signInHome("hal@mail.example"); // blocks A-U (31) and V-Z
        ListView list = myContacts();

        // The second block, still on its way when a search goes out, is called off.
        CountDownLatch answers = holdServer();
        device.scrollToEnd("my_contacts_list");
        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
        // calledOff shows the paging request was cancelled, and the 22 rows after the answers
        // arrive show its late result was not added.
        assertTrue(calledOff("net.raltevel.intro.SERVICE_GET_MY_CONTACTS"));
        answers.countDown();
        device.idle();
        assertEquals(22, list.getCount());

        // So is a search still on its way when the box is cleared.
        answers = holdServer();
        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
        device.type("my_contacts_search_textfield", "").enter("my_contacts_search_textfield");
        // Clearing the box while the search is held must cancel the search, so the full list of 37
        // comes back after scrolling.
        assertTrue(calledOff("net.raltevel.intro.SERVICE_SEARCH_MY_CONTACTS"));
        answers.countDown();
        device.idle().scrollToEnd("my_contacts_list");
        assertEquals(37, list.getCount());
    }

    /** Whether the app has requests of this action waiting for an answer, all of them called off. */
    private static boolean calledOff(String action) {
        // Reads Volley's set of in-flight requests from the static sRequestQueue; the requests are
        // tagged with their service action.
        Set<Request<?>> waiting = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Api.class, "sRequestQueue"), "mCurrentRequests");
        boolean any = false;
        // Iterated under the set's own lock, because the queue adds to and removes from it on
        // other threads.
        synchronized (waiting) {
            for (Request<?> request : waiting) {
                if (action.equals(request.getTag())) {
                    // One live request of this action fails the check at once; if no request of
                    // the action exists, any stays false and so does the result.
                    if (!request.isCanceled()) {
                        return false;
                    }
                    any = true;
                }
            }
        }
        return any;
    }

    /** The device's photo library with one photo; it keeps the list it handed out last. */
    public static class PhotoLibrary extends ContentProvider {
        /**
         * Static so the test can reach the cursor the provider last returned and check that it was
         * closed.
         */
        static MatrixCursor photos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, but the row gives three
            // values, so a projection of any other size makes addRow throw.
            photos = new MatrixCursor(projection);
            photos.addRow(new Object[] {1, "Camera", "1709000000000"});
            return photos;
        }

        /**
         * Only query matters to these tests; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void thePhotoLibraryClosesTheDevicesImageList() {
        // The provider is registered under MediaStore's authority before the app starts, so the
        // avatar picker's image query reaches it.
        Robolectric.setupContentProvider(PhotoLibrary.class, MediaStore.AUTHORITY);
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile").tap("btnHeaderRight")
                .tap("contact_edit_avatar_iv");
        assertTrue(device.screen().startsWith("Photos"));
        // The picker must close the cursor once it has read the photos.
        assertTrue(PhotoLibrary.photos.isClosed());
    }

    @Test
    public void contactMethodRowsTakeTypingWithTheirKeyboard() {
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile").tap("btnHeaderRight");
        View phone = ((ViewGroup) device.find("contact_edit_phone_list")).getChildAt(0);
        // A phone row in the form uses plain text input, while a row set to the email type adds
        // the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) phone.findViewById(R.id.textField)).getInputType());

        // A row built in code, outside any list, tests setTextFieldType on its own.
        ContactMethodRow email = new ContactMethodRow(device.activity());
        email.setTextFieldType(RalteVelTextfield.TextfieldType.TEXTFIELD_TYPE_EMAIL);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) email.findViewById(R.id.textField)).getInputType());
    }

    @Test
    public void statusesSetOnAContactWithoutFlagsAndAWebsitesDomainAreKept() {
        // A new Contact with no stored flags must still return the statuses just set on it.
        Contact contact = new Contact();
        contact.setFriendStatus(Contact.FriendStatus.FRIEND_STATUS_PENDING);
        contact.setMemberStatus(Contact.MemberStatus.MEMBER_STATUS_PENDING);
        assertEquals(Contact.FriendStatus.FRIEND_STATUS_PENDING, contact.getFriendStatus());
        assertEquals(Contact.MemberStatus.MEMBER_STATUS_PENDING, contact.getMemberStatus());

        Url website = new Url();
        // For an address containing '@', toMap gives the part after the '@' as the domain.
        website.setAddress("ann@acme.example");
        assertEquals("acme.example", website.toMap().get("domain"));
    }
}

package net.raltevel.intro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.utility.UserState;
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
        device.tap("btnHome").tap("radial_nav_top_right_button");
        return (ListView) device.find("my_contacts_list");
    }

    /** A finger on the first row of a contact's phone or email list, on the row's type label. */
    private void tapMethod(String list) {
        device.scrollToEnd("contact_scrollview");
        touch(((ListView) device.find(list)).getChildAt(0), 0.1f);
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** A finger on a view that has no id of its own, or whose middle the nav's button covers. */
    private void touch(View v, float xFraction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        device.tapAt(at[0] + v.getWidth() * xFraction, at[1] + v.getHeight() / 2f);
    }

    private static Set<String> ids(ListView list) {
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
        device.tapRow("my_contacts_list", 1);

        assertTrue(device.screen().startsWith("Contact\nCara Nguyen\nAccountant\nBirchwood Bank\n"));
        assertTrue(device.screen().contains("+1 617 555 0103\n") && device.screen().contains("cara@birchwood.example\n"));
        tapMethod("contact_phone_list");
        tapMethod("contact_email_list");
        assertEquals("android.intent.action.DIAL tel:+1 617 555 0103", device.opened().get(0));
        assertEquals("android.intent.action.SEND  Bundle[{android.intent.extra.EMAIL=[cara@birchwood.example]}]", device.opened().get(1));
    }

    @Test
    public void friendsUnfriendsHidesAndInvitesAContact() {
        signInHome("ann@acme.example");
        myContacts();
        device.tapRow("my_contacts_list", 1); // Cara, a friend

        assertEquals("Unfriend", text("contact_friend_txt"));
        device.tap("contact_friend_view");
        assertEquals("Add Friend", text("contact_friend_txt"));
        device.tap("contact_friend_view");
        assertEquals("Pending", text("contact_friend_txt"));
        assertFalse(device.find("contact_friend_view").isEnabled());
        device.tap("contact_hide_btn");
        assertEquals("Unhide Contact", text("contact_hide_btn"));
        device.tap("contact_hide_btn").tap("contact_hide_btn");

        device.back().tapRow("my_contacts_list", 1); // fetched again: the stand-in kept both
        assertEquals("Pending", text("contact_friend_txt"));
        assertEquals("Unhide Contact", text("contact_hide_btn"));

        device.back().tapRow("my_contacts_list", 1); // a friend request pending offers the invite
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
        device.tapRow("my_contacts_list", 2); // Cole: invited, so a member to be
        assertEquals("Pending", text("contact_invite_txt"));
        assertFalse(device.isShown("contact_friend_view"));
    }

    @Test
    public void editsTheOwnProfile() {
        signInHome("ann@acme.example");
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_profile");
        assertTrue(device.screen().startsWith("My Profile\nAnn Lee\nProduct Manager\nAcme Robotics\n"));
        device.tap("btnHeaderRight");

        device.type("contact_edit_first_name_txt", "Annie").type("contact_edit_title_txt", "Head of Product");
        device.swipeRow("contact_edit_phone_list", 0);
        touch(((ViewGroup) device.find("contact_edit_phone_list")).getChildAt(0).findViewById(R.id.contact_method_row_delete_btn), 0.5f);
        device.scrollToEnd("contact_edit_scrollview");
        touch(device.find("contact_edit_add_more_lbl"), 0.1f);
        device.tapText("mobile phone");
        device.type("contact_edit_phone_list", "+1-503-555-0199").tap("btnHeaderRight");

        assertTrue(device.screen().startsWith("My Profile\nAnnie Lee\nHead of Product\nAcme Robotics\nPhone\nmobile\n+1-503-555-0199\n"));
        assertTrue(device.screen().contains("Your profile has been saved."));
    }

    @Test
    public void myContactsFiltersSearchesAndOpensARow() {
        signInHome("ann@acme.example");
        ListView list = myContacts();
        assertEquals(13, list.getCount());

        device.tap("my_contacts_friend_filter_btn");
        assertEquals(1, list.getCount()); // Cara
        device.tap("my_contacts_member_filter_btn");
        assertEquals(2, list.getCount()); // Ben and Cara
        device.tap("my_contacts_member_filter_btn");
        assertEquals(13, list.getCount());

        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
        assertEquals(4, list.getCount());
        device.tapRow("my_contacts_list", 0);
        assertTrue(device.screen().startsWith("Contact\nGus Hale\nEngineer\nEvergreen Labs\n"));
    }

    @Test
    public void noContactsOfferTheSync() {
        signInHome("gia@mail.example");
        device.tap("btnHome").tap("radial_nav_top_right_button");
        assertFalse(device.isShown("my_contacts_list"));
        assertEquals("You have no contacts yet. Start by syncing your address book.", text("my_contacts_empty_button"));
        device.tap("my_contacts_empty_button");
        assertTrue(device.isShown("sync_btn"));
    }

    @Test
    public void nameGameAndTheInboxCardsShowTheRightPeople() {
        signInHome("ann@acme.example");
        device.tap("radial_nav_inbox_container").tapRow("inbox_list_message_list", 0);

        device.tap("inbox_details_sender_container"); // the requester, not the own profile
        assertTrue(device.screen().startsWith("Requester\nCara Nguyen\nAccountant\n"));
        device.back().tap("inbox_details_more_container").tap("inbox_details_name_game_btn");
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
        device.type("contact_edit_first_name_txt", "").type("contact_edit_last_name_txt", " ").tap("btnHeaderRight");
        assertTrue(device.screen().contains("First name is required.\n[First name]\n"));
        assertTrue(device.screen().contains("Last name is required.\n[Last name]\n"));

        // Names given, the seed phone "+1 503 555 0101" (spaces) still fails the phone rule.
        device.type("contact_edit_first_name_txt", "Ann").type("contact_edit_last_name_txt", "Lee").tap("btnHeaderRight");
        assertTrue(device.screen().startsWith("Edit Contact\n"));
        assertTrue(device.screen().contains("Please enter a valid phone number.\n"));

        // A valid number and an email row left blank: saved, the blank row dropped.
        device.type("contact_edit_phone_list", "+1-503-555-0101").scrollToEnd("contact_edit_scrollview");
        touch(device.find("contact_edit_add_more_lbl"), 0.1f);
        device.tapText("work email");
        device.tap("btnHeaderRight");
        assertTrue(device.screen().startsWith("My Profile\nAnn Lee\n"));
        assertEquals(1, ((ListView) device.find("contact_email_list")).getCount());
    }

    @Test
    public void myContactsPagesThroughEveryBlockAgainAfterASearch() {
        signInHome("hal@mail.example"); // 37 contacts: blocks A-U (31) and V-Z
        ListView list = myContacts();
        assertEquals(31, list.getCount());
        device.scrollToEnd("my_contacts_list");
        assertEquals(37, list.getCount());
        assertEquals(37, ids(list).size());

        device.type("my_contacts_search_textfield", "evergreen").enter("my_contacts_search_textfield");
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
        assertEquals(13, list.getCount());
    }
}

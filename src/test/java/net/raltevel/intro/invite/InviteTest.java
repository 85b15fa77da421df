/*
 * Drives the invite screens through the app's UI on a test device, signing in as seeded members
 * and checking both what the screens show and what the server holds afterwards. Each test signs in
 * and declines contact sync, which lands on the coworkers intro or, for a member with no
 * coworkers, straight on the friends intro. Results on the server are read back through Contact's
 * static queries, whose callbacks fill a map keyed by label only once device.idle() lets the
 * queued work run. Some tests reach into the friends screen by reflection to hand it a page of
 * contacts out of turn, and one counts down a latch from holdServer at a chosen point before
 * idling.
 */
package net.raltevel.intro.invite;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.ContactIndex;
import net.raltevel.intro.views.activity.ContactFragment;
import net.raltevel.intro.views.activity.InviteCoworkersIntroFragment;
import net.raltevel.intro.views.activity.InviteFriendsIntroFragment;
import net.raltevel.intro.views.activity.SyncFragment;
import net.raltevel.intro.views.activity.TriggerIntroFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Inviting coworkers and befriending contacts, from the onboarding chain and the radial nav. */
public class InviteTest extends AppTestCase {

    /**
     * Short aliases for the statuses compared below: in these tests an invited coworker reads
     * PENDING and one left out reads NOT_MEMBER.
     */
    private static final Contact.MemberStatus PENDING = Contact.MemberStatus.MEMBER_STATUS_PENDING;
    private static final Contact.MemberStatus NOT_MEMBER = Contact.MemberStatus.MEMBER_STATUS_NOT_MEMBER;
    /**
     * REQUESTED aliases FRIEND_STATUS_PENDING, the status a contact carries once a friend invite
     * has been sent to it.
     */
    private static final Contact.FriendStatus REQUESTED = Contact.FriendStatus.FRIEND_STATUS_PENDING;
    private static final Contact.FriendStatus NOT_FRIEND = Contact.FriendStatus.FRIEND_STATUS_NOT_FRIEND;

    @Test
    public void invitesTheChosenCoworkersAndMailsAPreview() {
        signIn("ann@acme.example", "ann-secret").tap("sync_not_now_btn");
        assertTrue(top() instanceof InviteCoworkersIntroFragment);
        // The header counts four selectable coworkers while the list holds five rows, because the
        // one already a member cannot be picked.
        assertTrue(device.screen().contains("Select all (4)\nBen Ortiz is a member\nCole Sato\n"));
        assertEquals(5, rows("invite_list_view"));

        // Every selectable row starts picked, so tapping the header clears them all; rows 1 and 2
        // then pick the two coworkers asserted PENDING below, with row 0 being the member.
        device.tap("invite_table_header").tapRow("invite_list_view", 1).tapRow("invite_list_view", 2);
        // The preview is mailed to the signed-in member's own address once the dialog's Send is
        // tapped.
        device.tap("invite_preview_btn").tapText("Send");
        assertTrue(device.screen().contains("A preview has been sent to ann@acme.example."));
        device.tap("modal_close_iv").tap("invite_send_btn");

        // Sending moves the chain on to the friends intro, which opens with the confirmation
        // message.
        assertTrue(top() instanceof InviteFriendsIntroFragment);
        assertTrue(device.screen().contains("Your invitations have been sent."));
        Map<String, Contact> coworkers = coworkers();
        assertEquals(PENDING, coworkers.get("Cole Sato").getMemberStatus());
        assertEquals(PENDING, coworkers.get("Dina Tran").getMemberStatus());
        // The two rows never tapped stay NOT_MEMBER, so only the picked rows were invited.
        assertEquals(NOT_MEMBER, coworkers.get("Eli Usher").getMemberStatus());
        assertEquals(NOT_MEMBER, coworkers.get("Faye Vance").getMemberStatus());

        // On to home; the radial nav's list, now cached and changed, shows each coworker once.
        device.tap("modal_close_iv").tap("invite_friends_send_btn").tapText("Skip");
        toHome();
        radial("radial_nav_left_button");
        // Five rows again, the same count as before the invites.
        assertEquals(5, rows("invite_list_view"));
    }

    @Test
    public void coworkerSearchAndSelectionRules() {
        signIn("ann@acme.example", "ann-secret").tap("sync_not_now_btn");
        // With every row picked at the start, send is enabled.
        assertTrue(device.find("invite_send_btn").isEnabled());

        device.tap("invite_table_header");
        // The header tap unpicks everything, and with nothing picked send turns off.
        assertFalse(device.find("invite_send_btn").isEnabled());

        // The filter ignores case and surrounding blanks; picks made under one filter are kept.
        device.type("invite_search_txt", " ELI ").enter("invite_search_txt");
        // " ELI " is trimmed and matched without regard to case, leaving one row.
        assertEquals(1, rows("invite_list_view"));
        assertTrue(device.screen().contains("Eli Usher"));
        device.tapRow("invite_list_view", 0);
        assertTrue(device.find("invite_send_btn").isEnabled());
        // "d" leaves a single row, the coworker asserted PENDING below alongside the first pick.
        device.type("invite_search_txt", "d").enter("invite_search_txt");
        assertEquals(1, rows("invite_list_view"));
        device.tapRow("invite_list_view", 0);
        device.type("invite_search_txt", "").enter("invite_search_txt");
        // An empty filter brings back all five rows while keeping both picks.
        assertEquals(5, rows("invite_list_view"));

        device.tap("invite_send_btn");
        Map<String, Contact> coworkers = coworkers();
        assertEquals(PENDING, coworkers.get("Eli Usher").getMemberStatus());
        assertEquals(PENDING, coworkers.get("Dina Tran").getMemberStatus());
        // The two coworkers never tapped under any filter stay NOT_MEMBER.
        assertEquals(NOT_MEMBER, coworkers.get("Cole Sato").getMemberStatus());
        assertEquals(NOT_MEMBER, coworkers.get("Faye Vance").getMemberStatus());
    }

    @Test
    public void withoutCoworkersTheChainSkipsToFriendsAndTheListIsEmpty() {
        // This member has no coworkers, so declining sync goes straight to the friends intro.
        signIn("hal@mail.example", "hal-secret").tap("sync_not_now_btn");
        assertTrue(top() instanceof InviteFriendsIntroFragment);

        // Sending none offers to select (stay) or skip (on to the alerts).
        device.tap("invite_friends_send_btn");
        assertTrue(device.screen().contains("You have not selected any friends to invite."));
        device.tapText("Select");
        assertTrue(top() instanceof InviteFriendsIntroFragment);
        device.tap("invite_friends_send_btn").tapText("Skip");
        assertTrue(top() instanceof TriggerIntroFragment);
        toHome();

        radial("radial_nav_left_button");
        // With no coworkers the radial nav's list shows an empty state with two buttons, each
        // tried below.
        assertTrue(device.screen().contains("No coworkers found. Try syncing your contacts"));
        device.tap("invite_empty_business_btn");
        // The business button opens the contact screen.
        assertTrue(top() instanceof ContactFragment);
        assertTrue(device.screen().contains("Hal Reyes"));
        radial("radial_nav_left_button");
        device.tap("invite_empty_sync_btn");
        // The sync button opens the sync screen.
        assertTrue(top() instanceof SyncFragment);

        // The radial nav's friends screen tells to select someone first, with no skip.
        radial("radial_nav_top_left_button");
        // A plain tap on the button's centre would land on the hidden radial buttons, so the tap
        // goes near its left edge.
        tapLeftPart("invite_friends_send_btn");
        assertTrue(device.screen().contains("Please select at least one friend to invite."));
        assertFalse(device.screen().contains("Skip"));
    }

    @Test
    public void befriendsTheChosenContacts() {
        signIn("dev@cobalt.example", "dev-secret").tap("sync_not_now_btn");
        // Choosing "Go Back" in the skip dialog keeps the coworkers intro on top.
        device.tap("invite_skip_btn").tapText("Go Back");
        assertTrue(top() instanceof InviteCoworkersIntroFragment);
        device.tap("invite_skip_btn").tapText("Skip");
        assertTrue(top() instanceof InviteFriendsIntroFragment);
        // This member's friends list holds ten contacts.
        assertEquals(10, rows("invite_friends_list_view"));

        // Rows 1 and 3 pick the two contacts asserted REQUESTED below; row 0 is the one left
        // NOT_FRIEND.
        device.tapRow("invite_friends_list_view", 1).tapRow("invite_friends_list_view", 3);
        assertTrue(device.screen().contains("2 selected"));
        device.tap("invite_friends_send_btn");

        // Sending from the friends intro moves on to the alerts intro.
        assertTrue(top() instanceof TriggerIntroFragment);
        assertTrue(device.screen().contains("Your invitations have been sent."));
        Map<String, Contact> contacts = contacts();
        assertEquals(REQUESTED, contacts.get("Ann Lee").getFriendStatus());
        assertEquals(REQUESTED, contacts.get("Ben Ortiz").getFriendStatus());
        assertEquals(NOT_FRIEND, contacts.get("Abby Quinn").getFriendStatus());

        // The radial nav's list, now cached and changed, shows each contact once.
        device.tap("modal_close_iv");
        toHome();
        radial("radial_nav_top_left_button");
        // Ten rows again, as before the send.
        assertEquals(10, rows("invite_friends_list_view"));
    }

    @Test
    public void friendPicksAreKeptAcrossSearches() {
        signIn("dev@cobalt.example", "dev-secret").tap("sync_not_now_btn");
        device.tap("invite_skip_btn").tapText("Skip");

        device.tapRow("invite_friends_list_view", 1);
        // One pick turns the button's label to "Send Invites Now".
        assertTrue(device.screen().contains("1 selected\n"));
        assertTrue(device.screen().contains("Send Invites Now"));
        device.type("invite_friends_search_txt", "ben").enter("invite_friends_search_txt");
        // The search leaves one row, and tapping it adds a second pick.
        assertEquals(1, rows("invite_friends_list_view"));
        device.tapRow("invite_friends_list_view", 0);
        device.type("invite_friends_search_txt", "").enter("invite_friends_search_txt");
        assertEquals(10, rows("invite_friends_list_view"));
        // Clearing the search brings back all ten rows with both picks kept.
        assertTrue(device.screen().contains("2 selected"));

        // Unpicking both brings back the empty state; picking Ben alone sends only him.
        device.tapRow("invite_friends_list_view", 1).tapRow("invite_friends_list_view", 3);
        assertTrue(device.screen().contains("0 selected\n"));
        assertTrue(device.screen().contains("Select Friends"));
        // Row 3 alone is picked again, so only that contact should become REQUESTED.
        device.tapRow("invite_friends_list_view", 3).tap("invite_friends_send_btn");
        Map<String, Contact> contacts = contacts();
        assertEquals(REQUESTED, contacts.get("Ben Ortiz").getFriendStatus());
        assertEquals(NOT_FRIEND, contacts.get("Ann Lee").getFriendStatus());
    }

    @Test
    public void theSendButtonFollowsThePicksOfTwoCoworkers() throws IOException {
        join("glen.ward@birchwood.example"); // Cara's coworkers: Glen, now a member, Hugo and Iris
        signIn("cara@birchwood.example", "cara-secret").tap("sync_not_now_btn");
        // Row 0 is the coworker who just joined; rows 1 and 2 are the two selectable ones, both
        // picked at the start, so these taps leave none picked.
        device.tapRow("invite_list_view", 1).tapRow("invite_list_view", 2);
        assertFalse(device.find("invite_send_btn").isEnabled());
        device.tapRow("invite_list_view", 2);
        // Picking one back is enough to enable send again.
        assertTrue(device.find("invite_send_btn").isEnabled());
    }

    @Test
    public void friendSearchesTheUserOvertakesLeaveTheFullList() throws InterruptedException {
        signIn("dev@cobalt.example", "dev-secret").tap("sync_not_now_btn");
        // Tapping skip only opens the dialog; its Skip is tapped under the held server.
        device.tap("invite_skip_btn");

        // A search sent before the contacts' index came: clearing it still brings every contact.
        CountDownLatch answers = holdServer();
        // The search is typed and sent while the latch is still up.
        device.tapText("Skip").type("invite_friends_search_txt", "ben").enter("invite_friends_search_txt");
        answers.countDown();
        device.idle();
        // Once the latch is counted down and the device idles, the search's one row is shown.
        assertEquals(1, rows("invite_friends_list_view"));
        device.type("invite_friends_search_txt", "").enter("invite_friends_search_txt");
        // Clearing the search still brings all ten contacts.
        assertEquals(10, rows("invite_friends_list_view"));

        // A search still on its way when the box is cleared does not replace the list.
        answers = holdServer();
        device.type("invite_friends_search_txt", "ben").enter("invite_friends_search_txt");
        // The box is cleared before the held search is let through.
        device.type("invite_friends_search_txt", "").enter("invite_friends_search_txt");
        answers.countDown();
        device.idle();
        // The late answer to "ben" does not replace the full list of ten.
        assertEquals(10, rows("invite_friends_list_view"));
    }

    @Test
    public void lateFriendPagesLeaveTheShownRows() {
        signIn("dev@cobalt.example", "dev-secret").tap("sync_not_now_btn");
        device.tap("invite_skip_btn").tapText("Skip");
        // The friends intro is on top; its mDataContactIndexes field is read reflectively.
        Object friends = top();
        List<ContactIndex> none = new ArrayList<ContactIndex>(), some = new ArrayList<ContactIndex>();
        // Each index is sorted by its contact count: letters with no names go to none, the rest to
        // some.
        for (ContactIndex index : ReflectionHelpers.<List<ContactIndex>>getField(friends, "mDataContactIndexes")) {
            (index.getContactCount() == 0 ? none : some).add(index);
        }

        // A later page of letters that start no name keeps the rows already shown.
        page(friends, none);
        // Loading letters with no names neither hides the list nor changes its ten rows.
        assertTrue(device.isShown("invite_friends_list_view"));
        assertEquals(10, rows("invite_friends_list_view"));

        // A page answered after a search went out stays out of the search's rows.
        device.type("invite_friends_search_txt", "ben").enter("invite_friends_search_txt");
        // The page of letters with names arrives after the "ben" search went out.
        page(friends, some);
        // The search's single row stands; the late page adds nothing to it.
        assertEquals(1, rows("invite_friends_list_view"));
    }

    // ---- helpers ----

    /** A page of contacts for these letters, answered now, as one asked for earlier would be. */
    private void page(Object screen, List<ContactIndex> letters) {
        // Calls the screen's own loadContacts reflectively, then idles the device so the work it
        // queues runs before the caller asserts.
        ReflectionHelpers.callInstanceMethod(screen, "loadContacts", ReflectionHelpers.ClassParameter.from(List.class, letters));
        device.idle();
    }

    /** Someone in an address book joins with this address and opens the verification link mailed. */
    private static void join(String username) throws IOException {
        // Registers a new member by posting JSON to the API server's member/register endpoint.
        HttpURLConnection register = (HttpURLConnection) new URL(ApiServer.apiUrl() + "member/register").openConnection();
        register.setDoOutput(true);
        register.setRequestProperty("Content-Type", "application/json");
        register.getOutputStream().write(("{\"username\": \"" + username + "\", \"password\": \"joined-secret\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request and waits for it; HttpURLConnection throws an
        // IOException here if the server answers with an error status.
        register.getInputStream().close();
        // Opening the verification link completes the sign-up, so the address counts as a member.
        new URL(ApiServer.verificationLink(username)).openStream().close();
    }

    private Object top() {
        // Returns whatever fragment currently fills root_content, which the tests compare against
        // the screen classes.
        return device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    private int rows(String list) {
        // getCount counts the adapter's items, including rows scrolled off screen.
        return ((ListView) device.find(list)).getCount();
    }

    /** From the alerts intro to home, through the five steps of the first-run tour. */
    private void toHome() {
        device.tap("triggers_done_btn");
        // The same point is tapped once for each of the five tour steps.
        for (int i = 0; i < 5; i++) {
            device.tapAt(160, 235);
        }
    }

    private void radial(String button) {
        // The one-second pause comes before the caller reads the screen.
        device.tap("btnHome").tap(button).pause(1000);
    }

    /** The collapsed radial nav's buttons lie, unseen, over the middle of a full-width bottom button. */
    private void tapLeftPart(String name) {
        View v = device.find(name);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // 20 pixels in from the button's left edge, halfway down, keeps clear of the hidden
        // buttons in its middle.
        device.tapAt(at[0] + 20, at[1] + v.getHeight() / 2f);
    }

    /** The member's coworkers as the stand-in now has them, by name. */
    private Map<String, Contact> coworkers() {
        Map<String, Contact> byName = new HashMap<String, Contact>();
        // The null error callback means a failure leaves the map empty; results only arrive once
        // the device idles.
        Contact.getCoworkers(collect(byName), null);
        device.idle();
        return byName;
    }

    /** The member's contacts as the stand-in now has them, by name. */
    private Map<String, Contact> contacts() {
        Map<String, Contact> byName = new HashMap<String, Contact>();
        // An empty search term is used to fetch every contact.
        Contact.searchMyContacts("", collect(byName), null);
        device.idle();
        return byName;
    }

    private static SuccessCallback collect(final Map<String, Contact> byName) {
        return new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast to a list of contacts; two contacts with the same label keep
                // only the later one.
                for (Contact c : (List<Contact>) o) {
                    byName.put(c.getLabel(), c);
                }
            }
        };
    }
}

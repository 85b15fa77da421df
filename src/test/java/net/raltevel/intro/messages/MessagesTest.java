/*
 * Runs intro requests, replies and deletions through the inbox and outbox screens as several
 * seeded members, switching accounts by logging out through settings and back in. Before each test
 * the user is marked as having seen the app and the device is opened, so logIn can fill the login
 * fields. Small helpers read labels, badges and the resource ids that icons were created from. A
 * few tests call the Message and Contact models directly with callbacks that record what they got,
 * idling the device so those callbacks run, and one checks a MessageResponse's round trip through
 * a Parcel on its own.
 */
package net.raltevel.intro.messages;

import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.device.Device;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.MessageResponse;
import net.raltevel.intro.utility.UserState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Intro requests, the inbox and the outbox, run through the screens against the API stand-in, as
 * members who have seen the app (seed: Ann reaches Quinn Adams only through her coworker Ben, Kim
 * Baker through Ben and through Dev's group, and has Cara's request to meet Gus Hale in her inbox).
 */
public class MessagesTest extends AppTestCase {

    /**
     * Usernames of the seeded members; logIn derives each password from its username.
     */
    private static final String ANN = "ann@acme.example", BEN = "ben@acme.example", CARA = "cara@birchwood.example",
            DEV = "dev@cobalt.example";

    @Before
    public void seenApp() {
        // The flag is set before device.open() so it is already in place when the app opens.
        UserState.setSeenApp(true);
        device.open();
    }

    private Device logIn(String user) {
        return device.type("txtUsername", user).type("txtPassword", user.replaceAll("@.*", "-secret")).tap("btnLogin");
    }

    private Device switchTo(String user) {
        // Logs out through home, the radial nav's right button and settings, confirming with "Log
        // Out", then logs in as the given member.
        device.tap("btnHome").tap("radial_nav_right_button").tap("settings_btn_logout").tapText("Log Out");
        return logIn(user);
    }

    private Device requestIntro(String name) {
        // Opens the first search result for the name and creates the request with its default
        // message.
        device.type("home_search_txt", name).enter("home_search_txt").tapRow("search_list", 0);
        return device.tap("btn_create_request");
    }

    private Device inbox() {
        return device.tap("radial_nav_inbox_container");
    }

    private Device outbox() {
        return device.tap("radial_nav_outbox_container");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private String badge(String box) {
        // A hidden badge reads as "", so comparing with "" checks that no badge is shown.
        return device.isShown("radial_nav_" + box + "_badge") ? text("radial_nav_" + box + "_badge") : "";
    }

    private int icon(String id) {
        // The shadow's getCreatedFromResId gives the drawable resource the icon was loaded from,
        // compared with R.drawable ids.
        return shadowOf(((ImageView) device.find(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertShows(String... texts) {
        String screen = device.screen();
        for (String t : texts) {
            // On failure the message carries the whole screen text.
            assertTrue("no \"" + t + "\" in:\n" + screen, screen.contains(t));
        }
    }

    // ---- the jobs ----

    @Test
    public void requestIntroReachesTheCoworkersInbox() {
        logIn(ANN).type("home_search_txt", "Quinn Adams").enter("home_search_txt").tapRow("search_list", 0);
        // The target is reachable through one coworker, and the message box offers a default text.
        assertShows("Quinn Adams", "1 coworker", "Share the commission",
                "Tap to customize your message Hi, could you introduce me to Quinn Adams? Thank you!");
        device.tap("create_request_org_net_container");
        assertShows("Select Organizations", "Acme Robotics");
        // Ticking the commission box is what makes the recipient later see "Commission shared".
        device.tap("modal_close_iv").tap("cb_bounty").tap("btn_create_request");
        assertShows("Request Sent", "Your request has been sent.");

        device.tap("modal_close_iv");
        switchTo(BEN);
        inbox();
        // The coworker has one unread item.
        assertEquals("1", badge("inbox"));
        assertShows("Ann Lee", "Quinn Adams");
        // The unread item carries the unread status icon.
        assertEquals(R.drawable.status_unread, icon("inbox_list_message_status_iv"));
        device.tapRow("inbox_list_message_list", 0).tap("inbox_details_more_container");
        assertShows("Commission shared", "Hi, could you introduce me to Quinn Adams? Thank you!");
    }

    @Test
    public void acceptedIntroShowsInTheRequestersOutbox() {
        logIn(ANN);
        inbox();
        // The seeded request is unread, so the badge shows one.
        assertEquals("1", badge("inbox"));
        device.tapRow("inbox_list_message_list", 0);
        // Opening the item clears the badge.
        assertEquals("", badge("inbox"));
        device.tap("inbox_details_more_container");
        assertShows("Cara Nguyen", "Birchwood Bank", "3 NameGame™ results", "would like an intro to", "Gus Hale",
                "Message from Cara", "Hi Ann, could you introduce me to Gus?");
        // The target's row lies at the bottom of the details, so the view is scrolled first.
        device.scrollToEnd("inbox_details_scrollview").tap("inbox_details_target_container");
        assertShows("Introduce To", "Gus Hale");
        // Accepting fills in a default reply, replaced below before sending.
        device.back().tap("inbox_details_accept_toggle");
        assertShows("Hi Cara, I am happy to make this intro.");
        device.type("inbox_details_response_textarea", "Glad to. Gus, meet Cara.")
                .tap("inbox_details_send_response_button");
        assertShows("You accepted the request.");
        device.tap("modal_close_iv");
        // The row's icon turns to accepted and no unread badge comes back.
        assertEquals(R.drawable.status_accepted, icon("inbox_list_message_status_iv"));
        assertEquals("", badge("inbox"));

        switchTo(CARA);
        outbox();
        // The requester's outbox counts one accepted answer and none pending.
        assertEquals("1", badge("outbox"));
        assertEquals("1", text("outbox_list_accepted_lbl"));
        assertEquals("0", text("outbox_list_pending_lbl"));
        device.tapRow("outbox_list_message_list", 0);
        assertShows("You would like an intro to", "Gus Hale", "1 accepted", "Ann Lee", "Glad to. Gus, meet Cara.",
                "NameGame™ Results");
        device.scrollToEnd("outbox_details_scrollview").tapText("Ann Lee");
        assertShows("Introducer", "Ann Lee");
    }

    @Test
    public void declinedAndDeletedRequests() {
        logIn(ANN);
        // This target is reached through two members, so the request goes to two inboxes.
        requestIntro("Kim Baker").tap("modal_close_iv");

        // Ben deletes it unanswered, which declines it for him with the default reply.
        switchTo(BEN);
        inbox().swipeRow("inbox_list_message_list", 0).tap("inbox_list_row_delete_btn");
        assertFalse(device.screen().contains("Kim Baker"));

        // Dev declines it with the same reply, then deletes it.
        switchTo(DEV);
        inbox().tapRow("inbox_list_message_list", 0).tap("inbox_details_decline_toggle")
                .tap("inbox_details_send_response_button");
        assertShows("You declined the request.");
        device.tap("modal_close_iv");
        inbox().swipeRow("inbox_list_message_list", 0).tap("inbox_list_row_delete_btn");
        assertShows("No one has asked you for an intro yet.");
        // Opening the inbox again still shows it empty, so the deletion held.
        inbox();
        assertShows("No one has asked you for an intro yet.");

        switchTo(ANN);
        outbox();
        // Both recipients count as declined: one through the deletion, one through the reply.
        assertEquals("2", text("outbox_list_declined_lbl"));
        device.tapRow("outbox_list_message_list", 0);
        // The reply starts collapsed behind "Tap to view"; tapping its text expands it.
        assertShows("Kim Baker", "2 declined", "Hi Ann, sorry, I cannot make this intro.", "Tap to view");
        device.tapText("Hi Ann, sorry, I cannot make this intro.");
        assertFalse(device.screen().contains("Tap to view"));
        device.back().swipeRow("outbox_list_message_list", 0).tap("outbox_list_row_delete_btn");
        // Deleting the sent request empties the outbox, and reopening the outbox keeps it empty.
        assertShows("No requests sent yet.");
        outbox();
        assertShows("No requests sent yet.");
    }

    // ---- the rules they rest on ----

    @Test
    public void requestFormRules() {
        logIn(ANN).type("home_search_txt", "Pat Gomez").enter("home_search_txt").tapRow("search_list", 0);
        // A contact already known shows no create button.
        assertShows("My Contact", "This person is already one of your contacts.");
        assertFalse(device.isShown("btn_create_request"));

        // Two backs return to the home search.
        device.back().back().type("home_search_txt", "Yara").enter("home_search_txt").tapRow("search_list", 0);
        assertShows("Yara Owens", "1 of 1");
        // An empty message is refused with a prompt.
        device.type("txt_message", "").tap("btn_create_request");
        assertShows("Please enter a message.");
        device.tap("modal_close_iv").tap("create_request_group_net_container");
        assertShows("Select Groups");
        device.tapText("Portland Founders").tap("modal_close_iv");
        // After that group is chosen in the picker, the create button is disabled.
        assertFalse(device.find("btn_create_request").isEnabled());
    }

    @Test
    public void friendRequestsNeedNoReplyAndDeletedRowsStayDeleted() {
        logIn(BEN);
        outbox();
        // The empty outbox shows its empty-state button.
        assertTrue(device.isShown("outbox_list_empty_button"));
        final List<Object> sent = new ArrayList<Object>();
        // The friend request is sent through the model rather than a screen; the callback records
        // each result.
        Contact.friendContact("p1", new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                sent.add(o);
            }
        }, null);
        device.idle();
        // The callback runs once after the device idles.
        assertEquals(1, sent.size());
        outbox();
        assertShows("Ann Lee");
        // The outbox now lists the request and drops its empty state.
        assertFalse(device.isShown("outbox_list_empty_button"));

        switchTo(ANN);
        inbox().tapRow("inbox_list_message_list", 0);
        assertShows("Ben Ortiz", "wants to be your friend");
        // A friend request has no intro target.
        assertFalse(device.isShown("inbox_details_target_container"));
        device.tap("inbox_details_accept_toggle");
        // The accept toggle alone answers it, with no reply to send.
        assertShows("You accepted the request.");

        // The answered friend request is deleted; coming back from the other item leaves it out.
        device.tap("modal_close_iv").swipeRow("inbox_list_message_list", 0).tap("inbox_list_row_delete_btn")
                .tapRow("inbox_list_message_list", 0).back();
        // After deleting the answered row, opening the remaining item and going back, the deleted
        // row stays out.
        assertFalse(device.screen().contains("Ben Ortiz"));
        assertShows("Cara Nguyen");

        switchTo(BEN);
        outbox();
        // The sender's outbox marks the row with the friend icon.
        assertEquals(R.drawable.icon_friend, icon("outbox_list_glass_iv"));
    }

    @Test
    public void answeringRules() {
        logIn(ANN);
        inbox().tapRow("inbox_list_message_list", 0)
                .tap("inbox_details_accept_toggle").type("inbox_details_response_textarea", "  ")
                .tap("inbox_details_send_response_button");
        // A reply of only blanks counts as empty and is refused.
        assertShows("Please enter a message.");
        // The message's id is read from the details fragment's arguments for the direct call
        // below.
        String id = device.activity().getSupportFragmentManager().findFragmentByTag("InboxDetailsFragment")
                .getArguments().getString("message_id");

        // Logging in again starts with nothing cached: an accept the server takes is a success.
        device.tap("modal_close_iv");
        switchTo(ANN);
        final List<Object> results = new ArrayList<Object>();
        // Either callback adds to results, so one success leaves exactly "[accepted]".
        Message.acceptMessage("Glad to.", id, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                results.add("accepted");
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException e) {
                results.add(e);
            }
        });
        device.idle();
        assertEquals("[accepted]", results.toString());
    }

    @Test
    public void outboxIntroRowsHideTheirDeleteButtonFromTheStart() {
        logIn(CARA);
        outbox();
        // Takes the first row the list has laid out.
        View row = ((ViewGroup) device.find("outbox_list_message_list")).getChildAt(0);
        // The delete button already carries an animation when the row is first shown.
        Animation hidden = row.findViewById(R.id.outbox_list_row_delete_btn).getAnimation();
        assertNotNull(hidden);
        Transformation drawn = new Transformation();
        hidden.getTransformation(AnimationUtils.currentAnimationTimeMillis(), drawn);
        // Sampling it now gives an alpha of 0, so the button is drawn invisible.
        assertEquals(0f, drawn.getAlpha(), 0f);
    }

    @Test
    public void aResponseKeepsItsSenderAndStateThroughAParcel() throws Exception {
        // Maps stand in for the parsed JSON the constructor reads: a message body and a member
        // with id and label.
        LinkedHashMap<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("id", "p3");
        member.put("label", "Cara Nguyen");
        LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("message", "Glad to.");
        data.put("member", member);
        MessageResponse response = new MessageResponse(data);
        // The state is set after construction and must survive the parcel too.
        response.setState(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED);

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // The position is rewound to 0 so reading starts where writing began.
        parcel.setDataPosition(0);
        MessageResponse rebuilt = MessageResponse.CREATOR.createFromParcel(parcel);
        assertEquals("Glad to.", rebuilt.getBody());
        assertEquals("Cara Nguyen", rebuilt.getSender().getLabel());
        assertEquals(MessageResponse.MessageResponseState.MESSAGE_RESPONSE_STATE_ACCEPTED, rebuilt.getState());
    }
}

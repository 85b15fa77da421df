/*
 * Checks push handling end to end: signing in leaves a push token that the server also holds for
 * the member, logging out clears it and makes later pushes fail, a token refused before login is
 * sent again at login, and a push both shows a notification and opens its message when tapped.
 * Each push is built by inboxPush, whose who extra points at message m1002.
 */
package net.raltevel.intro.push;

import android.os.Bundle;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import apiserver.ApiServer;
import net.raltevel.intro.R;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.PushNotification;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.activity.InboxDetailsFragment;
import net.raltevel.intro.views.activity.InboxListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Push notifications against the API stand-in and the push-service stand-in: registering on login,
 * a push shown as a notification, and the notification opening its message (seed: Ann's inbox
 * holds Cara's request to meet Gus Hale, m1002).
 */
public class PushTest extends AppTestCase {

    private static final String ANN = "ann@acme.example";

    /** A push for Ann's inbox item, with the extras as the server sends them (JSON text). */
    private static Map<String, String> inboxPush() {
        // A LinkedHashMap keeps who before aps, so the extras reach the device in the same order
        // on every run.
        Map<String, String> extras = new LinkedHashMap<String, String>();
        extras.put("who", "{\"type\":\"incoming\",\"message\":\"m1002\"}");
        extras.put("aps", "{\"alert\":\"Cara Nguyen asks you to introduce them to Gus Hale\",\"badge\":2}");
        return extras;
    }

    @Test
    public void loginReportsThePushRegistrationAndLogoutDropsIt() {
        signIn(ANN, "ann-secret");

        assertNotNull(UserState.getPushToken());
        // The token the app keeps must be the very one the server recorded for Ann.
        assertEquals(UserState.getPushToken(), ApiServer.device(ANN));

        UserState.setSeenApp(true);
        // Logout is confirmed by tapping the text of the settings_logout_action string, looked up
        // from the live activity so it follows the app's resources.
        device.reopen(null).tap("btnHome").tap("radial_nav_right_button").scrollToEnd("settings_scrollview").tap("settings_btn_logout")
                .tapText(device.activity().getString(R.string.settings_logout_action));

        assertNull(UserState.getPushToken());
        // Only IllegalStateException counts as the expected outcome: any other exception escapes
        // and fails the test, and a push that goes through reaches fail.
        try {
            device.push(inboxPush());
            fail("a push reached an app that unregistered");
        } catch (IllegalStateException expected) {
            // the push service holds no registration for the app any more
        }
    }

    @Test
    public void aRegistrationTheServerTurnedDownIsSentAgainAtTheNextLogin() {
        device.open();
        PushNotification.registerForGcm(); // no session yet: the server turns the token down
        // Lets the refused registration be answered before login starts, so the assertions below
        // can only pass if login sends the token again.
        device.pause(1000);
        device.tap("intro_tour_login_btn").type("txtUsername", ANN).type("txtPassword", "ann-secret").tap("btnLogin");

        assertNotNull(UserState.getPushToken());
        assertEquals(UserState.getPushToken(), ApiServer.device(ANN));
    }

    @Test
    public void aPushShowsItsNotification() {
        signIn(ANN, "ann-secret").push(inboxPush());

        // The expected line joins the aps alert, the fixed prompt and the aps badge 2 with " | ".
        assertEquals(Arrays.asList("Cara Nguyen asks you to introduce them to Gus Hale | Tap to view request | 2"),
                device.notifications());
    }

    @Test
    public void tappingThePushAfterAColdStartOpensItsMessageOverTheInbox() {
        signIn(ANN, "ann-secret");
        UserState.setSeenApp(true);
        device.push(inboxPush()).tapNotification();

        assertTrue(device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof InboxDetailsFragment);
        assertTrue(device.screen().contains("Hi Ann, could you introduce me to Gus?"));
        // Going back must land on the inbox list, so the message was opened on top of the inbox
        // rather than in its place.
        device.back();
        assertTrue(device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof InboxListFragment);
    }

    @Test
    public void aPushWithoutAMessageHasNoMessageIdUntilOneIsSet() {
        Bundle extras = new Bundle();
        extras.putString("who", "{\"type\":\"incoming\"}");
        extras.putString("aps", "{\"alert\":\"Ben Ortiz wants to be your friend\"}");
        // Built straight from a Bundle whose who JSON has no message key, so no message id can be
        // read from it.
        PushNotification notification = new PushNotification(extras);
        assertNull(notification.messageId());

        notification.setMessageId("m1002");
        assertEquals("m1002", notification.messageId());
    }
}

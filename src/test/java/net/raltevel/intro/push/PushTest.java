package net.raltevel.intro.push;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import apiserver.ApiServer;
import net.raltevel.intro.R;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.device.AppTestCase;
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
        Map<String, String> extras = new LinkedHashMap<String, String>();
        extras.put("who", "{\"type\":\"incoming\",\"message\":\"m1002\"}");
        extras.put("aps", "{\"alert\":\"Cara Nguyen asks you to introduce them to Gus Hale\",\"badge\":2}");
        return extras;
    }

    @Test
    public void aPushShowsItsNotification() {
        signIn(ANN, "ann-secret").push(inboxPush());

        assertEquals(Arrays.asList("Cara Nguyen asks you to introduce them to Gus Hale | Tap to view request | 2"),
                device.notifications());
    }

    @Test
    public void tappingThePushAfterAColdStartOpensItsMessageOverTheInbox() {
        signIn(ANN, "ann-secret");
        UserState.setSeenApp(true);
        device.push(inboxPush());

        // The app's process ends: a new one holds no token in memory and creates the application again.
        Api.setApiToken(null);
        RuntimeEnvironment.getApplication().onCreate();
        device.tapNotification();

        assertTrue(device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof InboxDetailsFragment);
        assertTrue(device.screen().contains("Hi Ann, could you introduce me to Gus?"));
        device.back();
        assertTrue(device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof InboxListFragment);
    }
}

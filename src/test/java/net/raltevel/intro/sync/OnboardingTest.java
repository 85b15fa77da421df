package net.raltevel.intro.sync;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;

import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.controls.how_to.HowTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens after a member's first login, against the API stand-in. */
public class OnboardingTest extends AppTestCase {

    @After
    public void closeApp() {
        device.close();
    }

    @Test
    public void firstLoginSyncsWalksTheIntroScreensToHomeAndTheNextStartOpensHome() {
        signIn("gia@mail.example", "gia-secret");
        // No contacts yet: syncing is the only way on.
        assertTrue(device.isShown("sync_btn"));
        assertFalse(device.isShown("sync_not_now_btn"));

        device.tap("sync_btn");
        // No coworkers: friends next, with the contacts just synced.
        assertTrue(device.screen().contains("Invite your friends"));
        assertTrue(device.screen().contains("Hal Rivers"));

        device.tapRow("invite_friends_list_view", 0).tap("invite_friends_send_btn").tap("modal_close_iv");
        assertTrue(device.screen().contains("Choose Companies"));

        device.tap("triggers_done_btn");
        assertTrue(device.screen().contains("Browse your network by"));
        // The home tour: welcome, search, alerts, nav, radial nav; the last tap ends it.
        for (int i = 0; i < 5; i++) {
            device.tapAt(160, 235);
        }

        device.reopen(null);
        assertTrue(device.screen().contains("Browse your network by"));
        assertFalse(device.isShown("sync_btn"));
    }

    @Test
    public void theHomeTourLeftForASearchStartsAgainAtItsWelcome() {
        UserState.setSeenApp(true);
        device.open().type("txtUsername", "ann@acme.example").type("txtPassword", "ann-secret").tap("btnLogin");
        // At home with the tour not yet finished: it starts each time home shows again.
        UserState.setSeenApp(false);
        device.type("home_search_txt", "Gus").enter("home_search_txt").back();
        device.tapAt(160, 235); // welcome -> search help
        device.type("home_search_txt", "Gus").enter("home_search_txt").back();

        HowTo tour = null;
        ViewGroup decor = (ViewGroup) device.activity().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HowTo) {
                tour = (HowTo) decor.getChildAt(i);
            }
        }
        // welcome, search, alerts, nav, radial nav; the fifth tap ends it
        for (int i = 0; i < 5; i++) {
            assertEquals("before tap " + (i + 1), View.VISIBLE, tour.getVisibility());
            device.tapAt(160, 235);
        }
        assertEquals(View.GONE, tour.getVisibility());
    }

    @Test
    public void memberWithCoworkersMovesOnToInviteCoworkers() {
        signIn("ann@acme.example", "ann-secret").tap("sync_not_now_btn");

        assertTrue(device.screen().contains("Invite your coworkers"));
    }
}

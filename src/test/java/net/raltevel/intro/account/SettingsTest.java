/*
 * Tests the radial navigation, the settings screen and what its buttons open, starting every test
 * at home after signInToHome logs in a member who has seen the app. Screens are told apart by the
 * fragment holding root_content after tapping view ids. The settings buttons sit in a scroll view
 * that most taps scroll to its end first. Other tests cover the back stack, logout, feedback sent
 * to ApiServer, the video list, the console's log order and a RadialNav built in code, and
 * closeApp closes the device after each test.
 */
package net.raltevel.intro.account;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import net.raltevel.intro.R;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.activity.ConsoleFragment;
import net.raltevel.intro.views.activity.ContactFragment;
import net.raltevel.intro.views.activity.FeedbackFragment;
import net.raltevel.intro.views.activity.GroupFragment;
import net.raltevel.intro.views.activity.HomeFragment;
import net.raltevel.intro.views.activity.InboxListFragment;
import net.raltevel.intro.views.activity.InviteCoworkersFragment;
import net.raltevel.intro.views.activity.InviteFriendsFragment;
import net.raltevel.intro.views.activity.LegalFragment;
import net.raltevel.intro.views.activity.LoginFragment;
import net.raltevel.intro.views.activity.MyContactsFragment;
import net.raltevel.intro.views.activity.OutboxListFragment;
import net.raltevel.intro.views.activity.SettingsFragment;
import net.raltevel.intro.views.activity.SyncFragment;
import net.raltevel.intro.views.activity.VideoListFragment;
import net.raltevel.intro.views.controls.RadialNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The radial nav, the settings screen and what it opens, for a member who has seen the app. */
public class SettingsTest extends AppTestCase {

    @Before
    public void signInToHome() {
        // A member who has seen the app starts at login and goes from there to home.
        UserState.setSeenApp(true);
        // The flag is set before open because routing is decided at start; with it set, the
        // credentials typed on login lead home.
        device.open().type("txtUsername", "ann@acme.example").type("txtPassword", "ann-secret").tap("btnLogin");
    }

    @After
    public void closeApp() {
        device.close();
    }

    private Fragment top() {
        return device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    private String text(int id) {
        return device.activity().getString(id);
    }

    /**
     * Settings is reached through the home button's radial fan, whose right button opens it.
     */
    private void openSettings() {
        device.tap("btnHome").tap("radial_nav_right_button");
    }

    @Test
    public void radialNavAndSettingsButtonsOpenTheirScreens() {
        assertTrue(top() instanceof HomeFragment);
        // The inbox and outbox containers open their lists directly from the nav.
        device.tap("radial_nav_inbox_container");
        assertTrue(top() instanceof InboxListFragment);
        device.tap("radial_nav_outbox_container");
        assertTrue(top() instanceof OutboxListFragment);
        // fan and fanScreens are parallel arrays: button i must open screen i after btnHome, and
        // the button id becomes the assertion message on failure.
        String[] fan = {"radial_nav_left_button", "radial_nav_top_left_button", "radial_nav_top_button", "radial_nav_top_right_button", "radial_nav_right_button"};
        Class<?>[] fanScreens = {InviteCoworkersFragment.class, InviteFriendsFragment.class, HomeFragment.class, MyContactsFragment.class, SettingsFragment.class};
        for (int i = 0; i < fan.length; i++) {
            device.tap("btnHome").tap(fan[i]);
            assertTrue(fan[i], fanScreens[i].isInstance(top()));
        }

        // Same pairing for the seven settings buttons; back after each screen must return to
        // settings, so every check starts from the same place.
        String[] buttons = {"settings_btn_profile", "settings_btn_sync", "settings_btn_groups", "settings_btn_videos", "settings_btn_feedback", "settings_btn_legal", "settings_btn_console"};
        Class<?>[] screens = {ContactFragment.class, SyncFragment.class, GroupFragment.class, VideoListFragment.class, FeedbackFragment.class, LegalFragment.class, ConsoleFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            device.scrollToEnd("settings_scrollview").tap(buttons[i]);
            assertTrue(buttons[i], screens[i].isInstance(top()));
            device.back();
            assertTrue(top() instanceof SettingsFragment);
        }
    }

    @Test
    public void aRadialNavScreenStartsAFreshStackSoBackLeavesTheApp() {
        // Two nav taps leave one back-stack entry and no inbox fragment, so a nav screen replaces
        // the stack rather than stacking onto it.
        device.tap("radial_nav_inbox_container").tap("radial_nav_outbox_container");
        assertEquals(1, device.activity().getSupportFragmentManager().getBackStackEntryCount());
        assertNull(device.activity().getSupportFragmentManager().findFragmentByTag("InboxListFragment"));

        // With nothing left below the top screen, back finishes the activity.
        device.back();
        assertTrue(device.activity().isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheTokenAndTheNextStartShowsLogin() {
        // Logout asks first: cancel keeps settings and the token, while only the confirm action
        // clears the token and shows login.
        openSettings();
        device.scrollToEnd("settings_scrollview").tap("settings_btn_logout");
        assertTrue(device.screen().contains(text(R.string.settings_logout_message)));
        device.tapText(text(R.string.settings_logout_cancel));
        assertTrue(top() instanceof SettingsFragment);
        assertNotNull(UserState.getAuthToken());

        device.scrollToEnd("settings_scrollview").tap("settings_btn_logout").tapText(text(R.string.settings_logout_action));
        assertTrue(top() instanceof LoginFragment);
        assertNull(UserState.getAuthToken());

        // Without a token a later start also shows login, even though the seen-app flag is set.
        device.reopen(null);
        assertTrue(top() instanceof LoginFragment);
    }

    @Test
    public void feedbackTextReachesTheServer() {
        openSettings();
        device.tap("settings_btn_feedback").type("feedback_txt", "The search could show more titles.");
        // The server's feedback line arrives on standard output, so System.out is swapped for a
        // buffer across the tap and pause and restored in finally, even when the tap throws.
        PrintStream out = System.out;
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        System.setOut(new PrintStream(server, true));
        try {
            device.tap("feedback_btn").pause(1000);
        } finally {
            System.setOut(out);
        }
        // The line names the sender and shows an "Android Feedback: " prefix before the typed
        // text; afterwards the app is back on settings with a success message.
        assertTrue(server.toString().contains("[feedback] from ann@acme.example: Android Feedback: The search could show more titles."));
        assertTrue(top() instanceof SettingsFragment);
        assertTrue(device.screen().contains(text(R.string.feedback_success_message)));
    }

    @Test
    public void feedbackTheServerRefusesIsNotShownAsSent() {
        openSettings();
        device.tap("settings_btn_feedback").type("feedback_txt", "The search could show more titles.");
        // Once the server has forgotten the session the send fails, so the success message must
        // not show.
        ApiServer.reset(); // the server forgets Ann's session
        device.tap("feedback_btn").pause(1000);
        assertFalse(device.screen().contains(text(R.string.feedback_success_message)));
    }

    @Test
    public void videoListOpensTheTappedVideo() {
        openSettings();
        device.tap("settings_btn_videos");
        assertTrue(device.screen().contains("Resync Your Contacts"));
        // Row 1 is the second video; tapping it fires a VIEW intent for its player URL and sets
        // the seen-video flag.
        device.tapRow("video_list_listview", 1);
        assertTrue(device.opened().contains("android.intent.action.VIEW https://player.vimeo.com/video/108174805"));
        assertTrue(UserState.hasSeenVideo());
    }

    @Test
    public void consoleListsTheAppsOwnEventsNewestFirst() {
        openSettings();
        device.scrollToEnd("settings_scrollview").tap("settings_btn_console");
        // Turns each adapter item into "type text", newest first, e.g. "event Settings console
        // click" for the tap that just opened the console.
        ListView list = (ListView) device.find("console_logs_list");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Log log = (Log) list.getAdapter().getItem(i);
            rows.add(log.getLogTypeAsString() + " " + log.getLog());
        }
        assertEquals("event Settings console click", rows.get(0));
        int settingsView = rows.indexOf("view Settings");
        int login = rows.indexOf("event Login login click");
        // Finds the first row for the authenticate request; the loop stops once request turns
        // non-negative, and -1 means none was found.
        int request = -1;
        for (int i = 0; i < rows.size() && request < 0; i++) {
            request = rows.get(i).startsWith("post URL: http://127.0.0.1:8089/api/v1/member/authenticate") ? i : -1;
        }
        // Newest first, so the indexes run settings view, then the request, then the login click:
        // the click came before its request, which came before settings was viewed; 0 <
        // settingsView also rules out -1.
        assertTrue(rows.toString(), 0 < settingsView && settingsView < request && request < login);
    }

    @Test
    public void aRadialNavMadeInCodeHoldsItsButtons() {
        // A RadialNav built with only a context still inflates a single child that holds the home
        // button.
        RadialNav nav = new RadialNav(device.activity());
        assertEquals(1, nav.getChildCount());
        assertNotNull(nav.findViewById(R.id.btnHome));
    }
}

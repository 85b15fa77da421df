/*
 * Tests the alerts screen, named triggers in its view ids, through the UI against seeded ApiServer
 * members picked by short name. The helpers sign in from login, open the alerts pane, read the
 * home count, the list rows and the three type-ahead offers, and add an alert through the domain
 * field. serverAlert creates alerts with a direct HTTP call using the stored token, outside any
 * screen. The tests cover listing, the empty state, adding by search or by domain, the ten-alert
 * limit, deleting by swipe, searching an alert's company, the help overlay and the onboarding
 * countdown.
 */
package net.raltevel.intro.alerts;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.raltevel.intro.R;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.device.Device;
import net.raltevel.intro.models.CountWrapper;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.activity.SearchFragment;
import net.raltevel.intro.views.activity.SyncFragment;
import net.raltevel.intro.views.controls.AddRow;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Alerts (the code's triggers) through the screens against the API stand-in. Seed: Ann has one
 * alert, for Evergreen Labs, where she reaches 22 people; Ben has none.
 */
public class AlertsTest extends AppTestCase {

    /** Home, as a member who has seen the app. */
    private Device home(String user) {
        // The flag makes start show login, so the typed credentials lead home; address and
        // password are both built from the short name.
        UserState.setSeenApp(true);
        return device.open().type("txtUsername", user + "@acme.example").type("txtPassword", user + "-secret").tap("btnLogin");
    }

    private Device alerts(String user) {
        return home(user).tap("home_triggers_pane");
    }

    /**
     * Checks every text against one snapshot of the screen, and a failure message prints that
     * whole snapshot.
     */
    private void assertShows(String... texts) {
        String screen = device.screen();
        for (String t : texts) {
            assertTrue(t + " not in:\n" + screen, screen.contains(t));
        }
    }

    private String homeCount() {
        return ((TextView) device.find("home_triggers_count_lbl")).getText().toString();
    }

    /**
     * Reads the label of the list item at position; a newly added alert shows at position 0.
     */
    private String row(int position) {
        return ((CountWrapper) ((ListView) device.find("triggers_list")).getAdapter().getItem(position)).getLabel();
    }

    private int rows() {
        return ((ListView) device.find("triggers_list")).getAdapter().getCount();
    }

    /**
     * Finds a type-ahead row by its id name through getIdentifier in the app's package and reads
     * it as an AddRow for its label.
     */
    private AddRow offer(String id) {
        return (AddRow) device.activity().findViewById(device.activity().getResources().getIdentifier(id, "id", device.activity().getPackageName()));
    }

    private Device addDomain(String domain) {
        // A search term with no match brings up the domain field, as the no-match test shows; the
        // domain is then sent with the enter key.
        return device.type("triggers_search_txt", "zzz").type("triggers_domain_txt", domain).enter("triggers_domain_txt");
    }

    /** An alert made on the server outside this screen, as the member's other device would. */
    private void serverAlert(String domain) throws IOException {
        // Calls create_trigger directly with the session token; any status other than 200 fails
        // the test.
        URL url = new URL(ApiServer.apiUrl() + "member/create_trigger/" + domain + "?v=1&token=" + UserState.getAuthToken());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void homeSumsTheMatchesAndTheAlertsScreenListsThem() {
        home("ann");
        // Home shows the matches summed over all alerts: one alert with 22 gives 22.
        assertEquals("22", homeCount());

        device.tap("home_triggers_pane");
        assertShows("Alerts", "Evergreen Labs", "22");
        assertEquals(1, rows());
        assertFalse(device.isShown("triggers_empty_lbl"));
    }

    @Test
    public void aMemberWithoutAlertsSeesTheEmptyLabel() {
        alerts("ben");

        assertTrue(device.isShown("triggers_empty_lbl"));
        assertFalse(device.isShown("triggers_list"));
        assertShows("You have no alerts yet.");
    }

    @Test
    public void typingOffersUpToThreeCompaniesAndAnAddButtonCreatesThatOnesAlert() {
        // Typing "e" fills the top, middle and bottom offers and leaves the domain field hidden.
        alerts("ann").type("triggers_search_txt", "e");

        assertEquals("Evergreen Labs", offer("triggers_type_ahead_row_top").getLabel());
        assertEquals("Acme Robotics", offer("triggers_type_ahead_row_middle").getLabel());
        assertEquals("Birchwood Bank", offer("triggers_type_ahead_row_bottom").getLabel());
        assertFalse(device.isShown("triggers_domain_txt"));

        device.tap("row_add_btn"); // the bottom row's, drawn last
        assertShows("The alert has been added.");
        // The new alert goes to the top of the list, the offers hide and the search box empties.
        assertEquals("Birchwood Bank", row(0));
        assertEquals(2, rows());
        assertFalse(offer("triggers_type_ahead_row_top").isShown());
        assertEquals("", ((EditText) device.find("triggers_search_txt").findViewById(R.id.textField)).getText().toString());

        // Home adds Birchwood's matches to Evergreen's 22.
        device.tap("modal_close_iv").back();
        assertEquals("26", homeCount());
    }

    @Test
    public void aTextHoldingAHashIsSearchedWhole() {
        // The whole text, hash included, is searched and matches nothing, so only the not-found
        // label shows.
        alerts("ann").type("triggers_search_txt", "Acme #1");
        assertTrue(device.isShown("triggers_not_found_lbl"));
        assertFalse(offer("triggers_type_ahead_row_top").isShown());
    }

    @Test
    public void noMatchOffersTheDomainFieldWhereABadDomainIsRefusedAndAGoodOneAdded() {
        alerts("ann").type("triggers_search_txt", "zzz");
        assertTrue(device.isShown("triggers_not_found_lbl"));
        assertFalse(offer("triggers_type_ahead_row_top").isShown());

        // An invalid domain is refused with a message naming it, and the list keeps its one row.
        device.type("triggers_domain_txt", "not a domain").enter("triggers_domain_txt");
        assertShows("not a domain is not a valid domain.");
        assertEquals(1, rows());

        // After the modal is closed a valid domain is added at the top and the domain field hides
        // again.
        device.tap("modal_close_iv").type("triggers_domain_txt", "newco.example").enter("triggers_domain_txt");
        assertShows("The alert has been added.");
        assertEquals("newco.example", row(0));
        assertFalse(device.isShown("triggers_domain_txt"));
    }

    @Test
    public void withTenAlertsTheEleventhShowsTheLimitAndIsNotSent() throws IOException {
        home("ann");
        // Eight more on the server, d2 to d9; with the seeded one and d10 added on screen the
        // member has ten.
        for (int i = 2; i <= 9; i++) {
            serverAlert("d" + i + ".example");
        }
        device.tap("home_triggers_pane");
        addDomain("d10.example").tap("modal_close_iv");
        assertEquals(10, rows());

        // The eleventh is refused both by domain and by an offer's add button.
        addDomain("d11.example");
        assertShows("You have reached the maximum number of alerts.");
        device.tap("modal_close_iv").type("triggers_search_txt", "e").tap("row_add_btn");
        assertShows("You have reached the maximum number of alerts.");

        // Reopening the screen from home still lists ten, so neither refused alert was created on
        // the server.
        device.tap("modal_close_iv").back().tap("home_triggers_pane");
        assertEquals(10, rows());
    }

    @Test
    public void swipingARowOpenAndTappingDeleteRemovesTheAlert() {
        // The swipe opens the row and shows its delete button.
        alerts("ann").swipeRow("triggers_list", 0).tap("row_delete_btn");

        assertShows("The alert has been deleted.");
        assertTrue(device.isShown("triggers_empty_lbl"));

        // Gone on the server too: home counts nothing and a new alerts screen lists nothing.
        device.tap("modal_close_iv").back();
        assertEquals("0", homeCount());
        device.tap("home_triggers_pane");
        assertTrue(device.isShown("triggers_empty_lbl"));
    }

    @Test
    public void tappingAnAlertSearchesItsCompany() {
        alerts("ann").tapRow("triggers_list", 0);

        Fragment top = device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content);
        assertTrue(top instanceof SearchFragment);
        // The search opens with a company_id query built from the alert's company and the company
        // name as its display text.
        assertEquals("company_id:c5", top.getArguments().getString("search_query"));
        assertEquals("Evergreen Labs", top.getArguments().getString("search_text"));
    }

    @Test
    public void theHelpOverlayStepsThroughAndLeavesTheScreenAsItWas() {
        alerts("ann");
        // A second alert is added before the help opens, so the end state shows the help did not
        // drop it.
        addDomain("newco.example").tap("modal_close_iv").tap("btnHeaderRight");
        assertTrue(device.isShown("triggers_search_txt"));

        // Each tap moves the overlay one page on; the second page fills the top offer with a
        // sample label and the third shows the domain field.
        device.tapAt(160, 300).tapAt(160, 300);
        assertEquals("Who@", offer("triggers_type_ahead_row_top").getLabel());
        device.tapAt(160, 300);
        assertTrue(device.isShown("triggers_domain_txt"));
        // Two more taps end the help, and the domain field hides again.
        device.tapAt(160, 300).tapAt(160, 300);

        assertFalse(device.isShown("triggers_domain_txt"));
        // The member's alerts as they are now, the one just added too.
        assertEquals(2, rows());
        assertEquals("Evergreen Labs", row(0));
        assertEquals("newco.example", row(1));
        // The search box looks companies up again.
        device.type("triggers_search_txt", "acme");
        assertEquals("Acme Robotics", offer("triggers_type_ahead_row_top").getLabel());
    }

    @Test
    public void aScreenOpenedOverTheHelpLeavesTheSearchBoxWorkingAndTheHelpStartsAgain() {
        alerts("ann").tap("btnHeaderRight").tapAt(160, 300);
        // A screen opened over the help's second page, then left with back, must leave the search
        // box working and restart the help.
        ViewManager.go(new SyncFragment());
        device.pause(350).back();

        device.type("triggers_search_txt", "acme");
        assertEquals("Acme Robotics", offer("triggers_type_ahead_row_top").getLabel());
        // From its first page: the second tap is the add step, not the domain one.
        device.tap("btnHeaderRight").tapAt(160, 300).tapAt(160, 300);
        assertFalse(device.isShown("triggers_domain_txt"));
    }

    @Test
    public void theOnboardingAlertsCountDownTheCompaniesToAddAndDoneGoesHome() {
        // A first sign-in passes the sync and invite steps, skipping each, and reaches the
        // onboarding alerts.
        signIn("ann@acme.example", "ann-secret").tap("sync_not_now_btn").tap("invite_skip_btn").tapText("Skip")
                .tap("invite_friends_send_btn").tapText("Skip");
        // With one alert already the countdown asks for 9 more.
        assertShows("Choose Companies", "Add 9 more companies", "Evergreen Labs");

        // Adding one company lowers the countdown from 9 to 8 and lists it.
        device.type("triggers_search_txt", "cobalt").tap("row_add_btn");
        assertShows("Add 8 more companies", "Cobalt Health");

        // Done leaves onboarding for home, whose count now includes the new alert.
        device.tap("modal_close_iv").tap("triggers_done_btn");
        assertShows("Browse your network by");
        // Evergreen's 22 and Cobalt's 3.
        assertEquals("25", homeCount());
    }
}

/*
 * Drives the account screens through the Device helper inherited from AppTestCase: start routing,
 * registering, logging in, password reset, the help menu, screen recreation and two small view and
 * model checks. Most tests open the app, tap and type by view id name or visible text, and then
 * read either the fragment holding root_content or the rendered screen text. Expected messages are
 * built from the app's own string resources with their format arguments, so the assertions follow
 * the resource texts. ApiServer supplies the seeded members and records side effects such as
 * verification links. closeApp closes the device after every test, so the next one starts from a
 * new open.
 */
package net.raltevel.intro.account;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import net.raltevel.intro.R;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.device.AppTestCase;
import net.raltevel.intro.models.Session;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.views.activity.FaqFragment;
import net.raltevel.intro.views.activity.HomeFragment;
import net.raltevel.intro.views.activity.IntroTourFragment;
import net.raltevel.intro.views.activity.LegalFragment;
import net.raltevel.intro.views.activity.LoginFragment;
import net.raltevel.intro.views.activity.SyncIntroFragment;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start routing, registering, logging in, password reset and the help menu, against the API stand-in. */
public class AccountTest extends AppTestCase {

    /**
     * JUnit runs this after every test, failed ones included, so an open activity never carries
     * over into the next test.
     */
    @After
    public void closeApp() {
        device.close();
    }

    /**
     * Tells which screen the app routed to by returning the fragment that currently occupies
     * root_content; it is null when nothing is attached there.
     */
    private Fragment top() {
        return device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    /**
     * Resolves the string through the running activity and fills its placeholders from args, e.g.
     * login_reset_success with the typed address, so each expectation matches what the app
     * renders.
     */
    private String text(int id, Object... args) {
        return device.activity().getString(id, args);
    }

    /**
     * Relies on a fresh start landing on the intro tour, as StartTest checks, and taps the tour's
     * login button from there.
     */
    private void openLogin() {
        device.open().tap("intro_tour_login_btn");
    }

    @Test
    public void startRoutesByTokenAndFirstRunAndShowsTheSessionBadges() {
        // A first sign-in lands on the sync intro, and a reopen keeps it there while the seen-app
        // flag is still unset.
        signIn("ann@acme.example", "ann-secret");
        assertTrue(top() instanceof SyncIntroFragment);

        device.reopen(null);
        assertTrue(top() instanceof SyncIntroFragment);

        // With the token kept and the seen-app flag now set, the next start routes to home instead
        // of the sync intro.
        UserState.setSeenApp(true);
        device.reopen(null);
        assertTrue(top() instanceof HomeFragment);
        // Ann has one unread request in the stand-in's inbox and none in her outbox.
        assertTrue(device.isShown("radial_nav_inbox_badge"));
        assertEquals("1", ((android.widget.TextView) device.find("radial_nav_inbox_badge")).getText().toString());
        assertFalse(device.isShown("radial_nav_outbox_badge"));
    }

    @Test
    public void registerGoesToLoginWithTheSuccessMessage() {
        // Fills all four register fields and submits; success returns to login showing the success
        // message together with the new address.
        device.open().tap("intro_tour_register_btn")
                .type("txtFirstName", "Zoe").type("txtLastName", "Quinn")
                .type("txtUsername", "zoe@evergreen.example").type("txtPassword", "zoe-secret")
                .tap("btnRegister");

        assertTrue(top() instanceof LoginFragment);
        String screen = device.screen();
        assertTrue(screen.contains(text(R.string.register_success_register)));
        assertTrue(screen.contains("zoe@evergreen.example"));
        // Checks the server side as well as the screen: a non-null verification link means the
        // registration reached ApiServer.
        assertNotNull(ApiServer.verificationLink("zoe@evergreen.example"));
    }

    @Test
    public void registerShowsFieldErrorsTheFreemailWarningAndAnExistingAddress() {
        // Submitting an empty form shows all four required-field errors at once, not only the
        // first one.
        device.open().tap("intro_tour_register_btn").tap("btnRegister");
        String screen = device.screen();
        assertTrue(screen.contains(text(R.string.error_email_required)));
        assertTrue(screen.contains(text(R.string.error_first_name_required)));
        assertTrue(screen.contains(text(R.string.error_last_name_required)));
        assertTrue(screen.contains(text(R.string.error_password_required)));

        // Filled but malformed values switch the address and password errors from required to
        // invalid.
        device.type("txtUsername", "zoe@").type("txtPassword", "abc").tap("btnRegister");
        screen = device.screen();
        assertTrue(screen.contains(text(R.string.error_email_invalid)));
        assertTrue(screen.contains(text(R.string.error_password_invalid)));

        // The business-address warning appears when focus leaves the field, not on submit, and a
        // non-freemail domain removes it again.
        device.type("txtUsername", "zoe@gmail.com").leave("txtUsername");
        assertTrue(device.screen().contains(text(R.string.error_email_business_email_preferred)));
        device.type("txtUsername", "zoe@evergreen.example").leave("txtUsername");
        assertFalse(device.screen().contains(text(R.string.error_email_business_email_preferred)));

        // Valid input for an address that already exists passes the local checks and gets the
        // server's existing-username message.
        device.type("txtFirstName", "Ann").type("txtLastName", "Lee")
                .type("txtUsername", "ann@acme.example").type("txtPassword", "new-secret").tap("btnRegister");
        assertTrue(device.screen().contains(text(R.string.exception_existing_username_message)));
    }

    @Test
    public void loginFormErrorsThenThreeWrongPasswordsOfferAReset() {
        openLogin();
        // Both fields empty gives the required error; malformed values then give the
        // credentials-invalid error instead.
        device.tap("btnLogin");
        assertTrue(device.screen().contains(text(R.string.error_form_required)));
        device.type("txtUsername", "ann@acme").type("txtPassword", "abc").tap("btnLogin");
        assertTrue(device.screen().contains(text(R.string.error_credentials_invalid)));

        // Wrong password, first of three: this one and the second show the login exception modal,
        // which is closed each time.
        device.type("txtUsername", "ann@acme.example").type("txtPassword", "wrong-secret").tap("btnLogin");
        assertTrue(device.screen().contains(text(R.string.exception_login_message)));
        device.tap("modal_close_iv").tap("btnLogin").tap("modal_close_iv");
        // After two failures the bad-login notice is still absent; it appears only on the third
        // failure.
        assertFalse(device.screen().contains(text(R.string.login_notification_bad_login_message)));
        device.tap("btnLogin");
        assertTrue(device.screen().contains(text(R.string.login_notification_bad_login_message)));

        // The notice's action asks for a reset of the typed address, confirms it by name and
        // leaves the member without a token.
        device.tapText(text(R.string.login_notification_bad_login_action));
        assertTrue(device.screen().contains(text(R.string.login_reset_success, "ann@acme.example")));
        assertNull(UserState.getAuthToken());
    }

    @Test
    public void unverifiedMemberGetsTheVerifyBoxWhoseActionResendsTheEmail() {
        // Correct credentials for an unverified member keep the app on login with the verify
        // message and store no token.
        signIn("eve@dunmore.example", "eve-secret");
        assertTrue(top() instanceof LoginFragment);
        assertTrue(device.screen().contains(text(R.string.login_validation_message, "eve@dunmore.example")));
        assertNull(UserState.getAuthToken());

        // The verify box's action resends the email and confirms it with the address filled in.
        device.tapText(text(R.string.login_validation_action));
        assertTrue(device.screen().contains(text(R.string.login_validation_success, "eve@dunmore.example")));
    }

    @Test
    public void helpResetPasswordChecksTheAddressThenAsksTheServer() {
        openLogin();
        // Reset from the help menu checks the address format locally first, so a malformed value
        // shows the invalid-email error.
        device.type("txtUsername", "not-an-address").tap("btnHelp").tapText(text(R.string.login_help_reset_password));
        assertTrue(device.screen().contains(text(R.string.error_email_invalid)));

        // A well-formed but unknown address goes on to the server and gets its
        // nonexistent-username message.
        device.type("txtUsername", "nobody@acme.example").tap("btnHelp").tapText(text(R.string.login_help_reset_password));
        assertTrue(device.screen().contains(text(R.string.exception_nonexistent_username_message)));

        // The error modal is closed first; a known address then gets the reset confirmation naming
        // it.
        device.tap("modal_close_iv").type("txtUsername", "ben@acme.example")
                .tap("btnHelp").tapText(text(R.string.login_help_reset_password));
        assertTrue(device.screen().contains(text(R.string.login_reset_success, "ben@acme.example")));
    }

    @Test
    public void usernameErrorsOfLoginAndResetShowOnTheUsernameField() {
        openLogin();
        // Login's required error and reset's invalid error both land on txtUsername while
        // txtPassword stays without an error.
        device.type("txtPassword", "ann-secret").tap("btnLogin");
        assertEquals(text(R.string.error_form_required), shownError("txtUsername"));
        assertNull(shownError("txtPassword"));

        device.type("txtUsername", "not-an-address").tap("btnHelp").tapText(text(R.string.login_help_reset_password));
        assertEquals(text(R.string.error_email_invalid), shownError("txtUsername"));
        assertNull(shownError("txtPassword"));
    }

    /**
     * Returns the field's message only while the error is visible, so a hidden old message reads
     * as null.
     */
    private String shownError(String field) {
        RalteVelTextfield textfield = (RalteVelTextfield) device.find(field);
        return textfield.isErrorVisible() ? textfield.getErrorMessage() : null;
    }

    @Test
    public void screensRestoredInANewProcessStillReachTheApi() {
        signIn("ann@acme.example", "ann-secret");
        UserState.setSeenApp(true);
        // Reopening first means the state saved below belongs to the home screen.
        device.reopen(null);
        // The process ends with the screens' state saved: a new one starts with no API settings.
        for (String setting : new String[] {"sApiToken", "sBaseUrl", "sApiVersion", "sClientPlatform"}) {
            // Nulls each of Api's four static settings by reflection; the application's onCreate
            // then runs again before the activity is recreated.
            ReflectionHelpers.setStaticField(Api.class, setting, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
        // Recreating through the device's controller restores the fragments from saved state
        // instead of routing again; idle lets posted work finish before the checks.
        ReflectionHelpers.<ActivityController<?>>getField(device, "mController").recreate();
        device.idle();

        // The restored home screen still reaches the API, as the inbox badge loaded afresh shows.
        assertTrue(top() instanceof HomeFragment);
        assertTrue(device.isShown("radial_nav_inbox_badge"));
        assertEquals("1", ((TextView) device.find("radial_nav_inbox_badge")).getText().toString());
    }

    @Test
    public void helpMenuOpensFaqTermsSupportAndTheTour() {
        openLogin();
        // FAQ answers start collapsed, and a tap on a question toggles its answer open and then
        // closed again.
        device.tap("btnHelp").tapText(text(R.string.login_help_faq));
        assertTrue(top() instanceof FaqFragment);
        String answer = "Your address book is uploaded";
        assertFalse(device.screen().contains(answer));
        device.tapText("What happens when I sync my contacts?");
        assertTrue(device.screen().contains(answer));
        device.tapText("What happens when I sync my contacts?");
        assertFalse(device.screen().contains(answer));
        // Header back returns to login, so the next help menu opens from there.
        device.tap("btnHeaderBack");

        device.tap("btnHelp").tapText(text(R.string.login_help_terms_and_privacy));
        assertTrue(top() instanceof LegalFragment);
        // Terms and privacy load a bundled HTML asset into the WebView rather than a remote page.
        assertEquals("file:///android_asset/legal.html", ((WebView) device.find("vWeb")).getUrl());
        device.tap("btnHeaderBack");

        device.tap("btnHelp").tapText(text(R.string.login_help_support));
        // Support opens no screen of its own: it fires a VIEW intent at the support URL, found in
        // device.opened() as action and URI in one string.
        assertTrue(device.opened().contains("android.intent.action.VIEW http://127.0.0.1:8089/support"));

        device.tap("btnHelp").tapText(text(R.string.login_help_tour));
        // The tour entry goes back to the intro tour fragment.
        assertTrue(top() instanceof IntroTourFragment);
    }

    @Test
    public void aShownModalComesBackWhenTheScreenIsRecreated() {
        openLogin();
        device.type("txtUsername", "ann@acme.example").type("txtPassword", "wrong-secret").tap("btnLogin");
        // Recreating while the login error modal is up brings the modal back, and it still closes
        // normally afterwards.
        ReflectionHelpers.<ActivityController<?>>getField(device, "mController").recreate();
        device.idle();
        assertTrue(device.screen().contains(text(R.string.exception_login_message)));
        device.tap("modal_close_iv");
        assertFalse(device.screen().contains(text(R.string.exception_login_message)));
    }

    @Test
    public void theLoaderRunsWhatIsQueuedAfterAFailedShowAndAHideBeforeAnyShow() {
        openLogin();
        // Built in code and not yet attached, so the first queued expand fails.
        RalteVelLoading loading = new RalteVelLoading(device.activity());
        // Not yet in a layout: the expand fails.
        loading.enqueueExpand();
        ((ViewGroup) device.activity().getWindow().getDecorView()).addView(loading);
        // This collapse comes before any successful expand; after idling, the last queued step, an
        // expand, still leaves the loader extended.
        loading.enqueueCollapse();
        loading.enqueueExpand();
        device.idle();
        assertTrue(loading.isExtended());
    }

    @Test
    public void aSessionWithoutMemberDataKeepsWhatIsSetOnIt() {
        // Fresh Session objects without member data still return what their setters stored, one
        // field per object.
        Session counted = new Session();
        counted.setContactCount(12);
        assertEquals(12, counted.getContactCount());

        Session badged = new Session();
        badged.setInboxBadgeCount(2);
        assertEquals(2, badged.getInboxBadgeCount());

        Session known = new Session();
        known.setId("p1");
        assertEquals("p1", known.getId());
    }
}

package net.raltevel.intro.sync;

import org.junit.After;
import org.junit.Test;

import net.raltevel.intro.device.AppTestCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens after a member's first login, against the API stand-in. */
public class OnboardingTest extends AppTestCase {

    @After
    public void closeApp() {
        device.close();
    }

    @Test
    public void memberWithCoworkersMovesOnToInviteCoworkers() {
        signIn("ann@acme.example", "ann-secret").tap("sync_not_now_btn");

        assertTrue(device.screen().contains("Invite your coworkers"));
    }
}

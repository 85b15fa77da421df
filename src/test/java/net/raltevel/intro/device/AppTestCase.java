package net.raltevel.intro.device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/**
 * Base of the tests that run the app against the API stand-in: the stand-in is started in this
 * process once and put back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Device device;

    @Before
    public void startServer() {
        ApiServer.start();
        ApiServer.reset();
        device = new Device();
    }

    /** Opens the app and logs in through the tour's login screen. */
    protected Device signIn(String username, String password) {
        device.open().tap("intro_tour_login_btn")
                .type("txtUsername", username)
                .type("txtPassword", password)
                .tap("btnLogin");
        return device;
    }
}

package net.raltevel.intro.device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.utility.ViewManager;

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
        // Each test is a fresh process: the app's statics start as a new install has them (the
        // fake clock starts again too, so an older transition time would hold back navigation).
        ReflectionHelpers.setStaticField(ViewManager.class, "timeOfLastTransition", 0L);
        ReflectionHelpers.setStaticField(Api.class, "sApiToken", null);
        ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    /** Holds the stand-in's answers, as a slow network would, until the latch is counted down (a minute at most). */
    protected static CountDownLatch holdServer() throws InterruptedException {
        final Object lock = ReflectionHelpers.getStaticField(ApiServer.class, "LOCK");
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (lock) {
                held.countDown();
                try {
                    release.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
        return release;
    }
}

/*
 * Checks under Robolectric that opening the app on a fresh device puts the intro tour fragment in
 * the root content container and shows the tour's login button.
 */
package net.raltevel.intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.raltevel.intro.device.Device;
import net.raltevel.intro.views.activity.IntroTourFragment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartShowsTheIntroTour() {
        Device device = new Device().open();

        assertTrue(device.activity().getSupportFragmentManager().findFragmentById(R.id.root_content) instanceof IntroTourFragment);
        assertTrue(device.isShown("intro_tour_login_btn"));
    }
}

/*
 * Supplies the five pages of the intro tour to a pager. The pager calls getItem with an index and
 * gets back a new fragment for that page. FragmentStatePagerAdapter may destroy pages that are off
 * screen and ask for them again later, so each call builds a fresh instance.
 */
package net.raltevel.intro.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.views.fragments.IntroTourAnalytics;
import net.raltevel.intro.views.fragments.IntroTourGetIntros;
import net.raltevel.intro.views.fragments.IntroTourNetwork;
import net.raltevel.intro.views.fragments.IntroTourWhatIs;
import net.raltevel.intro.views.fragments.IntroTourYourData;

public class IntroTourAdapter extends FragmentStatePagerAdapter {
    public IntroTourAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Stays null for any index outside 0 to 4; that case is only logged.
        Fragment f = null;

        switch (i) {
            case 0:
                f = new IntroTourWhatIs();
                break;
            case 1:
                f = new IntroTourGetIntros();
                break;
            case 2:
                f = new IntroTourNetwork();
                break;
            case 3:
                f = new IntroTourYourData();
                break;
            case 4:
                f = new IntroTourAnalytics();
                break;
            default:
                Logging.log("Invalid value pass to IntroTourAdapter getItem", Log.LogType.LOG_TYPE_ERROR);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem, so the pager never asks for an index that
        // yields null.
        return 5;
    }
}

/*
 * Presents a paged intro tour with a row of indicator dots and register and login buttons.
 * onCreateView inflates the layout, attaches the pager adapter, collects each child of the dot
 * container in order, styles the login text, then wires both buttons and the page-change listener.
 * On each page selection the dot at the same index turns orange and all the others turn gray, so
 * dots are matched to pages purely by position. The buttons only log an event and hand off to
 * ViewManager.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.IntroTourAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;

public class IntroTourFragment extends AbstractFragment {

    private View mIntroTour;
    private ViewPager mViewPager;

    // Custom pager adapter
    private IntroTourAdapter mAdapter;

    private RalteVelButton mRegisterButton;
    private RalteVelButton mLoginButton;

    // Array of pager dots
    private ArrayList<View> mDots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mIntroTour = inflater.inflate(R.layout.fragment_intro_tour, container, false);

        // Bind to controls
        mRegisterButton = (RalteVelButton) mIntroTour.findViewById(R.id.intro_tour_register_btn);
        mLoginButton = (RalteVelButton) mIntroTour.findViewById(R.id.intro_tour_login_btn);
        mViewPager = (ViewPager) mIntroTour.findViewById(R.id.intro_tour_view_pager);

        // Initialize page adapter
        mAdapter = new IntroTourAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Get page dots
        ViewGroup dotContainer = (ViewGroup) mIntroTour.findViewById(R.id.intro_tour_dot_container);
        mDots = new ArrayList<>();
        // Dots are kept in child order so that index i stands for page i in highLightDot.
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            mDots.add(dotContainer.getChildAt(i));
        }

        customizeUi();

        wireRegister();
        wireLogin();
        wirePager();

        return mIntroTour;
    }

    @Override
    protected String viewName() {
        return "Intro Tour";
    }

    private void customizeUi() {
        // Customize login text
        String loginStr = resString(R.string.intro_tour_login);
        // The text before the first newline is colored orange; everything from that point on, the
        // newline included, is blue and underlined. For example, with a first line of 16
        // characters, 0 to 16 is orange and 16 to the end is blue. With no newline the whole
        // string is orange and the blue range is empty.
        String topLoginStr = loginStr.split("\n")[0];
        SpannableString span  = new SpannableString(loginStr);
        span.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_orange_color)), 0, topLoginStr.length(), 0);
        span.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)), topLoginStr.length(), loginStr.length(), 0);
        span.setSpan(new UnderlineSpan(), topLoginStr.length(), loginStr.length(), 0);
        mLoginButton.setText(span);

    }

    private void wireRegister() {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logging.logEvent(viewName(), "register", "click");
                ViewManager.register();
            }
        });
    }

    private void wireLogin() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logging.logEvent(viewName(), "login", "click");
                ViewManager.login();
            }
        });
    }

    private void wirePager() {
        // The scroll callbacks are left empty; only selection drives the dots.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index is logged before the dots are updated.
                Logging.logEvent(viewName(), "tour", "scrolled to " + position);

                // Set page dots
                highLightDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Repaints every dot on each call instead of tracking the previous one; an index outside the
     * dot range leaves all dots gray.
     */
    private void highLightDot(int index) {
        for (int i = 0; i < mDots.size(); i++) {
            if (i == index) {
                ViewUtility.setBackground(mDots.get(i), R.drawable.shape_circle_orange);
            } else {
                ViewUtility.setBackground(mDots.get(i), R.drawable.shape_circle_gray);
            }
        }
    }
}

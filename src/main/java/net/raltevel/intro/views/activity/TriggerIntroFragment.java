/*
 * Intro variant of TriggerFragment that counts down toward adding ten companies. The label shows
 * how many remain, the done button turns from gray to blue once ten triggers exist, and done goes
 * to ViewManager.home.
 */
package net.raltevel.intro.views.activity;

import android.view.View;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;

public class TriggerIntroFragment extends TriggerFragment {
    /**
     * Target number of companies used for the countdown label and the button colour.
     */
    private final int LEFT_TO_ADD = 10;

    @Override
    protected String viewName() {
        return "Trigger Intro";
    }

    @Override
    protected void customizeUi() {
        super.customizeUi();

        mLeftToAddLbl.setText(resString(R.string.triggers_companies_to_add, LEFT_TO_ADD));
        mTopContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLblSubheader.getLayoutParams();
        // Only the top margin changes; the other margins are kept.
        lp.setMargins(lp.leftMargin, ViewUtility.pxToDp(15), lp.rightMargin, lp.bottomMargin);

        setHeaderText(resString(R.string.triggers_intro_title));
    }

    @Override
    protected void handleDone() {
        ViewManager.home();
    }

    @Override
    protected void handleDoneBinding() {
        super.handleDoneBinding();

        // display how many companies user has left to add
        int companiesLeft = LEFT_TO_ADD - mDataTriggers.size();

        if (companiesLeft > 0) {
            ViewUtility.setBackground(mDoneBtn, R.drawable.shape_button_gray);
        } else {
            companiesLeft = 0;
            ViewUtility.setBackground(mDoneBtn, R.drawable.shape_button_blue);
        }

        mLeftToAddLbl.setText(resString(R.string.triggers_companies_to_add, companiesLeft));
    }
}

/*
 * Shows a static FAQ screen: it inflates the layout, makes the header's left button go back, and
 * makes each collapsible panel that sits directly in the FAQ container open or close when tapped.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.CollapsePanel;
import net.raltevel.intro.views.controls.RalteVelHeader;

public class FaqFragment extends AbstractFragment {
    private View mFaqView;
    private RalteVelHeader mVRalteVelHeader;
    private ViewGroup mFaqContainer;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFaqView = inflater.inflate(R.layout.fragment_faq, container, false);
        mVRalteVelHeader = (RalteVelHeader)mFaqView.findViewById(R.id.faq_header);
        mFaqContainer = (ViewGroup)mFaqView.findViewById(R.id.faq_container);

        wireHeader();
        wirePanels();

        return mFaqView;
    }

    @Override
    protected String viewName() {
        return "FAQ";
    }

    private void wireHeader() {
        mVRalteVelHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    /**
     * Only direct children of the container are checked, so a CollapsePanel nested inside another
     * child view gets no click listener.
     */
    private void wirePanels() {
        for(int i=0; i<mFaqContainer.getChildCount(); i++) {
            View v = mFaqContainer.getChildAt(i);
            if(v instanceof CollapsePanel) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logging.logEvent(viewName(), "panel", "click");
                        ((CollapsePanel)view).toggle();
                        // The container is redrawn and laid out again after the toggle, so the
                        // panels below move to match the new height.
                        mFaqContainer.invalidate();
                        mFaqContainer.requestLayout();
                    }
                });
            }
        }
    }
}

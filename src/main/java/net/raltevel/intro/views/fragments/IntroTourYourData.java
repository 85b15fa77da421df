/*
 * Tour page that inflates its layout, colours and underlines the footer label from "click here" to
 * the end of the string, and makes the label open an FAQ screen. onCreateView finds the label
 * before customizeUi and wireFaq run, since both use mBodyLabel.
 */
package net.raltevel.intro.views.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.activity.FaqFragment;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class IntroTourYourData extends Fragment {

    private RalteVelTextView mBodyLabel;

    private View mYourData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mYourData = inflater.inflate(R.layout.fragment_intro_tour_your_data, container, false);

        mBodyLabel = (RalteVelTextView) mYourData.findViewById(R.id.intro_tour_footer_lbl);

        customizeUi();
        wireFaq();

        return mYourData;
    }

    private void customizeUi() {
        Resources res = getResources();
        String message = res.getString(R.string.intro_tour_your_data_body_six);

        // The span runs from "click here" to the end of the message. For "To learn more click
        // here", 24 characters, it covers 14 to 24. If the phrase is absent, indexOf gives -1 and
        // setSpan throws an IndexOutOfBoundsException.
        int startIndex = message.indexOf("click here");
        int end = message.length();

        Spannable span = new SpannableString(message);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour span; the
        // underline below uses the same range and flags.
        span.setSpan(new ForegroundColorSpan(res.getColor(R.color.raltevel_orange_color)), startIndex, end,
                     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UnderlineSpan(), startIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBodyLabel.setText(span);
    }

    private void wireFaq() {
        // The listener covers the whole label, not only the underlined part, and each click
        // creates a new FaqFragment that is handed to ViewManager.go.
        mBodyLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FaqFragment faq = new FaqFragment();

                ViewManager.go(faq);
            }
        });
    }
}

/*
 * Shows a legal page in a WebView, loading the address stored under the "legal" key of
 * SystemProperties, with a header back button that logs the tap and returns to the previous
 * screen. onCreateView inflates the layout, finds both controls, starts the page load and then
 * wires the header, so every control exists before a listener touches it.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.SystemProperties;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelHeader;

public class LegalFragment extends AbstractFragment {

    //--------------------------------------------------
    // Inner Class Variables & UI Controls
    //--------------------------------------------------
    private RalteVelHeader mVRalteVelHeader;
    private WebView mVWeb;
    private View mLegalView;

    //--------------------------------------------------
    // Inner Class Initialization
    //--------------------------------------------------

    public static LegalFragment newInstance() {
        // Takes no arguments and sets nothing, so it matches calling the constructor directly.
        return new LegalFragment();
    }

    //--------------------------------------------------
    // Inner Class Lifecycle
    //--------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLegalView = inflater.inflate(R.layout.fragment_legal, container, false);
        mVRalteVelHeader = (RalteVelHeader)mLegalView.findViewById(R.id.legal_header);
        mVWeb = (WebView)mLegalView.findViewById(R.id.vWeb);
        // Setting a WebViewClient makes this WebView open followed links itself instead of handing
        // them to another app.
        mVWeb.setWebViewClient(new WebViewClient());
        mVWeb.loadUrl(SystemProperties.read("legal"));

        wireHeader();
        return mLegalView;
    }

    @Override
    protected String viewName() {
        return "Legal";
    }

    //-----------------------------------------------
    // Wire
    //-----------------------------------------------

    private void wireHeader() {
        mVRalteVelHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged under the "Legal" view name before navigating away.
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }
}

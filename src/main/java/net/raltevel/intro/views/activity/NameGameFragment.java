/*
 * Shows, as a tappable list, the contacts that Contact.playNameGame returns for one member id.
 * newInstance stores the id in the arguments bundle. onCreateView inflates the views and builds
 * the adapter over mData. It then reads the id back and starts the load before wiring the header,
 * empty-button and row listeners. A reply with rows replaces mData in place and refreshes the
 * count label. An empty reply switches to the empty button, and a null id shows an error notice
 * without calling the service.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextView;

/**
 * Displays the contacts returned by the name game call for a member as a simple list.
 */
public class NameGameFragment extends AbstractFragment {

    private View              mNameGameView;
    private RalteVelHeader       mHeader;
    private RalteVelTextView     mHeaderCountLabel;
    private ListView          mNameGameListView;
    /**
     * Raw list shared with mAdapter; it must be changed in place (clear/addAll), because assigning
     * a new list would leave the adapter showing the old one.
     */
    private List              mData;
    private RalteVelAdapter      mAdapter;
    private RalteVelLoading      mLoadingView;
    private RalteVelButton       mEmptyButton;
    /**
     * Null when the fragment has no arguments or no "contact_id" entry; loadResults then skips the
     * service call.
     */
    private String            mDataMemberId;

    public static NameGameFragment newInstance(String memberId) {

        // package params in bundle
        Bundle args = new Bundle();
        // This key must match the one read back in onCreateView, or mDataMemberId stays null and
        // only the error notice appears.
        args.putString("contact_id", memberId);

        // create new
        NameGameFragment fragment = new NameGameFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get references
        mNameGameView               = inflater.inflate(R.layout.fragment_name_game, container, false);
        mHeader                     = (RalteVelHeader) mNameGameView.findViewById(R.id.name_game_header);
        mHeaderCountLabel           = (RalteVelTextView) mNameGameView.findViewById(R.id.name_game_header_count);
        mNameGameListView           = (ListView) mNameGameView.findViewById(R.id.name_game_list);
        mLoadingView                = (RalteVelLoading) mNameGameView.findViewById(R.id.name_game_loading);
        mEmptyButton                = (RalteVelButton) mNameGameView.findViewById(R.id.name_game_empty_button);

        // customize main ui (default no contacts)
        customizeUi();

        // initialize data
        mData       = new ArrayList();
        // The adapter is handed mData itself, so later changes to mData become visible after
        // notifyDataSetChanged.
        mAdapter    = new RalteVelAdapter<>(IntroApplication.getAppContext(), R.layout.row_name_game, mData);
        mNameGameListView.setAdapter(mAdapter);

        // get data id
        Bundle args = getArguments();
        if (args != null) {
            // The null default covers arguments that exist but lack the key.
            mDataMemberId = args.getString("contact_id", null);
        }

        // load data
        loadResults();

        // wire up events
        wireHeader();
        wireEmptyButton();
        wireListView();

        return mNameGameView;
    }

    @Override
    protected String viewName() {
        return "Name Game";
    }

    /**
     * Initializes the UI for this fragment
     */
    private void customizeUi() {

        // customize header text
        SpannableString headerString = new SpannableString(resString(R.string.name_game_title));
        // The smaller 12sp size covers everything after the first "NameGame".length() characters,
        // i.e. from index 8 to the end. The title resource must therefore be at least 8 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        headerString.setSpan(
                new AbsoluteSizeSpan(ViewUtility.sp(12)),
                "NameGame".length(),
                headerString.length(),
                0);
        mHeader.setText(headerString);

        // customize empty ui
        SpannableString emptyString = new SpannableString(resString(R.string.name_game_empty_message));
        // Colours from the last 's' in the message to its end. The message must contain an 's',
        // since lastIndexOf returns -1 otherwise and setSpan rejects a negative start.
        emptyString.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                emptyString.toString().lastIndexOf('s'),
                emptyString.length(),
                0);
        mEmptyButton.setText(emptyString);
    }

    /**
     * Sets up event listeners for the header UI element.
     */
    private void wireHeader() {

        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    /**
     * Sets up event listeners for the button displayed when no contacts are present.
     */
    private void wireEmptyButton() {

        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "empty", "click");
                ViewManager.sync();
            }
        });
    }

    /**
     * Sets up event listeners for the list view displaying the result of the name game call.
     */
    private void wireListView() {

        // The tapped position is used directly as an index into mData, the same list the adapter
        // was built over.
        mNameGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // log event
                Logging.logEvent(viewName(), "list", "click");

                // show detail view for contact
                Contact target  = (Contact) mData.get(position);
                ContactFragment frag = ContactFragment.newInstance(target, true, resString(R.string.contact_title_details));
                ViewManager.go(frag);
            }
        });
    }

    /**
     * Loads the data displayed in the list view in response to the name game call.
     */
    private void loadResults() {

        // fetch name game
        if (mDataMemberId == null) {
            // The loading indicator is never expanded on this path, so there is nothing to
            // collapse.
            NotificationManager.showError(resString(R.string.error_title_default), resString(R.string.error_message_default));
        } else {

            // show loading
            mLoadingView.enqueueExpand();

            // invoke api
            Contact.playNameGame(mDataMemberId, new SuccessCallback() {
                @Override
                public void onSuccess(Object response) {

                    // display contacts or "empty" state
                    if (((List<Contact>) response).size() > 0) {
                        // Clearing before adding makes each successful reply replace, not append
                        // to, any rows already shown.
                        mData.clear();
                        mData.addAll((List<Contact>) response);
                        mAdapter.notifyDataSetChanged();
                        // Concatenating with "" turns the int count into text, e.g. 5 rows show
                        // "5".
                        mHeaderCountLabel.setText("" + mData.size());
                    } else {
                        // An empty reply leaves mData, the adapter and the count label as they
                        // were; only visibility changes.
                        showNoResults();
                    }

                    // hide loading
                    mLoadingView.enqueueCollapse();
                }
            }, new ErrorCallback() {
                // A failed call leaves the list and the empty button unchanged; only the toast and
                // the collapse happen.
                @Override
                public void onError(RalteVelException exception) {

                    // show toast
                    ErrorHandler.processError(exception, resString(R.string.name_game_error_failed));

                    // hide loading
                    mLoadingView.enqueueCollapse();
                }
            });
        }
    }

    /**
     * Utility method for displaying the empty state.
     */
    private void showNoResults() {
        Logging.logEvent(viewName(), "list", "no contacts");
        // Visibility alone is switched here; the empty button's text was already set once in
        // customizeUi.
        mEmptyButton.setVisibility(View.VISIBLE);
        mNameGameListView.setVisibility(View.GONE);
    }
}

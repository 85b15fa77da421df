/*
 * Lists the user's recent searches and opens a search page for the tapped entry. onCreateView
 * binds an adapter to mData, styles the empty-state message, starts loadSearches and wires the
 * header, the empty buttons and the list. loadSearches fills mData on a non-empty result and shows
 * the list, or hides the list in favor of the empty container; either path collapses the loading
 * indicator. Both empty-state buttons lead home and the header's left button goes back.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import net.raltevel.intro.models.Search;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class RecentSearchesFragment extends AbstractFragment {

    private View mRecentSearchesView;
    private RalteVelHeader mHeader;
    private ListView mRecentSearchesList;
    private RalteVelAdapter mAdapter;
    /**
     * Raw list shared with the adapter; items are cast to Search when a row is tapped.
     */
    private ArrayList mData;
    private RalteVelLoading mLoadingView;
    private ViewGroup mEmptyContainer;
    private RalteVelTextView mEmptyLabel;
    private RalteVelButton mEmptyBrowseButton;
    private RalteVelButton mEmptySearchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRecentSearchesView = inflater.inflate(R.layout.fragment_recent_searches, container, false);
        mHeader = (RalteVelHeader)mRecentSearchesView.findViewById(R.id.recent_searches_header);
        mRecentSearchesList = (ListView)mRecentSearchesView.findViewById(R.id.recent_searches_list);
        mLoadingView = (RalteVelLoading)mRecentSearchesView.findViewById(R.id.recent_searches_loading);
        mEmptyContainer = (ViewGroup)mRecentSearchesView.findViewById(R.id.recent_searches_empty_container);
        mEmptyLabel = (RalteVelTextView)mEmptyContainer.findViewById(R.id.recent_searches_empty_lbl);
        mEmptyBrowseButton = (RalteVelButton)mEmptyContainer.findViewById(R.id.recent_searches_empty_browse_btn);
        mEmptySearchButton = (RalteVelButton)mEmptyContainer.findViewById(R.id.recent_searches_empty_search_btn);

        customizeEmptyContainer();

        mData = new ArrayList();
        // The adapter wraps mData directly, so refilling mData in place and notifying updates the
        // rows.
        mAdapter = new RalteVelAdapter(IntroApplication.getAppContext(), R.layout.row_recent_searches, mData);

        mRecentSearchesList.setAdapter(mAdapter);

        loadSearches();

        wireHeader();
        wireEmptyButtons();
        wireSearchesList();

        return mRecentSearchesView;
    }

    @Override
    protected String viewName() {
        return "Recent Searches";
    }

    private void customizeEmptyContainer() {

        // Highlight 'browsing' and 'search', and shrink the text from 'Try' onward to 70% of the standard size.
        String emptyMessage = resString(R.string.recent_searches_empty_message);
        // indexOf takes the first 'browsing' while lastIndexOf takes the last 'search', so any
        // earlier 'search' in the text stays uncolored.
        int browseIndex = emptyMessage.indexOf("browsing");
        int searchIndex = emptyMessage.lastIndexOf("search");
        Spannable span = new SpannableString(emptyMessage);
        // Each span runs from the match to its end, exclusive at both edges: a 'browsing' found at
        // index 10 colors indices 10 through 17.
        span.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)),
            browseIndex,
            browseIndex + "browsing".length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)),
            searchIndex, searchIndex + "search".length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.7f), emptyMessage.indexOf("Try"), emptyMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mEmptyLabel.setText(span);
    }

    private void wireEmptyButtons() {

        // Both buttons log the same event and go home, so the logs cannot tell them apart.
        mEmptyBrowseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "empty", "click");
                ViewManager.home();
            }
        });
        mEmptySearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "empty", "click");
                ViewManager.home();
            }
        });
    }

    private void wireSearchesList() {
        mRecentSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Logging.logEvent(viewName(), "list", "click");

                // Create a new search page and navigate to it.
                Search search = (Search)mData.get(position);
                // The tapped position indexes mData directly, and the stored query and label seed
                // the new search page.
                SearchFragment searchFragment = SearchFragment.newInstance(search.getQuery(), search.getLabel());
                ViewManager.go(searchFragment);
            }
        });
    }

    private void wireHeader() {

        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back" , "click");
                ViewManager.back();
            }
        });
    }

    private void loadSearches() {

        // Unlike the outbox, the indicator always expands here, and each callback collapses it.
        mLoadingView.enqueueExpand();

        Search.getRecentSearches(new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {

                // Update the adapter.
                if (((List)o).size() > 0) {
                    // Only a non-empty result replaces mData.
                    mData.clear();
                    mData.addAll((List)o);
                    mAdapter.notifyDataSetChanged();
                    mRecentSearchesList.setVisibility(View.VISIBLE);
                    mEmptyContainer.setVisibility(View.GONE);
                }

                // Or hide the list and show the empty container.
                else {
                    // On an empty result mData is left untouched and only the list is hidden, so
                    // any earlier rows stay in the adapter behind the empty container.
                    mRecentSearchesList.setVisibility(View.GONE);
                    mEmptyContainer.setVisibility(View.VISIBLE);
                }

                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ralteVelException) {

                // On failure the indicator is collapsed before the error is reported, and the list
                // and empty container keep their previous visibility.
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ralteVelException, resString(R.string.recent_searches_error_failed));
            }
        });
    }
}

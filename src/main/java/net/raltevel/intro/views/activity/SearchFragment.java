/*
 * Runs a contact search screen: a typed or passed-in query goes to Contact.searchContacts, results
 * arrive in pages of 20, and four toggles narrow the list by each contact's source bits. Every
 * fetched row is kept in mDataMaster, and the rows that pass the active toggles are copied through
 * filterList into mDataFiltered, the list the adapter shows. The adapter's paging callback asks
 * for the next page, starting at the master count, and tapping a row opens a request screen for
 * that contact. A help button runs a five-step overlay walkthrough that swaps in mock rows and
 * puts the real adapter back when it ends or the screen disappears. onCreateView must run before
 * the rest, since every handler uses the views and lists it sets up.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MockData;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToBuilder;
import net.raltevel.intro.views.controls.how_to.HowToDrawer;
import net.raltevel.intro.views.controls.how_to.HowToEventListener;
import net.raltevel.intro.views.controls.how_to.HowToImageDrawer;
import net.raltevel.intro.views.controls.how_to.HowToPathDrawer;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

public class SearchFragment extends AbstractFragment {

    /**
     * Last query passed to search; fetchNextPage reuses it for every later page.
     */
    private String mQuery;

    private View mSearch;
    private View mHeader;
    private ImageButton mBtnBack;
    private ImageButton mBtnHelp;
    private RalteVelTextfield mTxtSearch;

    private ListView mSearchResultsList;
    private Button mBtnEmpty;

    private ViewGroup mFilterContainer;
    private View mSearchFilterDiv;
    private LinearLayout mOrganizationFilter;
    private LinearLayout mPhoneFilter;
    private LinearLayout mFriendsFilter;
    private LinearLayout mGroupsFilter;

    /**
     * Request in flight, if any; fetchResults cancels it before starting another, so an older page
     * does not keep running beside the new one.
     */
    private ServiceAsyncTask mServiceTask;
    /**
     * Rows asked for per request: the first page of a query and each later page.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Set from each response: true once a page comes back with zero rows, after which
     * tryFetchNextPage stops asking for more.
     */
    private boolean mIsAtEndOfBook = false;

    /**
     * Toggle states for the four source filters; each click flips one, and filterList keeps only
     * contacts whose source has the bit of every toggle that is on.
     */
    private boolean mFilterByOrgs;
    private boolean mFilterByMyPhone;
    private boolean mFilterByFriends;
    private boolean mFilterByGroups;

    private RalteVelAdapter mAdapter;

    //filter functionality
    private List<Contact> mDataMaster;
    /**
     * mDataMaster holds every row fetched for the current query, unfiltered; mDataFiltered is the
     * subset that passes the toggles and is the adapter's own backing list, so it is changed in
     * place and followed by notifyDataSetChanged.
     */
    private List<Contact> mDataFiltered;

    /**
     * Application context taken in onCreateView; used for the walkthrough builder, its text
     * drawers and the mock adapter.
     */
    private Context mContext;

    // how-to
    private HowTo mHowTo;
    /**
     * Created once by howToEventListener and reused, so one touch handler drives every walkthrough
     * run.
     */
    private HowToEventListener mHowToEventListener;

    /**
     * The query runs a search as soon as the view is built; the text only fills the search field,
     * so the two may differ or the query may be absent.
     */
    public static SearchFragment newInstance(String query, String text) {
        SearchFragment sf = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("search_query", query);
        args.putString("search_text", text);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = IntroApplication.getAppContext();
        mSearch = inflater.inflate(R.layout.fragment_search, container, false);

        //find the views
        mHeader = mSearch.findViewById(R.id.search_header);
        mBtnBack = (ImageButton) mHeader.findViewById(R.id.search_back_btn);
        mBtnHelp = (ImageButton) mHeader.findViewById(R.id.search_help_btn);
        mTxtSearch = (RalteVelTextfield) mHeader.findViewById(R.id.search_txt);
        mSearchResultsList = (ListView) mSearch.findViewById(R.id.search_list);
        mBtnEmpty = (Button) mSearch.findViewById(R.id.search_empty_button);

        mFilterContainer = (ViewGroup) mSearch.findViewById(R.id.search_filter_container);
        mSearchFilterDiv = mSearch.findViewById(R.id.search_filter_div);
        mOrganizationFilter = (LinearLayout) mFilterContainer.findViewById(R.id.search_organization_filter_btn);
        mPhoneFilter = (LinearLayout) mFilterContainer.findViewById(R.id.search_my_phone_filter_btn);
        mFriendsFilter = (LinearLayout) mFilterContainer.findViewById(R.id.search_friend_filter_btn);
        mGroupsFilter = (LinearLayout) mFilterContainer.findViewById(R.id.search_group_filter_btn);

        customizeUi();

        //get the fragment arguments
        Bundle args = getArguments();
        // Without arguments mQuery stays null, which hides the back button and runs no search
        // below.
        if (args != null) {
            mQuery = args.getString("search_query", null);
            mTxtSearch.setText(args.getString("search_text", ""));
        }

        //initialize the filter variables
        this.mFilterByFriends = false;
        this.mFilterByGroups = false;
        this.mFilterByMyPhone = false;
        this.mFilterByOrgs = false;


        //initialize the list adapters
        mDataMaster = new ArrayList<Contact>();
        mDataFiltered = new ArrayList<Contact>();
        // The adapter must exist before search is called below, because search clears the lists
        // and notifies this adapter.
        mAdapter = new RalteVelAdapter<Contact>(IntroApplication.getAppContext(), R.layout.row_search, mDataFiltered);
        mSearchResultsList.setAdapter(mAdapter);
        // When the adapter asks for more rows, tryFetchNextPage decides whether another page is
        // requested.
        mAdapter.setPagingListener(new RalteVelAdapter.PagingListener() {
            @Override
            public void onNeedsPage() {
                tryFetchNextPage();
            }
        });

        // A screen opened without a query shows no back button; with one, the search starts before
        // any handler is wired.
        if (mQuery == null || mQuery.isEmpty()) {
            mBtnBack.setVisibility(View.GONE);
        } else {
            search(mQuery);
        }

        //initialize the button handlers
        wireEmpty();
        wireSearch();
        wireSearchResultsList();
        wireHeader();
        wireBack();
        wireHelp();

        return mSearch;
    }

    @Override
    protected String viewName() {
        return "Search";
    }

    @Override
    public void onViewAppeared() {
        super.onViewAppeared();
        // The editor listener removed in onViewDisappeared is set again here, so Enter searches
        // only while this screen is showing.
        wireSearch();
    }

    @Override
    public void onViewDisappeared() {
        super.onViewDisappeared();

        if (mTxtSearch != null) {
            // The editor listener is dropped while another screen covers this one and set again
            // in onViewAppeared.
            mTxtSearch.setOnEditorActionListener(null);
        }

        // A walkthrough left midway ends as its last step does: the next help starts at step 0
        // and the real results replace the mock ones.
        if (mHowTo != null) {
            // Resetting the id to 0 makes the next help click start from the first step instead of
            // continuing the old count.
            mHowTo.hide();
            mHowTo.setHowToId(0);
            // The list showing any adapter other than mAdapter means mock rows from the
            // walkthrough are still on screen.
            if (mSearchResultsList.getAdapter() != mAdapter) {
                clearMockData();
            }
        }
    }

    private void customizeUi() {

        String emptyMessage = resString(R.string.search_empty_message);
        Spannable span = new SpannableString(emptyMessage);
        // Colors the message from the word "browsing" to its end; the string resource must contain
        // that word, because indexOf would otherwise give -1 as the span start.
        span.setSpan(new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                emptyMessage.indexOf("browsing"),
                emptyMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBtnEmpty.setText(span);
    }

    private void wireEmpty() {
        mBtnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "empty", "click");
                // The empty-result button leads to browsing rather than another search.
                ViewManager.browse();
            }
        });
    }

    private void wireSearch() {
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only real Enter key presses trigger a search; editor actions delivered without a
                // KeyEvent return false and are left to the default handling.
                if (event != null) {
                    int editorAction = event.getAction();
                    int keyCode = event.getKeyCode();

                    // Reacting to ACTION_DOWN alone keeps one Enter press from searching twice,
                    // once on down and once on up.
                    if (editorAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        Logging.logEvent(viewName(), "search", "enter");
                        String text = mTxtSearch.getText();
                        search(text);

                        //close the keyboard
                        InputMethodManager imm = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed and focus cleared after the search starts, so the
                        // result list is not hidden behind it.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();

                        handled = true;
                    }
                }

                return handled;
            }
        });
    }

    private void wireSearchResultsList() {
        mSearchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logging.logEvent(viewName(), "list", "click");
                // The row position indexes mDataFiltered, which is the list behind mAdapter, so it
                // matches the contact shown in that row.
                Contact contact = mDataFiltered.get(position);
                CreateRequestFragment createRequestFragment = CreateRequestFragment.newInstance(contact);
                ViewManager.go(createRequestFragment);
            }
        });
    }

    private void wireHeader() {
        this.mOrganizationFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before handleFilterClick runs, so that method and filterList
                // already see the new state.
                mFilterByOrgs = !mFilterByOrgs;
                Logging.logEvent(viewName(), "org filter", (mFilterByOrgs) ? "activate" : "deactivate");
                handleFilterClick(mOrganizationFilter, mFilterByOrgs);
            }
        });

        this.mPhoneFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterByMyPhone = !mFilterByMyPhone;
                Logging.logEvent(viewName(), "phone filter",  (mFilterByMyPhone) ? "activate" : "deactivate");
                handleFilterClick(mPhoneFilter, mFilterByMyPhone);
            }
        });

        this.mFriendsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterByFriends = !mFilterByFriends;
                Logging.logEvent(viewName(), "friend filter",  (mFilterByFriends) ? "activate" : "deactivate");
                handleFilterClick(mFriendsFilter, mFilterByFriends);
            }
        });

        this.mGroupsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterByGroups = !mFilterByGroups;
                Logging.logEvent(viewName(), "group filter",  (mFilterByGroups) ? "activate" : "deactivate");
                handleFilterClick(mGroupsFilter, mFilterByGroups);
            }
        });
    }

    private void wireBack() {
        this.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireHelp() {
        mBtnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "help", "click");
                drawSearchHowTo();
            }
        });
    }

    /**
     * Blank or all-space input shows an error and leaves the current results and query alone;
     * otherwise the old rows are dropped and page one (rows 0 to 19) is requested.
     */
    private void search(String query) {
        if (query.trim().equals("")) {
            NotificationManager.showError(resString(R.string.search_error_no_text_title), resString(R.string.search_error_no_text_message));
            return;
        } else {
            mQuery = query;
            mDataMaster.clear();
            mDataFiltered.clear();
            // Notifying right after clearing empties the visible list at once instead of leaving
            // old rows until the response arrives.
            mAdapter.notifyDataSetChanged();

            fetchResults(0, PAGE_SIZE, query);
        }
    }

    private void tryFetchNextPage() {
        // Fetches while results remain, except when rows exist but every one is hidden by the
        // toggles. Examples: master 0 rows fetches the first page; master 40 with filtered 12
        // fetches; master 40 with filtered 0 does not.
        if (!mIsAtEndOfBook && (mDataFiltered.size() != 0 || mDataMaster.size() <= 0)) {
            fetchNextPage();
        }
    }

    /**
     * The next page starts at the count of all fetched rows, not the count shown, so with 40 rows
     * fetched and 12 passing the filters the request skips 40.
     */
    private void fetchNextPage() {
        // TODO: check if this is the correct number of objects to skip
        fetchResults(mDataMaster.size(), PAGE_SIZE, mQuery);
    }

    /**
     * Cancels any running request, then asks for maxResults contacts from startRow; the success
     * callback appends, and an empty page either marks the end or shows the empty state.
     */
    private void fetchResults(int startRow, int maxResults, String query) {

        //cancel the current request if there is one in progress
        if (mServiceTask != null) {
            mServiceTask.cancelApiRequest();
        }

        mServiceTask = Contact.searchContacts(startRow, maxResults, query,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to List<Contact>; an empty page means the search has
                        // no more rows.
                        mIsAtEndOfBook = ((List<Contact>) result).size() == 0;

                        if (!mIsAtEndOfBook) {
                            // New rows go to the master list as they are and to the shown list
                            // only after the active toggles filter them, so toggling later can
                            // rebuild from the master.
                            mDataMaster.addAll((List<Contact>) result);
                            mDataFiltered.addAll(filterList((List<Contact>) result));

                            mAdapter.notifyDataSetChanged();
                            makeTableVisible();

                        } else if (mDataMaster.size() <= 0) {
                                // An empty page shows the empty button only when nothing was
                                // fetched at all; an empty page after earlier pages leaves the
                                // list as it is.
                                makeEmptyVisible();
                                Logging.log("no search results found", Log.LogType.LOG_TYPE_EVENT);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException ex) {
                        // Failures go to ErrorHandler with the search-failed message; lists, end
                        // flag and visibility stay unchanged.
                        ErrorHandler.processError(ex, resString(R.string.search_error_failed));
                    }
                });
    }


    /*------------SEARCH RESULT VISUALS----------*/

    private void makeTableVisible() {
        // Switches only when the empty state is showing or the list is hidden, so repeated pages
        // do not reset visibility each time.
        if (mSearchResultsList.getVisibility() == View.GONE || mBtnEmpty.getVisibility() == View.VISIBLE) {
            mBtnEmpty.setVisibility(View.GONE);
            mSearchResultsList.setVisibility(View.VISIBLE);
            mFilterContainer.setVisibility(View.VISIBLE);
            mSearchFilterDiv.setVisibility(View.VISIBLE);
        }
    }

    private void makeEmptyVisible() {
        // The filter bar and its divider hide with the list, since there is nothing to filter.
        if (mSearchResultsList.getVisibility() == View.VISIBLE || mBtnEmpty.getVisibility() == View.GONE) {
            mBtnEmpty.setVisibility(View.VISIBLE);
            mSearchFilterDiv.setVisibility(View.GONE);
            mSearchResultsList.setVisibility(View.GONE);
            mFilterContainer.setVisibility(View.GONE);
        }
    }

    /*------------FILTER FUNCTIONALITY----------*/

    private void handleFilterClick(View selected, boolean isSelected) {
        // Turning a filter on can only narrow the shown rows, so the current filtered list is
        // filtered again; because this flag is now on, filterList returns a new list, and clearing
        // mDataFiltered next does not empty it.
        if (isSelected) {
            selected.setAlpha(1.0f);

            //get the current list of filtered contacts and filter them again
            // TODO: make it so we dont have to de-filter then re-filter the content
            List<Contact> filteredData = filterList(mDataFiltered);

            mDataFiltered.clear();
            mDataFiltered.addAll(filteredData);


        } else {
            // Turning a filter off can bring rows back, so the shown list is rebuilt from every
            // fetched row with the toggles still on. Example: orgs and friends on, friends turned
            // off, so master is filtered by orgs only.
            selected.setAlpha(0.3f);

            //clear the list and re-add filtered results
            mDataFiltered.clear();
            mDataFiltered.addAll(filterList(mDataMaster));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no toggle on, the same list object comes back, not a copy; otherwise a new list keeps
     * contacts with every selected bit. Example: source 5 (1 and 4) passes organization plus
     * friend but fails when my-phone is also on.
     */
    private List<Contact> filterList(List<Contact> unfilteredList) {
        List<Contact> filteredList = unfilteredList;

        //make sure there is a filter enabled
        if (mFilterByOrgs || mFilterByMyPhone || mFilterByFriends || mFilterByGroups) {
            List<Contact> retContacts = new ArrayList<>();
            for (Contact contact : unfilteredList) {
                // source bit flags: 1 = organization, 2 = my phone, 4 = friend, 8 = group
                int source = contact.getSource();
                if ( (mFilterByOrgs && ((source & 1) == 0)) ||
                        (mFilterByMyPhone && ((source & 2) == 0)) ||
                        (mFilterByFriends && ((source & 4) == 0)) ||
                        (mFilterByGroups && ((source & 8) == 0)) ) {

                    // the contact has not passed all the filters that have been applied
                    continue;
                } else {
                    retContacts.add(contact);
                }
            }

            filteredList = retContacts;
        }

        return filteredList;
    }

    // begin how-to's

    private void initHowTo() {
        // The overlay is built once and then shown again on each help click.
        if (mHowTo == null) {
            mHowTo = HowToBuilder
                        .howToBuilder(mContext)
                        .setHowToEventListener(howToEventListener())
                        .build();
        }

        mHowTo.show();
    }

    private HowToEventListener howToEventListener() {
        if (mHowToEventListener == null) {
            mHowToEventListener = new HowToEventListener() {
                @Override
                public void onHowToTouchUp(HowTo howTo) {
                    // Each touch moves to the next step: ids 1 to 4 draw the later steps, and the
                    // fifth touch hides the overlay, resets to 0 and restores the real results.
                    howTo.setHowToId(howTo.getHowToId() + 1);
                    switch (howTo.getHowToId()) {
                        case 1:
                            drawResultsHowTo();
                            break;

                        case 2:
                            drawResultsNetworksHowTo();
                            break;

                        case 3:
                            drawFiltersHowTo();
                            break;

                        case 4:
                            drawRequestIntroHowTo();
                            break;

                        default:
                            mHowTo.hide();
                            mHowTo.setHowToId(0);
                            clearMockData();
                            break;
                    }
                }
            };
        }

        return mHowToEventListener;
    }

    /**
     * Step 0 of the walkthrough; mock rows are loaded first so later steps can measure list rows
     * and row icons even when the search has no results.
     */
    private void drawSearchHowTo() {
        initHowTo();

        loadMockSearchResults();

        int viewWidth = mSearch.getWidth();

        Rect searchRect = ViewUtility.getRect(mTxtSearch, ViewUtility.dpToPx(5));

        HowToDrawer howToDrawer = new HowToPathDrawer(searchRect, ViewUtility.dpToPx(5));
        // The dimension is truncated to int before doubling, so 8.5 gives 8, then 16; the text
        // then spans the view width minus twice that, such as 1080 - 32 = 1048.
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;
        HowToTextDrawer explanationDrawer = new HowToTextDrawer(mContext, padding, searchRect.bottom + ViewUtility.pxToDp(15), viewWidth - (padding * 2));
        explanationDrawer.setText(resString(R.string.search_help_search_field));

        mHowTo.setDrawer(howToDrawer);
        mHowTo.addDrawer(explanationDrawer);
        mHowTo.invalidate();
    }

    private void drawResultsHowTo() {
        int viewWidth = mSearch.getWidth();

        Rect rect = ViewUtility.getRect(mSearchResultsList, ViewUtility.dpToPx(2));
        // Highlights the first two rows: with a row height of 72, the box runs from the list top
        // to 144 below it.
        rect.bottom = rect.top + (int)(mRes.getDimension(R.dimen.row_search_height) * 2);

        HowToDrawer howToDrawer = new HowToPathDrawer(rect);
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;
        HowToTextDrawer explanationDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(15), viewWidth - (padding * 2));
        explanationDrawer.setText(resString(R.string.search_help_results));

        mHowTo.setDrawer(howToDrawer);
        mHowTo.addDrawer(explanationDrawer);
        mHowTo.invalidate();
    }

    private void drawResultsNetworksHowTo() {
        int viewWidth = mSearch.getWidth();

        int spacing = 18;
        int spacingPx = ViewUtility.pxToDp(spacing);

        // Highlights only the icon strip of the first row, from the friend icon's left edge to the
        // phone icon's right edge; findViewById returns the first matching icon in the list.
        Rect rect = ViewUtility.getRect(mSearchResultsList);
        Rect friendImageViewRect = ViewUtility.getRect(mSearchResultsList.findViewById(R.id.search_row_friend_iv), ViewUtility.dpToPx(2));
        Rect phoneImageViewRect = ViewUtility.getRect(mSearchResultsList.findViewById(R.id.search_row_my_phone_iv), ViewUtility.dpToPx(2));

        rect.bottom = rect.top + (int)mRes.getDimension(R.dimen.row_search_height);
        rect.left = friendImageViewRect.left;
        rect.right = phoneImageViewRect.right;

        HowToDrawer howToDrawer = new HowToPathDrawer(rect);
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;
        // The explanation sits to the left of the highlighted icons, starting at the row top, with
        // its width ending one padding before the friend icon.
        HowToTextDrawer explanationDrawer = new HowToTextDrawer(mContext, padding, rect.top, friendImageViewRect.left - padding);
        explanationDrawer.setText(resString(R.string.search_help_results_networks));

        int iconLength = ViewUtility.pxToDp(21);
        int rowPadding = (int)mRes.getDimension(R.dimen.row_x_padding);

        HowToImageDrawer companyDrawer = new HowToImageDrawer(mRes, R.drawable.icon_work, padding, rect.bottom + spacingPx, iconLength, iconLength);
        // The first icon and text pair sets the layout; the phone, friend and group pairs below
        // reuse its left edge, text x and text width, each pair placed spacingPx under the one
        // above.
        HowToTextDrawer companyTextDrawer = new HowToTextDrawer(mContext, companyDrawer.right() + rowPadding, companyDrawer.top(), viewWidth - (2 * padding) - companyDrawer.getWidth());
        companyTextDrawer.setText(resString(R.string.search_help_results_networks_company));

        HowToImageDrawer phoneDrawer = new HowToImageDrawer(mRes, R.drawable.icon_phone, companyDrawer.left(), companyDrawer.bottom() + spacingPx, iconLength, iconLength);
        HowToTextDrawer phoneTextDrawer = new HowToTextDrawer(mContext, companyTextDrawer.getTextOrigin().x, phoneDrawer.top(), companyTextDrawer.getTextWidth());
        phoneTextDrawer.setText(resString(R.string.search_help_results_networks_phone));

        HowToImageDrawer friendDrawer = new HowToImageDrawer(mRes, R.drawable.icon_friend, companyDrawer.left(), phoneDrawer.bottom() + spacingPx, iconLength, iconLength);
        HowToTextDrawer friendTextDrawer = new HowToTextDrawer(mContext, companyTextDrawer.getTextOrigin().x, friendDrawer.top(), companyTextDrawer.getTextWidth());
        friendTextDrawer.setText(resString(R.string.search_help_results_networks_friend));

        HowToImageDrawer groupDrawer = new HowToImageDrawer(mRes, R.drawable.icon_group, companyDrawer.left(), friendDrawer.bottom() + spacingPx, iconLength, iconLength);
        HowToTextDrawer groupTextDrawer = new HowToTextDrawer(mContext, companyTextDrawer.getTextOrigin().x, groupDrawer.top(), companyTextDrawer.getTextWidth());
        groupTextDrawer.setText(resString(R.string.search_help_results_networks_group));

        mHowTo.setDrawer(howToDrawer);
        mHowTo.addDrawer(explanationDrawer);
        mHowTo.addDrawer(companyDrawer);
        mHowTo.addDrawer(companyTextDrawer);
        mHowTo.addDrawer(phoneDrawer);
        mHowTo.addDrawer(phoneTextDrawer);
        mHowTo.addDrawer(friendDrawer);
        mHowTo.addDrawer(friendTextDrawer);
        mHowTo.addDrawer(groupDrawer);
        mHowTo.addDrawer(groupTextDrawer);
        mHowTo.invalidate();
    }

    private void drawFiltersHowTo() {
        int viewWidth = mSearch.getWidth();

        // Highlights the whole filter bar, which loadMockSearchResults made visible even if the
        // real search had no rows.
        Rect rect = ViewUtility.getRect(mFilterContainer);

        HowToDrawer howToDrawer = new HowToPathDrawer(rect);

        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;
        HowToTextDrawer textDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(15), viewWidth - (padding * 2));
        textDrawer.setText(resString(R.string.search_help_filters));

        mHowTo.setDrawer(howToDrawer);
        mHowTo.addDrawer(textDrawer);
        mHowTo.invalidate();
    }

    private void drawRequestIntroHowTo() {
        int viewWidth = mSearch.getWidth();

        Rect rect = ViewUtility.getRect(mSearchResultsList, ViewUtility.dpToPx(2));
        // Highlights just the first row, the one a tap would open a request for.
        rect.bottom = rect.top + (int)mRes.getDimension(R.dimen.row_search_height);

        HowToDrawer howToDrawer = new HowToPathDrawer(rect);
        int padding = (int)mRes.getDimension(R.dimen.x_padding) * 2;
        HowToTextDrawer explanationDrawer = new HowToTextDrawer(mContext, padding, rect.bottom + ViewUtility.pxToDp(15), viewWidth - (padding * 2));
        explanationDrawer.setText(resString(R.string.search_help_request));

        mHowTo.setDrawer(howToDrawer);
        mHowTo.addDrawer(explanationDrawer);
        mHowTo.invalidate();
    }

    private void loadMockSearchResults() {
        List<Contact> mockedData = MockData.mockSearchResults();
        // A separate adapter holds the mock rows, so mDataMaster, mDataFiltered and mAdapter are
        // left untouched while the walkthrough runs.
        RalteVelAdapter adapter = new RalteVelAdapter<>(mContext, R.layout.row_search, mockedData);
        mSearchResultsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        makeTableVisible();
    }

    private void clearMockData() {
        mSearchResultsList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // With the real adapter back, visibility follows the real shown rows: none gives the empty
        // state, any gives the list.
        if (mDataFiltered.size() == 0) {
            makeEmptyVisible();
        } else {
            makeTableVisible();
        }
    }
}

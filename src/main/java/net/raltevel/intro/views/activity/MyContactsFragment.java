package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import net.raltevel.intro.models.ContactIndex;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToBuilder;
import net.raltevel.intro.views.controls.how_to.HowToEventListener;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

/**
 * The "my contacts" list view component of the app. This retrieves a list
 * of the user's contacts using an index of these contacts (a map of contacts
 * names to first letter).
 *
 * Note that this uses paging because the set of contacts may be very large and this
 * is intended to minimize the amount of data being loaded at any one time.
 *
 */
public class MyContactsFragment extends AbstractFragment {

    /**
     * Size of one paging block. getIndexesToLoad stops only once the running total goes past this
     * value, so a block can hold more than 30 contacts. One large index is always loaded whole.
     */
    private final int               CONTACT_PAGE_THRESHOLD   = 30;
    /**
     * Set once the last index has been handed out by getIndexesToLoad. After that, onNeedsPage
     * requests nothing more.
     */
    private boolean                 mDataAreAllContactsLoaded = false;

    private Context                 mContext;               // Context for this fragment
    private View                    mMyContactsView;        // Primary view for this fragment
    private RalteVelLoading            mLoadingView;           // Loading indicator view
    private ListView                mMyContactsListView;    // The list view that renders the contacts
    private RalteVelTextfield          mSearchTextfield;       // Search box for the list view
    private RalteVelButton             mFriendFilterButton;    // Filters list view (friends only)
    private RalteVelButton             mMemberFilterButton;    // Filters list view (members only)
    private RalteVelButton             mEmptyButton;           // Action button on empty content
    private ArrayList<Contact>      mDataMaster;            // Source data
    private ArrayList<Contact>      mDataFiltered;          // Subset of source data that is filtered
    private List<ContactIndex>      mDataContactIndexes;    // The set of contact indexes
    private ContactIndex            mDataCurrentIndex;      // The current contact index
    private RalteVelAdapter            mAdapter;               // List view adapter
    private ServiceAsyncTask        mTask;                  // Async service task

    private boolean                 mFilterByFriends;       // Track checkbox state - friends only
    private boolean                 mFilterByMembers;       // Track checkbox state - members only
    private ImageButton             mBtnHelp;               // Help button

    // Text overlay elements
    private HowToEventListener      mHowToEventListener;    // Handles touch events for overlay
    private HowTo                   mHowTo;                 // Overlay element

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // get references
        mContext = IntroApplication.getAppContext();
        mMyContactsView             = inflater.inflate(R.layout.fragment_my_contacts, container, false);
        mSearchTextfield            = (RalteVelTextfield) mMyContactsView.findViewById(R.id.my_contacts_search_textfield);
        mMyContactsListView         = (ListView) mMyContactsView.findViewById(R.id.my_contacts_list);
        mMemberFilterButton         = (RalteVelButton) mMyContactsView.findViewById(R.id.my_contacts_member_filter_btn);
        mFriendFilterButton         = (RalteVelButton) mMyContactsView.findViewById(R.id.my_contacts_friend_filter_btn);
        mLoadingView                = (RalteVelLoading) mMyContactsView.findViewById(R.id.my_contacts_loading);
        mEmptyButton                = (RalteVelButton) mMyContactsView.findViewById(R.id.my_contacts_empty_button);
        mBtnHelp                    = (ImageButton) mMyContactsView.findViewById(R.id.my_contacts_help_btn);

        // customize main ui (default no contacts)
        customizeNoContactsUi();

        // initialize filters
        mFilterByMembers    = false;
        mFilterByFriends    = false;

        // initialize data
        mDataMaster         = new ArrayList<>();
        mDataFiltered       = new ArrayList<>();
        // The adapter renders mDataFiltered itself. The code always clears and refills this list
        // in place, then calls notifyDataSetChanged.
        mAdapter = new RalteVelAdapter<>(IntroApplication.getAppContext(), R.layout.row_my_contacts, mDataFiltered);
        // The adapter's own paging threshold. It is separate from CONTACT_PAGE_THRESHOLD, which
        // sets how many contacts are fetched per block.
        mAdapter.setPagingThreshold(25);
        mMyContactsListView.setAdapter(mAdapter);

        // load data
        loadIndex();

        // wire up events
        wireHelp();
        wireSearchBox();
        wireEmptyButton();
        wireFilters();
        wireListView();
        wireAdapter();

        return mMyContactsView;
    }

    @Override
    protected String viewName() {
        return "My Contacts";
    }

    @Override
    public void onViewDisappeared() {
        super.onViewDisappeared();

        // Hide the help overlay if it's showing
        if (mHowTo != null) {
            mHowTo.hide();
        }
    }

    /**
     * Default empty state, shown when there are no contacts.
     */
    private void customizeNoContactsUi() {

        // NOTE! The string value is IMPORTANT. The highlighted span starts at the
        // known substring "syncing" of the string resource.
        SpannableString emptyString = new SpannableString(resString(R.string.my_contacts_empty_contacts_message));
        // indexOf returns -1 if the resource text does not contain "syncing", and setSpan then
        // throws. The highlight runs from that word to the end of the string.
        emptyString.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                emptyString.toString().indexOf("syncing"),
                emptyString.length(),
                0);
        mEmptyButton.setText(emptyString);
    }

    /**
     * Empty state is changed to this when there are no search results.
     */
    private void customizeNoSearchResultsUi() {

        // NOTE! The string value is IMPORTANT. The highlighted span covers the
        // known substring "synced" of the string resource.
        SpannableString emptyString = new SpannableString(resString(R.string.my_contacts_empty_results_message));
        // Like the no-contacts message, this text must contain "synced" or setSpan throws. Here
        // only the word itself is coloured.
        int startIndex = emptyString.toString().indexOf("synced");
        emptyString.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                startIndex,
                startIndex + "synced".length(),
                0);
        mEmptyButton.setText(emptyString);
    }

    /**
     * Wire up the event listeners for the help menu item.
     */
    private void wireHelp() {

        mBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "help", "click");
                drawExplainerHelp();
            }
        });
    }

    /**
     * Keyboard listener for search box.
     */
    private void wireSearchBox() {

        // listen for enter
        mSearchTextfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // only act on enter
                boolean handled = false;
                // The event is only read when actionId is IME_NULL, which is the Enter key case
                // that carries a KeyEvent. Matching only ACTION_DOWN keeps the key release from
                // searching a second time.
                boolean isKeyboardEnter = actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN;
                // Any editor action on an empty field counts, except the Enter key's release (as
                // above). This lets a cleared box reload the full list through searchContacts.
                boolean isSpellCheckerEnter = textView.getText().toString().isEmpty() // on empty string, enter falls through to here
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);

                if (isKeyboardEnter || isSpellCheckerEnter) {

                    // do search
                    Logging.logEvent(viewName(), "search", "enter");
                    searchContacts();

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                    // remove focus and set flag
                    textView.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Wire up the event listeners for the button displayed when no contacts are present. This is
     * syncing the contacts from the device the contact store.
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
     * Wire up the filter events. Contact can be filtered by friends or members.
     */
    private void wireFilters() {

        mMemberFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two filters are exclusive. Turning one on clears and dims the other, but
                // turning one off leaves the other unchanged.
                mFilterByMembers = !mFilterByMembers;

                if (mFilterByMembers) {
                    mFilterByFriends = false;
                    mFriendFilterButton.setAlpha(0.3f);
                }
                handleFilterClick(mMemberFilterButton, mFilterByMembers);
            }
        });

        mFriendFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilterByFriends = !mFilterByFriends;

                if (mFilterByFriends) {
                    mFilterByMembers = false;
                    mMemberFilterButton.setAlpha(0.3f);
                }
                handleFilterClick(mFriendFilterButton, mFilterByFriends);
            }
        });
    }

    /**
     * Wires up listener list view contains the list of contacts returned.
     */
    private void wireListView() {

        mMyContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // log event
                Logging.logEvent(viewName(), "row", "click");

                // show detail view for contact
                Contact target  = mDataFiltered.get(position);
                ContactFragment frag = ContactFragment.newInstance(target, true, resString(R.string.contact_title_details));
                ViewManager.go(frag);
            }
        });
    }

    /**
     * Wire up the RalteVel adapter to load paginated results from the database.
     */
    private void wireAdapter(){

        // set given paging events
        mAdapter.setPagingListener(new RalteVelAdapter.PagingListener() {
            @Override
            public void onNeedsPage() {

                // check for more data
                if (!mDataAreAllContactsLoaded) {

                    List<ContactIndex> indexesToLoad    = getIndexesToLoad();
                    loadContacts(indexesToLoad);
                }
            }
        });
    }

    /**
     * Remove the paging event listener.
     */
    private void unwireAdapter() {
        mAdapter.setPagingListener(null);
    }

    /**
     * Main entry point: This loads the data that will be used to retrieve the paginated list of
     * contacts that is presented to the end user.
     */
    private void loadIndex() {

        // show loading
        mLoadingView.enqueueExpand();

        // load index
        mTask = Contact.getMyContactsIndex(new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {

                // store data for paging
                mDataContactIndexes = (List<ContactIndex>) response;
                // The response must hold at least one index. Each load restarts the paging walk
                // from the first index.
                mDataCurrentIndex   = mDataContactIndexes.get(0);
                mDataAreAllContactsLoaded = false;

                // show contacts or indicate no contact state is present
                loadContactsOrShowEmpty();

                // hide loading
                mLoadingView.enqueueCollapse();

            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {

                // show toast
                ErrorHandler.processError(exception, resString(R.string.my_contacts_error_index));

                // hide loading
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /**
     * This covers the (un)common case that there are no contacts to be loaded from the index.
     * Normally there will be contacts in the index, but we should cover the empty state.
     */
    private void loadContactsOrShowEmpty() {

        boolean contactsFound = false;
        // The list may hold indexes that all have a count of zero. That case counts as having no
        // contacts.
        for (ContactIndex index : mDataContactIndexes) {
            if (index.getContactCount() > 0) {
                contactsFound = true;
                break;
            }
        }
        if (contactsFound) {
            Logging.logEvent(viewName(), "list", "has contacts");
            // This call advances mDataCurrentIndex, so the next onNeedsPage continues after this
            // block.
            List<ContactIndex> indexesToLoad = getIndexesToLoad(); // start with first index
            loadContacts(indexesToLoad);
            // The list is shown before the asynchronous page arrives.
            showResults();
        } else {
            Logging.logEvent(viewName(), "list", "no contacts");
            showNoResults();
        }
    }

    /**
     * Called to load the next set (block) of indexes, starting at the current index. Indexes are
     * added until there are more than CONTACT_PAGE_THRESHOLD contacts in the block.
     */
    private List<ContactIndex> getIndexesToLoad() {

        // Example with counts A=12, B=10, C=15, D=8 and the current index at A: the running total
        // goes 12, 22, 37. Since 37 > 30 the loop stops and returns A, B, C, and the current index
        // moves to D. A later call returns D alone and sets the all-loaded flag.
        int totalContacts = 0;
        List<ContactIndex> indexesToLoad = new ArrayList<>();
        boolean add = false;
        for (int i = 0; i < mDataContactIndexes.size(); i++) {
            ContactIndex index = mDataContactIndexes.get(i);
            // Indexes are matched by reference, so mDataCurrentIndex must be an element of
            // mDataContactIndexes. Otherwise an empty list is returned.
            if (add || index == mDataCurrentIndex) {
                add = true;
                totalContacts += index.getContactCount();
                indexesToLoad.add(index);
                if (i+1 < mDataContactIndexes.size()) {
                    mDataCurrentIndex = mDataContactIndexes.get(i + 1);
                } else {
                    mDataAreAllContactsLoaded = true;
                }
                if (totalContacts > CONTACT_PAGE_THRESHOLD) {
                    break;
                }
            }
        }
        return indexesToLoad;
    }

    /**
     * Loads a block of contacts and appends to the master list.
     */
    private void loadContacts(List<ContactIndex> indexesToLoad) {

        // prepare parameters
        String[] indexParams = new String[indexesToLoad.size()];
        // Each index contributes only its character to the request.
        for (int i = 0; i < indexParams.length; i++) {
            ContactIndex contactIndex = indexesToLoad.get(i);
            indexParams[i] = contactIndex.getCharacter();
        }

        // load contacts
        mTask = Contact.getMyContacts(indexParams, new SuccessCallback() {
            // This block's rows from an earlier delivery (the cached copy), which a changed
            // network copy replaces.
            private List<Contact> mDelivered = new ArrayList<>();

            @Override
            public void onSuccess(Object response) {

                // display contacts or "empty" state
                if (((List<Contact>) response).size() > 0) {
                    mDataMaster.removeAll(mDelivered);
                    mDataFiltered.removeAll(mDelivered);
                    mDelivered = (List<Contact>) response;
                    mDataMaster.addAll((List<Contact>) response);
                    // New pages pass through the active filter, while mDataMaster keeps every
                    // loaded contact so the filters can later be recomputed.
                    mDataFiltered.addAll(filterList((List<Contact>) response));
                    mAdapter.notifyDataSetChanged();
                } else if (mDataMaster.isEmpty()) {
                    // An empty later block keeps the contacts loaded before it.
                    showNoResults();
                }

                // hide loading
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {

                // show toast
                ErrorHandler.processError(exception, resString(R.string.my_contacts_error_failed));

                // hide loading
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /**
     * Search wrapper around API
     */
    private void searchContacts() {

        // get search text
        String searchString = mSearchTextfield.getText();

        // clear results of empty string
        if (searchString.equals("")) {

            // cancel a search or page still running, so it cannot add to the reloaded list
            if (mTask != null) {
                mTask.cancelApiRequest();
            }

            // clear stored data and populate
            mDataFiltered.clear();
            // Both lists are cleared before reloading, so the fresh first block is not appended to
            // old rows.
            mDataMaster.clear();
            loadIndex();

            // scroll to top
            mMyContactsListView.setSelectionAfterHeaderView();

            // resume paging adapter
            wireAdapter();

        } else {

            // cancel paging adapter
            unwireAdapter();

            // cancel current request if valid
            if (mTask != null) {
                // mTask holds the index load, the last page load or an earlier search. Cancelling
                // it keeps a slower reply from overwriting or adding to these results.
                mTask.cancelApiRequest();
            }

            // show loading
            mLoadingView.enqueueExpand();

            // load contacts
            mTask = Contact.searchMyContacts(searchString, new SuccessCallback() {
                @Override
                public void onSuccess(Object response) {

                    // display contacts or "empty" state
                    if (((List<Contact>) response).size() > 0) {

                        // clear stored data and populate
                        mDataFiltered.clear();
                        mDataMaster.clear();
                        mDataMaster.addAll((List<Contact>) response);
                        mDataFiltered.addAll(filterList((List<Contact>) response));
                        mAdapter.notifyDataSetChanged();

                        // scroll to top
                        mMyContactsListView.setSelectionAfterHeaderView();

                        // set visibility
                        showResults();

                    } else {
                        // The previous rows stay in the lists but the list view is hidden.
                        showNoSearchResults();
                    }

                    // hide loading
                    mLoadingView.enqueueCollapse();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException exception) {

                    // show toast
                    ErrorHandler.processError(exception, resString(R.string.my_contacts_error_failed));

                    // hide loading
                    mLoadingView.enqueueCollapse();
                }
            });
        }
    }

    /**
     * Display "empty" state.
     */
    private void showNoResults() {

        if (mEmptyButton.getVisibility() != View.VISIBLE) {
            mEmptyButton.setVisibility(View.VISIBLE);
        }
        // The text is reset because showNoSearchResults may have replaced it.
        customizeNoContactsUi();

        if (mMyContactsListView.getVisibility() != View.GONE) {
            mMyContactsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Display "no search results" state.
     */
    private void showNoSearchResults() {

        if (mEmptyButton.getVisibility() != View.VISIBLE) {
            mEmptyButton.setVisibility(View.VISIBLE);
        }
        customizeNoSearchResultsUi();

        if (mMyContactsListView.getVisibility() != View.GONE) {
            mMyContactsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Display results:  Displays the list view and hides the "empty" state button.
     */
    private void showResults() {

        if (mMyContactsListView.getVisibility() != View.VISIBLE) {
            mMyContactsListView.setVisibility(View.VISIBLE);
        }

        if (mEmptyButton.getVisibility() != View.GONE) {
            mEmptyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Utility method for performing filter functionality triggered by the "members" and "friends"
     * toggle buttons. This filters the contacts displayed in the list view by members or friends.
     */
    private void handleFilterClick(RalteVelButton filterButton, boolean filterNewValue) {

        // check filter value
        if (filterNewValue) {
            filterButton.setAlpha(1.0f);
        } else {
            filterButton.setAlpha(0.3f);
        }

        // do filter
        mDataFiltered.clear();
        mDataFiltered.addAll(filterList(mDataMaster));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Filter list by members or friends.
     */
    private List<Contact> filterList(List<Contact> contactList) {

        // With no filter active, the same list instance is returned, not a copy. It must not be
        // called with mDataFiltered itself, which handleFilterClick clears first.
        if (mFilterByFriends || mFilterByMembers) {

            List<Contact> reducedList = new ArrayList<>();
            for (Contact c : contactList) {
                // filter by friends and only add friends
                // or filter by members and only add members
                // or do both filters
                if ((!mFilterByFriends || c.getFriendStatus() == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND) &&
                                (!mFilterByMembers || c.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)) {
                    reducedList.add(c);
                }
            }
            contactList = reducedList;
        }
        return contactList;
    }

    /**
     * Orient the help UI display help text to the user.
     */
    private void drawExplainerHelp() {

        // calculate text drawer dimensions and positioning
        int xPadding        = (int) mRes.getDimension(R.dimen.x_padding) * 2;
        int viewWidth       = mMyContactsView.getWidth();
        int verticalOrigin  = (int) (mMyContactsView.getHeight() * 0.20);

        // create drawer (using relative points)
        HowToTextDrawer drawer = new HowToTextDrawer(mContext, xPadding, verticalOrigin, viewWidth - (xPadding * 2));
        drawer.setText(resString(R.string.my_contacts_help_explainer));
        drawer.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        // The same overlay is reused on every help click and receives the new drawer.
        mHowTo = getHowTo();
        mHowTo.addDrawer(drawer);
        mHowTo.invalidate();

        // show how to if it is hidden
        if (mHowTo.getVisibility() == View.GONE) {
            mHowTo.show();
        }
    }

    /**
     * Event handler for help overlay element. This is used to handle the exit event for the overlay
     * element. This only supports hiding the overlay element by touching the element.
     *
     * @return HowToEventListener
     */
    private HowToEventListener getHelpEventListener() {

        if (mHowToEventListener == null) {
            // mHowTo is the overlay this listener was built into by getHowTo, so hiding the field
            // hides the overlay that was touched.
            mHowToEventListener = new HowToEventListener() {
                @Override
                public void onHowToTouchUp(HowTo howTo) {
                    // Dismiss the help overlay
                    mHowTo.hide();
                }
            };
        }
        return mHowToEventListener;
    }


    /**
     * Lazy getter for the overlay help element.
     *
     * @return HowTo
     */
    private HowTo getHowTo() {

        // The overlay is built once per fragment, with the application context.
        if (mHowTo == null) {
            mHowTo = HowToBuilder.howToBuilder(mContext).setHowToEventListener(getHelpEventListener()).build();
        }
        return mHowTo;
    }
}

package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.ContactIndex;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.ProgressView;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.RalteVelTextfield;

/**
 * Screen for picking contacts to invite. Contacts load in pages of alphabet indexes as the list
 * scrolls, and a search swaps the list contents. Selections are tracked by guid, so they survive a
 * search and a return to the full list.
 */
public class InviteFriendsFragment extends AbstractFragment {

    //--------------------------------------------------
    // Inner Class Variables & Controls
    //--------------------------------------------------
    protected View mFriendView;
    protected RalteVelHeader mHeader;
    protected RalteVelTextfield mSearchTxt;
    protected RalteVelButton mEmptyButton;
    protected ListView mListView;
    protected RalteVelLoading mLoadingView;
    protected RalteVelButton mFriendBtn;
    protected ProgressView mProgressView;

    private RalteVelAdapter mAdapter;
    /**
     * Every page loaded so far, in load order. Search results never go in here, so clearing a
     * search can restore the full list.
     */
    private List<IsSelectedWrapper> mDataMaster;
    /**
     * The list instance bound to the adapter. It holds either the master rows or search results.
     * Change it in place with clear/addAll, because assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<IsSelectedWrapper> mDataCurrent;
    /**
     * Maps guid to the selected wrapper. This is the source of truth for selection; each wrapper's
     * isSelected flag is resynced from it by formatWrappersData.
     */
    private HashMap mDataSelected;
    private List<ContactIndex> mDataContactIndexes;
    /**
     * The next index to load from. It must be an element of mDataContactIndexes, since
     * getIndexesToLoad finds it by identity.
     */
    private ContactIndex mDataCurrentIndex;
    /**
     * Once true it never resets, and further paging requests do nothing.
     */
    private boolean mDataAreAllContactsLoaded;
    private RalteVelTextView mSelectedCountLbl;
    private ServiceAsyncTask mTask;
    /**
     * True while mDataCurrent holds search results. Pages that arrive meanwhile go to mDataMaster
     * only.
     */
    private boolean mIsSearchShown;

    //--------------------------------------------------
    // Inner Class Constants
    //--------------------------------------------------
    private final int CONTACT_PAGE_THRESHOLD = 15;
    /**
     * A page closes once its accumulated contact count goes above this value, so one page can hold
     * more than 80 contacts.
     */
    private final int CONTACT_PAGE_SIZE = 80;

    //--------------------------------------------------
    // Inner Class Properties
    //--------------------------------------------------
    public InviteFriendsFragment() {
        mDataAreAllContactsLoaded = false;
    }

    //--------------------------------------------------
    // Inner Class Life-Cycle Methods
    //--------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the associated layout
        mFriendView = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        // Capture an instance of each root level control
        mHeader = (RalteVelHeader) mFriendView.findViewById(R.id.invite_friends_header);
        mFriendBtn = (RalteVelButton) mFriendView.findViewById(R.id.invite_friends_send_btn);
        mSearchTxt = (RalteVelTextfield) mFriendView.findViewById(R.id.invite_friends_search_txt);
        mEmptyButton = (RalteVelButton) mFriendView.findViewById(R.id.invite_friends_empty_button);
        mLoadingView = (RalteVelLoading) mFriendView.findViewById(R.id.invite_friends_loading);
        mListView = (ListView) mFriendView.findViewById(R.id.invite_friends_list_view);
        mSelectedCountLbl = (RalteVelTextView) mFriendView.findViewById(R.id.invite_friends_count_lbl);
        mProgressView = (ProgressView) mFriendView.findViewById(R.id.invite_friends_progress);

        // Customize view states
        customizeNoContactsUi();
        customizeUi();

        // Initialize data objects
        mDataMaster = new ArrayList<>();
        mDataCurrent = new ArrayList<>();
        mDataSelected = new HashMap();
        // The adapter keeps a reference to mDataCurrent, so the lists must exist before this line,
        // and loadIndex must come after it because its callbacks fill these lists.
        mAdapter = new RalteVelAdapter(IntroApplication.getAppContext(), R.layout.row_basic_selection, mDataCurrent);
        mAdapter.setPagingThreshold(10);
        mListView.setAdapter(mAdapter);

        // Begin contact loading sequence
        loadIndex();

        // Wire up control event listeners
        wireSearchBox();
        wireEmptyButton();
        wireListView();
        wireAdapter();
        wireFriendButton();

        // Return newly created View
        return mFriendView;
    }

    @Override
    protected String viewName() {
        return "Invite Friends";
    }

    @Override
    public void onViewDisappeared() {
        super.onViewDisappeared();
        handleDisappeared();
    }

    //--------------------------------------------------
    // Inner Class Customization
    //--------------------------------------------------
    protected void customizeUi() {
        // Set selected count label's text
        mSelectedCountLbl.setText(resString(R.string.invite_friends_selected_count, 0));
    }

    /**
     * The message must contain "syncing". The span runs from the first occurrence to the end of
     * the text, and an indexOf result of -1 would make setSpan throw.
     */
    protected void customizeNoContactsUi() {
        // Create new SpannableString for the no contacts message
        SpannableString emptyString = new SpannableString(resString(R.string.my_contacts_empty_contacts_message));

        // Use a ForegroundColorSpan to set the syncing text to blue
        emptyString.setSpan(
                    new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                    emptyString.toString().indexOf("syncing"),
                    emptyString.length(),
                    0
            );

        // Pass the SpannableString to the Empty Button control
        mEmptyButton.setText(emptyString);
    }

    protected void customizeNoSearchResultsUi() {
        // Create new SpannableString for the search empty message
        SpannableString emptyString = new SpannableString(resString(R.string.my_contacts_empty_results_message));

        // Only the word "synced" is colored, and the message must contain it.
        int startIndex = emptyString.toString().indexOf("synced");

        // Use a ForegroundColorSpan to set the syncing text to blue
        emptyString.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                startIndex,
                startIndex + "synced".length(),
                0
        );

        // Pass the SpannableString to the Empty Button control
        mEmptyButton.setText(emptyString);
    }

    //--------------------------------------------------
    // Inner Class Control Listeners  - Wire
    //--------------------------------------------------
    private void wireSearchBox() {
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on an Enter key-down, or on any editor action while the box is empty.
                // An empty box makes searchContacts restore the full list.
                if ((actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) || v.getText().toString().isEmpty()) {
                    // Log event
                    Logging.logEvent(viewName(), "search", "enter");

                    // Initiate search
                    searchContacts();

                    // Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Release the focus from the EditText
                    v.clearFocus();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void wireEmptyButton() {
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "empty", "click");

                handleEmptyButtonClick();
            }
        });
    }

    private void wireListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataCurrent, so a tap toggles the row as shown, whether
                // that row comes from a search or from the full list.
                IsSelectedWrapper wrapper = mDataCurrent.get(position);
                wrapper.isSelected = !wrapper.isSelected;

                // Log event
                Logging.logEvent(viewName(), "row", wrapper.isSelected ? "selected" : "deselected");

                // Notify the ListView data set if changed
                mAdapter.notifyDataSetChanged();

                // Compare to Selected Contacts Data Set, then handle accordingly
                Boolean isSelected = wrapper.isSelected;
                // Keyed by guid, so a contact selected in a search is still selected when it
                // appears again in the full list.
                Boolean contained = mDataSelected.containsKey(wrapper.getGuid());
                if(isSelected && !contained) {
                    mDataSelected.put(wrapper.getGuid(), wrapper);
                }
                else if(!isSelected && contained) {
                    mDataSelected.remove(wrapper.getGuid());
                }

                // Update the selected count
                mSelectedCountLbl.setText(resString(R.string.invite_friends_selected_count, mDataSelected.size()));

                // Adjust selected button display
                if(mDataSelected.size() == 0) {
                    // Button state changes only at 0 and 1. Counts above 1 keep the state set when
                    // the count first reached 1, and a drop from 2 back to 1 reapplies it.
                    handleAllDeselected();
                }
                else if(mDataSelected.size() == 1) {
                    handleOneSelected();
                }
            }
        });
    }

    private void wireAdapter() {
        mAdapter.setPagingListener(new RalteVelAdapter.PagingListener() {
            @Override
            public void onNeedsPage() {
                // Paging stops once the last index has been handed out.
                if(!mDataAreAllContactsLoaded) {
                    List<ContactIndex> indexes = getIndexesToLoad();
                    loadContacts(indexes);
                }
            }
        });
    }

    private void unwireAdapter() {
        // With no listener, scrolling to the end of search results cannot append full-list pages
        // into mDataCurrent.
        mAdapter.setPagingListener(null);
    }

    private void wireFriendButton() {
        mFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDataSelected.size() > 0) {
                    // Log event
                    Logging.logEvent(viewName(), "friend", "click");

                    friendContacts();
                } else {
                    // Log event
                    Logging.logEvent(viewName(), "friend with none selected", "click");

                    handleFriendClickNoneSelected();
                }
            }
        });
    }

    //--------------------------------------------------
    // Inner Class Data Methods
    //--------------------------------------------------
    private void loadIndex() {
        // Expand the loading view
        mLoadingView.enqueueExpand();

        // Get and store contact index
        mTask = Contact.getMyContactsIndex(new SuccessCallback() {
            // Paging starts at the first index. getIndexesToLoad begins from mDataCurrentIndex on
            // every call.
            @Override
            public void onSuccess(Object data) {
                // Save the index
                mDataContactIndexes = (List<ContactIndex>) data;

                // Set the current index
                mDataCurrentIndex = mDataContactIndexes.get(0);

                // Load contacts or show empty
                loadContactsOrShowEmpty();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {
                // Handle the error
                ErrorHandler.processError(exception, resString(R.string.my_contacts_error_index));

                // Collapse the loading view
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /**
     * Shows the empty screen only when every index reports zero contacts. Otherwise it requests
     * the first page.
     */
    private void loadContactsOrShowEmpty() {
        // Check data set
        Boolean hasContacts = false;
        for(ContactIndex index : mDataContactIndexes) {
            if(index.getContactCount() > 0) {
                hasContacts = true;
                break;
            }
        }

        // If at least one index shows 1 or more contacts, load and show results
        // Else show no results, collapse loading view
        if(hasContacts) {
            // The list is shown before the first page arrives, while the loading view still covers
            // it.
            loadContacts(getIndexesToLoad());
            showResults();
        } else {
            showNoResults();
            mLoadingView.enqueueCollapse();
        }
    }

    /**
     * Returns the next run of indexes, starting at mDataCurrentIndex. It stops after the running
     * count passes CONTACT_PAGE_SIZE. Example: counts A=30, B=40, C=20, D=10 give [A, B, C] (total
     * 90 > 80), and the next call starts at D. Taking the last index sets
     * mDataAreAllContactsLoaded.
     */
    private List<ContactIndex> getIndexesToLoad() {
        int totalContactCount = 0;
        List<ContactIndex> indexes = new ArrayList<>();
        boolean startAdding = false;

        // Starting where the load sequence was last left off
        for (int i = 0; i < mDataContactIndexes.size(); i++) {
            // Indexes are compared with ==, so the start point must be the same object as the one
            // in this list, not an equal copy.
            ContactIndex index = mDataContactIndexes.get(i);

            // Check to see if the add has started
            // Check for the initial condition
            if(startAdding || index == mDataCurrentIndex) {
                // Indicate that adding has been started
                startAdding = true;

                // Accumulate the contact count
                totalContactCount += index.getContactCount();

                // Add the index
                indexes.add(index);

                // Check for end of index
                // If so, indicate it
                if(i+1 < mDataContactIndexes.size()) {
                    // Moves the start point past each index as soon as it is added, so the next
                    // call continues from here.
                    mDataCurrentIndex = mDataContactIndexes.get(i+1);
                } else {
                    mDataAreAllContactsLoaded = true;
                }

                // Check if the total contact count is beyond the page size
                if(totalContactCount > CONTACT_PAGE_SIZE) {
                    // The break happens only after the total has gone over the limit, so the index
                    // that crosses it stays in this page.
                    break;
                }
            }
        }
        return indexes;
    }

    /**
     * Requests contacts for the given indexes by letter. Results are appended, so each page must
     * be requested only once.
     */
    private void loadContacts(List<ContactIndex> indexes) {
        // Initialize string array for containing the indexes' letters
        String[] letterIndex = new String[indexes.size()];

        // Populate the string array with the indexes' letters
        for(int i = 0; i < letterIndex.length; i++) {
            ContactIndex index = indexes.get(i);
            letterIndex[i] = index.getCharacter();
        }

        // Get and store contacts
        Contact.getMyContacts(letterIndex, new SuccessCallback() {
            // This page's rows from an earlier delivery (the cached copy), which a changed network
            // copy replaces.
            private List<IsSelectedWrapper> mDelivered = new ArrayList<>();

            @Override
            public void onSuccess(Object data) {
                // Get a formatted list of contact data to display
                if(((List<Contact>)data).size() > 0) {
                    // Only inviteable contacts become rows, so a page can add fewer rows than its
                    // index counts, or none at all.
                    List<IsSelectedWrapper> list = formatContactsData((List<Contact>) data);
                    mDataMaster.removeAll(mDelivered);
                    mDataCurrent.removeAll(mDelivered);
                    mDelivered = list;
                    mDataMaster.addAll(list);
                    if(!mIsSearchShown) mDataCurrent.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else if(mDataMaster.isEmpty()) {
                    // Show no results, unless earlier pages filled the list
                    showNoResults();
                }

                // Collapse the loading view
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {
                // Handle the error
                ErrorHandler.processError(exception, resString(R.string.my_contacts_error_failed));

                // Collapse the loading view
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /**
     * An empty query restores the full list and turns paging back on. Any other query replaces the
     * shown rows with server results and turns paging off.
     */
    private void searchContacts() {
        String query = mSearchTxt.getText();
        // Selections made during the search are applied to the master rows before they are shown
        // again.
        if(query.equals("")) { //Empty query
            // Cancel a search still running, so its results cannot replace the full list
            if(mTask != null) mTask.cancelApiRequest();
            mIsSearchShown = false;

            // Clear the search results
            mDataCurrent.clear();

            // Update the master data set with the selected data
            mDataMaster = formatWrappersData(mDataMaster);

            //Restore the current data set with the master data set
            mDataCurrent.addAll(mDataMaster);

            //Notify the ListView
            mAdapter.notifyDataSetChanged();

            // Show the results
            if(mDataCurrent.size() > 0) {
                showResults();
            } else {
                showNoResults();
            }
            // Paging resumes from mDataCurrentIndex, where it stopped before the search. A search
            // that cancelled the index load before it arrived leaves no indexes, so it loads again.
            if(mDataContactIndexes == null) loadIndex();
            wireAdapter();
        } else {

            // Cancel any running task
            if(mTask != null) mTask.cancelApiRequest();

            // Unwire the adapter to prevent it from loading
            unwireAdapter();
            mIsSearchShown = true;

            // Expands loading view
            mLoadingView.enqueueExpand();

            // Initiate search service method
            mTask = Contact.searchMyContacts(query, new SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Check for results and show them
                    if(((List<Contact>)data).size() > 0) {
                        // Only mDataCurrent is replaced. mDataMaster keeps the loaded pages for
                        // when the search is cleared.
                        mDataCurrent.clear();
                        mDataCurrent.addAll(formatContactsData((List<Contact>) data));
                        mAdapter.notifyDataSetChanged();
                        showResults();
                    } else {
                        // Show empty screen indicating no search results
                        showNoSearchResults();
                    }

                    // Collapse the loading view
                    mLoadingView.enqueueCollapse();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException exception) {
                    // Handle the error
                    ErrorHandler.processError(exception, resString(R.string.my_contacts_error_failed));

                    // Collapse the loading view
                    mLoadingView.enqueueCollapse();
                }
            });
        }
    }

    /**
     * Restores the no-contacts text, because the empty button may last have shown the
     * no-search-results text.
     */
    private void showNoResults() {
        // Shows the appropriate screen
        if (mEmptyButton.getVisibility() != View.VISIBLE) {
            mEmptyButton.setVisibility(View.VISIBLE);
        }

        customizeNoContactsUi();

        if (mListView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.GONE);
        }
    }

    private void showNoSearchResults() {
        // Shows the appropriate screen
        if (mEmptyButton.getVisibility() != View.VISIBLE) {
            mEmptyButton.setVisibility(View.VISIBLE);
        }

        customizeNoSearchResultsUi();

        if (mListView.getVisibility() != View.GONE) {
            mListView.setVisibility(View.GONE);
        }
    }

    private void showResults() {
        // Shows the appropriate screen
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (mEmptyButton.getVisibility() != View.GONE) {
            mEmptyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Drops contacts that are not inviteable, then marks the rows whose guid is already selected.
     */
    private List<IsSelectedWrapper> formatContactsData(List<Contact> list) {
        List<IsSelectedWrapper> formattedData = new ArrayList<>();
        // Wrap them in the isSelected wrapper class
        for(Contact contact : list) {
            if(contact.isInviteable()) {
                IsSelectedWrapper wrapper = new IsSelectedWrapper(false, contact);
                formattedData.add(wrapper);
            }
        }

        // Format the data
        return formatWrappersData(formattedData);
    }

    /**
     * Updates the wrappers in place and returns the same list. Flags are set from mDataSelected in
     * both directions.
     */
    private List<IsSelectedWrapper> formatWrappersData(List<IsSelectedWrapper> list) {
        // Handle drawing / checking for seleted rows
        // Loop through current data
        for(IsSelectedWrapper master : list) {
            if(mDataSelected.containsKey(master.getGuid())) {
                master.isSelected = true;
            } else if(master.isSelected){
                master.isSelected = false;
            }
        }
        return list;
    }

    /**
     * Sends every selected guid, including contacts that the current search hides.
     */
    protected void friendContacts() {
        // Get the list of IDs
        ArrayList<String> guids = getSelectedGuids();

        // Expand the loading sequence for the button
        mLoadingView.enqueueExpand();

        // Invite the contacts
        Contact.friendContacts(guids, new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // Collapse the loading sequence
                mLoadingView.enqueueCollapse();

                // Handle success by:
                // Going to the next page
                // Show success message
                handleSuccess();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {
                // Collapse the loading sequence
                mLoadingView.enqueueCollapse();

                // Handle the error
                // Show an error message
                handleError(exception);
            }
        });
    }

    private ArrayList<String> getSelectedGuids() {
        ArrayList<String> guids = new ArrayList<>();

        // HashMap key order is unspecified, so the guids are sent in no particular order.
        Set set = mDataSelected.keySet();
        for(Object key : set) {
            guids.add(key.toString());
        }

        return guids;
    }

    //--------------------------------------------------
    // Inner Class Handler Methods
    //--------------------------------------------------
    protected void handleSuccess() {
        // Return
        ViewManager.back();

        // Show Nav
        ViewManager.showNav();

        // Display a success message
        NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.invite_friends_success_invite));
    }

    protected void handleError(RalteVelException exception) {
        // Handle the exception
        ErrorHandler.processError(exception, resString(R.string.invite_friends_error_invite));
    }

    protected void handleAllDeselected() {
        // Display the proper button state
        ViewUtility.setBackground(mFriendBtn, R.drawable.shape_button_gray);
    }

    protected void handleOneSelected() {
        // Display the proper button state
        ViewUtility.setBackground(mFriendBtn, R.drawable.shape_button_blue);
    }

    protected void handleFriendClickNoneSelected() {
        // Show a generic notification telling them they need to select a contact
        NotificationManager.showError(resString(R.string.invite_friends_notification_none_selected_title), resString(R.string.invite_friends_notification_none_selected_message));
    }

    protected void handleEmptyButtonClick() {
        // Goto sync view
        ViewManager.sync();
    }

    /**
     * The base screen shows the nav again when it is left.
     */
    protected void handleDisappeared() {
        // Show Nav
        ViewManager.showNav();
    }
}

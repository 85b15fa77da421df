/*
 * Lists the user's coworker contacts as a checklist and sends invitations to the chosen ones.
 * onCreateView finds the views, creates two wrapper lists and the adapter, then loadData fetches
 * the coworkers, wraps each as selected, and shows either the list or an empty layout. Row taps,
 * the select-all header and the search field change selection or filtering. Counting, select-all
 * and the invite request all read the full list mData, while the screen shows mDataFiltered.
 * Contacts whose member status is member are left out of the header count and the select-all
 * check. Preview sends a sample email only after a confirmation box.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Email;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.ProgressView;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelModal;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.RalteVelTextfield;

/**
 * Subclasses change its behaviour by overriding the protected hooks viewName, customizeUi,
 * wireEmptyButtons, wireSkip and handleFinishInvite, which onCreateView and the callbacks call.
 */
public class InviteCoworkersFragment extends AbstractFragment
{
    protected View mInviteView;
    protected RalteVelHeader mHeaderView;
    protected View mInviteContent;
    protected RalteVelLoading mLoadingView;
    protected View mTableHeader;
    /**
     * Shows the select-all check icon; header clicks and row clicks swap its drawable between
     * active and inactive.
     */
    protected ImageView mHeaderIv;
    /**
     * bindData sets its text to the number of contacts that are not members.
     */
    protected RalteVelTextView mHeaderLbl;
    protected ListView mInviteList;
    protected RalteVelButton mPreviewBtn;
    protected RalteVelButton mSendBtn;
    protected View mEmptyContainer;
    protected RalteVelTextView mEmptyLabel;
    protected RalteVelButton mEmptySyncButton;
    protected RalteVelButton mEmptyBusinessButton;
    protected RalteVelTextfield mSearchTxt;
    protected RalteVelButton mSkipBtn;
    protected ProgressView mProgressView;

    protected RalteVelAdapter mAdapter;
    /**
     * Every fetched contact, wrapped with a selection flag, in fetch order; selection counts,
     * select-all and the invite request all read this list.
     */
    protected List<IsSelectedWrapper> mData;
    /**
     * The subset matching the search term that the list displays; it holds the same wrapper
     * objects as mData, so toggling a row here changes the selection seen through mData too.
     */
    protected List<IsSelectedWrapper> mDataFiltered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view for its host to attach.
        mInviteView = inflater.inflate(R.layout.fragment_invite_coworkers, container, false);

        mHeaderView = (RalteVelHeader) mInviteView.findViewById(R.id.invite_header);
        mInviteContent = mInviteView.findViewById(R.id.invite_content);
        mLoadingView = (RalteVelLoading) mInviteView.findViewById(R.id.invite_loading);

        // Invite coworkers list.
        mTableHeader = mInviteView.findViewById(R.id.invite_table_header);
        mHeaderIv = (ImageView) mTableHeader.findViewById(R.id.invite_row_iv);
        mHeaderLbl = (RalteVelTextView) mTableHeader.findViewById(R.id.invite_row_lbl);
        mInviteList = (ListView) mInviteView.findViewById(R.id.invite_list_view);
        mPreviewBtn = (RalteVelButton) mInviteView.findViewById(R.id.invite_preview_btn);
        mSendBtn = (RalteVelButton) mInviteView.findViewById(R.id.invite_send_btn);

        // Empty invite coworkers list layout.
        mEmptyContainer = mInviteView.findViewById(R.id.invite_empty_container);
        mEmptyLabel = (RalteVelTextView) mEmptyContainer.findViewById(R.id.invite_empty_lbl);
        mEmptySyncButton = (RalteVelButton) mEmptyContainer.findViewById(R.id.invite_empty_sync_btn);
        mEmptyBusinessButton = (RalteVelButton) mEmptyContainer.findViewById(R.id.invite_empty_business_btn);
        mSearchTxt = (RalteVelTextfield) mInviteView.findViewById(R.id.invite_search_txt);
        mSkipBtn = (RalteVelButton) mInviteView.findViewById(R.id.invite_skip_btn);
        mProgressView = (ProgressView) mInviteView.findViewById(R.id.invite_progress);

        // Set up UI.
        customizeUi();

        // Set up data for the invite section.
        mData = new ArrayList<IsSelectedWrapper>();
        mDataFiltered = new ArrayList<IsSelectedWrapper>();
        // The adapter is given mDataFiltered, not mData, so list positions index the filtered
        // list.
        mAdapter = new RalteVelAdapter<IsSelectedWrapper>(IntroApplication.getAppContext(), R.layout.row_invite, mDataFiltered);
        mInviteList.setAdapter(mAdapter);
        // Called after the adapter is set, because the success callback calls notifyDataSetChanged
        // on it.
        loadData();

        wireTableHeader();
        wireInviteListView();
        wirePreview();
        wireSend();
        wireEmptyButtons();
        wireSearchField();
        wireSkip();

        return mInviteView;
    }

    @Override
    protected String viewName()
    {
        return "Invite Coworkers";
    }

    protected void customizeUi()
    {
        // Colours two phrases of the empty message blue; the resource text must contain each exact
        // lowercase phrase, since indexOf is case-sensitive and the span range comes from its
        // position, e.g. "syncing" found at index 10 gets a span from 10 to 17.
        SpannableString emptyString = new SpannableString(resString(R.string.invite_coworkers_empty_message));
        String syncRef = "syncing";
        int syncingIndex = emptyString.toString().indexOf(syncRef);
        emptyString.setSpan(
                new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)),
                syncingIndex,
                syncingIndex + syncRef.length(), 0);
        String businessRef = "business email";
        int businessIndex = emptyString.toString().indexOf(businessRef);
        emptyString.setSpan(
                new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)),
                businessIndex,
                businessIndex + businessRef.length(), 0);

        mEmptyLabel.setText(emptyString);
    }

    protected void loadData()
    {
        // Every expand here is matched by one collapse, in the success path and in the error path.
        mLoadingView.enqueueExpand();

        Contact.getCoworkers(new SuccessCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
                // formatData marks every contact selected, so the screen opens with all rows
                // checked.
                List<IsSelectedWrapper> newData = formatData((List<Contact>) obj);
                // A changed network copy replaces the cached one delivered before it.
                mData.clear();
                mDataFiltered.clear();

                // An empty result hides the list content and shows the empty layout instead.
                if (newData.size() > 0)
                {
                    mData.addAll(newData);
                    mDataFiltered.addAll(newData);
                    // Gets the raw contacts so it can count members for the header label and send
                    // button.
                    bindData((List<Contact>) obj);

                    mAdapter.notifyDataSetChanged();
                    mInviteContent.setVisibility(View.VISIBLE);
                    mEmptyContainer.setVisibility(View.GONE);
                }
                else
                {
                    mInviteContent.setVisibility(View.GONE);
                    mEmptyContainer.setVisibility(View.VISIBLE);
                }

                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback()
        {
            @Override
            public void onError(RalteVelException e)
            {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(e, resString(R.string.invite_coworkers_error_failed_to_get_list));
            }
        });
    }

    /**
     * Clicking the header toggles everything: if every non-member is selected, all rows are
     * cleared and send is disabled; otherwise all rows are selected and send is enabled.
     */
    protected void wireTableHeader()
    {
        mTableHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If all are currently selected then we need to mark all not selected.
                if (isAllSelected())
                {
                    Logging.logEvent(viewName(), "select all", "none selected");
                    mHeaderIv.setImageDrawable(mRes.getDrawable(R.drawable.check_inactive));
                    // This also changes members, although isAllSelected ignores them; e.g. three
                    // selected non-members and one unselected member count as all selected, so
                    // this click clears all four.
                    changeSelectionForAll(false);
                    mAdapter.notifyDataSetChanged();
                    setIsSendEnabled(false);
                }
                else
                {
                    Logging.logEvent(viewName(), "select all", "all selected");
                    mHeaderIv.setImageDrawable(mRes.getDrawable(R.drawable.check_active));
                    changeSelectionForAll(true);
                    mAdapter.notifyDataSetChanged();
                    setIsSendEnabled(true);
                }
            }
        });
    }

    protected void wireInviteListView()
    {
        mInviteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The list shows the filtered data, so the position refers to it.
                IsSelectedWrapper selectedWrapper = mDataFiltered.get(position);
                selectedWrapper.isSelected = !selectedWrapper.isSelected;
                Logging.logEvent(viewName(), "row", selectedWrapper.isSelected ? "selected" : "deselected");
                mAdapter.notifyDataSetChanged();

                // Subtracting selected members leaves the number of selected non-members used by
                // both checks below.
                int numSelected = getNumSelected();
                int selectedMembers = getNumSelectedMembers();
                // With 5 contacts and 1 selected member, 4 selected non-members equals 5 - 1 and
                // sets the icon active; after deselecting one, 3 equals 5 - 1 - 1 and sets it
                // inactive. Other counts leave the icon as it was.
                if (numSelected - selectedMembers == mData.size() - selectedMembers - 1)
                {
                    mHeaderIv.setImageDrawable(mRes.getDrawable(R.drawable.check_inactive));
                }
                else if (numSelected - selectedMembers == mData.size() - selectedMembers)
                {
                    mHeaderIv.setImageDrawable(mRes.getDrawable(R.drawable.check_active));
                }

                // The send button follows the selected non-members whatever the header shows.
                if (numSelected - selectedMembers == 0)
                {
                    // Only the 0 and 1 counts change the button: moving to 0 disables it and
                    // moving to 1 from 0 enables it, while counts of 2 or more leave it enabled
                    // from before.
                    setIsSendEnabled(false);
                }
                else if (numSelected - selectedMembers == 1)
                {
                    setIsSendEnabled(true);
                }
            }
        });
    }

    protected void wirePreview()
    {
        mPreviewBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                Logging.logEvent(viewName(), "preview", "click");
                // The preview email goes out only from the action button; cancel and close just
                // log.
                NotificationManager.showActionBox(
                        resString(R.string.invite_coworkers_notification_preview_title),
                        resString(R.string.invite_coworkers_notification_preview_message, UserState.getUsername()),
                        R.color.raltevel_blue_color,
                        resString(R.string.invite_coworkers_notification_preview_cacel),
                        resString(R.string.invite_coworkers_notification_preview_action),
                        new RalteVelModal.RalteVelModalClickListener()
                        {
                            @Override
                            public void onActionClick()
                            {
                                Logging.logEvent(viewName(), "preview action box", "send");
                                sendPreviewEmail();
                            }

                            @Override
                            public void onCancelClick()
                            {
                                Logging.logEvent(viewName(), "preview action box", "cancel");
                            }

                            // The box shows no rows here, so row clicks are ignored.
                            @Override
                            public void onRowClicked(int row)
                            {

                            }

                            @Override
                            public void onClose()
                            {
                                Logging.logEvent(viewName(), "preview action box", "close");
                            }
                        });
            }
        });
    }

    protected void wireSend()
    {
        mSendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "send", "click");
                invite();
            }
        });
    }

    protected void wireEmptyButtons()
    {
        mEmptySyncButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "sync empty button", "click");
                ViewManager.sync();
            }
        });

        mEmptyBusinessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "profile empty button", "click");
                ViewManager.profile();
            }
        });
    }

    protected void wireSearchField()
    {
        mSearchTxt.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                // Filtering reruns on every key event, key down and key up alike, so the list
                // tracks the text as typed.
                String searchTerm = mSearchTxt.getText();
                filterData(searchTerm);
                // Handle virtual keyboard enter key press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent != null && keyEvent.getAction()
                        == KeyEvent.ACTION_UP)
                {
                    Logging.logEvent(viewName(), "search", "enter");
                    InputMethodManager imm = (InputMethodManager) IntroApplication.getAppContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                }

                // Returning false leaves the key unconsumed, so the text field still handles it.
                return false;
            }
        });
    }

    /**
     * No skip behaviour here; the skip button gets a listener only where a subclass overrides
     * this.
     */
    protected void wireSkip()
    {
    }

    /**
     * Shows the loading view while the preview email request runs, then a success notice or an
     * error message, collapsing the loading view in both cases.
     */
    protected void sendPreviewEmail()
    {
        mLoadingView.enqueueExpand();

        Email.sendInvitePreviewEmail(new SuccessCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
                mLoadingView.enqueueCollapse();
                NotificationManager.showSuccess(
                        resString(R.string.success_title_default),
                        resString(R.string.invite_coworkers_success_preview, UserState.getUsername()));
            }
        }, new ErrorCallback()
        {
            @Override
            public void onError(RalteVelException e)
            {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(e, resString(R.string.invite_coworkers_error_preview));
            }
        });
    }

    protected void invite()
    {
        mLoadingView.enqueueExpand();

        // getSelectedList reads mData, so selected contacts hidden by the current search are still
        // invited, and selected members are sent as well.
        Contact.inviteContacts(getSelectedList(), new SuccessCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
                mLoadingView.enqueueCollapse();
                handleFinishInvite();
            }
        }, new ErrorCallback()
        {
            @Override
            public void onError(RalteVelException e)
            {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(e, resString(R.string.invite_coworkers_error_invite));
            }
        });
    }

    /**
     * Called only from invite's success callback, after the loading view has been asked to
     * collapse.
     */
    protected void handleFinishInvite()
    {
        // This is implemented differently in the intro variant.
        NotificationManager.showSuccess(
                resString(R.string.success_title_default),
                resString(R.string.invite_coworkers_success_invite));
    }

    /**
     * Matches the trimmed, lower-cased term anywhere in each contact's lower-cased label, e.g.
     * "an" keeps "Dana" and "ANNE" but drops "Bob".
     */
    protected void filterData(String term)
    {
        String trimmed = term.trim();
        // The list is cleared and refilled rather than reassigned, so it stays the same list
        // object that was handed to the adapter.
        mDataFiltered.clear();

        // An empty or whitespace-only term restores the full list.
        if (trimmed.isEmpty())
        {
            mDataFiltered.addAll(mData);
        }
        else
        {
            String search = trimmed.toLowerCase();

            for (IsSelectedWrapper wrapper : mData)
            {
                // The cast holds because formatData wraps only Contact objects.
                Contact model = (Contact) wrapper.model;

                if (model.getLabel().toLowerCase().contains(search))
                {
                    mDataFiltered.add(wrapper);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts members to set the header label and enable send; e.g. 5 contacts with 2 members show
     * 3 and enable send. With no non-members the button is left as it was.
     */
    protected void bindData(List<Contact> contacts)
    {
        int total = contacts.size();
        int numMembers = 0;

        for (Contact contact : contacts)
        {
            if (contact.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
            {
                numMembers++;
            }
        }

        mHeaderLbl.setText(resString(R.string.invite_coworkers_table_select_all, total - numMembers));

        if (total - numMembers > 0)
        {
            ViewUtility.setBackground(mSendBtn, R.drawable.shape_button_blue);
            mSendBtn.setEnabled(true);
        }
    }

    /**
     * Wraps each contact in a new wrapper marked selected, keeping the input order.
     */
    protected List<IsSelectedWrapper> formatData(List<Contact> contacts)
    {
        List<IsSelectedWrapper> data = new ArrayList<IsSelectedWrapper>();

        for (Contact contact : contacts)
        {
            data.add(new IsSelectedWrapper(true, contact));
        }

        return data;
    }

    /**
     * True when no non-member is unselected, which includes an empty list and a list where only
     * members are unselected.
     */
    protected boolean isAllSelected()
    {
        for (IsSelectedWrapper wrapper : mData)
        {
            Boolean isSelected = wrapper.isSelected;
            Contact contact = (Contact) wrapper.model;

            // We skip members here.
            if (!isSelected && contact.getMemberStatus() != Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the flag on every wrapper in mData, members included, whatever the search currently
     * shows.
     */
    protected void changeSelectionForAll(boolean isSelected)
    {
        for (IsSelectedWrapper wrapper : mData)
        {
            wrapper.isSelected = isSelected;
        }
    }

    /**
     * Counts selected rows including members; callers subtract getNumSelectedMembers to get
     * selected non-members.
     */
    protected int getNumSelected()
    {
        int count = 0;
        for (IsSelectedWrapper wrapper : mData)
        {
            boolean isSelected = wrapper.isSelected;
            if (isSelected)
            {
                ++count;
            }
        }

        return count;
    }

    protected int getNumSelectedMembers()
    {
        int count = 0;
        for (IsSelectedWrapper wrapper : mData)
        {
            boolean isSelected = wrapper.isSelected;
            Contact contact = (Contact) wrapper.model;

            if (isSelected && contact.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Builds the invite list from mData in its order, taking every selected contact whether or not
     * the search shows it.
     */
    protected ArrayList<Contact> getSelectedList()
    {
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        for (IsSelectedWrapper wrapper : mData)
        {
            boolean isSelected = wrapper.isSelected;
            if (isSelected)
            {
                Contact contact = (Contact) wrapper.model;
                contacts.add(contact);
            }
        }

        return contacts;
    }

    /**
     * Changes the button only when its state differs, and always changes the background drawable
     * together with the enabled flag so the two stay in step.
     */
    protected void setIsSendEnabled(boolean enabled)
    {
        // If the send button enabled doesn't match the stated enabled, then we change the button.
        if (mSendBtn.isEnabled() != enabled)
        {
            if (enabled)
            {
                ViewUtility.setBackground(mSendBtn, R.drawable.shape_button_blue);
                mSendBtn.setEnabled(true);
            }
            else
            {
                ViewUtility.setBackground(mSendBtn, R.drawable.shape_button_gray);
                mSendBtn.setEnabled(false);
            }
        }

    }
}

/*
 * Shows one person's card, either the signed-in user's profile or another contact or member, and
 * sends friend, invite and hide requests for it to the server. A caller builds it through a
 * newInstance overload, which packs the contact, title and flags into the arguments bundle.
 * onCreateView finds the views, picks one of three loaders from those arguments and wires the
 * click listeners. Each loader shows the loading view, replaces mDataContact with the fetched
 * Contact and calls bindData, which fills the card and the lists and decides which buttons appear.
 * The action methods then patch the buttons and mDataContact's flags in place rather than
 * reloading, so later clicks read the updated state.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.ContactMethod;
import net.raltevel.intro.models.Email;
import net.raltevel.intro.models.Phone;
import net.raltevel.intro.services.ContactService;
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

public class ContactFragment extends AbstractFragment {

    /**
     * Root view inflated in onCreateView and returned to the framework; every other view field is
     * looked up inside it.
     */
    private View mContactView;
    /**
     * Application context rather than the hosting activity; bindPhones and bindEmails pass it to
     * their adapters.
     */
    private Context mContext;

    private RalteVelHeader mHeaderView;
    private RalteVelLoading mLoadingView;

    private ScrollView mScrollview;
    private RalteVelTextView mContactLabel;
    private RalteVelTextView mContactTitleLabel;
    private RalteVelTextView mContactOrganizationLabel;
    private NetworkImageView mContactAvatarImageView;
    /**
     * Badge image that bindData sets to a friend or member drawable, or clears when the contact is
     * neither.
     */
    private ImageView mContactNetworkImageView;
    /**
     * Tappable friend control; wireFriend sets its listener, and wireCantFriend may later replace
     * it.
     */
    private View mFriendView;
    private ImageView mFriendIv;
    /**
     * Shown instead of mFriendIv while the contact is already a friend.
     */
    private ImageView mUnfriendIv;
    private RalteVelTextView mFriendText;
    /**
     * Tappable invite control; wireInvite sets its listener, and bindData may grey it out and
     * disable it.
     */
    private View mInviteView;
    private ImageView mInviteIv;
    private RalteVelTextView mInviteText;

    /**
     * Toggles the hidden state; after bindData it stays visible only for owned contacts.
     */
    private RalteVelButton mHideButton;
    /**
     * Divider that is always hidden together with mHideButton.
     */
    private View mButtonDiv;

    /**
     * Swipe lists whose heights are set by adjustListHeight so they fit inside the scroll view.
     */
    private SwipeListView mPhoneList;
    /**
     * Made visible by bindPhones when the contact has no phones.
     */
    private RalteVelTextView mNoPhonesLbl;
    private SwipeListView mEmailList;
    private RalteVelTextView mNoEmailsLbl;

    // Data to display
    private Contact mDataContact;
    /**
     * Header text; it comes from the arguments, or else from a default chosen in onCreateView.
     */
    private String mDataTitle;
    /**
     * True when no contact was passed in; bindData then offers the edit button instead of friend,
     * invite and hide, and onViewAppeared reloads.
     */
    private boolean mDataIsProfile;
    /**
     * Whether the signed-in user owns this contact; it picks loadContactDetails over
     * loadMemberDetails for members and gates the hide button and some friend cases.
     */
    private boolean mDataIsOwnedContact;
    /**
     * False hides the action controls up front in onCreateView.
     */
    private boolean mDataShowButtons;


    /**
     * For a contact known only by its guid: passes it on as a Contact holding the guid and, for a
     * member, the member status, which onCreateView reads.
     */
    public static ContactFragment newInstance(String contactGuid, boolean contactIsMember, boolean contactIsOwned, boolean showButtons, String title) {
        // Only the guid and the member flag are set here; the rest of the card is filled once a
        // loader fetches the full record.
        Contact contact = new Contact();
        contact.setGuid(contactGuid);
        // onCreateView reads only this flag, sending members the user does not own to
        // loadMemberDetails.
        if (contactIsMember)
            contact.setMemberStatus(Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER);
        return newInstance(contact, contactIsOwned, showButtons, title);
    }

    /**
     * Convenience overload that always shows the action buttons.
     */
    public static ContactFragment newInstance(Contact contact, boolean contactIsOwned, String title) {
        return newInstance(contact, contactIsOwned, true, title);
    }

    /**
     * The bundle keys written here must match the ones onCreateView reads back.
     */
    public static ContactFragment newInstance(Contact contact, boolean contactIsOwned, boolean showButtons, String title) {
        Bundle data = new Bundle();
        // Contact has to be Parcelable to be stored; onCreateView takes it back out with
        // getParcelable.
        data.putParcelable("contact", contact);
        data.putString("activity_title", title);
        data.putBoolean("contact_is_owned", contactIsOwned);
        data.putBoolean("show_buttons", showButtons);

        ContactFragment f = new ContactFragment();
        // Arguments are set before the fragment is attached, which the getArguments call in
        // onCreateView relies on.
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application-wide context rather than the activity; used only for the list adapters.
        mContext = IntroApplication.getAppContext();

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        mContactView = inflater.inflate(R.layout.fragment_contact, container, false);

        mHeaderView = (RalteVelHeader) mContactView.findViewById(R.id.contact_header);
        mLoadingView = (RalteVelLoading) mContactView.findViewById(R.id.contact_loading);
        mScrollview = (ScrollView) mContactView.findViewById(R.id.contact_scrollview);

        // Card child views are looked up inside the card container rather than the root.
        View contactCardView = mContactView.findViewById(R.id.contact_card);
        mContactLabel = (RalteVelTextView) contactCardView.findViewById(R.id.contact_card_name_lbl);
        mContactTitleLabel = (RalteVelTextView) contactCardView.findViewById(R.id.contact_card_title_lbl);
        mContactOrganizationLabel = (RalteVelTextView) contactCardView.findViewById(R.id.contact_card_organization_lbl);
        mContactAvatarImageView = (NetworkImageView) contactCardView.findViewById(R.id.contact_card_avatar_iv);
        // Placeholder that the NetworkImageView shows until an avatar image is set.
        mContactAvatarImageView.setDefaultImageResId(R.drawable.avatar);
        mContactNetworkImageView = (ImageView) contactCardView.findViewById(R.id.contact_card_network_iv);
        mFriendView = mContactView.findViewById(R.id.contact_friend_view);
        mFriendText = (RalteVelTextView) mFriendView.findViewById(R.id.contact_friend_txt);
        mFriendIv = (ImageView) mFriendView.findViewById(R.id.contact_friend_iv);
        mUnfriendIv = (ImageView) mFriendView.findViewById(R.id.contact_unfriend_iv);

        mInviteView = mContactView.findViewById(R.id.contact_invite_view);
        mInviteIv = (ImageView) mInviteView.findViewById(R.id.contact_invite_iv);
        mInviteText = (RalteVelTextView) mInviteView.findViewById(R.id.contact_invite_txt);

        mHideButton = (RalteVelButton) mContactView.findViewById(R.id.contact_hide_btn);
        mButtonDiv = mContactView.findViewById(R.id.contact_button_div);

        View contactPhoneView = mContactView.findViewById(R.id.contact_phone_container);
        mPhoneList = (SwipeListView) contactPhoneView.findViewById(R.id.contact_phone_list);
        mNoPhonesLbl = (RalteVelTextView) contactPhoneView.findViewById(R.id.contact_no_phones_lbl);
        View contactEmailView = mContactView.findViewById(R.id.contact_email_container);
        mEmailList = (SwipeListView) contactEmailView.findViewById(R.id.contact_email_list);
        mNoEmailsLbl = (RalteVelTextView) contactEmailView.findViewById(R.id.contact_no_emails_lbl);

        // Arguments are read only after every view is found, because the loaders started below
        // bind into those views.
        Bundle argsIn = getArguments();
        if (argsIn != null) {
            // An explicit title wins; null falls back to a default set further down.
            mDataTitle = argsIn.getString("activity_title", mDataTitle);
            // Every newInstance overload stores this parcelable. When it is absent, the profile
            // branch runs.
            mDataContact = argsIn.getParcelable("contact");
            // These defaults cover a bundle without the keys: not owned, buttons shown.
            mDataIsOwnedContact = argsIn.getBoolean("contact_is_owned", false);
            mDataShowButtons = argsIn.getBoolean("show_buttons", true);
        }

        // A contact was passed in?
        if (mDataContact != null) {
            mDataIsProfile = false;
            if (mDataTitle == null)
                mDataTitle = resString(R.string.contact_title_details);

            // An owned member takes the else branch, so ownership outweighs membership when
            // choosing the endpoint.
            if (mDataContact.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER && !mDataIsOwnedContact) {
                // Access a member not owned by the authed user
                loadMemberDetails();
            } else {
                // Access a contact owned by the authed user
                loadContactDetails();
            }
        } else {
            // No contact passed in - show the current user's profile
            mDataIsProfile = true;
            // The profile title always replaces any title passed in.
            mDataTitle = resString(R.string.contact_title_profile);

            loadProfile();
        }

        // bindData may later make the friend view visible again in one of its branches.
        if (!mDataShowButtons) {
            mButtonDiv.setVisibility(View.GONE);
            mHideButton.setVisibility(View.GONE);
            mFriendView.setVisibility(View.GONE);
            mInviteView.setVisibility(View.GONE);
        }

        // The handlers read mDataContact only when clicked, so they see whatever the latest load
        // or action left there.
        wireHeaderBack();
        wireFriend();
        wireInvite();
        wireHide();

        // Both lists get the same listener, which calls contact() on the tapped ContactMethod.
        wireList(mPhoneList);
        wireList(mEmailList);

        return mContactView;
    }

    @Override
    protected String viewName() {
        // Label that every click handler in this fragment passes to Logging.logEvent.
        return "Contact Details";
    }

    @Override
    public void onViewAppeared() {
        // The mDataContact check skips the reload while the first profile load has not yet
        // returned, so two loads do not overlap at start.
        super.onViewAppeared();
        // Back from editing, the profile is loaded again so that it shows the saved values.
        if (mDataIsProfile && mDataContact != null) {
            loadProfile();
        }
    }

    /// <summary>
    /// Wires the header back button.
    /// </summary>
    private void wireHeaderBack() {
        mHeaderView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before navigating away.
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }


    /// <summary>
    /// Wires the header edit profile button.
    /// </summary>
    private void wireHeaderEdit() {
        // Wired only from bindData in profile mode, right after the right button image is set.
        mHeaderView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "edit profile", "click");
                // Passes the loaded profile to the edit screen; onViewAppeared reloads it on
                // return.
                ViewManager.go(ContactEditFragment.newInstance(mDataContact));
            }
        });
    }

    /// <summary>
    /// Wires up the "friend" button to either friend the contact or unfriend the contact.
    /// </summary>
    private void wireFriend() {
        mFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice uses the current friend status, which friend and unfriend update on
                // success, so the same view switches between the two requests.
                if (mDataContact.getFriendStatus() == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND) {
                    unfriend();
                    Logging.logEvent(viewName(), "unfriend", "click");
                } else {
                    friend();
                    Logging.logEvent(viewName(), "friend", "click");
                }
            }
        });
    }

    /// <summary>
    /// Wires up the "invite" button to invite the contact.
    /// </summary>
    private void wireInvite() {
        mInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging runs before the request is started.
                Logging.logEvent(viewName(), "invite", "click");
                invite();
            }
        });
    }

    /// <summary>
    /// Wires up the "hide" button to either hide or unhide the contact.
    /// </summary>
    private void wireHide() {
        mHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide and unhide flip isHidden on success, so repeated taps alternate between the
                // two requests.
                if (mDataContact.isHidden()) {
                    unhide();
                    Logging.logEvent(viewName(), "unhide", "click");
                } else {
                    hide();
                    Logging.logEvent(viewName(), "hide", "click");
                }
            }
        });
    }

    /// <summary>
    /// Wires up the "invite" button to show a sorry error.
    /// </summary>
    private void wireCantInvite() {
        // Setting a new listener replaces the one from wireInvite, so taps only show the notice.
        mInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "can't invite", "click");
                NotificationManager.showError(resString(R.string.error_title_sorry), resString(R.string.contact_not_inviteable));
            }
        });
    }

    /// <summary>
    /// Wires up the "friend" button to show a sorry error.
    /// </summary>
    private void wireCantFriend() {
        // Replaces wireFriend's listener; bindData calls this for owned contacts that cannot be
        // invited, so a tap shows the notice instead of sending a request.
        mFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "can't friend", "click");
                NotificationManager.showError(resString(R.string.error_title_sorry), resString(R.string.contact_not_friendable));
            }
        });
    }

    /// <summary>
    /// Wires a list that contains <see cref="ContactMethod"/> instances.
    /// </summary>
    private void wireList(final SwipeListView list) {
        // Front-view taps act on the item; back-view taps run only the base class behaviour.
        list.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);

                @SuppressWarnings("unchecked")
                ContactMethod contactMethod = (ContactMethod) list.getAdapter().getItem(position);
                contactMethod.contact();
            }

            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
            }
        });
    }

    /// <summary>
    /// Loads the profile for the current user.
    /// </summary>
    private void loadProfile() {
        // Each loader expands the loading view first and collapses it in both callbacks, so every
        // expand is paired with one collapse.
        mLoadingView.enqueueExpand();
        Contact.getProfile(new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // The fetched profile replaces mDataContact, which is what onViewAppeared checks
                // to tell that the profile is loaded.
                mDataContact = (Contact)data;
                bindData();
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                // On error bindData is not called, so the card keeps its unbound state.
                ErrorHandler.processError(ex, resString(R.string.contact_error_profile));
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /// <summary>
    /// Loads details for a full member that is not owned by the current user.
    /// </summary>
    private void loadMemberDetails() {
        mLoadingView.enqueueExpand();
        // Only the guid of the passed-in contact is sent; the result replaces that partial
        // contact.
        Contact.getMemberDetails(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                mDataContact = (Contact)data;
                bindData();
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                ErrorHandler.processError(ex, resString(R.string.contact_error_member_details));
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /// <summary>
    /// Loads details for a contact.
    /// </summary>
    private void loadContactDetails() {
        mLoadingView.enqueueExpand();
        // Same pattern as loadMemberDetails, but for contacts the user owns or non-members.
        Contact.getContactDetails(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                mDataContact = (Contact)data;
                bindData();
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                ErrorHandler.processError(ex, resString(R.string.contact_error_details));
                mLoadingView.enqueueCollapse();
            }
        });
    }

    /// <summary>
    /// Binds the <see cref="Contact"/> data to the view model.
    /// </summary>
    private void bindData() {
        // Every field is set on each bind, because a profile reload runs bindData again.
        mHeaderView.setText(mDataTitle);

        String label = mDataContact.getLabel();
        // An empty label falls back to first and last name, so "Ann" and "Lee" give "Ann Lee";
        // getLabel must return a non-null string for isEmpty to work.
        if (label.isEmpty())
            label = mDataContact.getFirstName() + " " + mDataContact.getLastName();
        mContactLabel.setText(label);

        // A missing title object or an empty title string hides the row; null is checked first so
        // getTitle is never read from null.
        if (mDataContact.getTitle() == null || mDataContact.getTitle().getTitle().isEmpty())
            mContactTitleLabel.setVisibility(View.GONE);
        else
            mContactTitleLabel.setText(mDataContact.getTitle().getTitle());

        if (mDataContact.getOrganization() == null ||mDataContact.getOrganization().getName().isEmpty())
            mContactOrganizationLabel.setVisibility(View.GONE);
        else
            mContactOrganizationLabel.setText(mDataContact.getOrganization().getName());

        // ContactService loads the avatar into the NetworkImageView.
        ContactService.setAvatar(mDataContact.getAvatar(),mContactAvatarImageView);

        // Friend outranks member for the badge; a contact who is neither gets no badge.
        if (mDataContact.getFriendStatus() == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND)
            mContactNetworkImageView.setImageResource(R.drawable.network_friend);
        else if (mDataContact.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
            mContactNetworkImageView.setImageResource(R.drawable.network_member);
        else
            mContactNetworkImageView.setImageDrawable(null);

        bindPhones();
        bindEmails();

        // If this is the user's own profile, simply set up edit
        if (mDataIsProfile) {
            mFriendView.setVisibility(View.GONE);
            mInviteView.setVisibility(View.GONE);

            mHideButton.setVisibility(View.GONE);
            mButtonDiv.setVisibility(View.GONE);

            // The right header button is turned into the edit button only in profile mode.
            mHeaderView.setRightButtonImage(R.drawable.icon_edit);
            wireHeaderEdit();
        } else {
            Contact.FriendStatus friendStatus = mDataContact.getFriendStatus();
            Contact.MemberStatus memberStatus = mDataContact.getMemberStatus();

            // Handle friending
            if (friendStatus == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND) {
                mFriendIv.setVisibility(View.GONE);
                mUnfriendIv.setVisibility(View.VISIBLE);
                ViewUtility.setBackground(mFriendView, R.drawable.shape_button_gray);
                mFriendText.setText(resString(R.string.contact_unfriend));
                mInviteView.setVisibility(View.GONE);
            }
            else if (friendStatus == Contact.FriendStatus.FRIEND_STATUS_PENDING) {
                // Disabling the view blocks wireFriend's listener; the invite view keeps its
                // layout state in this branch.
                mFriendIv.setVisibility(View.GONE);
                mUnfriendIv.setVisibility(View.GONE);
                mFriendView.setEnabled(false);
                ViewUtility.setBackground(mFriendView, R.drawable.shape_button_gray);
                mFriendText.setText(resString(R.string.contact_invite_pending));
            }
            else if (memberStatus == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER) {
                // A member who is not yet a friend gets the yellow friend button, and the invite
                // view is hidden.
                mFriendIv.setVisibility(View.VISIBLE);
                mUnfriendIv.setVisibility(View.GONE);
                ViewUtility.setBackground(mFriendView, R.drawable.shape_button_yellow);
                mFriendText.setText(resString(R.string.contact_friend));
                mInviteView.setVisibility(View.GONE);
            }
            else if (memberStatus == Contact.MemberStatus.MEMBER_STATUS_PENDING) {
                // A pending member status shows the invite view greyed out and disabled, and hides
                // the friend view.
                mInviteIv.setVisibility(View.GONE);
                mInviteText.setText(resString(R.string.contact_invite_pending));
                ViewUtility.setBackground(mInviteView, R.drawable.shape_button_gray);
                mInviteView.setEnabled(false);
                mFriendView.setVisibility(View.GONE);
            }
            else if (mDataIsOwnedContact && mDataContact.isInviteable()) {
                // Owned, inviteable non-members are offered the friend button, still wired to
                // friend() through wireFriend.
                mInviteView.setVisibility(View.GONE);
                mFriendText.setText(resString(R.string.contact_friend));
                ViewUtility.setBackground(mFriendView, R.drawable.shape_button_yellow);
                mFriendView.setVisibility(View.VISIBLE);
            }
            else if (mDataIsOwnedContact && !mDataContact.isInviteable()) {
                // The friend view stays visible but grey, and its listener is swapped for the
                // notice.
                ViewUtility.setBackground(mFriendView, R.drawable.shape_button_gray);
                wireCantFriend();
                mInviteView.setVisibility(View.GONE);
            }
            else if (mDataContact.isInviteable()) {
                // Inviteable contacts the user does not own get the orange invite button instead
                // of the friend view.
                mInviteIv.setVisibility(View.VISIBLE);
                mInviteText.setText(resString(R.string.contact_invite));
                ViewUtility.setBackground(mInviteView, R.drawable.shape_button_orange);
                mFriendView.setVisibility(View.GONE);
            }

            // Set up hiding
            if (mDataIsOwnedContact && mDataContact.isHidden()) {
                // Hiding applies only to owned contacts; the button label names the opposite of
                // the current state.
                ViewUtility.setBackground(mHideButton, R.drawable.shape_button_gray);
                mHideButton.setText(resString(R.string.contact_unhide_contact));
            }
            else if (mDataIsOwnedContact && !mDataContact.isHidden()) {
                ViewUtility.setBackground(mHideButton, R.drawable.shape_button_blue);
                mHideButton.setText(resString(R.string.contact_hide_contact));
            } else {
                // Contacts the user does not own lose both the hide button and its divider.
                mHideButton.setVisibility(View.GONE);
                mButtonDiv.setVisibility(View.GONE);
            }
        }

        // Everything is there - show the scroll view
        mScrollview.setVisibility(View.VISIBLE);
    }

    /// <summary>
    /// Binds the phone data for the contact.
    /// </summary>
    private void bindPhones() {
        // getPhones must return a list rather than null, since size() is called on it.
        List<Phone> phones = mDataContact.getPhones();
        // A new adapter on each bind replaces the old rows rather than adding to them.
        RalteVelAdapter adapter = new RalteVelAdapter<>(mContext, R.layout.row_contact_method, phones);
        mPhoneList.setAdapter(adapter);

        // An empty list shows the no-phones label, and adjustListHeight then sets a height of 0.
        if (phones.size() == 0)
            mNoPhonesLbl.setVisibility(View.VISIBLE);

        // Must come after setAdapter, because adjustListHeight measures rows through the list's
        // adapter.
        adjustListHeight(mPhoneList);
    }

    /// <summary>
    /// Binds the email data for the contact.
    /// </summary>
    private void bindEmails() {
        // getEmails must return a list rather than null, since size() is called on it.
        List<Email> emails = mDataContact.getEmails();
        // A new adapter on each bind replaces the old rows.
        RalteVelAdapter adapter = new RalteVelAdapter<>(mContext, R.layout.row_contact_method, emails);
        mEmailList.setAdapter(adapter);

        if (emails.size() == 0)
            mNoEmailsLbl.setVisibility(View.VISIBLE);

        // Must come after setAdapter, because adjustListHeight reads the adapter back from the
        // list.
        adjustListHeight(mEmailList);
    }

    /// <summary>
    /// Issues a friend request for the contact.
    /// </summary>
    private void friend() {
        mLoadingView.enqueueExpand();
        Contact.friendContact(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success the friend view turns into the same disabled pending state that
                // bindData shows for a pending friend.
                mFriendIv.setVisibility(View.GONE);
                mUnfriendIv.setVisibility(View.GONE);
                ViewUtility.setBackground(mFriendView,R.drawable.shape_button_gray);
                mFriendText.setText(resString(R.string.contact_invite_pending));
                mFriendView.setEnabled(false);
                // Keeping mDataContact in step lets the click handlers and any later bind choose
                // correctly without a reload.
                mDataContact.setFriendStatus(Contact.FriendStatus.FRIEND_STATUS_PENDING);
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ex, resString(R.string.contact_error_friend));
            }
        });
    }

    /// <summary>
    /// Issues an "unfriend" request for the contact.
    /// </summary>
    private void unfriend() {
        mLoadingView.enqueueExpand();
        Contact.unfriend(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // Restores the yellow friend button. The view stays enabled, and since the status
                // becomes not-friend, the next tap sends a friend request.
                mFriendIv.setVisibility(View.VISIBLE);
                mUnfriendIv.setVisibility(View.GONE);
                ViewUtility.setBackground(mFriendView,R.drawable.shape_button_yellow);
                mFriendText.setText(resString(R.string.contact_friend));
                mDataContact.setFriendStatus(Contact.FriendStatus.FRIEND_STATUS_NOT_FRIEND);
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ex,resString(R.string.contact_error_unfriend));
            }
        });
    }

    /// <summary>
    /// Issues an "invite" request for the contact.
    /// </summary>
    private void invite() {
        mLoadingView.enqueueExpand();
        // Unlike the other actions, this sends the whole contact rather than only its guid.
        Contact.inviteContact(mDataContact, new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
            // On success the invite view switches to the grey, disabled pending look that bindData
            // uses for a pending member.
            mInviteIv.setVisibility(View.GONE);
            mInviteText.setText(resString(R.string.contact_invite_pending));
            ViewUtility.setBackground(mInviteView, R.drawable.shape_button_gray);
            mInviteView.setEnabled(false);
            mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {

            @Override
            public void onError(RalteVelException ex) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ex, resString(R.string.contact_error_invite));
            }
        });
    }

    /// <summary>
    /// Hides the contact.
    /// </summary>
    private void hide() {
        mLoadingView.enqueueExpand();
        Contact.hide(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // The button now offers unhide, and setHidden(true) makes wireHide's next tap call
                // unhide.
                ViewUtility.setBackground(mHideButton,R.drawable.shape_button_gray);
                mHideButton.setText(resString(R.string.contact_unhide_contact));
                mDataContact.setHidden(true);
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ex,resString(R.string.contact_error_hide));
            }
        });
    }

    /// <summary>
    /// Unhides the contact.
    /// </summary>
    private void unhide() {
        mLoadingView.enqueueExpand();
        Contact.unhide(mDataContact.getGuid(), new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                // The button offers hide again, and setHidden(false) makes wireHide's next tap
                // call hide.
                ViewUtility.setBackground(mHideButton,R.drawable.shape_button_blue);
                mHideButton.setText(resString(R.string.contact_hide_contact));
                mDataContact.setHidden(false);
                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ex) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ex,resString(R.string.contact_error_unhide));
            }
        });
    }

    /// <summary>
    /// Handles resizing the list height when it is added to a scroll view.
    /// </summary>
    /// <param name="list">The <see cref="SwipeListView"/> instance to be adjusted.</param>
    private void adjustListHeight(SwipeListView list) {
        // Builds each row view through the adapter and measures it, summing the heights into one
        // fixed list height.
        @SuppressWarnings("rawtypes")
        RalteVelAdapter listAdapter = (RalteVelAdapter) list.getAdapter();
        // With no adapter there is nothing to measure, so the layout height is left unchanged.
        if (listAdapter == null) return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each
            // measurement.
            View listItem = listAdapter.getView(i, null, list);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Dividers sit only between rows, hence count - 1 (and none without rows). For example,
        // three 48px rows with 2px dividers give 144 + 2 * 2 = 148px.
        params.height = totalHeight + (list.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // Setting the params and requesting layout make the new height take effect on the next
        // layout pass.
        list.setLayoutParams(params);
        list.requestLayout();
    }

}

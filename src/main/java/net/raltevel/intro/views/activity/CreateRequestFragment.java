/*
 * Builds the screen for asking an introduction to one contact, who arrives through the fragment
 * arguments. onCreateView inflates the layout and reads the target into a new Message. It wraps
 * the target's non-personal networks as selectable entries, binds the contact card and per-type
 * network counts, and wires the listeners. When those counts add up to zero, the message and send
 * controls are hidden and "my contact" texts are shown. Friend networks are toggled in place,
 * while organization and group networks are picked in a modal that holds the same wrapper objects.
 * Sending keeps only the selected networks and hands the Message to Message.createRequest.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.Network;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.utility.typeface.FontUtility;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelModal;
import net.raltevel.intro.views.controls.RalteVelTextArea;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class CreateRequestFragment extends AbstractFragment {

    private final String NETWORK_KEY = "network";
    private final String NETWORK_NAME_KEY = "data";
    private final String NETWORK_SELECTED_KEY = "selected";

    private View mVCreateRequest;

    private RalteVelHeader mHeaderView;
    private RalteVelLoading mLoadingView;

    private RalteVelTextView mWantIntroLbl;

    private View mTargetContainer;
    private RalteVelTextView mTxtTargetName;
    private RalteVelTextView mTxtTargetTitle;
    private RalteVelTextView mTxtTargetOrganization;
    private NetworkImageView mTargetAvatar;
    private ImageView mTargetNetwork;

    private CheckBox mCbBounty;

    private RalteVelTextArea mTxtMessage;
    private View mMoreContainer;

    private RalteVelButton mBtnCreateRequest;

    private View mOrgNetContainer;
    private ImageView mIvOrgNetwork;
    private RalteVelTextView mTxtOrganizationNetwork;
    private RalteVelTextView mTxtOrganizationNetworkCount;

    private View mFriendNetContainer;
    private ImageView mIvFriendNetwork;
    private RalteVelTextView mTxtFriendNetwork;
    private RalteVelTextView mTxtFriendNetworkCount;

    private View mGroupNetContainer;
    private ImageView mIvGroupNetwork;
    private ImageView mIvGroupPlusNetwork;
    private RalteVelTextView mTxtGroupNetwork;
    private RalteVelTextView mTxtGroupNetworkCount;

    private Contact mDataTarget;
    /**
     * Starts false in onCreateView and is set true by bindData only when the target has a personal
     * network; it decides whether the avatar is shown and whether the contact card opens the
     * contact details.
     */
    private boolean mDataIsMyContact;
    private Message mDataMessage;
    /**
     * One wrapper per non-personal network of the target; its isSelected flags are the single
     * selection state read by the section styling, the send button and createRequest.
     */
    private List<IsSelectedWrapper<Network>> mDataNetworks;

    /**
     * Stores the target under the "target" key that onCreateView reads back, so the fragment can
     * be recreated from its arguments.
     */
    public static CreateRequestFragment newInstance(Contact target) {
        Bundle args = new Bundle();
        args.putParcelable("target", target);

        CreateRequestFragment createRequestFragment = new CreateRequestFragment();
        createRequestFragment.setArguments(args);
        return createRequestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get view
        mVCreateRequest = inflater.inflate(R.layout.fragment_create_request, container, false);

        // Find views
        mHeaderView = (RalteVelHeader)mVCreateRequest.findViewById(R.id.create_request_header);
        mLoadingView = (RalteVelLoading)mVCreateRequest.findViewById(R.id.create_request_loading);
        mWantIntroLbl = (RalteVelTextView)mVCreateRequest.findViewById(R.id.create_request_would_like_intro_lbl);
        mTargetContainer = mVCreateRequest.findViewById(R.id.create_request_target_container);
        mTxtTargetName = (RalteVelTextView)mTargetContainer.findViewById(R.id.contact_card_name_lbl);
        mTxtTargetTitle = (RalteVelTextView)mTargetContainer.findViewById(R.id.contact_card_title_lbl);
        mTxtTargetOrganization = (RalteVelTextView)mTargetContainer.findViewById(R.id.contact_card_organization_lbl);
        mTargetAvatar = (NetworkImageView)mTargetContainer.findViewById(R.id.contact_card_avatar_iv);
        mTargetNetwork = (ImageView)mTargetContainer.findViewById(R.id.contact_card_network_iv);
        mCbBounty = (CheckBox)mVCreateRequest.findViewById(R.id.cb_bounty);
        mBtnCreateRequest = (RalteVelButton)mVCreateRequest.findViewById(R.id.btn_create_request);
        mTxtMessage = (RalteVelTextArea)mVCreateRequest.findViewById(R.id.txt_message);
        mMoreContainer = mVCreateRequest.findViewById(R.id.v_more);

        mOrgNetContainer = mVCreateRequest.findViewById(R.id.create_request_org_net_container);
        mIvOrgNetwork = (ImageView)mOrgNetContainer.findViewById(R.id.create_request_org_iv);
        mTxtOrganizationNetwork = (RalteVelTextView)mOrgNetContainer.findViewById(R.id.lbl_network_organization);
        mTxtOrganizationNetworkCount = (RalteVelTextView)mOrgNetContainer.findViewById(R.id.lbl_network_organization_count);

        mFriendNetContainer = mVCreateRequest.findViewById(R.id.create_request_friend_net_container);
        mIvFriendNetwork = (ImageView)mFriendNetContainer.findViewById(R.id.create_request_friend_iv);
        mTxtFriendNetwork = (RalteVelTextView)mFriendNetContainer.findViewById(R.id.lbl_network_friend);
        mTxtFriendNetworkCount = (RalteVelTextView)mFriendNetContainer.findViewById(R.id.lbl_network_friend_count);

        mGroupNetContainer = mVCreateRequest.findViewById(R.id.create_request_group_net_container);
        mIvGroupNetwork = (ImageView)mGroupNetContainer.findViewById(R.id.create_request_group_iv);
        mIvGroupPlusNetwork = (ImageView)mGroupNetContainer.findViewById(R.id.create_request_group_plus_iv);
        mTxtGroupNetwork = (RalteVelTextView)mGroupNetContainer.findViewById(R.id.lbl_network_group);
        mTxtGroupNetworkCount = (RalteVelTextView)mGroupNetContainer.findViewById(R.id.lbl_network_group_count);

        // Read target from arguments
        Bundle args = getArguments();
        if(args != null) {
            mDataTarget = args.getParcelable("target");

            // The Message starts with every network of the target, personal ones included;
            // createRequest later replaces this list with only the selected networks.
            mDataMessage = new Message();
            mDataMessage.setTarget(mDataTarget);
            mDataMessage.setNetworks(mDataTarget.getNetworks());
        }

        // Bind and wire data
        customizeUi();
        // Must run before bindData, because bindData only ever sets this flag to true and never
        // clears it.
        mDataIsMyContact = false;
        setupNetworkData();
        bindData();
        wireHeader();
        wireMessageTextfield();
        wireCreateRequestButton();

        // Return created view
        return mVCreateRequest;
    }

    @Override
    protected String viewName() {
        return "Create Request";
    }

    /**
     * Skips personal networks and marks every other network as selected, so all sections start
     * chosen. Example: networks [organization, personal, friend] give two wrappers, both selected.
     */
    private void setupNetworkData() {
        mDataNetworks = new ArrayList<>();
        for(Network network : mDataMessage.getNetworks()) {
            if(network.getType() != Network.NetworkType.NETWORK_TYPE_PERSONAL) {
                mDataNetworks.add(new IsSelectedWrapper<Network>(true, network));
            }
        }
    }

    private void customizeUi() {
        mCbBounty.setTypeface(FontUtility.lato());
    }

    /**
     * Title and organization labels are hidden when the value is null or its text is empty, so the
     * card collapses to the name.
     */
    private void bindData() {
        mTxtTargetName.setText(mDataTarget.getLabel());

        if ((mDataTarget.getTitle() != null) && !mDataTarget.getTitle().getTitle().isEmpty()) {
            mTxtTargetTitle.setText(mDataTarget.getTitle().getTitle());
        } else {
            mTxtTargetTitle.setVisibility(View.GONE);
        }

        if ((mDataTarget.getOrganization() != null) && !mDataTarget.getOrganization().getName().isEmpty()) {
            mTxtTargetOrganization.setText(mDataTarget.getOrganization().getName());
        } else {
            mTxtTargetOrganization.setVisibility(View.GONE);
        }

        // Organization and friend totals add up member counts, while the group total counts
        // networks. Example: organization networks with 5 and 3 members plus one group give 8, 0
        // and 1.
        int orgMemberCount = 0;
        int friendCount = 0;
        int groupCount = 0;
        for (Network network : mDataTarget.getNetworks()) {
            switch (network.getType()) {
                case NETWORK_TYPE_ORGANIZATION:
                    orgMemberCount += network.getMemberCount();
                    break;
                case NETWORK_TYPE_GROUP:
                    groupCount++;
                    break;
                case NETWORK_TYPE_FRIEND:
                    friendCount += network.getMemberCount();
                    break;
                case NETWORK_TYPE_PERSONAL:
                    mDataIsMyContact = true;
                    break;
            }
        }

        // The avatar is shown only for the user's own contact. The badge prefers friend over
        // member status, and when neither holds it keeps the image from the layout.
        if (!mDataIsMyContact) {
            mTargetAvatar.setVisibility(View.GONE);
        } else {
            mTargetAvatar.setDefaultImageResId(R.drawable.avatar);
            ContactService.setAvatar(mDataTarget.getAvatar(), mTargetAvatar);

            if (mDataTarget.getFriendStatus() == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND) {
                mTargetNetwork.setImageDrawable(mRes.getDrawable(R.drawable.network_friend));
            } else if (mDataTarget.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER) {
                mTargetNetwork.setImageDrawable(mRes.getDrawable(R.drawable.network_member));
            }

            // The card gets a click listener only in this branch, so for other targets tapping it
            // does nothing.
            wireContactCard();
        }

        // This is a sum of members and groups, not a count of networks. A target with only a
        // personal network, or only networks reporting zero members, gets 0 and takes the "my
        // contact" path.
        int networks = (orgMemberCount + friendCount + groupCount);
        if (networks == 0) {
            removeCreateRequestViews();
            bindMyContactViews();
        } else {
            bindCreateRequestViews(orgMemberCount, friendCount, groupCount);
        }
    }

    private void removeCreateRequestViews() {
        mMoreContainer.setVisibility(View.GONE);
        mTxtMessage.setVisibility(View.GONE);
        mBtnCreateRequest.setVisibility(View.GONE);
    }

    private void bindMyContactViews() {
        mHeaderView.setText(resString(R.string.create_request_title_my_contact));
        mWantIntroLbl.setText(resString(R.string.create_request_would_like_intro_my_contact));
    }

    /**
     * Sections with a zero total get no click listener and are drawn in light gray, so they cannot
     * be selected from the UI. The group label is written once here as "n of n", for example "3 of
     * 3".
     */
    private void bindCreateRequestViews(int orgMemberCount, int friendCount, int groupCount) {
        mTxtOrganizationNetworkCount.setText(mRes.getQuantityString(
                R.plurals.create_request_network_organization_count, orgMemberCount, orgMemberCount));
        mTxtFriendNetworkCount.setText(mRes.getQuantityString(
                R.plurals.create_request_network_friends_count, friendCount, friendCount));
        mTxtGroupNetworkCount.setText(groupCount + " of " +groupCount);

        if (orgMemberCount > 0) {
            wireOrganizationNetwork();
        } else {
            setOrgNetworkIsActive(false);
        }

        if (friendCount > 0) {
            wireFriendNetwork();
        } else {
            setFriendNetworkIsActive(false);
        }

        if (groupCount > 0) {
            wireGroupNetwork();
        } else {
            setGroupNetworkIsActive(false);
        }

        // The text is the prompt, a newline, then the default text naming the target; only the
        // prompt part is coloured. getMessageBody and the focus listener both depend on this exact
        // "prompt\n" layout.
        String defaultMessage = resString(R.string.create_request_customize_text);
        String message = resString(R.string.create_request_default_text, mDataTarget.getLabel());

        SpannableString spannableString = new SpannableString(defaultMessage + "\n" + message);
        spannableString.setSpan(new ForegroundColorSpan(resColor(R.color.raltevel_orange_color)), 0, defaultMessage.length(), 0);
        mTxtMessage.setText(spannableString);
    }

    private void wireHeader() {
        mHeaderView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireCreateRequestButton() {
        mBtnCreateRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "send", "click");
                createRequest();
            }
        });
    }

    private void wireMessageTextfield() {
        // Fires on gaining and on losing focus alike. Only text that is still exactly the
        // untouched prompt plus default text is replaced by the default text alone; any edit
        // breaks the equality and the text is left as typed.
        mTxtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String defaultMessage = resString(R.string.create_request_customize_text);
                String message = resString(R.string.create_request_default_text, mDataTarget.getLabel());

                String messageText = mTxtMessage.getText().toString();
                if (messageText.equals((defaultMessage + "\n" + message))) {
                    mTxtMessage.setText(message);
                }
            }
        });
    }

    private void wireContactCard() {
        mTargetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "contact card", "click");
                // Re-checks the flag inside the listener even though the listener is only attached
                // when the flag is true.
                if (mDataIsMyContact) {
                    ContactFragment contactFragment = ContactFragment.newInstance(
                            mDataTarget, true, resString(R.string.contact_title_details));

                    ViewManager.go(contactFragment);
                }
            }
        });
    }

    private void wireOrganizationNetwork() {
        mOrgNetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "org network", "click");
                showModalForNetworks(resString(R.string.create_request_modal_org_select_title), R.color.raltevel_orange_color, Network.NetworkType.NETWORK_TYPE_ORGANIZATION);
            }
        });
    }

    /**
     * Unlike the organization and group sections, friend networks open no modal: a click flips
     * every friend network at once.
     */
    private void wireFriendNetwork() {
        mFriendNetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "friend network", "click");
                toggleFriendNetwork();
            }
        });
    }

    private void wireGroupNetwork() {
        mGroupNetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "group network", "click");
                showModalForNetworks(resString(R.string.create_request_modal_group_select_title), R.color.raltevel_blue_color, Network.NetworkType.NETWORK_TYPE_GROUP);
            }
        });
    }

    /**
     * Sends the request only when the message to send is non-empty. The loading view is collapsed
     * in both the success and the error callback, so it never stays expanded after a reply.
     */
    private void createRequest() {
        if (isFormValid()) {
            mDataMessage.setBody(getMessageBody());
            mDataMessage.setCommissionShared(mCbBounty.isChecked());

            // Only wrappers still selected are sent. Example: an organization and a friend network
            // where the friend one was toggled off send just the organization network.
            List<Network> networks = new ArrayList<>();
            for (IsSelectedWrapper<Network> wrapper: mDataNetworks) {
                if (wrapper.isSelected) {
                    networks.add(wrapper.model);
                }
            }
            mDataMessage.setNetworks(networks);

            // The loading view is expanded before the asynchronous call, and each callback
            // collapses it again.
            mLoadingView.enqueueExpand();

            Message.createRequest(mDataMessage,
                    new SuccessCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            mLoadingView.enqueueCollapse();
                            // The screen goes back first and the success notice is shown
                            // afterwards.
                            ViewManager.back();
                            NotificationManager.showSuccess(resString(R.string.create_request_success_title), resString(R.string.create_request_success_message));
                        }
                    },
                    new ErrorCallback() {
                        @Override
                        public void onError(RalteVelException exception) {
                            mLoadingView.enqueueCollapse();
                            ErrorHandler.processError(exception, resString(R.string.create_request_error_failed));
                        }
                    });
        }
    }

    /**
     * Shows the required-field error and returns false when the body is empty. The untouched text
     * still passes, because only the prompt is removed and the default text remains; text made
     * only of spaces and newlines fails.
     */
    private boolean isFormValid() {
        boolean result = true;
        // This checks the text that is sent, after getMessageBody strips the prompt and trims.
        if (getMessageBody().length() == 0) {
            NotificationManager.showError(resString(R.string.error_title_default), resString(R.string.error_message_required));
            result = false;
        }

        return result;
    }

    /**
     * Removes every occurrence of the prompt followed by a newline, then trims. Example:
     * "prompt\nHello" gives "Hello". If the user changes any character of the prompt or deletes
     * its newline, the prompt is no longer matched and stays in the body.
     */
    private String getMessageBody() {
        String result = mTxtMessage.getText().toString();

        // Strip the highlighted customize prompt from the message
        String stringToReplace = resString(R.string.create_request_customize_text) + "\n";
        result = result.replace(stringToReplace, "");
        result = result.trim();

        return result;
    }

    /**
     * Active styling uses the section colour and the normal icon; inactive styling uses light gray
     * for both labels and the inactive icon. The friend and group setters below follow the same
     * pattern.
     */
    private void setOrgNetworkIsActive(boolean isActive) {
        if (isActive) {
            mTxtOrganizationNetworkCount.setTextColor(resColor(R.color.raltevel_orange_color));
            mTxtOrganizationNetwork.setTextColor(resColor(R.color.raltevel_dark_gray_color));
            mIvOrgNetwork.setImageResource(R.drawable.icon_work);
        } else {
            mTxtOrganizationNetworkCount.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mTxtOrganizationNetwork.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mIvOrgNetwork.setImageResource(R.drawable.icon_work_inactive);
        }
    }

    private void setFriendNetworkIsActive(boolean isActive) {
        if (isActive) {
            mTxtFriendNetworkCount.setTextColor(resColor(R.color.raltevel_yellow_color));
            mTxtFriendNetwork.setTextColor(resColor(R.color.raltevel_dark_gray_color));
            mIvFriendNetwork.setImageResource(R.drawable.icon_friend);
        } else {
            mTxtFriendNetworkCount.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mTxtFriendNetwork.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mIvFriendNetwork.setImageResource(R.drawable.icon_friend_inactive);
        }
    }

    private void setGroupNetworkIsActive(boolean isActive) {
        if (isActive) {
            mTxtGroupNetworkCount.setTextColor(resColor(R.color.raltevel_blue_color));
            mTxtGroupNetwork.setTextColor(resColor(R.color.raltevel_dark_gray_color));
            mIvGroupNetwork.setImageResource(R.drawable.icon_group);
            mIvGroupPlusNetwork.setImageResource(R.drawable.groups_more);
        } else {
            mTxtGroupNetworkCount.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mTxtGroupNetwork.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mIvGroupNetwork.setImageResource(R.drawable.icon_group_inactive);
            mIvGroupPlusNetwork.setImageResource(R.drawable.groups_more_inactive);
        }
    }

    /**
     * A section counts as active when at least one of its wrappers is selected. Any type other
     * than organization is styled through the group setter; the shown callers pass only
     * organization or group.
     */
    private void setNetworkIsActive(Network.NetworkType networkType) {
        boolean isActive = false;
        for (IsSelectedWrapper<Network> wrapper : mDataNetworks) {
            if ((wrapper.model.getType() == networkType) && wrapper.isSelected) {
                isActive = true;
                break;
            }
        }

        if (isActive) {
            if (networkType == Network.NetworkType.NETWORK_TYPE_ORGANIZATION) {
                setOrgNetworkIsActive(isActive);
            } else {
                setGroupNetworkIsActive(isActive);
            }
        } else {
            if (networkType == Network.NetworkType.NETWORK_TYPE_ORGANIZATION) {
                setOrgNetworkIsActive(isActive);
            } else {
                setGroupNetworkIsActive(isActive);
            }
        }
    }

    /**
     * The button is enabled when any wrapper of any type is selected, so clearing every section
     * disables sending.
     */
    private void setCreateRequestIsActive() {
        boolean isActive = false;
        for (IsSelectedWrapper<Network> wrapper : mDataNetworks) {
            if (wrapper.isSelected) {
                isActive = true;
                break;
            }
        }

        if (isActive) {
            ViewUtility.setBackground(mBtnCreateRequest, R.drawable.shape_button_blue);
            mBtnCreateRequest.setEnabled(true);
        } else {
            ViewUtility.setBackground(mBtnCreateRequest, R.drawable.shape_button_gray);
            mBtnCreateRequest.setEnabled(false);
        }
    }

    /**
     * Flips each friend wrapper; the result is true if any wrapper ends selected, and the OR keeps
     * an earlier true. Example: two selected friend networks both become unselected, giving false.
     */
    private void toggleFriendNetwork() {
        boolean isActive = false;
        for (IsSelectedWrapper<Network> wrapper : mDataNetworks) {
            if (wrapper.model.getType() == Network.NetworkType.NETWORK_TYPE_FRIEND) {
                // The button state is refreshed from all types afterwards, because this toggle can
                // remove the last selection.
                wrapper.isSelected = !wrapper.isSelected;

                if (wrapper.isSelected || isActive) {
                    isActive = true;
                } else {
                    isActive = false;
                }
            }
        }

        setFriendNetworkIsActive(isActive);
        setCreateRequestIsActive();
    }

    /**
     * The modal list holds the same wrapper objects as mDataNetworks, not copies, so a selection
     * changed on them is what createRequest reads later.
     */
    private void showModalForNetworks(String title, int colorResourceId, Network.NetworkType networkType) {
        final ArrayList<IsSelectedWrapper<Network>> networks = new ArrayList<>();
        for (IsSelectedWrapper<Network> wrapper : mDataNetworks) {
            if (wrapper.model.getType() == networkType) {
                networks.add(wrapper);
            }
        }

        RalteVelModal modal = RalteVelModal.newInstance(title,
                networks, colorResourceId);

        modal.setModalClickListener(new RalteVelModal.RalteVelModalClickListener() {
            @Override
            public void onActionClick() { }

            @Override
            public void onCancelClick() { }

            @Override
            public void onRowClicked(int rowIndex) { }

            @Override
            public void onClose() {
                setNetworkIsActive(networkType);
                setCreateRequestIsActive();
            }
        });

        ViewManager.displayModal(modal);
    }
}

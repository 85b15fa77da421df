/*
 * Shows one inbox message fetched by id and lets the user accept or decline it. onCreateView looks
 * up the views, reads the id from the arguments, starts the message load and attaches all
 * listeners. The load's success callback stores the Message and fills the sender and target cards,
 * the NameGame button, and either the earlier response (accepted or declined) or the default
 * accept and decline drafts (pending). For non-friend messages the toggles swap one response text
 * area between the two drafts, keeping the user's edits in mDataAcceptText and mDataDeclineText.
 * For friend-type messages the toggles send at once. sendResponse validates the form, strips the
 * hint line, posts through Message.acceptMessage or declineMessage and navigates back on success.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;

import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.MessageResponse;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.utility.typeface.CustomTypeFaceSpan;
import net.raltevel.intro.utility.typeface.FontUtility;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextArea;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class InboxDetailsFragment extends AbstractFragment {

    private View mInboxDetailsView;

    private ViewGroup mSenderContainer;
    private ViewGroup mTargetContainer;

    private RalteVelHeader mHeader;

    private NetworkImageView mIvSenderAvatar;
    private NetworkImageView mIvTargetAvatar;

    private RalteVelTextView mLblSenderLabel;
    private RalteVelTextView mLblSenderOrganization;
    private RalteVelTextView mLblSenderTitle;
    private View mMoreToggleContainer;
    private ImageView mMoreToggleIv;
    private RalteVelTextView mMoreToggleLabel;
    private View mMoreView;
    private RalteVelButton mMoreNameGameButton;
    private RalteVelTextView mMoreBountyLabel;
    private ImageButton mBtnAcceptToggle;
    private ImageButton mBtnDeclineToggle;
    private RalteVelTextView mLblToggle;
    private View mVResponse;
    private RalteVelTextView mLblSharedInfo;
    private RalteVelTextArea mTxtResponse;
    private View mVYourMessage;
    private RalteVelTextView mLblYourMessage;
    private RalteVelTextView mLblYourMessageAge;
    private RalteVelTextArea mTxtYourMessage;
    private RalteVelTextView mLblTargetLabel;
    private RalteVelTextView mLblTargetOrganization;
    private RalteVelTextView mLblTargetTitle;
    private RalteVelTextView mLblSenderMessage;
    private RalteVelTextView mLblSenderMessageAge;
    private RalteVelTextArea mTxtSenderMessage;
    private RalteVelLoading mRalteVelLoadingView;
    private ScrollView mVScroll;
    /**
     * Read from the "message_id" argument; used both to load the message and to send the accept or
     * decline. Stays null if the fragment has no arguments.
     */
    private String mDataMessageId;

    /**
     * Which choice is current: true for accept, false for decline. Set by the show methods and by
     * friend-type toggle clicks; read by sendResponse, getMessageBody and the response focus
     * listener. Starts false.
     */
    private boolean mIsAccepting;

    /**
     * Set only in the load's success callback; the click handlers, bindData and the send path all
     * read it.
     */
    private Message mDataMessage;
    private RalteVelButton mBtnResponse;
    /**
     * Per-choice drafts for the response area. Created in updateViewForMessageState only when the
     * message is still pending. Each show method saves the visible text into the other draft
     * before loading its own.
     */
    private SpannableString mDataAcceptText;
    private SpannableString mDataDeclineText;

    /**
     * Stores the id under "message_id", the same key onCreateView reads back.
     */
    public static InboxDetailsFragment newInstance(String messageId) {
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        InboxDetailsFragment fragment = new InboxDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mInboxDetailsView = inflater.inflate(R.layout.fragment_inbox_details, container, false);

        mHeader = (RalteVelHeader) mInboxDetailsView.findViewById(R.id.inbox_details_header);

        mRalteVelLoadingView = (RalteVelLoading) mInboxDetailsView.findViewById(R.id.inbox_details_loading);

        mVScroll = (ScrollView) mInboxDetailsView.findViewById(R.id.inbox_details_scrollview);

        mSenderContainer = (ViewGroup) mInboxDetailsView.findViewById(R.id.inbox_details_sender_container);
        // The sender and target cards reuse the same contact_card_* child ids, so each lookup is
        // scoped to its container; searching the root view would find the same child for both
        // cards.
        mIvSenderAvatar = (NetworkImageView) mSenderContainer.findViewById(R.id.contact_card_avatar_iv);
        mIvSenderAvatar.setDefaultImageResId(R.drawable.avatar);
        mLblSenderLabel = (RalteVelTextView) mSenderContainer.findViewById(R.id.contact_card_name_lbl);
        mLblSenderTitle = (RalteVelTextView) mSenderContainer.findViewById(R.id.contact_card_title_lbl);
        mLblSenderOrganization = (RalteVelTextView) mSenderContainer.findViewById(R.id.contact_card_organization_lbl);

        mMoreToggleContainer = mInboxDetailsView.findViewById(R.id.inbox_details_more_container);
        mMoreToggleLabel = (RalteVelTextView) mMoreToggleContainer.findViewById(R.id.inbox_details_more_lbl);
        mMoreToggleIv = (ImageView) mMoreToggleContainer.findViewById(R.id.inbox_details_more_iv);

        mMoreView = mInboxDetailsView.findViewById(R.id.inbox_details_more);
        mMoreNameGameButton = (RalteVelButton) mMoreView.findViewById(R.id.inbox_details_name_game_btn);
        mMoreBountyLabel = (RalteVelTextView) mMoreView.findViewById(R.id.inbox_details_bounty_lbl);

        mBtnAcceptToggle = (ImageButton) mInboxDetailsView.findViewById(R.id.inbox_details_accept_toggle);
        mBtnDeclineToggle = (ImageButton) mInboxDetailsView.findViewById(R.id.inbox_details_decline_toggle);
        mLblToggle = (RalteVelTextView) mInboxDetailsView.findViewById(R.id.inbox_details_response_toggle_lbl);

        mVResponse = mInboxDetailsView.findViewById(R.id.inbox_details_response_container);
        mBtnResponse = (RalteVelButton) mVResponse.findViewById(R.id.inbox_details_send_response_button);
        mLblSharedInfo = (RalteVelTextView) mVResponse.findViewById(R.id.inbox_details_shared_info_label);
        mTxtResponse = (RalteVelTextArea) mVResponse.findViewById(R.id.inbox_details_response_textarea);

        mVYourMessage = mInboxDetailsView.findViewById(R.id.inbox_details_your_message_container);
        mLblYourMessage = (RalteVelTextView) mVYourMessage.findViewById(R.id.inbox_details_your_message_label);
        mLblYourMessageAge = (RalteVelTextView) mVYourMessage.findViewById(R.id.inbox_details_your_message_age_label);
        mTxtYourMessage = (RalteVelTextArea) mVYourMessage.findViewById(R.id.inbox_details_your_message_textarea);

        mTargetContainer = (ViewGroup) mInboxDetailsView.findViewById(R.id.inbox_details_target_container);

        mIvTargetAvatar = (NetworkImageView) mTargetContainer.findViewById(R.id.contact_card_avatar_iv);
        mIvTargetAvatar.setDefaultImageResId(R.drawable.avatar);
        mLblTargetLabel = (RalteVelTextView) mTargetContainer.findViewById(R.id.contact_card_name_lbl);
        mLblTargetTitle = (RalteVelTextView) mTargetContainer.findViewById(R.id.contact_card_title_lbl);
        mLblTargetOrganization = (RalteVelTextView) mTargetContainer.findViewById(R.id.contact_card_organization_lbl);

        mLblSenderMessage = (RalteVelTextView) mInboxDetailsView.findViewById(R.id.inbox_details_sender_message_label);
        mLblSenderMessageAge = (RalteVelTextView) mInboxDetailsView.findViewById(R.id.inbox_details_sender_message_age_label);
        mTxtSenderMessage = (RalteVelTextArea) mInboxDetailsView.findViewById(R.id.inbox_details_sender_message_textarea);

        // With no arguments, mDataMessageId stays null and is passed to the load unchanged.
        Bundle args = getArguments();
        if (args != null) {
            mDataMessageId = args.getString("message_id");
        }

        // The listeners below are attached whatever the load's outcome, yet their handlers read
        // mDataMessage, which only the load's success callback sets.
        loadMessage();

        wireHeader();
        wireSender();
        wireMoreToggle();
        wireNameGame();
        wireResponseToggle();
        wireResponse();
        wireTarget();

        return mInboxDetailsView;
    }

    @Override
    protected String viewName() {
        return "Inbox Details";
    }

    private void wireHeader() {
        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireSender() {
        mSenderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "sender card", "click");
                // Opens the contact screen for the sender's guid, titled with the requestor string
                // resource.
                ContactFragment contactFragment = ContactFragment.newInstance(mDataMessage.getSender().getGuid(), true, false, false, resString(R.string.contact_title_requestor));
                ViewManager.go(contactFragment);
            }
        });
    }

    private void wireMoreToggle() {
        mMoreToggleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "view more toggle", "click");
                // Flips the extra section. While it is expanded, the count bubble is hidden and
                // the arrow icon switches to the close image; collapsing restores both.
                if (mMoreView.getVisibility() == View.VISIBLE) {
                    mMoreView.setVisibility(View.GONE);
                    mMoreToggleLabel.setVisibility(View.VISIBLE);
                    mMoreToggleIv.setImageResource(R.drawable.open_arrows_short);
                } else {
                    mMoreView.setVisibility(View.VISIBLE);
                    mMoreToggleLabel.setVisibility(View.GONE);
                    mMoreToggleIv.setImageResource(R.drawable.close_arrows);
                }
            }
        });
    }

    private void wireNameGame() {
        mMoreNameGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "namegame", "click");
                // NameGame is opened for the sender's guid; this button is disabled in bindData
                // when the count is 0.
                NameGameFragment nameGameFragment = NameGameFragment.newInstance(mDataMessage.getSender().getGuid());
                ViewManager.go(nameGameFragment);
            }
        });
    }

    private void wireResponseToggle() {
        mBtnAcceptToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Friend-type messages skip the response panel: the choice is recorded and sent at
                // once. isFormValid always passes for this type, so the typed text is not
                // required.
                if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) {
                    Logging.logEvent(viewName(), "accept friend request", "click");
                    mIsAccepting = true;
                    sendResponse();
                } else {
                    // Runs only when switching from decline or when the panel is still hidden.
                    // Calling showAcceptResponse while already accepting with the panel open would
                    // copy the visible accept draft into mDataDeclineText.
                    if (!mIsAccepting || mVResponse.getVisibility() == View.GONE) {
                        Logging.logEvent(viewName(), "show accept", "click");
                        showAcceptResponse();
                    }
                }
            }
        });

        mBtnDeclineToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) {
                    Logging.logEvent(viewName(), "decline friend request", "click");
                    mIsAccepting = false;
                    sendResponse();
                } else {
                    // Mirror of the accept guard. Runs only when switching from accept or when the
                    // panel is still hidden, so the decline draft is never saved into
                    // mDataAcceptText.
                    if (mIsAccepting || mVResponse.getVisibility() == View.GONE) {
                        Logging.logEvent(viewName(), "show decline", "click");
                        showDeclineResponse();
                    }
                }
            }
        });
    }

    private void wireResponse() {
        mBtnResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResponse();
            }
        });

        // Fires when focus is gained and when it is lost. If the text still exactly equals the
        // current choice's default text plus a blank line and the hint, it is replaced by the
        // default text alone. For example, "D\n\nH" becomes "D", which drops the hint and its
        // colour span. Edited text is left as it is.
        mTxtResponse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The same default-plus-hint strings are rebuilt in updateViewForMessageState and
                // getMessageBody; all three must match for the comparison to hit.
                String tapToCustomizeString = resString(R.string.create_request_customize_text);

                if (mIsAccepting) {
                    String defaultAcceptString = resString(R.string.inbox_details_default_accept, mDataMessage.getSender().getFirstName());

                    String checkToString = defaultAcceptString + "\n\n" + tapToCustomizeString;

                    if (mTxtResponse.getText().toString().equals(checkToString)) {
                        mTxtResponse.setText(defaultAcceptString);
                    }
                } else {
                    String defaultDeclineString = resString(R.string.inbox_details_default_decline, mDataMessage.getSender().getFirstName());

                    String checkToString = defaultDeclineString + "\n\n" + tapToCustomizeString;

                    if (mTxtResponse.getText().toString().equals(checkToString)) {
                        mTxtResponse.setText(defaultDeclineString);
                    }
                }
            }
        });
    }


    private void wireTarget() {
        mTargetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "target card", "click");
                // Unlike the sender card, this passes the target Contact object rather than a
                // guid.
                ContactFragment contactFragment = ContactFragment.newInstance(mDataMessage.getTarget(), true, resString(R.string.contact_title_target));
                ViewManager.go(contactFragment);
            }
        });
    }

    /**
     * The first time, the panel is GONE and holds nothing to keep, so it is just shown. Otherwise
     * the visible text is the decline draft and is saved. It is skipped when unchanged, which
     * keeps the stored spannable and its blue hint span rather than a plain copy.
     */
    private void showAcceptResponse() {
        if (mVResponse.getVisibility() == View.GONE) {
            mVResponse.setVisibility(View.VISIBLE);
        } else {
            if (!mTxtResponse.getText().toString().equals(mDataDeclineText.toString())) {
                mDataDeclineText = new SpannableString(mTxtResponse.getText());
            }
        }

        // Loads the accept draft; mDataAcceptText is assumed to be set, which only happens for
        // pending messages.
        mTxtResponse.setText(mDataAcceptText);
        mTxtResponse.clearFocus();

        mLblSharedInfo.setText(resString(R.string.inbox_details_accepting_shared_info));
        mBtnResponse.setText(resString(R.string.inbox_details_btn_accept_their_request));
        ViewUtility.setBackground(mBtnResponse, R.drawable.shape_button_orange);

        // The unchosen toggle is dimmed to 30% opacity and the chosen one restored to full.
        mBtnDeclineToggle.setAlpha(0.3f);
        mBtnAcceptToggle.setAlpha(1f);

        // Set last, after the text swap, so the saving step above still treats the visible text as
        // the decline draft.
        mIsAccepting = true;
    }

    /**
     * Mirror of showAcceptResponse: saves the visible accept draft unless it is unchanged, then
     * loads the decline draft with the blue button and the declining shared-info text.
     */
    private void showDeclineResponse() {
        if (mVResponse.getVisibility() == View.GONE) {
            mVResponse.setVisibility(View.VISIBLE);
        } else {
            if (!mTxtResponse.getText().toString().equals(mDataAcceptText.toString())) {
                mDataAcceptText = new SpannableString(mTxtResponse.getText());
            }
        }

        mTxtResponse.setText(mDataDeclineText);
        mTxtResponse.clearFocus();

        mLblSharedInfo.setText(resString(R.string.inbox_details_declining_shared_info));
        mBtnResponse.setText(resString(R.string.inbox_details_btn_decline_their_request));
        ViewUtility.setBackground(mBtnResponse, R.drawable.shape_button_blue);

        mBtnAcceptToggle.setAlpha(0.3f);
        mBtnDeclineToggle.setAlpha(1f);

        mIsAccepting = false;
    }

    private void loadMessage() {
        // Loading is shown here and collapsed in both callbacks.
        mRalteVelLoadingView.enqueueExpand();

        Message.getMessageDetails(
                mDataMessageId
                , new SuccessCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The callback's data is cast straight to Message; binding happens before
                        // the loading view collapses.
                        mDataMessage = (Message) data;
                        bindData();
                        mRalteVelLoadingView.enqueueCollapse();
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException error) {
                        mRalteVelLoadingView.enqueueCollapse();
                        // On failure the screen is not bound and mDataMessage stays null.
                        ErrorHandler.processError(error, resString(R.string.inbox_details_error_get_data));
                    }
                }
        );
    }


    private void bindData() {
        Contact sender = mDataMessage.getSender();
        mLblSenderLabel.setText(sender.getLabel());

        // The title line is hidden when there is no title or the title is empty; otherwise it is
        // filled and made visible again.
        if (sender.getTitle() == null || sender.getTitle().getTitle().isEmpty()) {
            mLblSenderTitle.setVisibility(View.GONE);
        } else {
            mLblSenderTitle.setText(sender.getTitle().getTitle());
            mLblSenderTitle.setVisibility(View.VISIBLE);
        }

        // Same rule as the title: no organization or an empty name hides the line.
        if (sender.getOrganization() == null || sender.getOrganization().getName().isEmpty()) {
            mLblSenderOrganization.setVisibility(View.GONE);
        } else {
            mLblSenderOrganization.setText(sender.getOrganization().getName());
            mLblSenderOrganization.setVisibility(View.VISIBLE);
        }

        ContactService.setAvatar(sender.getAvatar(), mIvSenderAvatar);

        //set NameGame count bubble text, capped at "99+"
        int nameGameCount = mDataMessage.getNameGameCount();
        // The bubble shows the exact count up to 99. For example, 7 shows "7" and 150 shows "99+".
        if (nameGameCount > 99) {
            mMoreToggleLabel.setText("99+");
        } else {
            mMoreToggleLabel.setText(nameGameCount + "");
        }

        //format namegame string
        SpannableString nameGameText = new SpannableString(resString(R.string.inbox_details_name_game_results, nameGameCount));

        // indexStart is the position just after the word "NameGame". If the word starts at index
        // 4, indexStart is 4 + 8 = 12, and the 10sp size span covers index 12 only.
        int indexStart = nameGameText.toString().indexOf("NameGame") + ("NameGame").length();
        nameGameText.setSpan(new AbsoluteSizeSpan(ViewUtility.sp(10)), indexStart, indexStart + 1, 0);
        // Bold font runs from index 0 up to, not including, the first space, so only the first
        // word is bold.
        nameGameText.setSpan(new CustomTypeFaceSpan("", FontUtility.latoBold()), 0, nameGameText.toString().indexOf(' '), 0);

        mMoreNameGameButton.setText(nameGameText);

        // With no NameGame results the button turns gray and stops taking clicks.
        if (nameGameCount == 0) {
            ViewUtility.setBackground(mMoreNameGameButton, R.drawable.shape_gray_one_corner);
            mMoreNameGameButton.setEnabled(false);
        }

        // When commission is shared, the button width leaves room for the bounty label beside it.
        // Width is root width minus pxToDp(40) minus the label width plus 10. For example, 1080 −
        // 20 − 300 + 10 = 770 if pxToDp(40) gave 20. Otherwise the bounty label is hidden.
        if (mDataMessage.isCommissionShared()) {
            ViewGroup.LayoutParams params = mMoreNameGameButton.getLayoutParams();
            params.width = mInboxDetailsView.getWidth() - ViewUtility.pxToDp(40) - mMoreBountyLabel.getWidth() + 10;
            mMoreNameGameButton.setLayoutParams(params);
        } else {
            mMoreBountyLabel.setVisibility(View.GONE);
        }

        // Friend-type messages get their own toggle prompt; other types keep the layout's label.
        if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) {
            mLblToggle.setText(resString(R.string.inbox_details_wants_to_friend));
        }

        // Friend-type messages have no target card. For other types the target card follows the
        // same title, organization and avatar rules as the sender.
        if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) {
            mTargetContainer.setVisibility(View.GONE);
        } else {
            Contact target = mDataMessage.getTarget();
            mLblTargetLabel.setText(target.getLabel());

            if (target.getTitle() == null || target.getTitle().getTitle().isEmpty()) {
                mLblTargetTitle.setVisibility(View.GONE);
            } else {
                mLblTargetTitle.setText(target.getTitle().getTitle());
                mLblTargetTitle.setVisibility(View.VISIBLE);
            }

            if (target.getOrganization() == null || target.getOrganization().getName().isEmpty()) {
                mLblTargetOrganization.setVisibility(View.GONE);
            } else {
                mLblTargetOrganization.setText(target.getOrganization().getName());
                mLblTargetOrganization.setVisibility(View.VISIBLE);
            }

            ContactService.setAvatar(target.getAvatar(), mIvTargetAvatar);
        }


        // The sender's first name goes into the header string above the original message body and
        // its age.
        String senderLabel = resString(R.string.inbox_details_sender_message, sender.getFirstName());
        mLblSenderMessage.setText(senderLabel);
        mLblSenderMessageAge.setText(mDataMessage.getAge());
        mTxtSenderMessage.setText(mDataMessage.getBody());

        // Decides between showing the finished response and preparing the drafts for a pending
        // message.
        updateViewForMessageState(sender);

        // The scroll content is revealed only after every field is bound.
        mVScroll.setVisibility(View.VISIBLE);
    }

    private void updateViewForMessageState(Contact sender) {
        // Accepted and declined messages show the stored response; any other status is treated as
        // pending and gets default drafts.
        if (mDataMessage.getStatus() == Message.MessageStatus.MESSAGE_STATUS_ACCEPTED) {
            updateViewNotPending(true);
        } else if (mDataMessage.getStatus() == Message.MessageStatus.MESSAGE_STATUS_DECLINED) {
            updateViewNotPending(false);
        } else {
            String tapToCustomizeString = resString(R.string.create_request_customize_text);
            String defaultAcceptString = resString(R.string.inbox_details_default_accept, sender.getFirstName());
            String defaultDeclineString = resString(R.string.inbox_details_default_decline, sender.getFirstName());

            // Each draft is the default text, a blank line, then the hint. The colour span runs
            // from the end of the default text to the end. For example, a 20-character default and
            // a 15-character hint give 37 characters with the span covering [20, 37), which
            // includes the two newlines.
            SpannableString styledAccept = new SpannableString(defaultAcceptString + "\n\n" + tapToCustomizeString);
            styledAccept.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_orange_color)), defaultAcceptString.length(), styledAccept.length(), 0);
            mDataAcceptText = styledAccept;
            SpannableString styledDecline = new SpannableString(defaultDeclineString + "\n\n" + tapToCustomizeString);
            styledDecline.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)), defaultDeclineString.length(), styledDecline.length(), 0);
            mDataDeclineText = styledDecline;
        }
    }

    /**
     * Both toggles are disabled and the unchosen one is dimmed. The "your message" label takes the
     * colour of the chosen action.
     */
    private void updateViewNotPending(boolean isAccepted) {
        if (isAccepted) {
            mHeader.setText(resString(R.string.inbox_details_title_accepted));
            mBtnAcceptToggle.setEnabled(false);
            mBtnDeclineToggle.setEnabled(false);
            mBtnDeclineToggle.setAlpha(0.3f);
            mLblYourMessage.setTextColor(mRes.getColor(R.color.raltevel_orange_color));
        } else {
            mHeader.setText(resString(R.string.inbox_details_title_declined));
            mBtnAcceptToggle.setEnabled(false);
            mBtnDeclineToggle.setEnabled(false);
            mBtnAcceptToggle.setAlpha(0.3f);
            mLblYourMessage.setTextColor(mRes.getColor(R.color.raltevel_blue_color));
        }

        mVYourMessage.setVisibility(View.VISIBLE);
        // Shows the first response only; the list is assumed non-empty for accepted and declined
        // messages.
        MessageResponse response = mDataMessage.getResponses().get(0);
        mLblYourMessageAge.setText(response.getAge());
        mTxtYourMessage.setText(response.getBody());
    }

    private void sendResponse() {
        // Invalid only for a non-friend message whose trimmed response text is empty; that case
        // shows the required-field error and sends nothing.
        if (isFormValid()) {
            // The body is taken once, before the request, with the untouched hint already removed.
            String messageBody = getMessageBody();

            // Final so the anonymous callbacks below can capture it; chosen from mIsAccepting at
            // send time.
            final String successText;
            if (mIsAccepting) {
                successText = resString(R.string.inbox_details_success_accept);
            } else {
                successText = resString(R.string.inbox_details_success_decline);
            }

            final String errorText;
            if (mIsAccepting) {
                errorText = resString(R.string.inbox_details_error_accept);
            } else {
                errorText = resString(R.string.inbox_details_error_decline);
            }

            SuccessCallback success = new SuccessCallback() {
                @Override
                public void onSuccess(Object data) {
                    mRalteVelLoadingView.enqueueCollapse();
                    // On success the screen is left first, then the success notice is shown.
                    ViewManager.back();
                    NotificationManager.showSuccess(resString(R.string.success_title_default), successText);
                }
            };

            ErrorCallback error = new ErrorCallback() {
                @Override
                public void onError(RalteVelException ralteVelException) {
                    // On failure the user stays on this screen with the typed text kept, so the
                    // send can be retried.
                    mRalteVelLoadingView.enqueueCollapse();
                    ErrorHandler.processError(ralteVelException, errorText);
                }
            };

            mRalteVelLoadingView.enqueueExpand();

            // Both calls take the same body, message id and callbacks; only the endpoint differs
            // with mIsAccepting.
            if (mIsAccepting) {
                Message.acceptMessage(messageBody, mDataMessageId, success, error);
            } else {
                Message.declineMessage(messageBody, mDataMessageId, success, error);
            }
        } else {
            NotificationManager.showError(resString(R.string.error_title_default), resString(R.string.error_message_required));
        }
    }

    /**
     * Friend-type messages are always valid. Otherwise text that is only whitespace counts as
     * empty.
     */
    private boolean isFormValid() {
        return (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND)
                || !mTxtResponse.getText().toString().trim().isEmpty();
    }

    /**
     * Returns the trimmed response. If the user never edited the default draft, the hint is
     * removed. For example, "D\n\nH" is sent as "D". Any other text is sent as typed, trimmed.
     */
    private String getMessageBody() {
        String messageBody = mTxtResponse.getText().toString().trim();

        String tapToCustomizeString = resString(R.string.create_request_customize_text);

        String defaultString;

        if (mIsAccepting) {
            defaultString = resString(R.string.inbox_details_default_accept, mDataMessage.getSender().getFirstName());

            String checkToString = defaultString + "\n\n" + tapToCustomizeString;

            // Compared after trimming, so surrounding whitespace in the text area does not stop
            // the match.
            if (messageBody.equals(checkToString)) {
                messageBody = defaultString;
            }
        } else {
            defaultString = resString(R.string.inbox_details_default_decline, mDataMessage.getSender().getFirstName());

            String checkToString = defaultString + "\n\n" + tapToCustomizeString;

            if (messageBody.equals(checkToString)) {
                messageBody = defaultString;
            }
        }

        return messageBody;
    }
}

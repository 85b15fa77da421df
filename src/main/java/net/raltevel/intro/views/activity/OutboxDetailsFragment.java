/*
 * Shows the details of one sent message: it reads a message id from the fragment arguments,
 * fetches the message with Message.getMessageDetails, and fills a scrolling layout with the target
 * contact, the accepted, pending and declined totals, the message body and the responses.
 * onCreateView first looks up every view, then calls loadMessage. The success callback of
 * loadMessage stores the result in mDataMessage and calls bindData. bindData builds one card per
 * accepted response, each tagged with its index into the accepted list, and builds the declined
 * responses, folding responses with the same body into one stacked panel. The click handlers read
 * mDataMessage later, and a tap on a stack replaces it in place with one plain view per matching
 * response.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.MessageResponse;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextArea;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class OutboxDetailsFragment extends AbstractFragment {

    /**
     * Application context from IntroApplication, used as the context of every view built in code
     * here; views inflated through mInflater take the inflater's own context instead.
     */
    private Context mContext;
    /**
     * Inflater passed to onCreateView, kept so the response builders can inflate control layouts
     * after the fetch finishes.
     */
    private LayoutInflater mInflater;

    private View mOutboxDetailsView;

    private RalteVelHeader mVRalteVelHeader;
    private ScrollView mVScroll;

    private RalteVelTextView mLblWouldLikeDiv;
    private RalteVelLoading mRalteVelLoadingView;
    private RalteVelTextView mLblTargetName;
    private RalteVelTextView mLblTargetTitle;
    private RalteVelTextView mLblTargetOrganization;
    private RalteVelTextView mLblAcceptedCount;
    private ImageView mIvAcceptedCount;
    private RalteVelTextView mLblDeclinedCount;
    private ImageView mIvDeclinedCount;
    private RalteVelTextView mLblPendingCount;
    private ImageView mIvPendingCount;
    private RalteVelTextView mLblMessageTimestamp;
    private RalteVelTextView mLblMessage;

    private LinearLayout mVAcceptedResponses;
    private LinearLayout mVDeclinedResponses;
    /**
     * Header views found inside the two response containers before bindData clears them; keeping
     * the references lets bindData re-add each one as the first child after removeAllViews.
     */
    private View mAcceptedDiv;
    private RalteVelTextView mLblAcceptedResponsesCount;
    private View mDeclinedDiv;
    private RalteVelTextView mLblDeclinedResponsesCount;

    /**
     * Fetched message, null until the success callback of loadMessage sets it; bindData and every
     * click handler read it.
     */
    private Message mDataMessage;
    /**
     * Read from the "message_id" argument; stays null when the fragment has no arguments and is
     * then passed to the fetch as null.
     */
    private String mDataMessageId;

    /**
     * Stores the id under "message_id", the same key onCreateView reads back, so the id travels in
     * the argument bundle rather than in a field.
     */
    public static OutboxDetailsFragment newInstance(String messageId) {
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        OutboxDetailsFragment outboxDetailsFragment = new OutboxDetailsFragment();
        outboxDetailsFragment.setArguments(args);
        return outboxDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is taken here, so views built in code are not tied to the
        // hosting activity's context.
        mContext = IntroApplication.getAppContext();
        mInflater = inflater;
        mOutboxDetailsView = inflater.inflate(R.layout.fragment_outbox_details, container, false);
        mVRalteVelHeader = (RalteVelHeader) mOutboxDetailsView.findViewById(R.id.outbox_details_header);
        mVScroll = (ScrollView) mOutboxDetailsView.findViewById(R.id.outbox_details_scrollview);
        mLblWouldLikeDiv = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_target_div_label);
        mRalteVelLoadingView = (RalteVelLoading) mOutboxDetailsView.findViewById(R.id.outbox_details_loading);
        mLblTargetName = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_target_name_label);
        mLblTargetTitle = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_target_title_label);
        mLblTargetOrganization = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_target_organization_label);
        mLblAcceptedCount = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_accepted_status_lbl);
        mIvAcceptedCount = (ImageView) mOutboxDetailsView.findViewById(R.id.outbox_details_accepted_status_iv);
        mLblDeclinedCount = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_declined_status_lbl);
        mIvDeclinedCount = (ImageView) mOutboxDetailsView.findViewById(R.id.outbox_details_declined_status_iv);
        mLblPendingCount = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_pending_status_lbl);
        mIvPendingCount = (ImageView) mOutboxDetailsView.findViewById(R.id.outbox_details_pending_status_iv);
        mLblMessageTimestamp = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_message_timestamp_lbl);
        mLblMessage = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_message_txt);
        mVAcceptedResponses = (LinearLayout) mOutboxDetailsView.findViewById(R.id.outbox_details_accepted_responses_container);
        // Looked up from the accepted container rather than the root, like the declined header two
        // lines below.
        mAcceptedDiv = mVAcceptedResponses.findViewById(R.id.outbox_details_accepted_div);
        mLblAcceptedResponsesCount = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_accepted_responses_count_lbl);
        mVDeclinedResponses = (LinearLayout) mOutboxDetailsView.findViewById(R.id.outbox_details_declined_responses_container);
        mDeclinedDiv = mVDeclinedResponses.findViewById(R.id.outbox_details_declined_div);
        mLblDeclinedResponsesCount = (RalteVelTextView) mOutboxDetailsView.findViewById(R.id.outbox_details_declined_responses_count_lbl);

        // Arguments are optional here; without them mDataMessageId keeps its null default.
        Bundle args = getArguments();
        if (args != null) {
            mDataMessageId = args.getString("message_id", null);
        }

        // Every view field is assigned above, because the callbacks that loadMessage starts write
        // into them; the back button is wired after the load starts and works whatever the load's
        // outcome.
        loadMessage();
        wireHeader();

        return mOutboxDetailsView;
    }

    @Override
    protected String viewName() {
        // Used as the category in every Logging.logEvent call in this class.
        return "Outbox Details";
    }

    /** Header Back Click.  Logs the action and returns to the previous view. */
    private void wireHeader() {
        // Back only logs and pops the view; it does not depend on mDataMessage, so it also works
        // while loading or after an error.
        mVRalteVelHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    /** Assign an OnClick action to a Contact View.  Goes to the facilitator's Contact view. */
    private void wireContactCard(ViewGroup contactCard) {
        contactCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "contact card", "click");

                List<MessageResponse> acceptedMessages = mDataMessage.getAcceptedResponses();
                // The tag is the card's index in the accepted list, set by acceptedResponseView,
                // so this finds the response shown on that card as long as getAcceptedResponses
                // keeps the order it had at bind time.
                MessageResponse acceptedMessage = acceptedMessages.get((int) v.getTag());
                Contact facilitator = acceptedMessage.getSender();
                // The member status is written onto the sender Contact object before it is handed
                // to ContactFragment.
                facilitator.setMemberStatus(Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER);
                ContactFragment contactFragment = ContactFragment.newInstance(facilitator, false, false, resString(R.string.contact_title_facilitator));
                ViewManager.go(contactFragment);
            }
        });
    }

    /** Add on click event handler to the front text area of a grouped decline stack. */
    private void wireViewAllPanel(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "view all", "click");

                // view is the front text area of a stack, so its parent is the whole stacked
                // RelativeLayout built by groupedDeclineView.
                ViewParent parent = view.getParent();
                // The shown body text is the only link back to the group; the loop below finds the
                // group's responses by matching this text.
                String message = ((RalteVelTextArea) view).getText().toString();

                // The stack's position is read before removal, so the expanded views land where
                // the stack was.
                int insertionIndex = mVDeclinedResponses.indexOfChild((View) parent);
                // Same paddings that bindData's path gives declined views, so expanded views look
                // like single declined responses.
                int xPadding = (int) mRes.getDimension(R.dimen.x_padding);
                int yPadding = ViewUtility.pxToDp(11);
                mVDeclinedResponses.removeView((View) parent); // removes the grouped stack view

                // Each match is inserted at the same index, pushing the earlier insert down:
                // matching responses A1, A2, A3 in list order are shown as A3, A2, A1.
                for (MessageResponse response : mDataMessage.getDeclinedResponses()) {
                    if (response.getBody().equals(message)) {
                        mVDeclinedResponses.addView(declineView(response, xPadding, yPadding), insertionIndex);
                    }
                }
            }
        });
    }

    /** Adds onClick action to Name Game Results button
     *  Brings the user to the Name Game's results view */
    private void wireNameGameButton(RalteVelButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "namegame", "click");
                List<MessageResponse> acceptedMessages = mDataMessage.getAcceptedResponses();
                // The button's tag holds the same accepted-list index as the contact card in its
                // row.
                MessageResponse acceptedMessage = acceptedMessages.get((int) v.getTag());
                Contact facilitator = acceptedMessage.getSender();
                // Only the sender's guid is passed on to the NameGame view.
                NameGameFragment nameGameFragment = NameGameFragment.newInstance(facilitator.getGuid());
                ViewManager.go(nameGameFragment);
            }
        });
    }

    /** API call to load the data. */
    private void loadMessage() {
        // The loading indicator is expanded before the request, and both callbacks collapse it.
        mRalteVelLoadingView.enqueueExpand();
        Message.getMessageDetails(mDataMessageId,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        mDataMessage = (Message) object;
                        // bindData runs before the collapse, so the indicator stays up while the
                        // views are filled.
                        bindData();
                        mRalteVelLoadingView.enqueueCollapse();
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException e) {
                        // On error bindData is not called, so mDataMessage stays null, no response
                        // views are built, and the scroll view is never set visible.
                        mRalteVelLoadingView.enqueueCollapse();
                        ErrorHandler.processError(e, resString(R.string.outbox_details_error_failed_to_get_data));
                    }
                });
    }

    /** Once data has been retrieved, assign to the proper Views. */
    private void bindData() {
        // top label
        if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_INTRO) {
            // Only the intro and friend types set this label; any other type leaves it as the
            // layout defines it.
            mLblWouldLikeDiv.setText(resString(R.string.outbox_details_would_like_intro));
        } else if (mDataMessage.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) {
            mLblWouldLikeDiv.setText(resString(R.string.outbox_details_would_like_friend));
        }

        // target person
        Contact target = mDataMessage.getTarget();
        mLblTargetName.setText(target.getLabel());
        // The title line is hidden when the contact has no title object or its title text is
        // empty; the organization line below follows the same rule using the name.
        if (target.getTitle() == null || target.getTitle().getTitle().isEmpty()) {
            mLblTargetTitle.setVisibility(View.GONE);
        } else {
            mLblTargetTitle.setText(target.getTitle().getTitle());
        }
        if (target.getOrganization() == null || target.getOrganization().getName().isEmpty()) {
            mLblTargetOrganization.setVisibility(View.GONE);
        } else {
            mLblTargetOrganization.setText(target.getOrganization().getName());
        }

        // totals
        int accepted = mDataMessage.getAcceptedCount();
        // Appending "" makes the count a String; TextView.setText(int) would treat the number as a
        // string resource id.
        mLblAcceptedCount.setText(accepted + "");
        // One or more accepted gives orange text and the active icon; zero gives gray text and the
        // inactive icon.
        if (accepted > 0) {
            mLblAcceptedCount.setTextColor(resColor(R.color.raltevel_orange_color));
            mIvAcceptedCount.setImageResource(R.drawable.status_approved);
        } else {
            mLblAcceptedCount.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mIvAcceptedCount.setImageResource(R.drawable.status_approved_inactive);
        }

        int pending = mDataMessage.getPendingCount();
        mLblPendingCount.setText(pending + "");

        int declined = mDataMessage.getDeclinedCount();
        mLblDeclinedCount.setText(declined + "");
        // Declined is highlighted only once nothing is pending: declined 2 with pending 0 is blue,
        // while declined 2 with pending 1 stays gray with the inactive icon.
        if (declined > 0 && pending == 0) {
            mLblDeclinedCount.setTextColor(resColor(R.color.raltevel_blue_color));
            mIvDeclinedCount.setImageResource(R.drawable.status_denied);
        } else {
            mLblDeclinedCount.setTextColor(resColor(R.color.raltevel_light_gray_color));
            mIvDeclinedCount.setImageResource(R.drawable.status_denied_inactive);
        }

        // message and age
        mLblMessageTimestamp.setText(mDataMessage.getAge());
        mLblMessage.setText(mDataMessage.getBody());

        // accepted responses
        mLblAcceptedResponsesCount.setText(mRes.getQuantityString(R.plurals.outbox_details_accepted_requests, accepted, accepted));
        // The heading above takes its plural form and number from getAcceptedCount, e.g. 1 picks
        // the singular form filled with 1, but whether the container shows depends on the size of
        // this list.
        List<MessageResponse> acceptedResponses = mDataMessage.getAcceptedResponses();
        if (acceptedResponses.size() == 0) {
            mVAcceptedResponses.setVisibility(View.GONE);
        } else {
            int green = resColor(R.color.raltevel_green_color);
            int yPadding = ViewUtility.pxToDp(11);

            // Clearing and then re-adding the header keeps the header as first child and stops
            // rows from doubling if bindData runs again.
            mVAcceptedResponses.removeAllViews(); // remove any dynamic views
            mVAcceptedResponses.addView(mAcceptedDiv);

            for (int i = 0; i < acceptedResponses.size(); i++) {
                // Dividers go only between cards: three responses give card, divider, card,
                // divider, card.
                if (i > 0) { // divider after first one
                    ViewUtility.addDivider(mContext, mVAcceptedResponses, green, 0, yPadding);
                }

                MessageResponse messageResponse = acceptedResponses.get(i);
                // The loop index becomes the card's tag, which the contact card and NameGame
                // button handlers use to find the response again.
                RelativeLayout v = acceptedResponseView(messageResponse, i);
                mVAcceptedResponses.addView(v);
            }
        }

        // declined
        mLblDeclinedResponsesCount.setText(mRes.getQuantityString(R.plurals.outbox_details_declined_requests, declined, declined));
        // Same pattern as the accepted section: the heading uses getDeclinedCount, and the
        // container hides when the list is empty, otherwise it is cleared and the header re-added
        // before the rows.
        List<MessageResponse> declinedResponses = mDataMessage.getDeclinedResponses();
        if (declinedResponses.size() == 0) {
            mVDeclinedResponses.setVisibility(View.GONE);
        } else {
            mVDeclinedResponses.removeAllViews(); // remove any dynamic views
            mVDeclinedResponses.addView(mDeclinedDiv);

            // Builds the declined rows after the header, grouping responses that share a body.
            addDeclinedResponseViews(declinedResponses);
        }

        // once all data bound, now scroll is visible
        mVScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Help consolidate View creation.
     */
    private RelativeLayout acceptedResponseView(MessageResponse acceptedResponse, int tag) {
        int xPadding = (int) mRes.getDimension(R.dimen.x_padding);
        int yPadding = ViewUtility.pxToDp(11);
        int yShortPadding = ViewUtility.pxToDp(4);

        // put all inside
        RelativeLayout v = new RelativeLayout(mContext);
        // The outer row takes the accepted container's full width, with a top margin separating it
        // from the divider or header above.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, ViewUtility.pxToDp(11), 0, 0);
        v.setLayoutParams(layout);

        // contact card
        ViewGroup contactCard = contactCard(acceptedResponse, tag, v, xPadding);
        final RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(xPadding, yPadding, xPadding, 0);
        contactCard.setLayoutParams(cardParams);
        // A generated id lets the timestamp and commission label be placed BELOW the card by rule.
        contactCard.setId(View.generateViewId());
        v.addView(contactCard);

        // response time ago
        RalteVelTextView lblResponseTimestamp = (RalteVelTextView) mInflater.inflate(R.layout.control_basic_textview, v, false);
        // Inflating with v as parent but attachToRoot false gives the view
        // RelativeLayout.LayoutParams without attaching it, which is what makes this cast hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lblResponseTimestamp.getLayoutParams();
        params.setMargins(xPadding, yPadding, xPadding, 0);
        params.addRule(RelativeLayout.BELOW, contactCard.getId());
        lblResponseTimestamp.setId(View.generateViewId());
        lblResponseTimestamp.setText(acceptedResponse.getAge());
        lblResponseTimestamp.setTextSize(12);
        v.addView(lblResponseTimestamp);

        // "commission sharing" element that indicates sharing of bounty
        if (mDataMessage.isCommissionShared()) {
            // Added only when the message shares commission; it sits right-aligned under the card,
            // on the same row as the timestamp.
            final int padding = ViewUtility.pxToDp(2);
            RalteVelTextView lblBounty = (RalteVelTextView) mInflater.inflate(R.layout.control_basic_textview, v, false);
            RelativeLayout.LayoutParams bountyLayout = (RelativeLayout.LayoutParams) lblBounty.getLayoutParams();
            bountyLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bountyLayout.addRule(RelativeLayout.BELOW, contactCard.getId());
            bountyLayout.setMargins(0, yPadding, xPadding, 0);
            lblBounty.setLayoutParams(bountyLayout);
            lblBounty.setText(resString(R.string.outbox_details_commission_sharing));
            // the drawable sits on the right, so give a little space
            lblBounty.setCompoundDrawablePadding(ViewUtility.pxToDp(4));
            lblBounty.setPadding(padding, padding, padding, yShortPadding);
            lblBounty.setTextSize(12);
            // small custom check
            Drawable check = mRes.getDrawable(R.drawable.check);
            // Bounds are required because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's existing bounds.
            check.setBounds(0, 0, ViewUtility.pxToDp(14), ViewUtility.pxToDp(14));
            lblBounty.setCompoundDrawables(null, null, check, null);
            ViewUtility.setBackground(lblBounty, R.drawable.shape_gray_two_corners);
            v.addView(lblBounty);
        }

        // response body
        RalteVelTextArea textArea = (RalteVelTextArea) mInflater.inflate(R.layout.control_textarea, v, false);
        RelativeLayout.LayoutParams textAreaLayoutParams = (RelativeLayout.LayoutParams) textArea.getLayoutParams();
        textAreaLayoutParams.setMargins(xPadding, yShortPadding, xPadding, 0);
        // The body is anchored under the timestamp, not under the commission label, and the button
        // below is anchored under the body, so the row stacks card, timestamp, body, button.
        textAreaLayoutParams.addRule(RelativeLayout.BELOW, lblResponseTimestamp.getId());
        textArea.setText(acceptedResponse.getBody());
        textArea.setIsEditable(false);
        textArea.setId(View.generateViewId());
        v.addView(textArea);

        // name game button
        RalteVelButton nameGameButton = (RalteVelButton) mInflater.inflate(R.layout.control_green_button, v, false);
        RelativeLayout.LayoutParams nameGameParams = (RelativeLayout.LayoutParams) nameGameButton.getLayoutParams();
        nameGameParams.setMargins(xPadding, yPadding, xPadding, 0);
        nameGameParams.addRule(RelativeLayout.BELOW, textArea.getId());
        // smaller character right after "NameGame" in button text
        SpannableString nameGameText = new SpannableString(resString(R.string.outbox_details_name_game_results));
        // "NameGame".length() is 8, so the span covers only the character at index 8, the one
        // right after the first eight characters of the string, and sets it to sp(10).
        nameGameText.setSpan(new AbsoluteSizeSpan(ViewUtility.sp(10)), "NameGame".length(), "NameGame".length() + 1, 0);
        nameGameButton.setText(nameGameText);
        // Same index tag as the contact card, read back by the handler in wireNameGameButton.
        nameGameButton.setTag(tag);
        wireNameGameButton(nameGameButton);
        v.addView(nameGameButton);

        return v;
    }

    /**
     * Helper method for creating a contact card.
     * Consolidates View stuff here. */
    private ViewGroup contactCard(MessageResponse acceptedResponse, int tag, ViewGroup v, int xPadding) {
        // The card is built from the sender, tagged with the row index and wired to open the
        // contact view, so all the card's setup happens in one place.
        ViewGroup contactCard = ViewUtility.getContactCard(acceptedResponse.getSender(), mContext, v, xPadding);
        contactCard.setTag(tag);
        wireContactCard(contactCard);
        return contactCard;
    }

    /**
     * Helper method to add Declined Response views to the screen. */
    private void addDeclinedResponseViews(List<MessageResponse> declinedResponses) {
        int xPadding = (int) mRes.getDimension(R.dimen.x_padding);
        int yPadding = ViewUtility.pxToDp(11);

        // Groups are added in HashMap iteration order, which need not match the order of
        // declinedResponses.
        HashMap<String, List<MessageResponse>> groupedResponses = groupResponses(declinedResponses);
        for (Map.Entry<String, List<MessageResponse>> entry : groupedResponses.entrySet()) {
            List<MessageResponse> responses = entry.getValue();

            // A body shared by two or more responses becomes one stacked panel; a body seen once
            // gets a plain view.
            if (responses.size() > 1) {
                mVDeclinedResponses.addView(groupedDeclineView(responses, xPadding, yPadding));
            } else {
                mVDeclinedResponses.addView(declineView(responses.get(0), xPadding, yPadding));
            }
        }
    }

    /** Groups Responses with like bodies into one Arraylist */
    private HashMap<String, List<MessageResponse>> groupResponses(final List<MessageResponse> declinedResponses) {
        //separating messages by response body
        HashMap< String, List<MessageResponse>> groupedResponses = new HashMap<>();

        // The body is the map key, compared with String equals: bodies "No", "No", "Later" give
        // "No" with [r1, r2] and "Later" with [r3], each list keeping input order.
        for(MessageResponse response : declinedResponses) {
            final String key = response.getBody();
            List<MessageResponse> groupedResponse = groupedResponses.get(key);

            // An existing list is extended in place; the first response with a body starts a new
            // one-element list.
            if (groupedResponse != null) {
                groupedResponse.add(response);
                groupedResponses.put(key, groupedResponse);
            } else {
                ArrayList<MessageResponse> newList = new ArrayList<>();
                newList.add(response);
                groupedResponses.put(key, newList);
            }
        }
        return groupedResponses;
    }

    /**
     * Help consolidate DeclinedResponseView creation.
     * Takes multiple message responses with the same body and creates
     * a stack view. */
    private RelativeLayout groupedDeclineView(List<MessageResponse> groupedDeclineResponses, int xPadding, int yPadding) {
        final int yShortPadding = ViewUtility.pxToDp(4);
        // Only the first response's age and body are shown for the whole group.
        MessageResponse declinedResponse = groupedDeclineResponses.get(0);

        RelativeLayout v = new RelativeLayout(mContext);
        // LinearLayout params because this panel is added straight to the declined LinearLayout
        // container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(xPadding, yPadding, xPadding, 0);
        v.setLayoutParams(layoutParams);

        // response time ago
        RalteVelTextView lblResponseTimestamp = (RalteVelTextView) mInflater.inflate(R.layout.control_basic_textview, v, false);
        RelativeLayout.LayoutParams responseLayout = (RelativeLayout.LayoutParams) lblResponseTimestamp.getLayoutParams();
        responseLayout.setMargins(xPadding, 0, 0, 0);
        lblResponseTimestamp.setLayoutParams(responseLayout);
        lblResponseTimestamp.setText(declinedResponse.getAge());
        lblResponseTimestamp.setId(View.generateViewId());
        v.addView(lblResponseTimestamp);

        //three textAreas to create the stacked effects
        //back of textArea. The size is changed by margins.
        int backPadding = xPadding + ViewUtility.pxToDp(6);
        // The three read-only areas share one BELOW anchor; each later one has narrower side
        // margins and a larger top margin (back: xPadding plus pxToDp(6), one short padding down;
        // middle: plus pxToDp(3), two; front: xPadding, three), so the back edges peek out above
        // the front.
        RalteVelTextArea textAreaBack = (RalteVelTextArea) mInflater.inflate(R.layout.control_textarea, v, false);
        textAreaBack.setIsEditable(false);
        RelativeLayout.LayoutParams backLayout = (RelativeLayout.LayoutParams) textAreaBack.getLayoutParams();
        backLayout.addRule(RelativeLayout.BELOW, lblResponseTimestamp.getId());
        backLayout.setMargins(backPadding, yShortPadding, backPadding, 0);
        textAreaBack.setLayoutParams(backLayout);
        v.addView(textAreaBack);

        //middle textArea.
        int middlePadding = xPadding + ViewUtility.pxToDp(3);
        // The middle area sits between the back and front ones in both side inset and top offset.
        RalteVelTextArea textAreaMiddle = (RalteVelTextArea) mInflater.inflate(R.layout.control_textarea, v, false);
        textAreaMiddle.setIsEditable(false);
        RelativeLayout.LayoutParams middleLayout = (RelativeLayout.LayoutParams) textAreaMiddle.getLayoutParams();
        middleLayout.setMargins(middlePadding, yShortPadding * 2, middlePadding, 0);
        middleLayout.addRule(RelativeLayout.BELOW, lblResponseTimestamp.getId());
        textAreaMiddle.setLayoutParams(middleLayout);
        v.addView(textAreaMiddle);


        // front text area, will be the holder of the body response
        RalteVelTextArea textAreaFront = (RalteVelTextArea) mInflater.inflate(R.layout.control_textarea, v, false);
        // The front area is added last, so RelativeLayout draws it over the other two, and only it
        // carries the body text.
        textAreaFront.setText(declinedResponse.getBody());
        textAreaFront.setIsEditable(false);
        RelativeLayout.LayoutParams frontLayout = (RelativeLayout.LayoutParams) textAreaFront.getLayoutParams();
        frontLayout.setMargins(xPadding, yShortPadding * 3, xPadding, 0);
        frontLayout.addRule(RelativeLayout.BELOW, lblResponseTimestamp.getId());
        textAreaFront.setLayoutParams(frontLayout);
        textAreaFront.setId(View.generateViewId());
        v.addView(textAreaFront);

        // "tap to view" element that appears only when there is more than one response
        final int tapPadding = ViewUtility.pxToDp(5);
        RalteVelTextView lblTapToView = (RalteVelTextView) mInflater.inflate(R.layout.control_basic_textview, v, false);
        RelativeLayout.LayoutParams tapLayout = (RelativeLayout.LayoutParams) lblTapToView.getLayoutParams();
        // The negative top margin raises the label by twice tapPadding so it overlaps the bottom
        // edge of the front area, and the right margin sets it in from the panel's edge.
        tapLayout.setMargins(0, -tapPadding * 2, xPadding + tapPadding, 0);
        tapLayout.addRule(RelativeLayout.BELOW, textAreaFront.getId());
        tapLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lblTapToView.setLayoutParams(tapLayout);
        lblTapToView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lblTapToView.setText(resString(R.string.outbox_details_tap_to_view));
        lblTapToView.setPadding(tapPadding, tapPadding / 2, tapPadding, tapPadding / 2);
        ViewUtility.setBackground(lblTapToView, R.drawable.shape_filled_border);
        v.addView(lblTapToView);

        // make sure click handler activates for the text area
        wireViewAllPanel(textAreaFront);
        // Only the front area is wired for clicks; its handler treats the front area's parent,
        // this panel, as the stack to remove and replace.
        return v;
    }


    /**
     * Builds the plain vertical view for one declined response, timestamp above a read-only body;
     * both single-body groups and expanded stacks use it, so the two paths look the same.
     */
    private LinearLayout declineView(MessageResponse declinedResponse, int xPadding, int yPadding) {
        LinearLayout v = new LinearLayout(mContext);
        v.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(xPadding, yPadding, xPadding, 0);
        v.setLayoutParams(layoutParams);

        // response time ago
        RalteVelTextView lblResponseTimestamp = (RalteVelTextView) mInflater.inflate(R.layout.control_basic_textview, v, false);
        // Inflated with the LinearLayout v as parent, so its params are LinearLayout.LayoutParams
        // and this cast holds.
        LinearLayout.LayoutParams timestampParams = (LinearLayout.LayoutParams) lblResponseTimestamp.getLayoutParams();
        timestampParams.setMargins(xPadding, 0, xPadding, 0);
        lblResponseTimestamp.setLayoutParams(timestampParams);
        lblResponseTimestamp.setText(declinedResponse.getAge());
        v.addView(lblResponseTimestamp);

        // response body
        RalteVelTextArea textArea = (RalteVelTextArea) mInflater.inflate(R.layout.control_textarea, v, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textArea.getLayoutParams();
        params.setMargins(xPadding, ViewUtility.pxToDp(4), xPadding, 0);
        textArea.setLayoutParams(params);
        textArea.setText(declinedResponse.getBody());
        textArea.setIsEditable(false);
        v.addView(textArea);

        return v;
    }

}

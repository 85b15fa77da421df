/*
 * Shows the user's inbox messages in a swipeable list where a row can be tapped to open its
 * details or swiped open to reveal a delete button. onCreateView binds the views, wraps mData in
 * an adapter, starts a full load and attaches the swipe listener. Later appearances reload from
 * cache only when rows are already shown. Each path that changes mData (load success, swipe
 * dismissal) calls notifyDataSetChanged afterwards, and an empty list swaps the list view for the
 * empty button. The delete listener reads its row position from the clicked view's tag, which
 * onOpened stores on the row's delete button, and unread counts feed the root activity's inbox
 * badge.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelLoading;

public class InboxListFragment extends AbstractFragment {

    private View mVInboxList;
    private SwipeListView mInboxListView;
    private RalteVelLoading mVRalteVelLoading;
    private RalteVelButton mEmptyButton;

    /**
     * The adapter is built from this exact instance in onCreateView, so the list is changed in
     * place (clear, addAll, remove) and never reassigned.
     */
    private ArrayList<Message> mData; // Underlying data
    private RalteVelAdapter mAdapter; // Adapter for data

    private View.OnClickListener mDeleteOnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialize view
        mVInboxList = inflater.inflate(R.layout.fragment_inbox_list, container, false);
        mInboxListView = (SwipeListView) mVInboxList.findViewById(R.id.inbox_list_message_list);
        mVRalteVelLoading = (RalteVelLoading) mVInboxList.findViewById(R.id.inbox_list_loading);
        mEmptyButton = (RalteVelButton) mVInboxList.findViewById(R.id.inbox_list_empty_button);

        // Create new adapter from empty list
        mData = new ArrayList<>();
        mAdapter = new RalteVelAdapter<Message>(IntroApplication.getAppContext(), R.layout.row_inbox_intro, mData);

        // Hook up delete function to adapter
        mDeleteOnClickListener = deleteOnClickListener();
        // One listener instance is handed to the adapter and serves every row; it tells rows apart
        // only by the view tag.
        mAdapter.setOnActionClickListener(mDeleteOnClickListener);

        // Set adapter to listview
        mInboxListView.setAdapter(mAdapter);

        // A full load expands the loading indicator; until the callback runs, the list stays
        // empty.
        loadMessages(false);

        wireInboxListView();

        return mVInboxList;
    }

    @Override
    protected String viewName() {
        return "Inbox List";
    }

    @Override
    public void onViewAppeared() {
        super.onViewAppeared();
        // Only a non-empty list is refreshed, and only from cache, so no loading indicator
        // appears; an inbox that was empty when last shown is not reloaded here.
        if (mData != null && mData.size() > 0) {
            loadMessages(true);
        }
    }

    /**
     * With cacheOnly true the loader is never expanded, yet both callbacks still enqueue a
     * collapse.
     */
    private void loadMessages(final boolean cacheOnly) {

        if (!cacheOnly) {
            mVRalteVelLoading.enqueueExpand();
        }

        // Fetch the inbox list
        Message.getInboxList(cacheOnly, new SuccessCallback() {
            @Override
            public void onSuccess(Object success) {
                // An empty result empties mData too and switches to the empty button instead of
                // the list.
                if (((List)success).size() > 0) {

                    // We have data...
                    mData.clear();
                    mData.addAll((List) success);
                    mAdapter.notifyDataSetChanged();
                    mEmptyButton.setVisibility(View.GONE);
                    mInboxListView.setVisibility(View.VISIBLE);

                } else {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoResults();
                }

                // Runs after mData has been replaced or cleared, so the badge reflects the new
                // contents; an empty result sets it to 0.
                setInboxBadgeCount();

                mVRalteVelLoading.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException err) {
                ErrorHandler.processError(err, resString(R.string.inbox_list_error_failed));
                mVRalteVelLoading.enqueueCollapse();
            }
        });
    }

    private void wireInboxListView() {
        mInboxListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);

                Logging.logEvent(viewName(), "row", "click");

                // position is used directly as an index into mData.
                Message message = mData.get(position);

                if (message.isUnread()) {
                    // Only the badge is decremented here; the message's unread flag in mData is
                    // left as is until the next load recounts it.
                    decrementInboxBadgeCount();
                }

                // Go to the details page
                InboxDetailsFragment detailsFragment = InboxDetailsFragment.newInstance(message.getGuid());
                ViewManager.go(detailsFragment);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
                Logging.logEvent(viewName(), "row", "close");
                // getChildAt counts only visible children, so the adapter position is shifted; for
                // example, position 12 with the first visible row at 10 gives child 2.
                int selectedViewIndex = position - mInboxListView.getFirstVisiblePosition();

                RalteVelButton btn = (RalteVelButton) mInboxListView.getChildAt(selectedViewIndex).findViewById(R.id.inbox_list_row_delete_btn);
                // Fades from opaque to transparent over 200 ms; fillAfter keeps the button hidden
                // once the animation ends.
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setDuration(200);
                fadeOut.setFillAfter(true);
                btn.startAnimation(fadeOut);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
                Logging.logEvent(viewName(), "row", "open");
                int selectedViewIndex = position - mInboxListView.getFirstVisiblePosition();

                RalteVelButton btn = (RalteVelButton) mInboxListView.getChildAt(selectedViewIndex).findViewById(R.id.inbox_list_row_delete_btn);
                // Records the adapter position for the delete listener; it is rewritten each time
                // a row opens, so it matches the row last opened.
                btn.setTag(new Integer(position));

                // Fades in over 500 ms and stays visible through fillAfter.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                btn.setAnimation(fadeIn);
                btn.startAnimation(fadeIn);
            }

            @Override
            public void onClickBackView(int position) {
                super.onClickBackView(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Positions arrive in descending order, so each removal leaves the lower indices
                // unshifted; for example, [5, 2] removes index 5 and then index 2, and both are
                // correct.
                for (int position : reverseSortedPositions) {
                    mData.remove(position);
                }
                mAdapter.notifyDataSetChanged();

                Logging.logEvent(viewName(), "row", "delete");

                // Dismissing the last remaining row switches to the empty button.
                if (mData.size() == 0) {
                    showNoResults();
                }
            }
        });
    }

    private void showNoResults() {

        Logging.logEvent(viewName(), "list", "empty");

        mEmptyButton.setVisibility(View.VISIBLE);
        mInboxListView.setVisibility(View.GONE);
    }

    private View.OnClickListener deleteOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (Integer)v.getTag();
                // The message is read before dismiss, because onDismiss removes it from mData.
                final Message msg = mData.get(position);
                // The row leaves the UI before the server call; on error only the error is
                // reported and the row is not restored.
                mInboxListView.dismiss(position);

                SuccessCallback successCallback = new SuccessCallback() {
                    @Override
                    public void onSuccess(Object success) {
                        // Nothing more to do here, already removed from UI
                    }
                };

                ErrorCallback errorCallback = new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException err) {
                        ErrorHandler.processError(err, resString(R.string.inbox_list_error_delete));
                    }
                };

                // Pending messages are declined, with a default text that names the sender's first
                // name, rather than deleted.
                if (msg.getStatus() != Message.MessageStatus.MESSAGE_STATUS_PENDING) {
                    Message.deleteMessage(msg.getGuid(), successCallback, errorCallback);
                } else {
                    // Message is pending; reuse the "decline" verbiage
                    Message.declineMessage(
                            resString(R.string.inbox_details_default_decline, msg.getSender().getFirstName()),
                            msg.getGuid(),
                            successCallback,
                            errorCallback);
                }


            }
        };
    }

    /**
     * Counts unread entries in mData and sets the badge to that total; for example, 3 messages
     * with 2 unread give 2.
     */
    private void setInboxBadgeCount() {
        int count = 0;
        for (Message message : mData) {
            if (message.isUnread()) {
                count++;
            }
        }

        IntroApplication.getRootActivity().setInboxCount(count);
    }

    private void decrementInboxBadgeCount() {
        IntroApplication.getRootActivity().decrementInboxCount();
    }

}

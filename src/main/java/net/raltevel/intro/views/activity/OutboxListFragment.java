/*
 * Shows the user's sent messages in a swipeable list, with a fallback button that leads home when
 * the list is empty. onCreateView builds the adapter over mData, which every callback shares, then
 * starts a full load; onViewAppeared later refreshes from cache, but only once rows exist. Each
 * successful load replaces mData, switches between the list and the empty button, and recomputes
 * the unread badge. Swiping a row open tags its delete button with the row position, which the
 * delete listener reads to dismiss the row and ask the server to delete the message.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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

public class OutboxListFragment extends AbstractFragment {

    private View mOutboxView;
    private SwipeListView mOutboxListView;
    private RalteVelAdapter mAdapter;
    /**
     * Backing list handed to the adapter, so changes here show only after notifyDataSetChanged;
     * positions reported by the list index straight into it.
     */
    private ArrayList<Message> mData;
    private RalteVelLoading mLoading;
    private RalteVelButton mEmptyButton;
    /**
     * Kept as a field so one listener instance serves every row's delete button through the
     * adapter.
     */
    private View.OnClickListener mDeleteOnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mOutboxView = inflater.inflate(R.layout.fragment_outbox_list, container, false);
        mOutboxListView = (SwipeListView)mOutboxView.findViewById(R.id.outbox_list_message_list);
        mLoading = (RalteVelLoading)mOutboxView.findViewById(R.id.outbox_list_loading);
        mEmptyButton = (RalteVelButton)mOutboxView.findViewById(R.id.outbox_list_empty_button);

        customizeUi();

        mData = new ArrayList<Message>();
        // The adapter wraps mData itself, so mData is cleared and refilled in place rather than
        // replaced, which keeps the adapter in sync.
        mAdapter = new RalteVelAdapter<Message>(IntroApplication.getAppContext(), R.layout.row_outbox_intro, mData);
        mDeleteOnClickListener = deleteOnClickListener();
        mAdapter.setOnActionClickListener(mDeleteOnClickListener);
        mOutboxListView.setAdapter(mAdapter);

        // Full load with the loading indicator; it starts before the swipe listener and empty
        // button are wired.
        loadMessages(false);

        wireOutboxListView();
        wireEmptyButton();

        return mOutboxView;
    }

    @Override
    protected String viewName() {
        return "Outbox List";
    }

    @Override
    public void onViewAppeared() {
        super.onViewAppeared();
        // The cache refresh runs only when rows are already shown; an empty mData, as before the
        // first load finishes or after an empty result, skips it.
        if (mData != null && mData.size() > 0) {
            loadMessages(true);
        }
    }

    private void customizeUi() {

        // Colors the message from its last 'i' through the end in the app blue; 0 is passed as the
        // span flags.
        SpannableString emptyString = new SpannableString(resString(R.string.outbox_list_empty_message));
        emptyString.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)),
            emptyString.toString().lastIndexOf('i'),
            emptyString.length(),
            0);
        mEmptyButton.setText(emptyString);
    }

    private void loadMessages(boolean cacheOnly) {

        // A cache-only refresh does not expand the indicator, yet both callbacks still enqueue a
        // collapse.
        if (!cacheOnly) mLoading.enqueueExpand();
        Message.getOutboxList(cacheOnly, new SuccessCallback() {
            @Override
            public void onSuccess(Object o) {

                // An empty result also empties mData, so no earlier rows are kept behind the
                // empty button.
                if (((List<Message>) o).size() > 0) {
                    mData.clear();
                    mData.addAll((List<Message>)o);
                    mAdapter.notifyDataSetChanged();
                    mEmptyButton.setVisibility(View.GONE);
                    mOutboxListView.setVisibility(View.VISIBLE);
                }
                else {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoResults();
                }

                // Recomputed from the refilled mData after every success, so the badge matches the
                // unread rows now shown, which is zero on an empty result.
                setOutboxBadgeCount();

                mLoading.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ralteVelException) {

                // A failure keeps the rows and visibility from the previous load and only reports
                // the error.
                ErrorHandler.processError(ralteVelException, resString(R.string.outbox_list_error_failed));

                mLoading.enqueueCollapse();
            }
        });
    }

    private void wireOutboxListView() {

        mOutboxListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            /**
             * Called when the user clicks on a row's front view
             */
            @Override
            public void onClickFrontView(final int position) {
                super.onClickFrontView(position);


                Logging.logEvent(viewName(), "row", "click");

                // Grab the data from the selected item.
                Message message = mData.get(position);

                // Only unread messages decrement the badge, before the details view opens; the
                // next load recomputes the count from mData anyway.
                if (message.isUnread()) {
                    decrementOutboxBadgeCount();
                }

                // Create a new fragment and transition to it.
                OutboxDetailsFragment detailsFragment = OutboxDetailsFragment.newInstance(message.getGuid());
                ViewManager.go(detailsFragment);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);

                Logging.logEvent(viewName(), "row", "close");

                // Grab the delete button and animate it out.

                int selectedViewIndex = position - mOutboxListView.getFirstVisiblePosition();
                // getChildAt takes an index among visible children, so the adapter position is
                // offset by the first visible position: row 12 with row 9 at the top is child 3.
                RalteVelButton btn = (RalteVelButton)mOutboxListView.getChildAt(selectedViewIndex)
                    .findViewById(R.id.outbox_list_row_delete_btn);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.setDuration(200);
                // setFillAfter keeps the button at alpha 0 after the 200 ms fade, so it stays
                // hidden while the row is closed.
                fadeOut.setFillAfter(true);
                btn.startAnimation(fadeOut);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);

                Logging.logEvent(viewName(), "row", "open");

                // Grab the delete button and animate it in.
                int selectedViewIndex = position - mOutboxListView.getFirstVisiblePosition();
                RalteVelButton btn = (RalteVelButton)mOutboxListView.getChildAt(selectedViewIndex)
                    .findViewById(R.id.outbox_list_row_delete_btn);

                // This tag is what the delete listener reads to find the message and the row to
                // dismiss.
                btn.setTag(new Integer(position));

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                btn.setAnimation(fadeIn);
                btn.startAnimation(fadeIn);
            }

            @Override
            public void onClickBackView(final int position) {
                super.onClickBackView(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

                // Positions arrive highest first, so each removal leaves the lower indices valid:
                // for [5, 2], removing 5 first keeps index 2 on the intended message.
                for (int position : reverseSortedPositions) {
                    mData.remove(position);
                }
                mAdapter.notifyDataSetChanged();

                Logging.logEvent(viewName(), "row", "delete");

                // Only switches to the empty state; the badge count is not recomputed here.
                if (mData.size() == 0) {

                    showNoResults();
                }
            }
        });
    }

    private void wireEmptyButton() {
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "empty", "click");
                ViewManager.home();
            }
        });
    }

    private void showNoResults() {

        Logging.logEvent(viewName(), "list", "empty");
        mEmptyButton.setVisibility(View.VISIBLE);
        mOutboxListView.setVisibility(View.GONE);
    }

    private View.OnClickListener deleteOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the adapter position set when the row was swiped open; the message
                // is read before dismiss so its guid is taken while the position still points at
                // it.
                final int position = (Integer)view.getTag();
                Message msg = mData.get(position);
                mOutboxListView.dismiss(position);
                // The server delete starts after the row is already dismissed; a failure only
                // reports an error and the row is not put back.
                Message.deleteMessage(msg.getGuid(), new SuccessCallback() {
                    @Override
                    public void onSuccess(Object o) {}
                }, new ErrorCallback() {
                    @Override
                    public void onError(RalteVelException ralteVelException) {

                        ErrorHandler.processError(ralteVelException, resString(R.string.inbox_list_error_delete));
                    }
                });
            }
        };
    }

    private void setOutboxBadgeCount() {

        int count = 0;
        // Counts unread messages in mData, so it must run after mData has been refilled.
        for (Message message : mData) {
            if (message.isUnread()) count++;
        }

        IntroApplication.getRootActivity().setOutboxCount(count);
    }

    private void decrementOutboxBadgeCount() {
        IntroApplication.getRootActivity().decrementOutboxCount();
    }
}

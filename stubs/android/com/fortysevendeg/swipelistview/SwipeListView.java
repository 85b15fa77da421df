// Small stand-in for the SwipeListView library, written from this app's calls.
// Stands for com.fortysevendeg.swipelistview.SwipeListView: a ListView whose rows have a front part
// (the view tagged android:tag="swipe_front") over a back part (tagged "swipe_back"). Tapping the
// front calls onClickFrontView and the OnItemClickListener; a sideways swipe slides the front off
// the row (translationX) to show the back and calls onOpened; a swipe on the open row, or opening
// another row, closes it (onClosed). A row without both parts does not swipe. One row is open at a
// time, and a row that is scrapped or recycled is reset to closed.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private static final String FRONT_TAG = "swipe_front";
    private static final String BACK_TAG = "swipe_back";

    private BaseSwipeListViewListener mListener;
    private final int mTouchSlop;

    // The open row, its position and the side its front was moved to.
    private View mOpenRow;
    private int mOpenPosition = INVALID_POSITION;
    private boolean mOpenToRight;

    // The gesture in progress: the swipeable row it started on, if any.
    private View mTouchRow;
    private int mTouchPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                reset(view);
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /** Resets a row view reused for another position to closed. */
    public void recycle(View convertView, int position) {
        reset(convertView);
    }

    /** Hides the row at this position, then tells the listener, which removes it from the data. */
    public void dismiss(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            if (row == mOpenRow) {
                mOpenRow = null;
                mOpenPosition = INVALID_POSITION;
            }
            row.setAlpha(0f);
        }
        if (mListener != null) {
            mListener.onDismiss(new int[] {position});
        }
    }

    /** Wires the front and back parts of each row as the list adds it. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        View front = child.findViewWithTag(FRONT_TAG);
        if (front != null) {
            front.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPositionForView(v);
                    if (position == INVALID_POSITION) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClickFrontView(position);
                    }
                    if (getOnItemClickListener() != null) {
                        performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
                    }
                }
            });
        }
        View back = child.findViewWithTag(BACK_TAG);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPositionForView(v);
                    if (position != INVALID_POSITION && mListener != null) {
                        mListener.onClickBackView(position);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Follows a gesture; true while it is a sideways swipe of a row, which this list then takes. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mTouchRow = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
                if (mTouchRow != null && (mTouchRow.findViewWithTag(FRONT_TAG) == null || mTouchRow.findViewWithTag(BACK_TAG) == null)) {
                    mTouchRow = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTouchRow == null) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                if (!mSwiping) {
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mTouchRow = null;
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop) {
                        return false;
                    }
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                float width = rowWidth(mTouchRow);
                float x = restingX(mTouchRow) + dx;
                mTouchRow.findViewWithTag(FRONT_TAG).setTranslationX(Math.max(-width, Math.min(width, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    mTouchRow = null;
                    return false;
                }
                View row = mTouchRow;
                float moved = ev.getX() - mDownX;
                mSwiping = false;
                mTouchRow = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    row.findViewWithTag(FRONT_TAG).setTranslationX(restingX(row));
                } else if (row == mOpenRow) {
                    close();
                } else if (Math.abs(moved) >= rowWidth(row) / 4) {
                    open(row, mTouchPosition, moved > 0);
                } else {
                    row.findViewWithTag(FRONT_TAG).setTranslationX(0f);
                }
                return true;
            default:
                return mSwiping;
        }
    }

    private void open(View row, int position, boolean toRight) {
        if (mOpenRow != null) {
            close();
        }
        row.findViewWithTag(FRONT_TAG).setTranslationX(toRight ? rowWidth(row) : -rowWidth(row));
        mOpenRow = row;
        mOpenPosition = position;
        mOpenToRight = toRight;
        if (mListener != null) {
            mListener.onOpened(position, toRight);
        }
    }

    private void close() {
        View row = mOpenRow;
        int position = mOpenPosition;
        mOpenRow = null;
        mOpenPosition = INVALID_POSITION;
        row.findViewWithTag(FRONT_TAG).setTranslationX(0f);
        if (mListener != null) {
            mListener.onClosed(position, mOpenToRight);
        }
    }

    /** Puts a row back to closed and shown, without callbacks. */
    private void reset(View row) {
        if (row == mOpenRow) {
            mOpenRow = null;
            mOpenPosition = INVALID_POSITION;
        }
        View front = row.findViewWithTag(FRONT_TAG);
        if (front != null) {
            front.setTranslationX(0f);
        }
        row.setAlpha(1f);
    }

    private float restingX(View row) {
        if (row != mOpenRow) {
            return 0f;
        }
        return mOpenToRight ? rowWidth(row) : -rowWidth(row);
    }

    private float rowWidth(View row) {
        return row.getWidth() > 0 ? row.getWidth() : getWidth();
    }
}

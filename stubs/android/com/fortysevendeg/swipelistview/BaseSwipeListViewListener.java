// Small stand-in for the SwipeListView library, written from this app's calls.
// Stands for com.fortysevendeg.swipelistview.BaseSwipeListViewListener: the callbacks a
// SwipeListView gives its listener; each does nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** The front part of the row at this position was tapped. */
    public void onClickFrontView(int position) {
    }

    /** The back part of the open row at this position was tapped. */
    public void onClickBackView(int position) {
    }

    /** The row was swiped open; toRight is true when its front moved to the right. */
    public void onOpened(int position, boolean toRight) {
    }

    /** The open row was closed; fromRight is true when its front had been moved to the right. */
    public void onClosed(int position, boolean fromRight) {
    }

    /** The rows at these positions (highest first) were dismissed. */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}

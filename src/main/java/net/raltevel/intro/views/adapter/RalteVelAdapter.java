/*
 * Turns a list of models into list rows. Each adapter is bound to one row layout, chosen when it
 * is built. For every position, getView checks whether a new page of data is needed and maps the
 * layout id to a row type. It loads a row model builder with that type, the listeners and
 * resources the row needs, and the item, then lets RowFactory build the view. getItemViewType and
 * getViewTypeCount give the ListView one recycling pool per row kind. For inbox and outbox lists,
 * these pools are split further by message type.
 */
package net.raltevel.intro.views.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.models.builders.RowModelBuilder;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.views.adapter.rows.RowFactory;

public class RalteVelAdapter<T extends AbstractModel> extends ArrayAdapter {

    /**
     * Called from getView when a row near the end of the list is drawn, so the owner can load and
     * append the next page.
     */
    public interface PagingListener {
        public void onNeedsPage();
    }

    /**
     * mLayoutId decides the row type for every position of this adapter. mPagingThreshold defaults
     * to 5 rows before the end.
     */
    private int mLayoutId, mPagingThreshold = 5;
    private Context mContext;
    private View.OnClickListener mOnActionClickListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private PagingListener mPagingListener;
    /**
     * Taken from the application context and passed only to outbox and invite rows.
     */
    private Resources mResources;

    public RalteVelAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
        this.mLayoutId = layoutId;
        this.mContext = context;
        this.mResources = IntroApplication.getAppContext().getResources();
    }

    /**
     * Sets the minimum number of items left in the list view before next page is requested.
     * @param pagingThreshold
     */
    public void setPagingThreshold(int pagingThreshold) {
        this.mPagingThreshold = pagingThreshold;
    }

    /**
     * @return the pagingThreshold
     */
    public int getPagingThreshold() {
        return mPagingThreshold;
    }

    public void setOnActionClickListener(View.OnClickListener onActionClickListener){
        this.mOnActionClickListener = onActionClickListener;
    }

    public View.OnClickListener getOnActionClickListener() {
        return mOnActionClickListener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener(){ return mOnFocusChangeListener; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = this.getCount();
        // Fires when the drawn position is exactly threshold rows before the end, or, if the list
        // is shorter than the threshold, when the last row is drawn. With threshold 5 and 20
        // items, drawing position 15 fires it. With 3 items, drawing position 2 fires it. Because
        // the test is equality, scrolling past such a position and back fires it again.
        if((mPagingListener != null) && (((mPagingThreshold + position) == count) || ((position == (count-1)) && (mPagingThreshold > count)))){
            mPagingListener.onNeedsPage();
        }

        RowModelBuilder rowModelBuilder = RowModelBuilder.aRowModel();

        // Every branch sets the row type. Only count, inbox, outbox, basic and contact-method rows
        // get the action listener. Only contact-method rows get the focus listener, and only
        // outbox and invite rows get resources.
        switch (mLayoutId){
            case R.layout.row_count:
                rowModelBuilder.withRowType(RowFactory.RowType.COUNT).withOnActionClickListener(mOnActionClickListener);
                break;
            case R.layout.row_search:
                rowModelBuilder.withRowType(RowFactory.RowType.SEARCH);
                break;

            case R.layout.row_my_contacts:
                rowModelBuilder.withRowType(RowFactory.RowType.MY_CONTACTS);
                break;

            case R.layout.row_inbox_intro:
            case R.layout.row_inbox_friend:
                rowModelBuilder.withRowType(RowFactory.RowType.INBOX).withOnActionClickListener(mOnActionClickListener);
                break;

            case R.layout.row_outbox_intro:
            case R.layout.row_outbox_friend:
                rowModelBuilder.withRowType(RowFactory.RowType.OUTBOX).withResources(mResources).withOnActionClickListener(mOnActionClickListener);
                break;

            case R.layout.row_recent_searches:
                rowModelBuilder.withRowType(RowFactory.RowType.RECENT_SEARCHES);
                break;

            case R.layout.row_name_game:
                rowModelBuilder.withRowType(RowFactory.RowType.NAME_GAME);
                break;

            case R.layout.row_invite:
                rowModelBuilder.withRowType(RowFactory.RowType.INVITE).withResources(mResources);
                break;

            case R.layout.row_basic:
                rowModelBuilder.withRowType(RowFactory.RowType.BASIC).withOnActionClickListener(mOnActionClickListener);
                break;

            case R.layout.row_basic_selection:
                rowModelBuilder.withRowType(RowFactory.RowType.BASIC_SELECTION);
                break;

            case R.layout.row_contact_method:
                rowModelBuilder.withRowType(RowFactory.RowType.CONTACT_METHOD).
                        withOnActionClickListener(mOnActionClickListener).
                        withOnFocusChangeListener(mOnFocusChangeListener);
                break;

            case R.layout.row_video:
                rowModelBuilder.withRowType(RowFactory.RowType.VIDEO);
                break;

            case R.layout.row_console:
                rowModelBuilder.withRowType(RowFactory.RowType.CONSOLE);
                break;

            default: //If layout ID is not supported, kick back null
                Logging.log("Unable to find row layout:"+mLayoutId, Log.LogType.LOG_TYPE_ERROR);
                return null;
        }

        // Inputs shared by every row kind. Each item is cast to AbstractModel, so the backing list
        // must hold only AbstractModel subclasses.
        rowModelBuilder.withContext(mContext).
               withConvertView(convertView).
               withParent(parent).
               withModel((AbstractModel) this.getItem(position)).
               withPosition(position);

        // The finished model goes to RowFactory.getRow, and its view is returned to the ListView
        // unchanged.
        return RowFactory.getRow(rowModelBuilder.build());
    }

    /**
     * 15 equals the number of distinct values 0 to 14 that getItemViewType returns. A new row kind
     * needs a new value there and a higher count here.
     */
    public int getViewTypeCount() {
        //TODO: Update this magic number in the future.
        return 15;
    }

    /**
     * Each of the view types map to a row type
     *
     * @param position
     * @return
     */
    public int getItemViewType(int position) {
        // The ListView only hands getView a convert view from the same type pool. Inbox and outbox
        // rows are therefore split by message type, so an intro row is never reused for a friend
        // row or the other way round.
        int type;
        switch (mLayoutId){
            case R.layout.row_count:
                type = 0;
                break;
            case R.layout.row_inbox_intro:
            case R.layout.row_inbox_friend:
                    // Inbox and outbox adapters must hold Message items, or this cast fails.
                    Message msgIn = (Message) this.getItem(position);
                    if (msgIn.getType() == Message.MessageType.MESSAGE_TYPE_INTRO) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                break;
            case R.layout.row_my_contacts:
                type = 3;
                break;
            case R.layout.row_search:
                type = 4;
                break;
            case R.layout.row_outbox_intro:
            case R.layout.row_outbox_friend:
                    Message msgOut = (Message) this.getItem(position);
                    if (msgOut.getType() == Message.MessageType.MESSAGE_TYPE_INTRO) {
                        type = 5;
                    } else {
                        type = 6;
                    }
                break;
            case R.layout.row_recent_searches:
                type = 7;
                break;
            case R.layout.row_name_game:
                type = 8;
                break;
            case R.layout.row_invite:
                type = 9;
                break;
            case R.layout.row_basic:
                type = 10;
                break;
            case R.layout.row_basic_selection:
                type = 11;
                break;
            case R.layout.row_contact_method:
                type = 12;
                break;
            case R.layout.row_console:
                type = 13;
                break;
            case R.layout.row_video:
                type = 14;
                break;
            default: //If layout ID is not supported, kick back -1
                Logging.log("Unable to find row layout:" + mLayoutId, Log.LogType.LOG_TYPE_ERROR);
                return -1;
        }

        return type;
    }

    /**
     * Passing null turns off the paging check in getView.
     */
    public void setPagingListener(PagingListener listener){
        this.mPagingListener = listener;
    }
}

/*
 * Groups everything a list row needs to build or reuse its view: context and resources, the
 * convert view and its parent, the data model, the RowFactory row type, two listeners and the row
 * position. Every field is final and set once in the constructor. The getters return the fields
 * exactly as they were passed in.
 */
package net.raltevel.intro.models;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.views.adapter.rows.RowFactory;

public class RowModel<T extends AbstractModel> {

    private final Context mContext;
    private final Resources mResources;
    private final View mConvertView;
    private final ViewGroup mParentView;
    private final T mDataModel;
    private final RowFactory.RowType mRowType;
    private final View.OnClickListener mOnActionClickListener;
    private final View.OnFocusChangeListener mOnFocusChangeListener;
    /**
     * The row's index in its list, stored as passed in.
     */
    private final int mPosition;

    public RowModel(Context context, Resources resources, View convertView, ViewGroup parentView, T dataModel, RowFactory.RowType rowType, View.OnClickListener onActionClickListener, View.OnFocusChangeListener onFocusChangeListener, int position) {
        // Stores each argument as given; no argument is checked for null.
        this.mContext = context;
        this.mResources = resources;
        this.mConvertView = convertView;
        this.mParentView = parentView;
        this.mDataModel = dataModel;
        this.mRowType = rowType;
        this.mOnActionClickListener = onActionClickListener;
        this.mOnFocusChangeListener = onFocusChangeListener;
        this.mPosition = position;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mResources;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewGroup getParent() {
        return mParentView;
    }

    public T getModel() {
        return mDataModel;
    }

    public RowFactory.RowType getRowType() {
        return mRowType;
    }

    public View.OnClickListener getOnActionClickListener() {
        return mOnActionClickListener;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    public int getPosition() {
        return mPosition;
    }
}

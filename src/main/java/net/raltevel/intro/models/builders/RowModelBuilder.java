/*
 * Gathers everything a list row needs (context, resources, the row's views, its data model, row
 * type, listeners and position) and passes it to RowModel's constructor in one call. A caller
 * starts with aRowModel, chains the with methods in any order and finishes with build. Calling a
 * with method twice keeps only the last value.
 */
package net.raltevel.intro.models.builders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.adapter.rows.RowFactory;

/**
 * Fluent builder for RowModel. Every with method returns the builder; values never set stay null,
 * or 0 for the position.
 */
public class RowModelBuilder {
    private Context mContext;
    private Resources mResources;
    private View mConvertView;
    private ViewGroup mParentView;
    private AbstractModel mDataModel;
    private RowFactory.RowType mRowType;
    private View.OnClickListener mOnActionClickListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private int mPosition;

    /**
     * A static entry point lets a whole row be set up in one expression, from
     * RowModelBuilder.aRowModel() through the with calls to build().
     */
    public static RowModelBuilder aRowModel() {
        return new RowModelBuilder();
    }

    public RowModelBuilder withContext(Context context) {
        mContext = context;
        return this;
    }

    public RowModelBuilder withResources(Resources resources) {
        mResources = resources;
        return this;
    }

    public RowModelBuilder withConvertView(View convertView) {
        mConvertView = convertView;
        return this;
    }

    public RowModelBuilder withParent(ViewGroup parentView) {
        mParentView = parentView;
        return this;
    }

    public RowModelBuilder withModel(AbstractModel dataModel) {
        mDataModel = dataModel;
        return this;
    }

    public RowModelBuilder withRowType(RowFactory.RowType rowType) {
        mRowType = rowType;
        return this;
    }

    public RowModelBuilder withOnActionClickListener(View.OnClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
        return this;
    }

    public RowModelBuilder withOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
        return this;
    }

    public RowModelBuilder withPosition(int position) {
        mPosition = position;
        return this;
    }

    /**
     * Each call creates a new RowModel from the fields as they are at that moment, so one builder
     * can make several rows, and later with calls leave rows already built unchanged. The
     * arguments must follow the order of RowModel's constructor parameters.
     */
    public RowModel build() {
        return new RowModel<AbstractModel>(mContext, mResources, mConvertView, mParentView, mDataModel, mRowType, mOnActionClickListener, mOnFocusChangeListener, mPosition);
    }
}

/*
 * Builds a list row showing a label, a number and a swipe-revealed delete button, with a
 * CountWrapper as the model. The layout is inflated on first use and a view holder is cached in
 * its tag. The delete listener is wired only then. On reuse, the holder is read from the tag, the
 * swipe list is told the view is being reused at its new position, and the delete button is hidden
 * again. The label and count are then written into the holder's views.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.fortysevendeg.swipelistview.SwipeListView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.CountWrapper;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class CountRow extends AbstractRow {
    protected static class CountRowViewHolder {
        protected RalteVelTextView lbl;
        protected RalteVelTextView lblCount;
        protected RalteVelButton btnDelete;
    }

    public static View countRow(RowModel rowModel) {
        View rowView = rowModel.getConvertView();
        CountWrapper data = (CountWrapper) rowModel.getModel();

        Context context = rowModel.getContext();
        ViewGroup parent = rowModel.getParent();
        int position = rowModel.getPosition();

        CountRowViewHolder rowViewHolder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_count, parent, false);
            rowViewHolder = new CountRowViewHolder();

            rowViewHolder.lbl = (RalteVelTextView) rowView.findViewById(R.id.count_row_lbl);
            rowViewHolder.lblCount = (RalteVelTextView) rowView.findViewById(R.id.count_row_count_lbl);
            rowViewHolder.btnDelete = (RalteVelButton) rowView.findViewById(R.id.row_delete_btn);
            // Attached only at inflation, so reused rows keep the listener from their first use.
            rowViewHolder.btnDelete.setOnClickListener(rowModel.getOnActionClickListener());

            rowView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (CountRowViewHolder) rowView.getTag();

            // The reuse path needs the parent to be a SwipeListView. The view and its new position
            // are passed to the list's recycle call.
            SwipeListView sw = (SwipeListView) parent;
            sw.recycle(rowView, position);

            // Fading from alpha 0 to 0 instantly, with fillAfter kept, leaves the delete button
            // invisible on a reused row.
            AlphaAnimation alpha = new AlphaAnimation(0F, 0F);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            rowViewHolder.btnDelete.startAnimation(alpha);
        }

        rowViewHolder.lbl.setText(data.getLabel());
        // The count is concatenated onto an empty string so it is set as text.
        rowViewHolder.lblCount.setText("" + data.getCount());

        return rowView;
    }
}

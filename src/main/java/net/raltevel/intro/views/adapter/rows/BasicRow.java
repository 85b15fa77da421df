/*
 * Builds two row views: a label row with a swipe-revealed delete button, and a label row with a
 * check image showing selection. Each method reuses the convert view when the ListView gives one
 * and reads its cached view holder from the tag. Otherwise it inflates the layout and stores a new
 * holder in the tag. The model's label, plus the selection flag for the second kind, is then
 * written into the holder's views.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.SwipeListView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class BasicRow extends AbstractRow {

    /**
     * Cached in the row view's tag so that reused rows skip findViewById.
     */
    protected static class BasicRowViewHolder {
        protected RalteVelTextView lbl;
        protected RalteVelButton btnDelete;
    }

    public static <T extends AbstractModel> View basicRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        ViewGroup parent = rowModel.getParent();
        View rowView = rowModel.getConvertView();
        int position = rowModel.getPosition();

        BasicRowViewHolder rowViewHolder;
        // Unchecked cast; only getLabel is read from the model.
        T data = (T) rowModel.getModel();

        //Inflate the new element if null, otherwise obtain the viewholder
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_basic, parent, false);
            rowViewHolder = new BasicRowViewHolder();

            rowViewHolder.lbl = (RalteVelTextView) rowView.findViewById(R.id.row_basic_label);
            rowViewHolder.btnDelete = (RalteVelButton) rowView.findViewById(R.id.row_delete_btn);
            // The listener is attached only when the row is first inflated, so a reused row keeps
            // the listener it got then.
            rowViewHolder.btnDelete.setOnClickListener(rowModel.getOnActionClickListener());

            rowView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (BasicRowViewHolder) rowView.getTag();

            // On reuse the parent must be a SwipeListView, or this cast throws. The reused view
            // and its new position are handed to the list's recycle call.
            SwipeListView sw = (SwipeListView) parent;
            sw.recycle(rowView, position);

            // An alpha animation from 0 to 0 with zero duration and fillAfter hides the delete
            // button at once on a reused row, so it does not show on the new item.
            AlphaAnimation alpha = new AlphaAnimation(0F, 0F);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            rowViewHolder.btnDelete.startAnimation(alpha);
        }

        rowViewHolder.lbl.setText(data.getLabel());
        return rowView;
    }

    protected static class BasicSelectionRowViewHolder {
        protected RalteVelTextView lbl;
        protected ImageView iv;
    }

    public static View basicSelectionRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        ViewGroup parent = rowModel.getParent();
        View rowView = rowModel.getConvertView();

        BasicSelectionRowViewHolder rowViewHolder;
        // The wrapper carries the underlying model and a separate selection flag.
        IsSelectedWrapper data = (IsSelectedWrapper) rowModel.getModel();

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_basic_selection, parent, false);
            rowViewHolder = new BasicSelectionRowViewHolder();

            rowViewHolder.lbl = (RalteVelTextView) rowView.findViewById(R.id.row_basic_label);
            rowViewHolder.iv = (ImageView) rowView.findViewById(R.id.row_basic_iv);

            rowView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (BasicSelectionRowViewHolder) rowView.getTag();
        }

        String text = data.model.getLabel();
        boolean isSelected = data.isSelected;

        rowViewHolder.lbl.setText(text);

        // The image is set in both branches, so a reused row never keeps the previous item's check
        // state.
        if (isSelected) {
            rowViewHolder.iv.setImageResource(R.drawable.check_active);
        } else {
            rowViewHolder.iv.setImageResource(R.drawable.check_inactive);
        }

        return rowView;
    }
}

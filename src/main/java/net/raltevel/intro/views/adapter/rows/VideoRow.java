/*
 * Builds or reuses a list row that shows one Video's label. A newly inflated row caches its label
 * in a holder kept in the view tag, and a recycled row gets the holder back from that tag. The
 * label is rewritten on every call.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.models.Video;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class VideoRow extends AbstractRow {

    /**
     * Precondition: the model must be a Video and a recycled view must come from this method, or a
     * cast throws ClassCastException.
     */
    public static View videoRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        View row = rowModel.getConvertView();
        ViewGroup parent = rowModel.getParent();
        Video video = (Video) rowModel.getModel();
        VideoRowViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with the parent for layout params but not attached, because
            // the adapter attaches the returned view.
            row = inflater.inflate(R.layout.row_video, parent, false);

            viewHolder = new VideoRowViewHolder();
            viewHolder.lbl = (RalteVelTextView) row.findViewById(R.id.row_video_lbl);
            row.setTag(viewHolder);
        } else {
            viewHolder = (VideoRowViewHolder) row.getTag();
        }

        viewHolder.lbl.setText(video.getLabel());

        return row;
    }

    protected static class VideoRowViewHolder {
        protected RalteVelTextView lbl;
    }
}

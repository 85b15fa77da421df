/*
 * Builds or reuses the list row for one recent search and fills its search label and age label
 * from the Search model carried by the RowModel. When the adapter passes no recycled view, the row
 * layout is inflated and its two labels are cached in a holder stored as the view's tag. A
 * recycled view reuses that holder, so both labels are always rewritten.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.models.Search;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class RecentSearchesRow extends AbstractRow {

    /**
     * Precondition: the model must be a Search and any recycled view must come from this method,
     * or the casts of the model and of the tag throw ClassCastException.
     */
    public static View recentSearchRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        View row = rowModel.getConvertView();
        ViewGroup parent = rowModel.getParent();
        SearchRowViewHolder viewHolder;
        Search results = (Search) rowModel.getModel();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching gives the root the parent's layout
            // params; the adapter adds the view itself.
            row = inflater.inflate(R.layout.row_recent_searches, parent, false);

            viewHolder = new SearchRowViewHolder();
            viewHolder.lblSearch = (RalteVelTextView) row.findViewById(R.id.recent_searches_row_search_lbl);
            viewHolder.lblAge = (RalteVelTextView) row.findViewById(R.id.recent_searches_row_age_lbl);
            row.setTag(viewHolder);
        } else {
            viewHolder = (SearchRowViewHolder) row.getTag();
        }

        // Both labels are set on every call, because a recycled row still shows the previous
        // search's text.
        viewHolder.lblSearch.setText(results.getLabel());
        viewHolder.lblAge.setText(results.getAge());

        return row;
    }

    protected static class SearchRowViewHolder {
        protected RalteVelTextView lblSearch;
        protected RalteVelTextView lblAge;
    }
}

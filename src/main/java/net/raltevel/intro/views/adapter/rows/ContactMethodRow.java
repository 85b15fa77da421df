/*
 * Builds the row for one phone or email entry. The row is a custom control created in code instead
 * of being inflated, with a holder kept in its tag for reuse. The row shows the value and type
 * label, is editable only while the entry is unverified, and takes the delete and focus listeners
 * when they are supplied.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.View;

import net.raltevel.intro.models.ContactMethod;
import net.raltevel.intro.models.Phone;
import net.raltevel.intro.models.RowModel;

public class ContactMethodRow extends AbstractRow {
    public static View contactMethodRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        ContactMethod data = (ContactMethod) rowModel.getModel();
        View rowView = rowModel.getConvertView();

        ContactMethodRowViewHolder rowViewHolder;

        if (rowView == null) {
            rowViewHolder = new ContactMethodRowViewHolder();
            // Fully qualified because the control class shares this class's simple name.
            rowViewHolder.row = new net.raltevel.intro.views.controls.ContactMethodRow(context);
            rowView = rowViewHolder.row;
            rowView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (ContactMethodRowViewHolder) rowView.getTag();
        }

        String typeString = data.getType();
        // A null or empty type falls back by model class: a Phone shows "phone", and any other
        // contact method shows "email".
        if (typeString == null || typeString.isEmpty()) {
            if (data instanceof Phone) {
                typeString = "phone";
            } else {
                typeString = "email";
            }
        }

        rowViewHolder.row.setValueText(data.getLabel());
        rowViewHolder.row.setTypeText(typeString);

        // Verified entries are locked; unverified ones can be edited.
        rowViewHolder.row.setIsEditable(!data.isVerified());

        // Listeners are only set when non-null. A reused row whose new model has none keeps the
        // listener set earlier.
        if (rowModel.getOnActionClickListener() != null) {
            rowViewHolder.row.setDeleteOnClickListener(rowModel.getOnActionClickListener());
        }

        if (rowModel.getOnFocusChangeListener() != null) {
            rowViewHolder.row.setOnFocusChangeListener(rowModel.getOnFocusChangeListener());
        }

        return rowView;
    }

    protected static class ContactMethodRowViewHolder {
        protected net.raltevel.intro.views.controls.ContactMethodRow row;
    }
}

/*
 * Builds one row of the in-app log list from a Log model. The convert view and its cached holder
 * are reused when given; otherwise the console layout is inflated and a holder is stored in the
 * tag. The log's age, type string and message are then written into three labels.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class ConsoleRow extends AbstractRow {
    protected static class ConsoleRowViewHolder {
        protected RalteVelTextView lblTimestamp;
        protected RalteVelTextView lblType;
        protected RalteVelTextView lblMessage;
    }

    public static View consoleRow(RowModel rowModel) {
        Context context = rowModel.getContext();
        Log data = (Log) rowModel.getModel();
        View rowView = rowModel.getConvertView();
        ViewGroup parent = rowModel.getParent();

        ConsoleRowViewHolder rowViewHolder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_console, parent, false);
            rowViewHolder = new ConsoleRowViewHolder();

            rowViewHolder.lblTimestamp = (RalteVelTextView) rowView.findViewById(R.id.row_console_timestamp_lbl);
            rowViewHolder.lblType = (RalteVelTextView) rowView.findViewById(R.id.row_console_type_lbl);
            rowViewHolder.lblMessage = (RalteVelTextView) rowView.findViewById(R.id.row_console_message_lbl);

            rowView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (ConsoleRowViewHolder) rowView.getTag();
        }

        // Concatenating with an empty string turns the age into text before it is shown.
        rowViewHolder.lblTimestamp.setText("" + data.getLogAge());
        rowViewHolder.lblType.setText(data.getLogTypeAsString());
        rowViewHolder.lblMessage.setText(data.getLog());

        return rowView;
    }
}

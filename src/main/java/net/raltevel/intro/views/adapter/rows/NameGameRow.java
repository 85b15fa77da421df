/*
 * Binds one Contact into a name-game row that shows the name plus the title and organization only
 * when they are present. The first call inflates the layout and keeps its labels in a holder
 * tagged on the view. Later calls with a recycled view read the labels back from that tag.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class NameGameRow extends AbstractRow
{
    public static View nameGameRow(RowModel rowModel)
    {
        Context                 context     = rowModel.getContext();
        Contact                 model       = (Contact)rowModel.getModel();
        View                    viewRow     = rowModel.getConvertView();
        ViewGroup               parent      = rowModel.getParent();
        NameGameRowViewHolder   holder;

        // Any non-null recycled view is reused without a tag type check, so the list must only
        // hand back views made here, or the cast below throws.
        if(viewRow == null)
        {
            LayoutInflater          inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewRow                             = inflater.inflate(R.layout.row_name_game, parent, false);
            holder                              = new NameGameRowViewHolder();
            holder.lblTargetName                = (RalteVelTextView)viewRow.findViewById(R.id.name_game_row_name_lbl);
            holder.lblTargetTitle               = (RalteVelTextView)viewRow.findViewById(R.id.name_game_row_title_lbl);
            holder.lblTargetOrganization        = (RalteVelTextView)viewRow.findViewById(R.id.name_game_row_organization_lbl);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (NameGameRowViewHolder)viewRow.getTag();
        }

        holder.lblTargetName.setText(model.getLabel());

        // A null title or an empty string sets the label to GONE and drops it from the layout.
        // Otherwise the text is set and the label is made visible again, which a recycled row
        // needs if it was hidden earlier.
        if((model.getTitle() == null) || model.getTitle().getTitle().isEmpty())
        {
            holder.lblTargetTitle.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetTitle.setText(model.getTitle().getTitle());
            holder.lblTargetTitle.setVisibility(View.VISIBLE);
        }

        // Same rule for the organization: missing or empty collapses the label.
        if((model.getOrganization() == null) || model.getOrganization().getName().isEmpty())
        {
            holder.lblTargetOrganization.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetOrganization.setText(model.getOrganization().getName());
            holder.lblTargetOrganization.setVisibility(View.VISIBLE);
        }

        return viewRow;
    }

    /**
     * Caches the three labels.
     */
    protected static class NameGameRowViewHolder
    {
        protected RalteVelTextView     lblTargetName,
                                    lblTargetTitle,
                                    lblTargetOrganization;
    }
}

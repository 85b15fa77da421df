/*
 * Binds one contact into a selectable invite row. The model is an IsSelectedWrapper holding a
 * Contact and its selection flag. A contact who is already a member gets a member icon, a
 * formatted "is a member" label and dimmed text. Any other contact gets a checked or unchecked
 * icon from the flag and full opacity.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class InviteRow extends AbstractRow
{
    public static View inviteRow(RowModel rowModel)
    {
        Context             context     = rowModel.getContext();
        View                viewRow     = rowModel.getConvertView();
        ViewGroup           parent      = rowModel.getParent();
        IsSelectedWrapper   model       = (IsSelectedWrapper)rowModel.getModel();
        InviteRowViewHolder holder;
        Resources           resources   = rowModel.getResources();

        // Any non-null recycled view is reused without checking its tag type, so this works only
        // if the list passes back views made here. Any other tag makes the cast throw.
        if(viewRow == null)
        {
            LayoutInflater  inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewRow                     = inflater.inflate(R.layout.row_invite, parent, false);
            holder                      = new InviteRowViewHolder();
            holder.iv                   = (ImageView)viewRow.findViewById(R.id.invite_row_iv);
            holder.lbl                  = (RalteVelTextView)viewRow.findViewById(R.id.invite_row_lbl);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (InviteRowViewHolder)viewRow.getTag();
        }

        // The wrapper's fields are read directly, and the wrapped object must be a Contact.
        boolean isSelected  = model.isSelected;
        Contact contact     = (Contact)model.model;

        if(contact.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
        {
            holder.iv.setImageResource(R.drawable.coworker_member);
            // The contact's label is passed as the format argument of the string resource.
            holder.lbl.setText(resources.getString(R.string.invite_coworkers_table_is_a_member, contact.getLabel()));
            // Dims member rows. Both branches set alpha because a recycled member row would
            // otherwise keep 0.3 when reused for a non-member.
            holder.lbl.setAlpha(0.3f);
        }
        else
        {
            if(isSelected)
            {
                holder.iv.setImageResource(R.drawable.check_active);
            }
            else
            {
                holder.iv.setImageResource(R.drawable.check_inactive);
            }

            holder.lbl.setText(contact.getLabel());
            holder.lbl.setAlpha(1.0f);
        }

        return viewRow;
    }

    protected static class InviteRowViewHolder
    {
        protected ImageView      iv;
        protected RalteVelTextView  lbl;
    }
}

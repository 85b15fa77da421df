/*
 * Binds one Contact into a contact card row with the name, an optional title and organization, an
 * avatar and a network badge. An empty or missing title or organization collapses its label. The
 * avatar is loaded through ContactService only for members, and the badge marks friends first,
 * then members. Recycled rows are reused through the holder kept in the view's tag.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class MyContactsRow extends AbstractRow
{
    public static View myContactsRow(RowModel rowModel)
    {
        Context                     context = rowModel.getContext();
        View                        viewRow = rowModel.getConvertView();
        ViewGroup                   parent  = rowModel.getParent();
        Contact                     model   = (Contact)rowModel.getModel();
        MyContactsRowViewHolder     holder;

        // Any non-null recycled view is reused without checking its tag type, so the list must
        // only pass back views inflated here.
        if(viewRow == null)
        {
            LayoutInflater          inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewRow                             = inflater.inflate(R.layout.row_my_contacts, parent, false);
            holder                              = new MyContactsRowViewHolder();
            holder.lblTargetName                = (RalteVelTextView)viewRow.findViewById(R.id.contact_card_name_lbl);
            holder.lblTargetTitle               = (RalteVelTextView)viewRow.findViewById(R.id.contact_card_title_lbl);
            holder.lblTargetOrganization        = (RalteVelTextView)viewRow.findViewById(R.id.contact_card_organization_lbl);
            holder.ivAvatar                     = (NetworkImageView)viewRow.findViewById(R.id.contact_card_avatar_iv);
            // Set once at inflate time; Volley's NetworkImageView shows this resource while it has
            // no image URL to load.
            holder.ivAvatar.setDefaultImageResId(R.drawable.avatar);
            holder.ivNetwork                    = (ImageView)viewRow.findViewById(R.id.contact_card_network_iv);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (MyContactsRowViewHolder)viewRow.getTag();
            // Cleared on reuse because the avatar is set again below only for members. Without
            // this, a reused row bound to a non-member would keep the previous contact's avatar.
            ContactService.setAvatar(null, holder.ivAvatar);
        }

        holder.lblTargetName.setText(model.getLabel());

        // A null title object or an empty title string hides the label with GONE, so it takes no
        // space. Both branches set visibility because a recycled row may have been hidden.
        if((model.getTitle() == null) || model.getTitle().getTitle().isEmpty())
        {
            holder.lblTargetTitle.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetTitle.setText(model.getTitle().getTitle());
            holder.lblTargetTitle.setVisibility(View.VISIBLE);
        }

        // Same rule as the title: a missing organization or an empty name collapses the label.
        if((model.getOrganization() == null) || model.getOrganization().getName().isEmpty())
        {
            holder.lblTargetOrganization.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetOrganization.setText(model.getOrganization().getName());
            holder.lblTargetOrganization.setVisibility(View.VISIBLE);
        }

        // Check if its a member
        if(model.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
        {
            ContactService.setAvatar(model.getAvatar(), holder.ivAvatar);
        }

        // Friend status is checked first, so a member who is also a friend shows the friend badge.
        // A contact who is neither gets a null drawable, which clears a badge left from the row's
        // previous use.
        if(model.getFriendStatus() == Contact.FriendStatus.FRIEND_STATUS_IS_FRIEND)
        {
            holder.ivNetwork.setImageResource(R.drawable.network_friend);
        }
        else if(model.getMemberStatus() == Contact.MemberStatus.MEMBER_STATUS_IS_MEMBER)
        {
            holder.ivNetwork.setImageResource(R.drawable.network_member);
        }
        else
        {
            holder.ivNetwork.setImageDrawable(null);
        }

        return viewRow;
    }

    /**
     * Holds the card's child views so rebinding skips findViewById.
     */
    protected static class MyContactsRowViewHolder
    {
        protected RalteVelTextView     lblTargetName,
                                    lblTargetTitle,
                                    lblTargetOrganization;
        protected NetworkImageView  ivAvatar;
        protected ImageView         ivNetwork;
    }
}

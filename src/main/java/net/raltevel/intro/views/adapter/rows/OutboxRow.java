/*
 * Builds or reuses outbox rows inside a SwipeListView, choosing a friend or an intro layout from
 * the message type. Both builders reuse a recycled view only if its tag is their own holder type.
 * On every bind they reset the swipe state, hide the delete button, fill the target contact's
 * name, title and organization, and set the delete listener. Intro rows also show accepted,
 * pending and declined counts with highlight colors and a heavier typeface when unread. Friend
 * rows show one icon that is active only for an accepted message.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.SwipeListView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.utility.typeface.FontUtility;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class OutboxRow extends AbstractRow
{
    /**
     * Resources are unpacked here but only the intro branch uses them, for count colors. The model
     * must be a Message.
     */
    public static View outboxRow(RowModel rowModel)
    {
        Context                     context         = rowModel.getContext();
        View                        convertView     = rowModel.getConvertView();
        ViewGroup                   parent          = rowModel.getParent();
        Message                     message         = (Message)rowModel.getModel();
        Resources                   resources       = rowModel.getResources();
        int                         position        = rowModel.getPosition();
        View.OnClickListener        deleteOnClickListener = rowModel.getOnActionClickListener();

        // Only the friend type goes to the friend builder; any other type is drawn as an intro
        // row.
        return (message.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) ?
            outboxFriendRow(context, convertView, parent, message, position, deleteOnClickListener) :
            outboxIntroRow(context, resources, convertView, parent, message, position, deleteOnClickListener);
    }

    private static View outboxIntroRow(Context context, Resources resources, View convertView, ViewGroup parent, Message message, int position, View.OnClickListener deleteOnClickListener)
    {
        // The tag's type tells the two outbox layouts apart. A recycled friend row or an untagged
        // view fails the check, so a new intro view is inflated.
        View                        viewRow     = (convertView != null) && (convertView.getTag() instanceof OutboxIntroRowViewHolder) ? convertView : null;
        OutboxIntroRowViewHolder    holder;

        if(viewRow == null)
        {
            // Load the layout control
            LayoutInflater          inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewRow                             = inflater.inflate(R.layout.row_outbox_intro, parent, false);

            // Get references to the labels
            holder                              = new OutboxIntroRowViewHolder();
            holder.lblTargetName                = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_name_lbl);
            holder.lblTargetTitle               = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_title_lbl);
            holder.lblTargetOrganization        = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_organization_lbl);
            holder.lblNumAccepted               = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_accepted_lbl);
            holder.ivNumAccepted                = (ImageView)viewRow.findViewById(R.id.outbox_list_accepted_iv);
            holder.lblNumDeclined               = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_declined_lbl);
            holder.ivNumDeclined                = (ImageView)viewRow.findViewById(R.id.outbox_list_declined_iv);
            holder.lblNumPending                = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_pending_lbl);
            holder.ivNumPending                 = (ImageView)viewRow.findViewById(R.id.outbox_list_pending_iv);
            // The delete button is only looked up here; its listener is attached on every bind
            // further down.
            holder.btnDelete                    = (RalteVelButton)viewRow.findViewById(R.id.outbox_list_row_delete_btn);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (OutboxIntroRowViewHolder)viewRow.getTag();
        }

        // Recycle the item in the swipe list and hide the delete button
        ((SwipeListView)parent).recycle(viewRow, position);
        // The zero-to-zero alpha hides the button while it keeps its layout space. As on friend
        // rows, this runs on every bind, freshly inflated rows included.
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 0.0F);
        // The zero-to-zero alpha leaves the button transparent, and fill-after keeps that state
        // after the zero-length run. Each bind starts a new animation, replacing the one left from
        // the row's previous use.
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        holder.btnDelete.startAnimation(alpha);

        // The target must be non-null; each label below reads from it.
        Contact                     target          = message.getTarget();

        holder.lblTargetName.setText(target.getLabel());

        // A null title or an empty title string collapses the label with GONE. Both branches set
        // visibility so a recycled row that hid the label shows it again.
        if((target.getTitle() == null) || target.getTitle().getTitle().isEmpty())
        {
            holder.lblTargetTitle.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetTitle.setText(target.getTitle().getTitle());
            holder.lblTargetTitle.setVisibility(View.VISIBLE);
        }

        // Same collapse rule for a missing organization or an empty organization name.
        if((target.getOrganization() == null) || target.getOrganization().getName().isEmpty())
        {
            holder.lblTargetOrganization.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetOrganization.setText(target.getOrganization().getName());
            holder.lblTargetOrganization.setVisibility(View.VISIBLE);
        }

        // Update the counts and icons
        int                         numAccepted     = message.getAcceptedCount();

        // String concatenation turns the count into its decimal text, so 3 shows as "3" and zero
        // shows as "0".
        holder.lblNumAccepted.setText("" + numAccepted);

        // Any accepted count above zero turns the label orange with the active icon. Zero sets it
        // back to gray and the inactive icon, which a recycled row needs.
        if(numAccepted > 0)
        {
            holder.lblNumAccepted.setTextColor(resources.getColor(R.color.raltevel_orange_color));
            holder.ivNumAccepted.setImageResource(R.drawable.status_approved);
        }
        else
        {
            holder.lblNumAccepted.setTextColor(resources.getColor(R.color.raltevel_gray_color));
            holder.ivNumAccepted.setImageResource(R.drawable.status_approved_inactive);
        }

        int                         numPending      = message.getPendingCount();

        // The pending count sets only the text. Its color and icon are left as the layout defines
        // them.
        holder.lblNumPending.setText("" + numPending);

        int                         numDeclined     = message.getDeclinedCount();

        holder.lblNumDeclined.setText("" + numDeclined);

        // Declined is highlighted only once nothing is pending. For example, 2 declined and 1
        // pending stays gray and inactive, while 2 declined and 0 pending turns blue with the
        // denied icon.
        if((numDeclined > 0) && (numPending == 0))
        {
            holder.lblNumDeclined.setTextColor(resources.getColor(R.color.raltevel_blue_color));
            holder.ivNumDeclined.setImageResource(R.drawable.status_denied);
        }
        else
        {
            holder.lblNumDeclined.setTextColor(resources.getColor(R.color.raltevel_gray_color));
            holder.ivNumDeclined.setImageResource(R.drawable.status_denied_inactive);
        }

        // If this is unread show the labels in the heavier face
        if(message.isUnread())
        {
            // Unread rows set all three labels to the black weight. Read rows reset them, giving
            // the title the regular weight and the other two bold, so a recycled unread row does
            // not keep the heavy face.
            holder.lblTargetName.setTypeface(FontUtility.latoBlack());
            holder.lblTargetTitle.setTypeface(FontUtility.latoBlack());
            holder.lblTargetOrganization.setTypeface(FontUtility.latoBlack());
        }
        else
        {
            holder.lblTargetName.setTypeface(FontUtility.latoBold());
            holder.lblTargetTitle.setTypeface(FontUtility.lato());
            holder.lblTargetOrganization.setTypeface(FontUtility.latoBold());
        }

        // If you click the button delete this item
        holder.btnDelete.setOnClickListener(deleteOnClickListener);

        // The listener is reassigned on each bind, so a reused row always carries the current
        // RowModel's listener.
        return viewRow;
    }

    /**
     * Same recycle, hide and target-binding steps as the intro builder, but without counts or
     * resources. A single icon reflects the message status.
     */
    private static View outboxFriendRow(Context context, View convertView, ViewGroup parent, Message message, int position, View.OnClickListener deleteOnClickListener)
    {
        View                        viewRow     = (convertView != null) && (convertView.getTag() instanceof OutboxFriendRowViewHolder) ? convertView : null;
        OutboxFriendRowViewHolder   holder;

        if(viewRow == null)
        {
            // Load the layout control
            LayoutInflater          inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewRow                             = inflater.inflate(R.layout.row_outbox_friend, parent, false);

            // Get references to the labels
            holder                              = new OutboxFriendRowViewHolder();
            holder.lblTargetName                = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_name_lbl);
            holder.lblTargetTitle               = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_title_lbl);
            holder.lblTargetOrganization        = (RalteVelTextView)viewRow.findViewById(R.id.outbox_list_target_organization_lbl);
            // ivGlass is the status icon switched between active and inactive below.
            holder.ivGlass                      = (ImageView)viewRow.findViewById(R.id.outbox_list_glass_iv);
            holder.btnDelete                    = (RalteVelButton)viewRow.findViewById(R.id.outbox_list_row_delete_btn);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (OutboxFriendRowViewHolder)viewRow.getTag();
        }

        // Recycle the item in the swipe list and hide the delete button
        ((SwipeListView)parent).recycle(viewRow, position);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 0.0F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        holder.btnDelete.startAnimation(alpha);

        // Bind the model data
        Contact                     target          = message.getTarget();

        // Set the attributes of the slot
        holder.lblTargetName.setText(target.getLabel());

        if((target.getTitle() == null) || target.getTitle().getTitle().isEmpty())
        {
            holder.lblTargetTitle.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetTitle.setText(target.getTitle().getTitle());
            holder.lblTargetTitle.setVisibility(View.VISIBLE);
        }

        if((target.getOrganization() == null) || target.getOrganization().getName().isEmpty())
        {
            holder.lblTargetOrganization.setVisibility(View.GONE);
        }
        else
        {
            holder.lblTargetOrganization.setText(target.getOrganization().getName());
            holder.lblTargetOrganization.setVisibility(View.VISIBLE);
        }

        // Finally show the proper friend icon based on status
        if(message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_ACCEPTED)
        {
            // Only the accepted status shows the active friend icon; every other status, pending
            // or not, shows the inactive one.
            holder.ivGlass.setImageResource(R.drawable.icon_friend);
        }
        else
        {
            holder.ivGlass.setImageResource(R.drawable.icon_friend_inactive);
        }

        // If you click the button delete this item
        holder.btnDelete.setOnClickListener(deleteOnClickListener);

        return viewRow;
    }

    /**
     * Fields shared by both outbox layouts: the target contact's three labels and the delete
     * button hidden on every bind.
     */
    protected static class OutboxRowViewHolder
    {
        protected RalteVelTextView     lblTargetName,
                                    lblTargetTitle,
                                    lblTargetOrganization;
        protected RalteVelButton       btnDelete;
    }

    /**
     * Each count has a label and an icon. The pending icon is cached but never changed by the
     * intro builder.
     */
    protected static class OutboxIntroRowViewHolder extends OutboxRowViewHolder
    {
        protected RalteVelTextView     lblNumAccepted,
                                    lblNumPending,
                                    lblNumDeclined;
        protected ImageView         ivNumAccepted,
                                    ivNumPending,
                                    ivNumDeclined;
    }

    /**
     * Friend rows add only the status icon to the shared fields.
     */
    protected static class OutboxFriendRowViewHolder extends OutboxRowViewHolder
    {
        protected ImageView         ivGlass;
    }
}

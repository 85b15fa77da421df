/*
 * Builds or reuses the list row for one inbox message inside a SwipeListView, picking a friend or
 * an intro layout from the message type. Each row builder reuses the recycled view only when its
 * tag is the holder class for that layout. Otherwise it inflates a new view and caches its child
 * views in a holder stored as the view's tag. Every bind then resets the swipe state for the row's
 * position, hides the delete button, fills the labels and chooses one status icon. The parent must
 * be a SwipeListView, because both builders cast it to one.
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
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class InboxRow extends AbstractRow
{
    /**
     * Unpacks the RowModel and hands its parts to one builder. The model must be a Message, or the
     * cast throws ClassCastException.
     */
    public static View inboxRow(RowModel rowModel)
    {
        Context         context             = rowModel.getContext();
        View            convertView         = rowModel.getConvertView();
        ViewGroup       parent              = rowModel.getParent();
        Message         message             = (Message)rowModel.getModel();
        int             position            = rowModel.getPosition();
        View.OnClickListener
                        deleteOnClickListener = rowModel.getOnActionClickListener();

        // Only the friend type gets the friend layout; every other type, including any added
        // later, falls through to the intro layout.
        return (message.getType() == Message.MessageType.MESSAGE_TYPE_FRIEND) ?
            inboxFriendRow(context, convertView, parent, message, position, deleteOnClickListener) :
            inboxIntroRow(context, convertView, parent, message, position, deleteOnClickListener);
    }

    private static View inboxIntroRow(Context context, View convertView, ViewGroup parent, Message message, int position, View.OnClickListener deleteOnClickListener)
    {
        // The instanceof test keeps a recycled friend row from being bound as an intro row. A view
        // tagged with InboxFriendRowViewHolder fails it, and so does an untagged view, so a fresh
        // intro view is inflated instead.
        View                        viewRow     = (convertView != null) && (convertView.getTag() instanceof InboxIntroRowViewHolder) ? convertView : null;
        final InboxIntroRowViewHolder holder;

        if(viewRow == null)
        {
            // Create the view holder and reference for later use
            LayoutInflater      inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            // Passing parent with attachToRoot false gives the row the parent's layout params but
            // leaves attaching it to the list.
            viewRow                         = inflater.inflate(R.layout.row_inbox_intro, parent, false);
            holder                          = new InboxIntroRowViewHolder();

            // The labels and status icon are looked up inside the front panel, while the delete
            // button is looked up on the whole row view.
            holder.content                  = viewRow.findViewById(R.id.inbox_list_row_front);
            holder.lblSender                =(RalteVelTextView)holder.content.findViewById(R.id.inbox_list_sender_lbl);
            holder.lblTarget                =(RalteVelTextView)holder.content.findViewById(R.id.inbox_list_target_lbl);
            holder.ivMessageStatus          =(ImageView)holder.content.findViewById(R.id.inbox_list_message_status_iv);
            holder.lblAge                   =(RalteVelTextView)holder.content.findViewById(R.id.inbox_list_age_lbl);
            holder.deleteButton             =(RalteVelButton)viewRow.findViewById(R.id.inbox_list_row_delete_btn);
            // The listener is set only when the row is inflated. A reused row keeps the listener
            // from the RowModel that created it, so a different listener passed on a later bind
            // has no effect here.
            holder.deleteButton.setOnClickListener(deleteOnClickListener);

            // Storing the holder as the tag lets later binds skip the lookups and lets the
            // instanceof check above recognise this layout.
            viewRow.setTag(holder);
        }
        else
        {
            holder = (InboxIntroRowViewHolder) viewRow.getTag();
        }

        // As on friend rows, on every bind the swipe list is given the row for its new position,
        // then the delete button is hidden.
        ((SwipeListView)parent).recycle(viewRow, position);

        // A new animation is started on each bind, replacing any animation left on the button from
        // the row's previous use.
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 0.0F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        holder.deleteButton.startAnimation(alpha);

        holder.lblSender.setText(message.getSender().getLabel());
        holder.lblTarget.setText(message.getTarget().getLabel());
        holder.lblAge.setText(message.getAge());

        // The checks run in priority order: accepted wins over unread, so an accepted message that
        // is still unread shows the accepted icon. Forwarded needs both the curated flag and a
        // non-null relay; a curated message without a relay shows waiting.
        if(message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_ACCEPTED)
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_accepted);
        }
        else if(message.isUnread())
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_unread);
        }
        else if(message.isCurated() && (message.getMessageRelay() != null))
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_forwarded);
        }
        else
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_waiting);
        }

        return viewRow;
    }

    /**
     * Same steps as the intro builder, with its own layout and holder type. The only difference is
     * that no target label is bound.
     */
    private static View inboxFriendRow(Context context, View convertView, ViewGroup parent, Message message, int position, View.OnClickListener deleteOnClickListener)
    {
        View                        viewRow     = (convertView != null) && (convertView.getTag() instanceof InboxFriendRowViewHolder) ? convertView : null;
        final InboxFriendRowViewHolder holder;

        if(viewRow == null)
        {
            // Create the view holder and reference for later use
            LayoutInflater      inflater    = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            viewRow                         = inflater.inflate(R.layout.row_inbox_friend, parent, false);
            holder                          = new InboxFriendRowViewHolder();
            holder.content                  = viewRow.findViewById(R.id.inbox_list_row_front);
            holder.lblSender                =(RalteVelTextView)holder.content.findViewById(R.id.inbox_list_sender_lbl);
            holder.ivMessageStatus          =(ImageView)holder.content.findViewById(R.id.inbox_list_message_status_iv);
            holder.lblAge                   =(RalteVelTextView)holder.content.findViewById(R.id.inbox_list_age_lbl);
            holder.deleteButton             =(RalteVelButton)viewRow.findViewById(R.id.inbox_list_row_delete_btn);
            holder.deleteButton.setOnClickListener(deleteOnClickListener);

            viewRow.setTag(holder);
        }
        else
        {
            holder = (InboxFriendRowViewHolder) viewRow.getTag();
        }

        ((SwipeListView)parent).recycle(viewRow, position);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 0.0F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        holder.deleteButton.startAnimation(alpha);

        holder.lblSender.setText(message.getSender().getLabel());
        holder.lblAge.setText(message.getAge());

        if(message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_ACCEPTED)
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_accepted);
        }
        else if(message.isUnread())
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_unread);
        }
        else if(message.isCurated() && (message.getMessageRelay() != null))
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_forwarded);
        }
        else
        {
            holder.ivMessageStatus.setImageResource(R.drawable.status_waiting);
        }

        return viewRow;
    }

    /**
     * Fields shared by both inbox layouts. content is the front panel that holds the labels;
     * deleteButton is hidden on every bind.
     */
    protected static class InboxRowViewHolder
    {
        protected View          content;
        protected RalteVelButton   deleteButton;
    }

    /**
     * Holder for intro rows, which show both sender and target.
     */
    protected static class InboxIntroRowViewHolder extends InboxRowViewHolder
    {
        protected RalteVelTextView lblSender, lblTarget, lblAge;
        protected ImageView     ivMessageStatus;
    }

    /**
     * Holder for friend rows, which show only the sender.
     */
    protected static class InboxFriendRowViewHolder extends InboxRowViewHolder
    {
        protected RalteVelTextView lblSender, lblAge;
        protected ImageView     ivMessageStatus;
    }
}

/*
 * Builds or reuses a contact search result row: the contact's label, plus an optional title and an
 * optional organization, plus four source icons. The contact's source value is a bit set; for each
 * of four flags, the matching icon shows an active or inactive drawable. New rows are inflated
 * once and their seven views are cached in a holder stored as the tag. Recycled rows skip the
 * lookups and have every field rewritten.
 */
package net.raltevel.intro.views.adapter.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.RowModel;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class SearchRow extends AbstractRow {
    /**
     * Precondition: the model must be a Contact and a recycled view must carry a
     * SearchContactsRowViewHolder tag, or a cast throws ClassCastException.
     */
    public static View searchContactsRow (RowModel rowModel) {
        Context context = rowModel.getContext();
        View row = rowModel.getConvertView();
        ViewGroup parent = rowModel.getParent();
        SearchContactsRowViewHolder viewHolder;
        Contact target = (Contact) rowModel.getModel();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_search, parent, false);

            viewHolder = new SearchContactsRowViewHolder();

            viewHolder.lblTargetName = (RalteVelTextView) row.findViewById(R.id.search_row_name_lbl);
            viewHolder.lblTargetTitle = (RalteVelTextView) row.findViewById(R.id.search_row_title_lbl);
            viewHolder.lblTargetOrganization = (RalteVelTextView) row.findViewById(R.id.search_row_organization_lbl);

            viewHolder.ivOrganization = (ImageView) row.findViewById(R.id.search_row_organization_iv);
            viewHolder.ivPersonal = (ImageView) row.findViewById(R.id.search_row_my_phone_iv);
            viewHolder.ivFriend = (ImageView) row.findViewById(R.id.search_row_friend_iv);
            viewHolder.ivGroup = (ImageView) row.findViewById(R.id.search_row_group_iv);

            row.setTag(viewHolder);
        } else {
            viewHolder = (SearchContactsRowViewHolder) row.getTag();
        }

        viewHolder.lblTargetName.setText(target.getLabel());

        // A title that is missing or empty hides the label with GONE so it takes no space; both
        // branches set visibility because a recycled row may still hide or show it from an earlier
        // contact.
        if (target.getTitle() != null &&
                !target.getTitle().getTitle().isEmpty()) {
            viewHolder.lblTargetTitle.setText(target.getTitle().getTitle());
            viewHolder.lblTargetTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblTargetTitle.setVisibility(View.GONE);
        }

        // The organization line follows the same rule: it is shown only for a non-null
        // organization whose name is not empty.
        if (target.getOrganization() != null &&
                !target.getOrganization().getName().isEmpty()) {
            viewHolder.lblTargetOrganization.setText(target.getOrganization().getName());
            viewHolder.lblTargetOrganization.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblTargetOrganization.setVisibility(View.GONE);
        }

        // Each flag is tested on its own, so several icons can be active at once; for example, a
        // source with only the organization and friend bits set shows active work and friend icons
        // and inactive phone and group icons.
        int contactSource = target.getSource();

        // The else branch is needed on a recycled row so an icon left active by the previous
        // contact is reset.
        if ((contactSource & Contact.CONTACT_SOURCE_ORGANIZATION) > 0) {    // do we have organization contacts?
            viewHolder.ivOrganization.setImageResource(R.drawable.icon_work);
        } else {
            viewHolder.ivOrganization.setImageResource(R.drawable.icon_work_inactive);
        }

        if ((contactSource & Contact.CONTACT_SOURCE_PERSONAL) > 0) {    // do we have personal contacts?
            viewHolder.ivPersonal.setImageResource(R.drawable.icon_phone);
        } else {
            viewHolder.ivPersonal.setImageResource(R.drawable.icon_phone_inactive);
        }

        if ((contactSource & Contact.CONTACT_SOURCE_FRIEND) > 0) {    // do we have friend contacts?
            viewHolder.ivFriend.setImageResource(R.drawable.icon_friend);
        } else {
            viewHolder.ivFriend.setImageResource(R.drawable.icon_friend_inactive);
        }

        if ((contactSource & Contact.CONTACT_SOURCE_GROUP) > 0) {    // do we have group contacts?
            viewHolder.ivGroup.setImageResource(R.drawable.icon_group);
        } else {
            viewHolder.ivGroup.setImageResource(R.drawable.icon_group_inactive);
        }

        return row;
    }

    /**
     * Caches the row's views so recycled rows avoid repeated findViewById calls; fields are filled
     * once, when the row is inflated.
     */
    protected static class SearchContactsRowViewHolder {
        protected RalteVelTextView lblTargetName;
        protected RalteVelTextView lblTargetTitle;
        protected RalteVelTextView lblTargetOrganization;

        protected ImageView ivOrganization;
        protected ImageView ivPersonal;
        protected ImageView ivFriend;
        protected ImageView ivGroup;
    }
}

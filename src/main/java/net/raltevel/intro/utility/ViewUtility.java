package net.raltevel.intro.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.views.controls.RalteVelTextView;

/**
 * This is a helper class for doing view-related utility functions
 *
 */
public class ViewUtility {
    /*
     * This method treats the value as density pixels and returns actual pixels
     */
    public static int pxToDp(int dp) {
        Resources r = IntroApplication.getAppContext().getResources();
        // The argument is treated as dp and the result is in pixels. For example, at density 2.0,
        // 1 becomes 2. The cast truncates, so 3 at density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /*
     * This method converts density pixels to actual pixels
     */
    public static int dpToPx(int dp) {
        // This uses the root activity's resources, so it needs the root activity to be available.
        Resources r = IntroApplication.getRootActivity().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /*
     * This method converts scaled density pixels to actual pixels
     */
    public static int sp(int sp) {
        Resources r = IntroApplication.getRootActivity().getResources();
        // SP scaling also follows the user's font size setting, not only screen density.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return px;
    }

    /*
     * This method adds a divider to whatever view group is passed in
     */
    public static void addDivider(Context context, ViewGroup parent, int color, int paddingLeft, int paddingTop) {
        // Inflating with attachToRoot false lets the parent's layout params apply without adding
        // the view twice. addView below attaches it.
        View divider = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_divider, parent, false);
        // The divider is always 1dp high. paddingLeft is used for both the left and right margins,
        // and the bottom margin is always 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxToDp(1));
        params.setMargins(paddingLeft, paddingTop, paddingLeft, 0);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(color);
        parent.addView(divider);
    }

    /*
     * This method takes a contact object and converts it to a reusable view that can then be added to a view group
     */
    public static ViewGroup getContactCard(Contact contact, Context context, ViewGroup container, int paddingLeftAndRight) {
        // The card is not attached to the container, so the caller must add it.
        ViewGroup view = (ViewGroup) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_contact_card, container, false);
        // These margins take effect only when the card's parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        view.setLayoutParams(params);

        NetworkImageView contactCardAvatarIV = (NetworkImageView)view.findViewById(R.id.contact_card_avatar_iv);
        contactCardAvatarIV.setDefaultImageResId(R.drawable.avatar);
        RalteVelTextView contactCardNameLBL = (RalteVelTextView)view.findViewById(R.id.contact_card_name_lbl);
        RalteVelTextView contactCardTitleLBL = (RalteVelTextView)view.findViewById(R.id.contact_card_title_lbl);
        RalteVelTextView contactCardOrganizationLBL = (RalteVelTextView)view.findViewById(R.id.contact_card_organization_lbl);
        contactCardNameLBL.setText(contact.getLabel());

        // Set information if available, if no data available then hide the views
        if (contact.getTitle() != null && !contact.getTitle().getTitle().isEmpty())
        {
            contactCardTitleLBL.setText(contact.getTitle().getTitle());
            contactCardTitleLBL.setVisibility(View.VISIBLE);
        }
        else {
            // GONE, not INVISIBLE, so an empty title takes no space in the card.
            contactCardTitleLBL.setVisibility(View.GONE);
        }
        if (contact.getOrganization() != null && !contact.getOrganization().getName().isEmpty())
        {
            contactCardOrganizationLBL.setText(contact.getOrganization().getName());
            contactCardOrganizationLBL.setVisibility(View.VISIBLE);
        }
        else {
            contactCardOrganizationLBL.setVisibility(View.GONE);
        }

        // Set avatar if available
        ContactService.setAvatar(contact.getAvatar(), contactCardAvatarIV);

        return view;
    }

    /*
     * This method will set a background resource id. However it will check the SDK to keep min-sdk supported
     * intact
     */
    public static void setBackground(View view, int resourceId) {
        // View.setBackground only exists from JELLY_BEAN onward. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(IntroApplication.getAppContext().getResources().getDrawable(resourceId));
        }
        else {
            view.setBackground(IntroApplication.getAppContext().getResources().getDrawable(resourceId));
        }
    }

    public static Rect getRect(View hole) {
        // Integer.MAX_VALUE as the content size means the right and bottom edges are never
        // limited.
        return getRect(hole, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static Rect getRect(View hole, int padding) {
        return getRect(hole, padding, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static Rect getRect(View hole, int padding, int contentWidth, int contentHeight) {
        int pos[] = new int[2];
        hole.getLocationInWindow(pos);
        Rect r = new Rect(pos[0], pos[1], pos[0] + hole.getWidth(), pos[1] + hole.getHeight());
        // Padding grows each side only if that side stays within 0 and the content size, and each
        // side is checked separately. For example, a 100x50 view at (10,20) with padding 16 and
        // 1080x1920 content gives left 10, top 4, right 126, bottom 86.
        if (r.left - padding >= 0) {
            r.left -= padding;
        }
        if (r.right + padding <= contentWidth) {
            r.right += padding;
        }
        if (r.top - padding >= 0) {
            r.top -= padding;
        }
        if (r.bottom + padding <= contentHeight) {
            r.bottom += padding;
        }
        return r;
    }
}

/*
 * A dialog fragment that shows a modal with a coloured title bar, a close image, a message and an
 * extra content area. The factory methods store the title, message or list, colour and button
 * texts in the argument Bundle. onCreateView reads them and picks one mode: two buttons when both
 * button texts are present, otherwise a table when a non-empty list is present, otherwise the
 * whole content area dismisses on tap. Clicks go through ViewManager.dismissModal and the optional
 * RalteVelModalClickListener, and onDismiss reports onClose. An IllegalStateException from show is
 * logged instead of being thrown.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.models.IsSelectedWrapper;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.adapter.RalteVelAdapter;

public class RalteVelModal extends DialogFragment
{
    private ViewGroup mContent;
    private View mModal;
    private ViewGroup mTitleBar;
    private RalteVelTextView mTitleLabel;
    private ImageView mCloseIv;
    private RalteVelTextView mMessageLabel;
    private LinearLayout mExtraContentContainer;
    private Context mContext;
    private RalteVelModalClickListener mModalClickListener;
    /**
     * Holds either Strings or IsSelectedWrapper items; onCreateView picks the table type from the
     * class of the first element.
     */
    private List mData;
    private LayoutInflater mInflater;
    private RalteVelAdapter mAdapter;

    public void setModalClickListener(RalteVelModalClickListener listener)
    {
        mModalClickListener = listener;
    }

    /**
     * The raw list goes into the Bundle under "table_data", the key onCreateView reads back.
     * Without button texts, a non-empty list selects one of the table modes.
     */
    public static RalteVelModal newInstance(String title, ArrayList data, int colorResourceId)
    {
        RalteVelModal  modal= new RalteVelModal();

        Bundle args = new Bundle();
        args.putString("modal_title", title);
        args.putStringArrayList("table_data", data);
        args.putInt("modal_background_color", colorResourceId);
        modal.setArguments(args);
        return modal;
    }

    /**
     * Puts no button texts and no list, so the modal falls through to the tap-anywhere-to-dismiss
     * mode.
     */
    public static RalteVelModal newInstance(String title, String message, int colorResourceId)
    {
        RalteVelModal notification = new RalteVelModal();

        Bundle args = new Bundle();
        args.putString("modal_title", title);
        args.putString("modal_message", message);
        args.putInt("modal_background_color", colorResourceId);
        notification.setArguments(args);
        return notification;
    }

    /**
     * Both button texts must be non-null for onCreateView to build the cancel and action buttons.
     * If either is null, the modal uses the dismiss-on-tap mode instead.
     */
    public static RalteVelModal newInstance(String title, String message, String cancelText, String actionText, int colorResourceId) {
        RalteVelModal notification = new RalteVelModal();
        Bundle args = new Bundle();
        args.putString("modal_title", title);
        args.putString("modal_message", message);
        args.putInt("modal_background_color", colorResourceId);
        args.putString("cancel_text", cancelText);
        args.putString("action_text", actionText);
        notification.setArguments(args);
        return notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it takes effect before the dialog is created; the dialog gets no
        // platform title bar and uses the Modal style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Modal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        // Uses the application context rather than the activity's; it is passed to the selection
        // adapter and to the divider helper.
        mContext = IntroApplication.getAppContext();
        // Views are built and filled unless saved state is passed to an instance that already has
        // them; one recreated from saved state has none yet and rebuilds them from its arguments.
        if (savedInstanceState == null || mModal == null)
        {
            String title = null;
            String message = null;
            String cancelText = null;
            String actionText = null;
            // Given a value in both branches below, so it is always set before the title bar is
            // coloured.
            int color;

            mModal = inflater.inflate(R.layout.modal_notification, container, false);
            mContent = (ViewGroup) mModal.findViewById(R.id.modal_content);
            mTitleBar = (ViewGroup) mContent.findViewById(R.id.modal_title_bar);
            mTitleLabel = (RalteVelTextView) mContent.findViewById(R.id.modal_title_lbl);
            mCloseIv = (ImageView) mContent.findViewById(R.id.modal_close_iv);
            mMessageLabel = (RalteVelTextView) mContent.findViewById(R.id.modal_message_lbl);
            mExtraContentContainer = (LinearLayout) mContent.findViewById(R.id.modal_extra_content_container);

            Bundle args = getArguments();

            if (args != null)
            {
                title = args.getString("modal_title");
                message = args.getString("modal_message");
                // getInt yields 0 when the key is absent; every factory method stores this key.
                color = args.getInt("modal_background_color");
                cancelText = args.getString("cancel_text");
                actionText = args.getString("action_text");
                // Null for the two message factories, which keeps the table modes out.
                mData = args.getParcelableArrayList("table_data");
            }
            else
            {
                // Fallback colour when the fragment has no arguments at all.
                color = R.color.raltevel_blue_color;
            }

            if (title != null)
            {
                mTitleLabel.setText(title);
            }

            if (message != null)
            {
                mMessageLabel.setText(message);
            }

            // Order decides the mode. The five-argument factory gives buttons. A list such as
            // ["A","B"] gives setupTable, and a list of IsSelectedWrapper gives
            // setupSelectionTable. A message only, or an empty list, makes the background dismiss
            // the modal.
            if (actionText != null && cancelText != null)
            {
                setupButtons(cancelText, actionText);
            }
            else if (mData != null && mData.size() > 0)
            {
                if (mData.get(0) instanceof String)
                {
                    setupTable();
                }
                else
                {
                    setupSelectionTable();
                }
            }
            else
            {
                wireBackgroundButton();
            }

            // The stored value is a colour resource id, resolved to an actual colour here.
            mTitleBar.setBackgroundColor(getResources().getColor(color));
        }

        // Wired outside the build block, so the close image dismisses the modal in every mode.
        wireCloseImage();
        return mModal;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Runs after the base class handles the dismissal, for every way the dialog closes, so
        // onClose can follow onCancelClick, onActionClick or onRowClicked.
        if (mModalClickListener != null)
        {
            mModalClickListener.onClose();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        // Stays 0 when the commit inside show throws; otherwise it holds the value returned by the
        // base show.
        int show = 0;
        try
        {
            show = super.show(transaction, tag);
        }
        catch (IllegalStateException e)
        {
            Logging.log("" + e, Log.LogType.LOG_TYPE_ERROR);
        }

        return show;
    }

    private void wireBackgroundButton()
    {
        // Used only in the mode with no buttons and no list, where tapping anywhere in the content
        // closes the modal.
        mContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewManager.dismissModal();
            }
        });
    }

    private void wireCloseImage()
    {
        mCloseIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewManager.dismissModal();
            }
        });
    }

    private void wireCancelButton(final RalteVelButton cancelBtn)
    {
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The modal is dismissed before the listener hears of the click, in both button
                // handlers.
                ViewManager.dismissModal();
                if (mModalClickListener != null)
                {
                    mModalClickListener.onCancelClick();
                }
            }
        });
    }

    private void wireActionButton(final RalteVelButton actionBtn)
    {
        actionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewManager.dismissModal();
                if (mModalClickListener != null)
                {
                    mModalClickListener.onActionClick();
                }
            }
        });
    }

    private void setupButtons(String cancelText, String actionText)
    {
        Resources res = getResources();

        int buttonSpacing = ViewUtility.pxToDp(9);
        int yPadding = ViewUtility.pxToDp(11);
        int buttonHeight = (int) res.getDimension(R.dimen.button_height);

        RalteVelButton cancelBtn = (RalteVelButton) mInflater.inflate(R.layout.control_blue_button, mExtraContentContainer, false);
        cancelBtn.setText(cancelText);
        // With width 0, each button's width comes from its 0.4 weight, so equal weights give the
        // two buttons equal shares. The height comes from the button_height dimension.
        LinearLayout.LayoutParams cancelLayout = new LinearLayout.LayoutParams(0, buttonHeight);
        cancelLayout.setMargins(0, yPadding, 0, 0);
        cancelLayout.weight = 0.4f;
        cancelBtn.setLayoutParams(cancelLayout);
        mExtraContentContainer.addView(cancelBtn);

        RalteVelButton actionBtn = (RalteVelButton) mInflater.inflate(R.layout.control_blue_button, mExtraContentContainer, false);
        // Both buttons use the blue button layout; only the action button is switched to the
        // orange shape.
        ViewUtility.setBackground(actionBtn, R.drawable.shape_button_orange);
        actionBtn.setText(actionText);
        LinearLayout.LayoutParams actionLayout = new LinearLayout.LayoutParams(0, buttonHeight);
        // The left margin of buttonSpacing separates the action button from the cancel button;
        // both get yPadding above.
        actionLayout.setMargins(buttonSpacing, yPadding, 0, 0);
        actionLayout.weight = 0.4f;
        actionBtn.setLayoutParams(actionLayout);
        mExtraContentContainer.addView(actionBtn);

        wireCancelButton(cancelBtn);
        wireActionButton(actionBtn);
    }

    private void setupSelectionTable() {
        int listHeight = ViewUtility.pxToDp(300);
        int rowHeight = (int) getResources().getDimension(R.dimen.row_basic_height);

        // Caps the list at the smaller of the two heights. If pxToDp(300) gave 600 and rowHeight
        // were 100, four rows make a 400-tall list. Eight rows would make 800, so the list stays
        // 600 and scrolls.
        if (listHeight > mData.size()*rowHeight) {
            listHeight = rowHeight*mData.size();
        }

        ListView listView = (ListView) mInflater.inflate(R.layout.control_listview, mExtraContentContainer, false);
        // The params exist because the list was inflated against the container as root.
        listView.getLayoutParams().height = listHeight;
        mMessageLabel.setVisibility(View.GONE);
        mExtraContentContainer.addView(listView);
        // The adapter uses the same mData list, so toggling an item in place and notifying is
        // enough to redraw it.
        mAdapter = new RalteVelAdapter(mContext, R.layout.row_basic_selection, mData);

        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Every element must be an IsSelectedWrapper here. A tap flips its selection and
                // keeps the modal open, reporting the row position to the listener.
                IsSelectedWrapper data = (IsSelectedWrapper) mData.get(i);
                data.isSelected = !data.isSelected;
                mAdapter.notifyDataSetChanged();
                if (mModalClickListener != null) {
                    mModalClickListener.onRowClicked(i);
                }
            }
        });
    }

    private void setupTable() {
        Resources res = getResources();
        // one clickable row per entry, stacked vertically
        mExtraContentContainer.setOrientation(LinearLayout.VERTICAL);
        mMessageLabel.setVisibility(View.GONE);

        for (int i = 0; i < mData.size(); i++) {
            View cell = mInflater.inflate(R.layout.row_basic, mExtraContentContainer, false);
            // The row index is stored as the view id so the shared click handler can report the
            // position with view.getId().
            cell.setId(i);

            RalteVelTextView lbl = (RalteVelTextView) cell.findViewById(R.id.row_basic_label);
            lbl.setText((String) mData.get(i));
            mExtraContentContainer.addView(cell);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, tapping a row does nothing; with one, the modal closes
                    // and then the index is reported.
                    if (mModalClickListener != null) {
                        ViewManager.dismissModal();
                        mModalClickListener.onRowClicked(view.getId());
                    }
                }
            });

            // Dividers go only between rows, so three rows get two dividers.
            if (i != mData.size() - 1) {
                ViewUtility.addDivider(mContext, mExtraContentContainer, res.getColor(R.color.raltevel_divider_color), 0, 0);
            }
        }
    }

    /**
     * Callbacks for the modal's events. onRowClicked receives the zero-based row index in both
     * table modes.
     */
    public interface RalteVelModalClickListener
    {
        void onCancelClick();
        void onActionClick();
        void onRowClicked(int position);
        void onClose();
    }
}

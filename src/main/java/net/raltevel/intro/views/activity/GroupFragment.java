/*
 * Lists the groups the user belongs to, lets them join one by typing a code, and lets them leave
 * one by tapping the icon at the right of its row. onCreateView inflates the layout, highlights
 * part of the subheader, starts loading the groups and wires the buttons. The container holds the
 * add button followed by pairs of a divider and a textfield. bindData, the add handler and the
 * delete handler all rely on that divider-before-field order. mData tracks the rows: it is
 * replaced on load, grows on join and shrinks on leave. Each loaded or joined row stores its
 * group's guid, so deleting it knows which group to leave.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RecordNotFoundException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Network;
import net.raltevel.intro.utility.EmailSender;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelContainer;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.events.RightDrawableOnTouchListener;

public class GroupFragment extends AbstractFragment {

    private Context mContext;
    /**
     * Kept so the click handlers can inflate new rows and dividers after onCreateView has
     * returned.
     */
    private LayoutInflater mInflater;

    private View mGroupView;
    private RalteVelHeader mHeaderView;
    private RalteVelLoading mLoadingView;
    private RalteVelButton mSubHeaderButton;
    private RalteVelContainer mCodesContainer;  //contains a list of codes and controls for manipulating them

    private RalteVelButton mAddGroupButton;
    /**
     * Starts empty so leave and join can use it before the first load answers; the load callback
     * later swaps in the server's list.
     */
    private List<Network> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = IntroApplication.getAppContext();
        mInflater = inflater;

        //inflate layout
        mGroupView = inflater.inflate(R.layout.fragment_group, container, false);
        mHeaderView = (RalteVelHeader) mGroupView.findViewById(R.id.group_header);
        mLoadingView = (RalteVelLoading) mGroupView.findViewById(R.id.group_loading);
        mSubHeaderButton = (RalteVelButton) mGroupView.findViewById(R.id.group_subheader);
        mCodesContainer = (RalteVelContainer) mGroupView.findViewById(R.id.group_codes_container);
        // The add button is looked up inside the codes container because its index there marks
        // where the group rows begin.
        mAddGroupButton = (RalteVelButton) mCodesContainer.findViewById(R.id.group_add_code_btn);

        //needs to be done after inflating layout, since these alter the ui
        customizeUi();

        mData = new ArrayList<>();
        // bind data
        loadGroups();
        // wire events
        wireHeader();
        wireSubHeader();
        wireAddGroup();

        return mGroupView;
    }

    @Override
    protected String viewName() {
        return "Groups";
    }

    private void customizeUi() {
        String emailText = "sales@company.example";
        SpannableString ss = new SpannableString(resString(R.string.group_subheader));
        // Returns -1 when the subheader does not contain the address, which the check below uses
        // to skip highlighting.
        int startIndex = ss.toString().indexOf(emailText);

        // highlight the address only when the subheader text contains it
        if (startIndex >= 0) {
            // Colours only the address characters: if it starts at index 10, the span covers 10 up
            // to 10 plus the address length.
            ss.setSpan(new ForegroundColorSpan(mRes.getColor(R.color.raltevel_blue_color)), startIndex, startIndex + emailText.length(), 0);
        }
        mSubHeaderButton.setText(ss);
    }

    private void wireHeader() {
        mHeaderView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireSubHeader() {
        mSubHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "sales email", "click");
                // The username is formatted into the body string so the message identifies who is
                // asking.
                EmailSender.sendEmail(resString(R.string.group_email_title), resString(R.string.group_email_body, UserState.getUsername()), new String[]{"sales@company.example"});
            }
        });
    }

    private void wireAddGroup() {
        mAddGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "add group", "click");
                // New rows go right below the button, above existing groups: with the button at
                // index 2, the divider lands at 3 and the textfield at 4.
                int insertIndex = mCodesContainer.indexOfChild(mAddGroupButton) + 1;

                View div = mInflater.inflate(R.layout.control_divider, mCodesContainer, false);
                mCodesContainer.addView(div, insertIndex);

                RalteVelTextfield rowTxt = getTextfield();
                mCodesContainer.addView(rowTxt, insertIndex + 1);
            }
        });
    }

    private void wireDeleteGroupCell(final RalteVelTextfield textfield) {
        textfield.setOnTouchListener(new RightDrawableOnTouchListener(textfield) {
            @Override
            public boolean onDrawableTouch(final View v, MotionEvent event) {
                Logging.logEvent(viewName(), "delete group", "click");
                // The sound is played by hand because the touch is taken by the drawable listener
                // rather than a normal click.
                textfield.playSoundEffect(SoundEffectConstants.CLICK);

                int txtIndex = mCodesContainer.indexOfChild(v);
                // The divider sits just before its textfield, so a field at index 5 removes itself
                // and the view at 4.
                View div = mCodesContainer.getChildAt(txtIndex - 1);
                mCodesContainer.removeView(v);
                mCodesContainer.removeView(div);

                String groupId = ((RalteVelTextfield) v).getmId();
                // Rows added with the button but never joined have no id, so they are only removed
                // from the screen and no leave request is sent.
                if (groupId != null && !groupId.isEmpty()) {
                    leaveGroup(groupId);
                }
                // Returning false lets the touch continue to the textfield's own handling.
                return false;
            }
        });
    }

    private void wireEnterDown(final RalteVelTextfield textfield) {
        textfield.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the release only, so one Enter press triggers one join request rather
                // than two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Logging.logEvent(viewName(), "add group", "enter");

                    String code = ((EditText) v).getText().toString();
                    // The field is passed along so the success callback can lock it and give it
                    // the joined group's name and guid.
                    joinGroup(code, textfield);

                    InputMethodManager input = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Hiding the keyboard and clearing focus end editing while the join request
                    // runs.
                    v.clearFocus();
                }
                return false;
            }
        });
    }

    private void loadGroups() {
        //show a loading icon while the request is being made
        mLoadingView.enqueueExpand();
        Network.getGroups(new SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast unchecked to a list of Network; any other result type fails
                // here at the cast.
                mData = (List<Network>) result;
                // Cached groups come first, then the server's if they differ; bindData replaces the
                // rows of the earlier delivery.
                bindData();

                mLoadingView.enqueueCollapse();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {
                mLoadingView.enqueueCollapse();
                // A failed load leaves the screen, since there would be no list to manage.
                ViewManager.back();

                ErrorHandler.processError(exception, resString(R.string.group_error_failed_to_load));
            }
        });
    }

    private void joinGroup(String groupCode, final RalteVelTextfield textfield) {
        mLoadingView.enqueueExpand();
        Network.subscribeToNetwork(groupCode, new SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                Network network = (Network) result;

                textfield.setText(network.getName());
                // Disabling and unfocusing the field keeps a joined group's name from being
                // edited, matching rows bound from loaded data.
                textfield.setEnabled(false);
                textfield.setFocusable(false);
                // Setting the guid here is what lets a later delete of this row send a leave
                // request.
                textfield.setmId(network.getGuid());
                mData.add(network);

                mLoadingView.enqueueCollapse();
                NotificationManager.showSuccess(resString(R.string.success_title_default),
                        resString(R.string.group_success_join, network.getName()));
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {
                mLoadingView.enqueueCollapse();

                // A missing record means no group matches the code, so the message is replaced
                // with one saying so before it is shown.
                if (exception instanceof RecordNotFoundException) {
                    //no matching group, so display a better error message
                    exception.setClientMessage(resString(R.string.group_error_no_group));
                }

                ErrorHandler.processError(exception, resString(R.string.group_error_failed_to_join));
            }
        });
    }

    private void leaveGroup(String groupId) {

        // The group is looked up before removal so its name is still available for the messages in
        // the callbacks.
        final Network group = getGroupWithId(groupId);
        // The group is dropped from mData before the request is sent, so mData follows the removed
        // row whatever the server answers.
        mData.remove(group);
        mLoadingView.enqueueExpand();

        Network.unsubscribeToNetwork(groupId, new SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                mLoadingView.enqueueCollapse();
                NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.group_success_leave, group.getName()));
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException exception) {

                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(exception, resString(R.string.group_error_failed_to_leave, group.getName()));
            }
        });
    }

    private void bindData() {

        // Replaces the rows below the add button; each group adds its divider first, then its
        // textfield.
        int first = mCodesContainer.indexOfChild(mAddGroupButton) + 1;
        // Clears everything after the add button: with the button at 1 and 7 children,
        // removeViews(2, 5) leaves only the first two.
        mCodesContainer.removeViews(first, mCodesContainer.getChildCount() - first);
        for (Network network : mData) {
            View div = mInflater.inflate(R.layout.control_divider, mCodesContainer, false);
            // Rows are appended in list order, so loaded groups appear in the order the server or
            // cache returns them.
            mCodesContainer.addView(div);

            RalteVelTextfield rowTxt = getTextfield();
            rowTxt.setText(network.getName());
            rowTxt.setmId(network.getGuid());
            rowTxt.setEnabled(false); //can't edit pre-existing groups

            mCodesContainer.addView(rowTxt);
        }
    }

    private RalteVelTextfield getTextfield() {
        // Every row, whether added or bound, comes from this method, so each gets the same delete
        // and Enter handlers.
        RalteVelTextfield textfield = (RalteVelTextfield) mInflater.inflate(R.layout.control_group_row, mCodesContainer, false);

        if (textfield != null) {
            wireDeleteGroupCell(textfield);
            wireEnterDown(textfield);
        }
        return textfield;
    }

    /**
     * Linear search by guid that returns the first match, or null when no group in mData has that
     * id.
     */
    private Network getGroupWithId(String groupId) {
        for (Network group : mData) {
            if (group.getGuid().equals(groupId)) {
                return group;
            }
        }
        return null;
    }
}

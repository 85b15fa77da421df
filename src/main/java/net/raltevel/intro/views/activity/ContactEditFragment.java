/*
 * Lets the user edit a contact passed in through the fragment arguments. onCreateView finds the
 * views, takes the object returned by the contact's copy(), fills the form from it and wires the
 * header, avatar, add-more and swipe listeners. The phone and email swipe lists use adapters built
 * over the copy's own phone and email lists, so adding, deleting or editing a row changes the copy
 * directly. Guids of removed saved entries are gathered in a list that is sent on save. Saving
 * hides old errors and validates the form, then either animates the new errors or copies the text
 * fields into the copy and sends it. Each list's height is set to the sum of its rows, so the
 * outer scroll view does all the scrolling.
 */
package net.raltevel.intro.views.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Email;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.models.Phone;
import net.raltevel.intro.services.ContactService;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.Validate;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.ContactMethodRow;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelLoading;
import net.raltevel.intro.views.controls.RalteVelModal;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.RalteVelTextfield;

/**
 * Screen state lives in fields set by onCreateView: the received contact, the edited copy, the
 * deleted guids and every view the listeners reach later.
 */
public class ContactEditFragment extends AbstractFragment {

    /**
     * Request code that onActivityResult compares against to recognise an image-pick result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private Context mContext;
    private Contact mDataContact;
    /**
     * The copy the form edits and the one sent on save. Its phone and email lists are the
     * adapters' backing lists, so changes show in the rows after notifyDataSetChanged.
     */
    private Contact mDataNewContact;
    /**
     * Guids of phones and emails removed by swipe-delete that already had a non-empty guid. They
     * are passed with the copy to Contact.updateProfile. Entries added on this screen have no guid
     * and are never recorded here.
     */
    private ArrayList<String> mDataDeleted;

    private LayoutInflater mInflater;
    private View mContactView;
    private RalteVelHeader mHeaderView;
    private RalteVelLoading mLoadingView;

    private ScrollView mScrollview;

    private View mInfoContainer;
    private RalteVelTextfield mFirstNameText;
    private RalteVelTextfield mLastNameText;
    private RalteVelTextfield mTitleText;
    private RalteVelTextfield mOrganizationText;
    private NetworkImageView mAvatarImageView;
    private View mAvatarPrompt;

    private LinearLayout mPhoneContainer;
    private SwipeListView mPhoneList;
    private RalteVelAdapter mPhoneAdapter;
    private RalteVelTextView mNoPhonesLbl;

    private LinearLayout mEmailContainer;
    private SwipeListView mEmailList;
    private RalteVelAdapter mEmailAdapter;
    private RalteVelTextView mNoEmailsLbl;
    private RalteVelTextView mAddMoreLbl;

    /**
     * Stores the contact under the key "contact", which onCreateView reads back from getArguments.
     */
    public static ContactEditFragment newInstance(Contact contact) {
        Bundle args = new Bundle();
        args.putParcelable("contact", contact);

        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContext = IntroApplication.getAppContext();

        mContactView = mInflater.inflate(R.layout.fragment_contact_edit, container, false);
        mHeaderView = (RalteVelHeader) mContactView.findViewById(R.id.contact_edit_header);
        mLoadingView = (RalteVelLoading) mContactView.findViewById(R.id.contact_edit_loading);
        mScrollview = (ScrollView) mContactView.findViewById(R.id.contact_edit_scrollview);

        mInfoContainer = mScrollview.findViewById(R.id.contact_edit_info_container);
        mFirstNameText = (RalteVelTextfield) mScrollview.findViewById(R.id.contact_edit_first_name_txt);
        mLastNameText = (RalteVelTextfield) mScrollview.findViewById(R.id.contact_edit_last_name_txt);
        mTitleText = (RalteVelTextfield) mScrollview.findViewById(R.id.contact_edit_title_txt);
        mOrganizationText = (RalteVelTextfield) mScrollview.findViewById(R.id.contact_edit_org_txt);
        mAvatarImageView = (NetworkImageView) mScrollview.findViewById(R.id.contact_edit_avatar_iv);
        mAvatarImageView.setDefaultImageResId(R.drawable.avatar);
        mAvatarPrompt = mScrollview.findViewById(R.id.contact_edit_tap_to_edit_avatar);

        mPhoneContainer = (LinearLayout) mContactView.findViewById(R.id.contact_edit_phone_container);
        mPhoneList = (SwipeListView) mPhoneContainer.findViewById(R.id.contact_edit_phone_list);
        mNoPhonesLbl = (RalteVelTextView) mPhoneContainer.findViewById(R.id.contact_edit_no_phones_lbl);

        mEmailContainer = (LinearLayout) mContactView.findViewById(R.id.contact_edit_email_container);
        mEmailList = (SwipeListView) mEmailContainer.findViewById(R.id.contact_edit_email_list);
        mNoEmailsLbl = (RalteVelTextView) mEmailContainer.findViewById(R.id.contact_edit_no_emails_lbl);

        mAddMoreLbl = (RalteVelTextView) mContactView.findViewById(R.id.contact_edit_add_more_lbl);

        // Without arguments mDataNewContact stays null, so bindData is skipped and only a default
        // error notification is shown.
        Bundle args = getArguments();
        if (args != null) {
            mDataContact = args.getParcelable("contact");
            mDataNewContact = mDataContact.copy();
        }
        // Created fresh for each new view, so deletions recorded by an earlier view of this
        // fragment are not carried over.
        mDataDeleted = new ArrayList<String>();

        if (mDataNewContact != null) {
            bindData();
        } else {
            NotificationManager.showError(resString(R.string.error_title_default), resString(R.string.error_message_default));
        }

        wireHeaderBack();
        wireHeaderSave();
        wireAvatar();
        wireAddMore();
        wireList(mPhoneList);
        wireList(mEmailList);

        return mContactView;
    }

    @Override
    protected String viewName() {
        return "Contact Edit Details";
    }

    /**
     * Acts only on the image-pick request code, an OK result and a non-null intent. It looks up
     * the picked image's file path in the media store and shows the decoded bitmap in the avatar
     * view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Get the cursor
            Cursor cursor = IntroApplication.getAppContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath;
            // The cursor is closed in finally, so it is released even if reading the column
            // throws.
            try {
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }

            // Only the view shows the new image. Nothing here sets an avatar on mDataNewContact,
            // so it is not part of the saved data.
            mAvatarImageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }

    }

    //
    // Wiring
    //
    private void wireHeaderBack() {
        // Back logs the tap and leaves the screen without calling updateUser, so edits held in
        // mDataNewContact are not sent.
        mHeaderView.setLeftButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireHeaderSave() {
        mHeaderView.setRightButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Earlier errors are hidden first, and isFormValid then sets fresh messages. Each
                // save attempt reflects only the current input. Clearing focus first makes the
                // field being edited hand its value to the model.
                mContactView.clearFocus();
                hideErrors();
                if (isFormValid()) {
                    Logging.logEvent(viewName(), "save", "click");
                    Logging.log("contact edit save click", Log.LogType.LOG_TYPE_EVENT);
                    updateUser();
                } else {
                    Logging.logEvent(viewName(), "save with errors", "click");
                    Logging.log("contact edit save with errors click", Log.LogType.LOG_TYPE_EVENT);
                    showErrors();
                }
            }
        });
    }

    /**
     * The avatar image and its prompt share one listener. Tapping either pushes a new
     * PhotosFragment.
     */
    private void wireAvatar() {
        View.OnClickListener clickListener = new View.OnClickListener () {
            public void onClick(View view) {
                PhotosFragment photosFragment = new PhotosFragment();
                ViewManager.push(photosFragment);
            }
        };

        mAvatarImageView.setOnClickListener(clickListener);
        mAvatarPrompt.setOnClickListener(clickListener);
    }

    /**
     * Tapping the add-more label opens the modal that lists phone types followed by email types.
     */
    private void wireAddMore() {
        mAddMoreLbl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                displayAddCellModal();
            }
        });
    }

    /**
     * Modal rows are all phone entries first, then all email entries, the order
     * displayAddCellModal builds. A position below phones.length picks a phone; anything else is
     * offset into emails. For example, with 3 phones and 2 emails, position 4 picks emails[1].
     * Only the text before the first space is used as the label, so an entry such as "Work phone"
     * yields "Work".
     */
    private void wireAddMethodModal(RalteVelModal modal, final String[] phones, final String[] emails) {
        modal.setModalClickListener(new RalteVelModal.RalteVelModalClickListener() {
            public void onRowClicked(int position) {
                if (position < phones.length) {
                    String label = phones[position].split(" ")[0];
                    addPhone(label);
                } else {
                    String label = emails[position - phones.length].split(" ")[0];
                    addEmail(label);
                }
            }

            public void onClose() {
            }

            public void onCancelClick() {
            }

            public void onActionClick() {
            }
        });
    }

    /**
     * Sets the tapped entry's first word as the row's type text. Only the row view is changed
     * here, not a model object.
     */
    private void wireContactMethodTypeModal(RalteVelModal modal, final String[] methods, final ContactMethodRow row) {
        modal.setModalClickListener(new RalteVelModal.RalteVelModalClickListener() {
            public void onRowClicked(int position) {
                String type = methods[position].split(" ")[0];
                row.setTypeText(type);
            }

            public void onClose() {
            }

            public void onCancelClick() {
            }

            public void onActionClick() {
            }
        });
    }

    /**
     * Swipe positions are adapter positions, so the first visible position is subtracted to find
     * the child view. For example, if position 5 opens while position 2 is first visible, it is
     * child 3. The adapter position is stored as the delete button's tag for the delete listeners
     * to read. The button fades in over 500 ms, and fillAfter keeps it shown after the fade. On
     * close it fades out over 200 ms and keeps its tag.
     */
    private void wireList(final SwipeListView listView) {
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);

                int selectedViewIndex = position - listView.getFirstVisiblePosition();
                RalteVelButton btn = (RalteVelButton) listView.getChildAt(selectedViewIndex).findViewById(R.id.contact_method_row_delete_btn);
                btn.setTag(position);

                Animation alpha = new AlphaAnimation(0f, 1f);
                alpha.setInterpolator(new DecelerateInterpolator());
                alpha.setDuration(500);
                alpha.setFillAfter(true);

                btn.setAnimation(alpha);
                btn.startAnimation(alpha);
            }

            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);

                int selectedViewIndex = position - listView.getFirstVisiblePosition();
                RalteVelButton btn = (RalteVelButton) listView.getChildAt(selectedViewIndex).findViewById(R.id.contact_method_row_delete_btn);

                Animation alpha = new AlphaAnimation(1f, 0f);
                alpha.setInterpolator(new DecelerateInterpolator());
                alpha.setDuration(200);
                alpha.setFillAfter(true);

                btn.startAnimation(alpha);
            }
        });
    }

    //
    // Form actions
    //
    private View.OnClickListener deletePhoneOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                removeContactMethod(mDataNewContact.getPhones(), mPhoneAdapter, position, mPhoneList);
            }
        };
    }

    /**
     * Same as the phone version but for the copy's email list, adapter and list view.
     */
    private View.OnClickListener deleteEmailOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                removeContactMethod(mDataNewContact.getEmails(), mEmailAdapter, position, mEmailList);
            }
        };
    }

    /**
     * Works for phones and emails alike, since both only need getGuid. position must be a valid
     * index into contactMethods, or get throws. After the entry is recorded and removed, the
     * adapter is notified and the list height is recomputed for one fewer row.
     */
    private<T extends AbstractModel> void removeContactMethod(final List<T> contactMethods, final RalteVelAdapter adapter, final int position, final SwipeListView list) {
        T contactMethod = contactMethods.get(position);
        if (!contactMethod.getGuid().isEmpty()) {
            mDataDeleted.add(contactMethod.getGuid());
        }
        contactMethods.remove(position);
        adapter.notifyDataSetChanged();
        adjustListHeight(list);
    }

    /**
     * When a phone row's field loses focus, its text becomes the label of the phone at that row's
     * position. Phones keep their number in the label. Gaining focus, or a view the list cannot
     * map to a row, changes nothing.
     */
    private View.OnFocusChangeListener phoneFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                int position = mPhoneList.getPositionForView(v);
                if (!hasFocus && position != ListView.INVALID_POSITION) {
                    mDataNewContact.getPhones().get(position).setLabel(((RalteVelTextfield) v).getText());
                }
            }
        };
    }

    /**
     * Same as the phone listener, but the text is stored as the email's address.
     */
    private View.OnFocusChangeListener emailFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                int position = mEmailList.getPositionForView(v);
                if (!hasFocus && position != ListView.INVALID_POSITION) {
                    mDataNewContact.getEmails().get(position).setAddress(((RalteVelTextfield) v).getText());
                }
            }
        };
    }

    //
    // Business logic
    //
    private void bindData() {
        mFirstNameText.setText(mDataNewContact.getFirstName());
        mLastNameText.setText(mDataNewContact.getLastName());

        if (mDataNewContact.getTitle() != null && !mDataNewContact.getTitle().getTitle().isEmpty()) {
            mTitleText.setText(mDataNewContact.getTitle().getTitle());
        }
        if (mDataNewContact.getOrganization() != null && !mDataNewContact.getOrganization().getName().isEmpty()) {
            mOrganizationText.setText(mDataNewContact.getOrganization().getName());
        }
        ContactService.setAvatar(mDataNewContact.getAvatar(), mAvatarImageView);

        bindPhones();
        bindEmails();

        mScrollview.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter wraps the copy's own phone list, so later add and remove calls on that list only
     * need notifyDataSetChanged. The no-phones label is shown only when the list is empty at bind
     * time; addPhone hides it again.
     */
    private void bindPhones() {
        List<Phone> phones = mDataNewContact.getPhones();
        mPhoneAdapter = new RalteVelAdapter<Phone>(mContext, R.layout.row_contact_method, phones);
        mPhoneAdapter.setOnActionClickListener(deletePhoneOnClickListener());
        mPhoneAdapter.setOnFocusChangeListener(phoneFocusChangeListener());
        mPhoneList.setAdapter(mPhoneAdapter);

        if (phones.size() == 0) {
            mNoPhonesLbl.setVisibility(View.VISIBLE);
        }

        adjustListHeight(mPhoneList);
    }

    /**
     * Same as bindPhones, for emails, with the email delete and focus listeners.
     */
    private void bindEmails() {
        List<Email> emails = mDataNewContact.getEmails();
        mEmailAdapter = new RalteVelAdapter<Email>(mContext, R.layout.row_contact_method, emails);
        mEmailAdapter.setOnActionClickListener(deleteEmailOnClickListener());
        mEmailAdapter.setOnFocusChangeListener(emailFocusChangeListener());
        mEmailList.setAdapter(mEmailAdapter);

        if (emails.size() == 0) {
            mNoEmailsLbl.setVisibility(View.VISIBLE);
        }

        adjustListHeight(mEmailList);
    }

    /**
     * Joins the phone types and then the email types into one list for the modal.
     * wireAddMethodModal depends on this order to split a tapped position back into a phone or an
     * email.
     */
    private void displayAddCellModal() {
        String[] phones = mRes.getStringArray(R.array.contact_edit_methods_phones);
        String[] emails = mRes.getStringArray(R.array.contact_edit_methods_emails);
        ArrayList<String> contactMethods = new ArrayList<String>();
        contactMethods.addAll(Arrays.asList(phones));
        contactMethods.addAll(Arrays.asList(emails));

        RalteVelModal modal = RalteVelModal.newInstance(resString(R.string.contact_edit_add_method_title), contactMethods, R.color.raltevel_blue_color);
        wireAddMethodModal(modal, phones, emails);
        ViewManager.displayModal(modal);
    }

    /**
     * Hides the empty label when the first phone is added. It then appends a blank phone of the
     * chosen type, refreshes the adapter and resizes the list. The new phone is last, so with 3
     * phones the posted runnable focuses child 2.
     */
    private void addPhone(String phoneType) {
        final List<Phone> phones = mDataNewContact.getPhones();
        if (phones.size() == 0 && mNoPhonesLbl.getVisibility() != View.GONE) {
            mNoPhonesLbl.setVisibility(View.GONE);
        } else if (mPhoneList.getVisibility() == View.GONE) {
            mPhoneList.setVisibility(View.VISIBLE);
        }

        Phone phone = new Phone();
        phone.setType(phoneType);
        phones.add(phone);
        final int phonesSize = phones.size();

        mPhoneAdapter.notifyDataSetChanged();
        adjustListHeight(mPhoneList);

        // Posted, so it runs once the list has laid out the new row.
        mPhoneList.post(new Runnable() {
            @Override
            public void run() {
                ContactMethodRow row = (ContactMethodRow) mPhoneList.getChildAt(phonesSize - 1);
                row.focusOnValueField();
            }
        });
    }

    /**
     * Hides the empty label if this is the first email, then appends a blank email of the chosen
     * type and resizes the list. Unlike addPhone, no row is focused.
     */
    private void addEmail(String emailType) {
        List<Email> emails = mDataNewContact.getEmails();
        if (emails.size() == 0) {
            mNoEmailsLbl.setVisibility(View.GONE);
        }

        Email email = new Email();
        email.setType(emailType);
        emails.add(email);
        mEmailAdapter.notifyDataSetChanged();
        adjustListHeight(mEmailList);
    }

    /**
     * Shows the loading view, then sends the edited copy with the deleted guids. Both callbacks
     * collapse the loading view. On success the returned contact is stored, the screen goes back
     * and a success notice is shown. On error the exception goes to ErrorHandler with the
     * update-failed message.
     */
    private void updateUser() {
        // Names, title and organization are copied from their fields just before sending. Both
        // getTitle and getOrganization must return objects here.
        mDataNewContact.setFirstName(mFirstNameText.getText());
        mDataNewContact.setLastName(mLastNameText.getText());
        mDataNewContact.getTitle().setTitle(mTitleText.getText());
        mDataNewContact.getOrganization().setName(mOrganizationText.getText());

        mLoadingView.enqueueExpand();
        Contact.updateProfile(mDataNewContact, mDataDeleted, new SuccessCallback() {
            public void onSuccess(Object obj) {
                mLoadingView.enqueueCollapse();
                mDataContact = (Contact) obj;
                ViewManager.back();
                NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.contact_edit_updated_success));
            }
        }, new ErrorCallback() {
            public void onError(RalteVelException ralteVelError) {
                mLoadingView.enqueueCollapse();
                ErrorHandler.processError(ralteVelError, resString(R.string.contact_edit_updated_error));
            }
        });
    }

    /**
     * Shows a modal listing the given method types. The chosen type's first word is set on the
     * given row by wireContactMethodTypeModal.
     */
    public void displayContactMethodTypeModal(ContactMethodRow row, String[] methods) {
        ArrayList<String> methodsList = new ArrayList<String>(Arrays.asList(methods));
        RalteVelModal modal = RalteVelModal.newInstance(resString(R.string.contact_edit_method_type_title), methodsList, R.color.raltevel_blue_color);
        wireContactMethodTypeModal(modal, methods, row);
        ViewManager.displayModal(modal);
    }

    //
    // Validation
    //
    private boolean isFormValid() {
        boolean isValid = true;

        String firstName = mFirstNameText.getText();
        if (firstName.isEmpty()) {
            mFirstNameText.setErrorMessage(resString(R.string.error_first_name_required));
            isValid = false;
        } else {
            mFirstNameText.setErrorMessage(null);
        }

        String lastName = mLastNameText.getText();
        if (lastName.isEmpty()) {
            mLastNameText.setErrorMessage(resString(R.string.error_last_name_required));
            isValid = false;
        } else {
            mLastNameText.setErrorMessage(null);
        }

        // Phones
        List<Phone> phones = mDataNewContact.getPhones();
        // Phones with an empty label are dropped, not flagged. i-- makes the loop check the entry
        // that shifted into the same index. For example, with labels "" and "x", index 0 is
        // removed, i goes back to 0 and "x" is checked next. Non-empty labels that Validate.phone
        // rejects set an error on child i.
        for (int i = 0; i < phones.size(); i++) {
            Phone phone = phones.get(i);
            if (phone.getLabel().length() == 0) {
                phones.remove(phone);
                mPhoneAdapter.notifyDataSetChanged();
                i--;
            } else if (!Validate.phone(phone.getLabel())) {
                ContactMethodRow row = (ContactMethodRow) mPhoneList.getChildAt(i);
                row.setErrorMessage(resString(R.string.error_phone_invalid));
                isValid = false;
            }
        }

        // Emails
        List<Email> emails = mDataNewContact.getEmails();
        // Same pass for emails: empty addresses are dropped, and addresses Validate.email rejects
        // mark child i with an error.
        for (int i = 0; i < emails.size(); i++) {
            Email email = emails.get(i);
            if (email.getAddress().length() == 0) {
                emails.remove(email);
                mEmailAdapter.notifyDataSetChanged();
                i--;
            } else if (!Validate.email(email.getAddress())) {
                ContactMethodRow row = (ContactMethodRow) mEmailList.getChildAt(i);
                row.setErrorMessage(resString(R.string.error_email_invalid));
                isValid = false;
            }
        }

        return isValid;
    }

    // Animation
    private void showErrors() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animations = new ArrayList<Animator>();

        if (mFirstNameText.hasError()) {
            animations.add(mFirstNameText.getShowErrorAnimation());
        }

        if (mLastNameText.hasError()) {
            animations.add(mLastNameText.getShowErrorAnimation());
        }

        // Only the ContactMethodRow children of each list are checked. Other child views are
        // skipped. A list measures its rows again only when they request it.
        for (int i = 0; i < mPhoneList.getChildCount(); i++) {
            View v = mPhoneList.getChildAt(i);
            if (v instanceof ContactMethodRow) {
                ContactMethodRow row = (ContactMethodRow) v;
                if (row.hasError()) {
                    animations.add(row.getShowErrorAnimation());
                    row.requestLayout();
                }
            }
        }

        for (int i = 0; i < mEmailList.getChildCount(); i++) {
            View v = mEmailList.getChildAt(i);
            if (v instanceof ContactMethodRow) {
                ContactMethodRow row = (ContactMethodRow) v;
                if (row.hasError()) {
                    animations.add(row.getShowErrorAnimation());
                    row.requestLayout();
                }
            }
        }
        set.playTogether(animations);
        set.start();

        mInfoContainer.invalidate();
        mInfoContainer.requestLayout();

        mPhoneContainer.invalidate();
        mPhoneContainer.requestLayout();

        mEmailContainer.invalidate();
        mEmailContainer.requestLayout();
    }

    /**
     * Plays the hide animation for each name field and row that has an error. Row messages are
     * cleared here; name messages are set or cleared later by isFormValid. The containers are laid
     * out again as in showErrors.
     */
    private void hideErrors() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animations = new ArrayList<Animator>();

        if (mFirstNameText.hasError()) {
            animations.add(mFirstNameText.getHideErrorAnimation());
        }

        if (mLastNameText.hasError()) {
            animations.add(mLastNameText.getHideErrorAnimation());
        }

        // isFormValid sets messages only on invalid rows, so each row's earlier message is cleared
        // here. A list measures its rows again only when they request it.
        for (int i = 0; i < mPhoneList.getChildCount(); i++) {
            View v = mPhoneList.getChildAt(i);
            if (v instanceof ContactMethodRow) {
                ContactMethodRow row = (ContactMethodRow) v;
                if (row.hasError()) {
                    animations.add(row.getHideErrorAnimation());
                    row.setErrorMessage(null);
                    row.requestLayout();
                }
            }
        }

        for (int i = 0; i < mEmailList.getChildCount(); i++) {
            View v = mEmailList.getChildAt(i);
            if (v instanceof ContactMethodRow) {
                ContactMethodRow row = (ContactMethodRow) v;
                if (row.hasError()) {
                    animations.add(row.getHideErrorAnimation());
                    row.setErrorMessage(null);
                    row.requestLayout();
                }
            }
        }
        set.playTogether(animations);
        set.start();

        mInfoContainer.invalidate();
        mInfoContainer.requestLayout();

        mPhoneContainer.invalidate();
        mPhoneContainer.requestLayout();

        mEmailContainer.invalidate();
        mEmailContainer.requestLayout();
    }

    /**
     * Sizes the list to show every row at once, since it sits inside a scroll view. Each row comes
     * from the adapter with no recycled view and is measured unconstrained, and the heights are
     * summed. For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. A list
     * with no adapter is left unchanged.
     */
    private void adjustListHeight(SwipeListView list) {
        RalteVelAdapter listAdapter = (RalteVelAdapter) list.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, list);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = list.getLayoutParams();
            // n rows have n - 1 dividers between them, and no rows have none.
            params.height = totalHeight + (list.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
            list.setLayoutParams(params);
            list.requestLayout();
        }
    }

}

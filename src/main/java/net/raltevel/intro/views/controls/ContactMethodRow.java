/*
 * Editable row for one contact method: a type button, a value text field, a delete button and an
 * error area below the field. Callers set the type text, the value, the hint, the field type and
 * the error message through setters that write straight into the inflated child views. Error
 * display is split in two: setErrorMessage fills the label, and getShowErrorAnimation or
 * getHideErrorAnimation resize the row and return an animator for the caller to start. Touch
 * events are watched only to record where a press began, then always passed on to the normal
 * dispatch.
 */
package net.raltevel.intro.views.controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;

/**
 * ContactMethodRows are rows representing a contact's Email and Phone Number.
 */
public class ContactMethodRow extends LinearLayout {

    private RalteVelTextfield mValueTxt;
    private RalteVelButton mTypeBtn;
    private RalteVelButton mDeleteButton;
    /**
     * Kept apart from the label so hasError can report the state without reading the view.
     */
    private String mErrorMessage;

    private View mErrorContainer;
    private RalteVelTextView mErrorLabel;
    private View.OnClickListener mValueOnClickListener;
    private View.OnClickListener mTypeOnClickListener;

    /**
     * Starts true; setIsEditable changes both this flag and the enabled state of the value field
     * and type button.
     */
    private boolean mIsEditable = true;
    /**
     * Position of the latest ACTION_DOWN, cleared to zero on a short ACTION_UP.
     */
    private int mTouchX;
    private int mTouchY;

    public ContactMethodRow(Context context) {
        super(context);
        init(context);
    }

    public ContactMethodRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactMethodRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * The delete button is not touched, so its enabled state stays as it was.
     */
    public void setIsEditable(boolean isEditable) {
        mIsEditable = isEditable;
        mValueTxt.setEnabled(isEditable);
        mTypeBtn.setEnabled(isEditable);
    }

    /**
     * A null or empty message counts as no error.
     */
    public boolean hasError() {
        return mErrorMessage != null && mErrorMessage.length() > 0;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        mErrorLabel.setText(errorMessage);
    }

    public void setTypeText(String typeText) {
        mTypeBtn.setText(typeText);
    }

    /**
     * Also forces plain text input, so calling this after setTextFieldType replaces the phone or
     * email input type.
     */
    public void setValueText(String valueText) {
        mValueTxt.setText(valueText);
        mValueTxt.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Leading and trailing spaces are trimmed, so a value of only spaces comes back empty.
     */
    public String getValueText() {
        return mValueTxt.getText().trim();
    }

    public String getTypeText() {
        return mTypeBtn.getText().toString().trim();
    }

    /**
     * The field is made focusable in touch mode first so requestFocus can succeed; the keyboard is
     * then asked for with SHOW_IMPLICIT.
     */
    public void focusOnValueField() {
        mValueTxt.setFocusableInTouchMode(true);
        mValueTxt.requestFocus();

        InputMethodManager imm = (InputMethodManager) IntroApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mValueTxt, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setHint(String hint) {
        mValueTxt.setHint(hint);
    }

    public void setImeOptions(int imeOptions) {
        mValueTxt.setImeOptions(imeOptions);
    }

    /**
     * The field type is always passed to the text field; only the phone and email types also
     * change the input type, and any other type keeps the current one.
     */
    public void setTextFieldType(RalteVelTextfield.TextfieldType textFieldType) {
        mValueTxt.setTextfieldType(textFieldType);

        switch (textFieldType) {
            case TEXTFIELD_TYPE_PHONE:
                mValueTxt.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TEXTFIELD_TYPE_EMAIL:
                mValueTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }

    public boolean isValid() {
        return mValueTxt.isValid();
    }

    public void setDeleteOnClickListener(OnClickListener onClickListener) {
        mDeleteButton.setOnClickListener(onClickListener);
    }

    /**
     * Redirects focus listeners to the value field, so the row itself never gets a focus listener
     * through this method.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mValueTxt.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * The row is inflated without a parent and added as the only child; when the inflater service
     * is missing, no child views are created.
     */
    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            View row = inflater.inflate(R.layout.row_contact_method, null);

            mTypeBtn = (RalteVelButton) row.findViewById(R.id.contact_method_row_type_btn);
            mValueTxt = (RalteVelTextfield) row.findViewById(R.id.contact_method_row_value_txt);
            mErrorContainer = row.findViewById(R.id.contact_method_row_error_container);
            mErrorLabel = (RalteVelTextView) mErrorContainer.findViewById(R.id.text_error_field);
            mDeleteButton = (RalteVelButton) row.findViewById(R.id.contact_method_row_delete_btn);

            mTouchX = 0;
            mTouchY = 0;

            addView(row);
        }
    }

    /**
     * Precondition: the row must already have layout params, as set by its parent, or
     * getLayoutParams returns null. Both heights are set before the animator is built, and the
     * animator moves the error area's y to the value field's height, just below the field; the
     * caller must start it.
     */
    public Animator getShowErrorAnimation() {
        int errorFieldHeight = (int) getResources().getDimension(R.dimen.error_cell_height);
        mErrorContainer.getLayoutParams().height = errorFieldHeight;
        this.getLayoutParams().height = mValueTxt.getHeight() + errorFieldHeight;

        return ObjectAnimator.ofFloat(mErrorContainer, "y", mValueTxt.getHeight());
    }

    /**
     * Sets the error area's height to zero, shrinks the row to the value field's height, and
     * returns an animator moving the error area back to y 0.
     */
    public Animator getHideErrorAnimation() {
        int errorFieldHeight = 0;
        mErrorContainer.getLayoutParams().height = errorFieldHeight;
        this.getLayoutParams().height = mValueTxt.getHeight() + errorFieldHeight;

        return ObjectAnimator.ofFloat(mErrorContainer, "y", 0);
    }

    /**
     * The distance is the sum of the x and y moves: a press at (10, 10) released at (40, 30) moves
     * 30 + 20 = 50, below 60, so the stored point is reset; released at (100, 10) it moves 90 and
     * the point is kept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) ev.getX();
            mTouchY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            int xDifference = Math.abs(mTouchX - ((int) ev.getX()));
            int yDifference = Math.abs(mTouchY - ((int) ev.getY()));
            if (xDifference + yDifference < 60) {  // the user intended to click
                mTouchY = 0;
                mTouchX = 0;
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}

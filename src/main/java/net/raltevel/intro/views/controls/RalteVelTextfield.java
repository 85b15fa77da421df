/*
 * Wraps an EditText, inflated from a layout, together with an error label below it. Screens can
 * read its trimmed text, check that text against the type chosen with setTextfieldType, and show
 * or hide an error. XML attributes are applied to the inner EditText after the layout is inflated,
 * which is why the constructors call init before setAttributes. The listener, hint, input-type and
 * IME setters forward to the inner EditText, and text watchers added here are also kept in a list
 * so they can be removed together. Error display has two steps: setErrorMessage only sets the
 * label text, and the caller runs the animator from getShowErrorAnimation or getHideErrorAnimation
 * to move the label.
 */
package net.raltevel.intro.views.controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.Validate;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.utility.typeface.FontUtility;

public class RalteVelTextfield extends RelativeLayout {
    /**
     * Text of the current error; null or empty means no error, which is what hasError checks.
     */
    private String mErrorMessage;
    private String mId;
    /**
     * Chooses the validator that isValid runs; it must be set before isValid is called, because
     * isValid switches on this value.
     */
    private TextfieldType mTextfieldType;
    private EditText mTextfield;
    /**
     * Holds the error label; the show and hide animations change its height and y position.
     */
    private ViewGroup mErrorFieldContainer;
    private RalteVelTextView mErrorField;
    /**
     * Watchers added through addTextChangeWatcher, kept so clearTextChangedListeners can detach
     * them; the list is created on the first add and set back to null when cleared.
     */
    private List<TextWatcher> mListeners = null;
    /**
     * Input type saved when the control is disabled and put back when it is enabled again; it
     * starts at 0, which equals InputType.TYPE_NULL.
     */
    private int mEnabledInputType;


    public enum TextfieldType {
        TEXTFIELD_TYPE_UNKNOWN,
        TEXTFIELD_TYPE_PHONE,
        TEXTFIELD_TYPE_EMAIL,
        TEXTFIELD_TYPE_PASSWORD
    }

    public RalteVelTextfield(Context context) {
        super(context);

        init(context);
    }

    public RalteVelTextfield(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first, because setAttributes writes to the inner EditText that inflation
        // creates.
        init(context);
        setAttributes(context, attrs);
    }

    public RalteVelTextfield(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
        setAttributes(context, attrs);
    }

    public boolean hasError() {
        // An empty string counts as no error, the same as null.
        return mErrorMessage != null && mErrorMessage.length() > 0;
    }

    public boolean isErrorVisible() {
        // Goes by the label's laid-out height, not by mErrorMessage, so a message can be set while
        // this still reports false, for example before the first layout pass.
        return mErrorField.getHeight() > 0;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        // Only updates the label text; showing it needs the animator from getShowErrorAnimation.
        mErrorMessage = errorMessage;
        mErrorField.setText(errorMessage);
    }

    public TextfieldType getTextfieldType() {
        return mTextfieldType;
    }

    public void setTextfieldType(TextfieldType textfieldType) {
        mTextfieldType = textfieldType;
    }

    public String getText() {
        return mTextfield.getText().toString().trim();
    }

    public void setText(String text) {
        mTextfield.setText(text);
    }

    public boolean isEmpty() {
        // Uses the trimmed text, so a field holding only spaces counts as empty.
        return getText().length() == 0;
    }

    public boolean isValid() {
        String text = getText();
        boolean valid = true;

        // TEXTFIELD_TYPE_UNKNOWN matches no case, so valid stays true and any text passes.
        switch( mTextfieldType ) {
            case TEXTFIELD_TYPE_EMAIL:
                valid = Validate.email( text );
                break;
            case TEXTFIELD_TYPE_PHONE:
                valid = Validate.phone( text );
                break;
            case TEXTFIELD_TYPE_PASSWORD:
                valid = Validate.password( text );
                break;
        }

        return valid;
    }

    public void setHint(String hint) {
        mTextfield.setHint(hint);
    }

    public void setImeOptions(int imeOptions) {
        mTextfield.setImeOptions(imeOptions);
    }

    public void setInputType(int inputType) {
        mTextfield.setInputType(inputType);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Registered on the inner EditText, so the listener sees key events on the text area
        // itself.
        mTextfield.setOnKeyListener( l );
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener l) {
        mTextfield.setOnFocusChangeListener( new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener is told about the view two parents up from the EditText, not about
                // the EditText itself.
                l.onFocusChange( (View)v.getParent().getParent(), hasFocus );
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mTextfield.setOnClickListener( onClickListener );
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        mTextfield.setOnEditorActionListener( onEditorActionListener );
    }

    public Drawable[] getCompoundDrawables() {
        return mTextfield.getCompoundDrawables();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mTextfield.setOnTouchListener( l );
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling keeps the field's input type, which enabling a disabled control puts back.
        if (!enabled && mTextfield.getInputType() != InputType.TYPE_NULL) {
            mEnabledInputType = mTextfield.getInputType();
        }

        // Runs when disabling, or when enabling a control that is currently disabled; enabling a
        // control that is already enabled leaves the input type alone. For example, an email field
        // disabled twice keeps the email type saved, because the second call sees TYPE_NULL and
        // skips the save, and then one setEnabled(true) restores it.
        if (!enabled || !isEnabled()) {
            mTextfield.setInputType( enabled ? mEnabledInputType : InputType.TYPE_NULL );
        }

        // The super call comes last so that isEnabled above still reports the state from before
        // this call.
        super.setEnabled(enabled);
    }

    public void addTextChangeWatcher(TextWatcher watcher) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        // Duplicates are kept: adding the same watcher twice registers it twice.
        mListeners.add(watcher);
        mTextfield.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) {
            // Removes only the first matching entry, so a watcher added twice needs two calls.
            int i = mListeners.indexOf(watcher);

            if (i >= 0) {
                mListeners.remove(i);
            }
        }

        // Called whether or not the watcher was in the list.
        mTextfield.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (mListeners != null) {
            for (TextWatcher watcher : mListeners) {
                mTextfield.removeTextChangedListener(watcher);
            }

            mListeners.clear();
            mListeners = null;
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Inflated without a parent, so the layout root gets no layout params from XML and
            // takes the defaults of addView.
            View view = inflater.inflate(R.layout.control_textfield, null);

            mTextfield = (EditText) view.findViewById(R.id.textField);
            mErrorFieldContainer = (ViewGroup) view.findViewById(R.id.text_error_field_container);
            // The label is looked up inside the container, so the layout must nest
            // text_error_field within text_error_field_container.
            mErrorField = (RalteVelTextView) mErrorFieldContainer.findViewById(R.id.text_error_field);

            addView(view);
        }
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RalteVelTextfield);
        // Counts only the attributes actually set, so unset ones keep the EditText's own values
        // rather than the defaults passed to the reads below.
        int attrCount = typedArray.getIndexCount();
        Drawable drawableLeft = null;
        Drawable drawableRight = null;

        // Cases are styleable indexes, so they must match the attribute order declared for
        // RalteVelTextfield.
        for (int i = 0; i < attrCount; ++i) {
            int attr = typedArray.getIndex(i);
            int dpPadding;

            switch (attr) {
                case 0: // text size
                    // The 42 px default applies only if index 0 has no usable value; the size is
                    // set in raw pixels, not scaled sp.
                    int font = typedArray.getDimensionPixelSize(0, 42);
                    mTextfield.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
                    break;
                case 1: // text color
                    int colorId = typedArray.getColor(attr, getResources().getColor(R.color.raltevel_dark_gray_color));
                    mTextfield.setTextColor(colorId);
                    break;
                case 2: // gravity
                    int gravity = typedArray.getInt(attr, Gravity.LEFT);
                    mTextfield.setGravity(gravity);
                    break;
                case 3: // hint
                    String hint = typedArray.getString(attr);

                    mTextfield.setHint(hint);
                    break;
                case 4: // left drawable
                    drawableLeft = typedArray.getDrawable(4);

                    if( drawableLeft != null ) {
                        // Both edges use ViewUtility.pxToDp(16); setCompoundDrawables draws at the
                        // bounds set here, not at the intrinsic size.
                        int bounds = ViewUtility.pxToDp(16);
                        drawableLeft.setBounds(0, 0, bounds, bounds);

                        // Passes along the right drawable read so far, so this attribute does not
                        // wipe the other one.
                        mTextfield.setCompoundDrawables(drawableLeft, null, drawableRight, null);

                        dpPadding = ViewUtility.pxToDp( 10 );
                        mTextfield.setCompoundDrawablePadding(dpPadding);
                        // Only the left padding changes; the other sides keep their current
                        // values.
                        mTextfield.setPadding(dpPadding, mTextfield.getPaddingTop(), mTextfield.getPaddingRight(), mTextfield.getPaddingBottom() );
                    }

                    break;
                case 5: // right drawable
                    drawableRight = typedArray.getDrawable(5);

                    if( drawableRight != null ) {
                        int bounds = ViewUtility.pxToDp(16);
                        drawableRight.setBounds(0, 0, bounds, bounds);

                        mTextfield.setCompoundDrawables(drawableLeft, null, drawableRight, null);

                        dpPadding = ViewUtility.pxToDp( 10 );
                        mTextfield.setCompoundDrawablePadding(dpPadding);
                        // Mirrors the left case: only the right padding changes.
                        mTextfield.setPadding(mTextfield.getPaddingLeft(), mTextfield.getPaddingTop(), dpPadding, mTextfield.getPaddingBottom() );
                    }

                    break;
                case 6: // input type
                    int inputType = typedArray.getInt(attr, InputType.TYPE_NULL);
                    mTextfield.setInputType(inputType);
                    break;
                case 7: // IME options
                    int imeOptions = typedArray.getInt(7, EditorInfo.IME_ACTION_DONE);
                    mTextfield.setImeOptions(imeOptions);
                    break;
                case 8: // font
                    // The font value defaults to 1 and is turned into a typeface by
                    // FontUtility.typeFactory.
                    int fontValue = typedArray.getInt(8, 1);

                    mTextfield.setTypeface(FontUtility.typeFactory(fontValue));
                    break;
                default:
                    // Indexes past 8 are logged as errors and otherwise ignored.
                    Logging.log("Unknown attribute for " + getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);
            }
        }

        // Recycled after the loop; the TypedArray must not be read after this point.
        typedArray.recycle();
    }

    /**
     * Sizes the container to the error_cell_height dimension and grows this control by that much.
     * For example, a 120 px field and a 60 px error height make the control 180 px tall. The
     * returned animator moves the container's y to the field height, just below the field, and
     * runs only when the caller starts it.
     */
    public Animator getShowErrorAnimation() {
        int errorFieldHeight = (int) getResources().getDimension(R.dimen.error_cell_height);

        mErrorFieldContainer.getLayoutParams().height = errorFieldHeight;
        // getLayoutParams() is null until the control has been added to a parent, so this must run
        // after that.
        getLayoutParams().height = mTextfield.getHeight() + errorFieldHeight;

        // No duration is set, so the animator's default applies unless the caller sets one.
        return ObjectAnimator.ofFloat( mErrorFieldContainer, "y", mTextfield.getHeight() );
    }

    /**
     * Reverses the show step: the container height goes to 0, this control shrinks to the field
     * height, and the container's y animates back to 0.
     */
    public Animator getHideErrorAnimation() {
        int errorFieldHeight = 0;

        mErrorFieldContainer.getLayoutParams().height = errorFieldHeight;
        getLayoutParams().height = mTextfield.getHeight() + errorFieldHeight;

        return ObjectAnimator.ofFloat( mErrorFieldContainer, "y", 0 );
    }
}

package net.raltevel.intro.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Multi-line text field that can be switched to read-only.
 */
public class RalteVelTextArea extends EditText {

    // region Constructors
    public RalteVelTextArea(Context context) {
        super(context);
    }

    public RalteVelTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RalteVelTextArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // endregion

    /**
     * A read-only area takes no focus and shows no cursor, but it stays enabled, so a click
     * listener set on it still fires.
     */
    public void setIsEditable(boolean isEditable) {
        setFocusable(isEditable);
        setFocusableInTouchMode(isEditable);
        setCursorVisible(isEditable);
    }
}

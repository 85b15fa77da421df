package net.raltevel.intro.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for every label in the layouts.
 */
public class RalteVelTextView extends TextView {

    // region Constructors
    public RalteVelTextView(Context context) {
        super(context);
    }

    public RalteVelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RalteVelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // endregion
}

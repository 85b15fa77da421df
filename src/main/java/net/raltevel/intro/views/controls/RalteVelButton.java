/*
 * Button that, when built from XML, sets its typeface from a font value in its styleable
 * attributes through FontUtility.typeFactory. A button built with only a Context keeps its default
 * typeface.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.typeface.FontUtility;

public class RalteVelButton extends Button {

    // region Constructors
    public RalteVelButton(Context context) {
        super(context);
        // init does nothing, so only the attribute path changes this button.
        init(context);
    }

    public RalteVelButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
        setAttributes(context, attrs);
    }

    public RalteVelButton(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttributes(context, attrs);
    }
    // endregion

    // region Private Methods
    private void init(Context context){}

    private void setAttributes(Context context, AttributeSet attrs){
        // Only attributes actually set on this view count in getIndexCount, so with no font value
        // given the typeface is left as it is.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RalteVelButton);
        int attrCount = typedArray.getIndexCount();

        for (int i = 0; i < attrCount; i++)
        {
            int attr = typedArray.getIndex(i);

            switch (attr)
            {
                // Index 0 of R.styleable.RalteVelButton is the font value given to
                // FontUtility.typeFactory; a missing value reads as 0.
                case 0:
                    int fontValue = typedArray.getInt(0, 0);
                    setTypeface(FontUtility.typeFactory(fontValue));
                    break;

                default:
                    // Any other index is logged as an error, and construction still completes.
                    Logging.log("Unknown attribute for " + getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);;
                    break;
            }
        }

        // Recycle the TypeArray.
        typedArray.recycle();
    }
    // endregion
}

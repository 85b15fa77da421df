/*
 * Arc button for RadialNav: a RelativeLayout that inflates its label-and-icon layout into itself.
 * When it is built from XML, it fills the label text and icon image from its styleable attributes.
 * init must run before setAttributes, since setAttributes writes into the views that init looks
 * up.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

public class RadialNavButton extends RelativeLayout {

    // region Member Variables
    RalteVelTextView mTextView;
    ImageView mIcon;
    View mContainer;
    // endregion

    // region Constructors
    public RadialNavButton(Context context) {
        super(context);
        init(context);
    }

    public RadialNavButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
        setAttributes(context, attrs);
    }

    public RadialNavButton(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttributes(context, attrs);
    }
    // endregion

    // region Private Methods
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Passing this as root attaches the layout and returns this view, so mContainer is the
            // button itself. If the inflater is null, all three fields stay null.
            mContainer = inflater.inflate(R.layout.control_radial_nav_button, this);

            mTextView = (RalteVelTextView) mContainer.findViewById(R.id.lblRadialNavButton);
            mIcon = (ImageView) mContainer.findViewById(R.id.radial_nav_button_icon);
        }
    }

    private void setAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadialNavButton);
        int attrCount = typedArray.getIndexCount();

        for (int i = 0; i < attrCount; i++)
        {
            int attr = typedArray.getIndex(i);

            // Cases follow the attribute order in R.styleable.RadialNavButton: index 0 is the text
            // and index 1 the icon drawable. getIndexCount covers only attributes actually given,
            // so absent ones keep the layout's defaults.
            switch (attr)
            {
                case 0:
                    String text = typedArray.getString(attr);
                    mTextView.setText(text);

                    break;

                case 1:
                    Drawable drawable = typedArray.getDrawable(1);
                    mIcon.setImageDrawable(drawable);

                    break;

                default:
                    // Any index other than the two handled is logged as an error and otherwise
                    // ignored.
                    Logging.log("Unknown attribute for " + getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);;
                    break;
            }
        }

        // Recycle the TypeArray.
        typedArray.recycle();
    }
    // endregion
}

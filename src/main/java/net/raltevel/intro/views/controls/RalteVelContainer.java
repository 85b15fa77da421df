/*
 * LinearLayout that, in every constructor, inflates its container layout and adds it as a child.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.raltevel.intro.R;

public class RalteVelContainer extends LinearLayout {

    // region Member Variables
    private Paint paint;
    private RectF rect;
    private final int CORNER_RADIUS = 5;
    // endregion

    // region Constructors
    public RalteVelContainer(Context context) {
        super(context);
        init(context);
    }

    public RalteVelContainer(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public RalteVelContainer(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    // endregion

    // region Private Methods
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With a null root, the layout's own layout_ params are not applied, and addView then
            // gives the view LinearLayout's default params.
            View view = inflater.inflate(R.layout.control_container, null);
            addView(view);

        }
    }
    // endregion


}

package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewUtility;

/**
 * A row of circles whose first mNumHighlightedCircles get a check drawn over them. A yellow bar
 * spans the highlighted circles, with an optional title label.
 */
public class ProgressView extends RelativeLayout {

    // region Member Variables
    private ViewGroup mVCircles;
    private ViewGroup mVLabels;
    private RalteVelTextView mLbl;
    private Context mContext;
    private View mVWhiteBar;
    private View mVYellowBar;
    private final int CIRCLE_SPACING = ViewUtility.pxToDp(23);
    private int mCircleRadius;
    private int mNumCircles = 0;
    private int mNumHighlightedCircles = 0;
    // endregion

    // region Constructors
    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
        setAttributes(context, attrs);
        // Runs after setAttributes because it reads the counts from XML. The one-argument
        // constructor draws no circles.
        drawCircles();
    }

    public ProgressView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttributes(context, attrs);
        drawCircles();
    }
    // endregion

    // region Private Methods.
    private void setText(String text) {
        mLbl.setText(text);
    }

    private void init(Context context) {

        mContext = context;
        mCircleRadius = (int)mContext.getResources().getDimension(R.dimen.progress_dot_radius);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // With a non-null root, inflate attaches the layout to the new RelativeLayout and
            // returns that wrapper, which is what gets added to this view.
            View view = inflater.inflate(R.layout.control_progress_view, new RelativeLayout(mContext));
            mVCircles = (ViewGroup) view.findViewById(R.id.progress_bar_circles);
            mVWhiteBar = mVCircles.findViewById(R.id.progress_bar_white);
            mVYellowBar = mVCircles.findViewById(R.id.progress_bar_yellow);

            mVLabels = (ViewGroup) view.findViewById(R.id.progress_bar_labels);
            mLbl = (RalteVelTextView) mVLabels.findViewById(R.id.progress_bar_lbl);

            addView(view);
        }
    }

    private void setAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        int attrCount = typedArray.getIndexCount();

        for (int i = 0; i < attrCount; i++)
        {
            int attr = typedArray.getIndex(i);

            switch (attr)
            {
                // Cases are indices into R.styleable.ProgressView as returned by getIndex: 0
                // title, 1 circle count, 2 highlighted count. They must follow the styleable's
                // declaration order.
                case 0:
                    String title = typedArray.getString(0);
                    mLbl.setText(title);
                    // The label row is shown only when a title attribute is present.
                    mVLabels.setVisibility(VISIBLE);
                    break;

                case 1:
                    mNumCircles = typedArray.getInt(1, 0);
                    break;

                case 2:
                    mNumHighlightedCircles = typedArray.getInt(2, 0);
                    break;

                default:
                    Logging.log("Unknown attribute for " + getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);;
                    break;
            }
        }

        // Recycle the TypeArray.
        typedArray.recycle();
    }

    /***
     * Draws the circles, adding all the circles then applying the highlights.
     */
    private void drawCircles(){
        // White circles go in first and checks second at the same x origins, so each check is a
        // later child drawn on top of a white circle.
        addCircles(mNumCircles, R.drawable.shape_circle_white);
        addCircles(mNumHighlightedCircles, R.drawable.progress_check);
        adjustWidth(mVYellowBar, mNumHighlightedCircles);
        adjustWidth(mVCircles, mNumCircles);
    }

    /***
     * Adjust the with of the give bar view to fit the given number of circles.
     * @param v The bar view to resize.
     * @param numCircles The number of circles to calculate the bar with for.
     */
    private void adjustWidth(View v, int numCircles){
        // The with/height of each circle is the diameter (radius *2)
        int circleWidth = (numCircles * (mCircleRadius * 2));

        // There should be 1 space in between each of the circle. As such, the number of spacing should be numCircles - 1.
        int spacingWidth = ((numCircles - 1) * CIRCLE_SPACING);

        // The cast requires the bar's parent to be a RelativeLayout. Example: radius 10, spacing
        // 23 and 3 circles give 3*20 + 2*23 = 106 px, minus both margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        int margin = params.leftMargin + params.rightMargin;

        // Remove any margin from the width since the margin will already add space for the bar.
        v.getLayoutParams().width = circleWidth + spacingWidth - margin;
    }

    /***
     * Adds the given number of circles of the given back ground resource ID.
     * @param numCircles The number of circles to add.
     * @param backgroundResID The background of each resouce for the circles added.
     */
    private void addCircles(int numCircles, int backgroundResID){

        for (int i = 0; i < numCircles; i++){
            // Example: radius 10, spacing 23 and i = 2 give 2*23 + 2*20 = 86.
            int xOrigin = CIRCLE_SPACING * i + (mCircleRadius *2) * i; // Space is needed before the circle, then radius for the size of this circle.

            addCircle(xOrigin, backgroundResID);
        }
    }

    /***
     * Adds a circle to the circles container.
     * @param xOrigin The location that this circle will begin at. Note, the width and height will always be the diameter.
     * @param drawableResId The ID of the resource of the background for the circle.
     */
    private void addCircle(int xOrigin, int drawableResId){
        ImageView v = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCircleRadius * 2,mCircleRadius *  2);
        v.setLayoutParams(params);
        v.setX(xOrigin);

        ViewUtility.setBackground(v, drawableResId);
        mVCircles.addView(v);
    }
    // endregion
}

package net.raltevel.intro.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

/**
 * Header bar with a left button, a title and a right button, inflated from control_header. The
 * child views exist only after init has run.
 */
public class RalteVelHeader extends RelativeLayout
{
    // "Private" Members
    private ImageButton mLeftBtn;
    private RalteVelTextView mLblTitle;
    private ImageButton mRightBtn;

    /**
     * Set a listener for Left button
     *
     * @param listener
     */
    public void setLeftButtonOnClickListener(OnClickListener listener)
    {
        mLeftBtn.setOnClickListener(listener);
    }

    /**
     * Set a listener for Right button
     *
     * @param listener
     */
    public void setRightButtonOnClickListener(OnClickListener listener)
    {
        mRightBtn.setOnClickListener(listener);
    }

    /**
     * Sets the image source for Right button
     * @param imageResourceId
     */
    public void setRightButtonImage(int imageResourceId)
    {
        mRightBtn.setImageResource(imageResourceId);
    }

    /**
     * Sets the text for the Title Label
     * @param text
     */
    public void setText(CharSequence text)
    {
        mLblTitle.setText(text);
    }

    /**
     * Sets the image source for Left button
     * @param imageId
     */
    public void setLeftButtonImage(int imageId)
    {
        mLeftBtn.setImageResource(imageId);
    }

    public void setLeftButtonImage(Drawable image)
    {
        mLeftBtn.setImageDrawable(image);
    }

    /**
     * Simple Constructor
     *
     * @param context
     */
    public RalteVelHeader(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * Simple Constructor
     *
     * @param context
     */
    public RalteVelHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
        // Must follow init, because the attributes are applied to the inflated child views.
        setAttributes(context, attrs);
    }

    /**
     * Simple Constructor
     *
     * @param context
     */
    public RalteVelHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
        setAttributes(context, attrs);
    }

    /**
     * Initialize members
     *
     * @param context
     */
    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The child fields are assigned only when an inflater is returned, and every setter below
        // assumes they were.
        if (inflater != null) {
            // Attaching to this makes the header the root, so the lookups below search its own
            // children.
            View vHeader = inflater.inflate(R.layout.control_header, this);
            mLeftBtn = (ImageButton) vHeader.findViewById(R.id.btnHeaderBack);
            mLblTitle = (RalteVelTextView) vHeader.findViewById(R.id.lblHeaderTitle);
            mRightBtn = (ImageButton) vHeader.findViewById(R.id.btnHeaderRight);
        }
    }

    /**
     * Sets the header attributes from xml
     *
     * @param context
     * @param attrs
     */
    private void setAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RalteVelHeader);

        int N = typedArray.getIndexCount();

        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);

            // The case values are positions in R.styleable.RalteVelHeader, so reordering that
            // declaration changes which branch each attribute takes.
            switch (attr) {
                // Title of the header
                case 0:
                    String text = typedArray.getString(attr);
                    mLblTitle.setText(text);
                    break;

                // Back button visibility
                case 1:
                    // When the value cannot be read, the button defaults to GONE, which takes no
                    // space.
                    boolean showBackButton = typedArray.getBoolean(attr, false);
                    int visibility = showBackButton ? View.VISIBLE : View.GONE;
                    mLeftBtn.setVisibility(visibility);
                    break;

                // Right button image
                case 2:
                    int rightBtnSrc = typedArray.getResourceId(attr, 0);
                    mRightBtn.setImageResource(rightBtnSrc);
                    break;

                default:
                    Logging.log("Unknown attribute for " + this.getClass().getName() + ": " + attr, Log.LogType.LOG_TYPE_ERROR);
                    break;
            }
        }

        // The TypedArray is pooled and must not be read after this call.
        typedArray.recycle();
    }

    /**
     * Sets visibility for the back button
     * @param isVisible Whether the button is visible or not
     */
    public void showBackButton(boolean isVisible)
    {
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        // Showing always resets the image to the back drawable, replacing any image set through
        // setLeftButtonImage. Hiding keeps the current image.
        if (isVisible) {
            mLeftBtn.setImageResource(R.drawable.back);
        }

        mLeftBtn.setVisibility(visibility);
    }
}

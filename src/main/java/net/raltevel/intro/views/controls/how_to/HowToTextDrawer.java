/*
 * Draws a block of text on a canvas, wrapped to mTextWidth pixels and positioned at mTextOrigin,
 * through a DynamicLayout built from the current text, paint and alignment. The setters for text,
 * styling, size, colour, typeface and alignment set mHasBeenAltered, and draw rebuilds the layout
 * only when that flag is set. Origin and width are read from their fields, so setTextOrigin
 * applies on the next draw.
 */
package net.raltevel.intro.views.controls.how_to;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.utility.typeface.FontUtility;

public class HowToTextDrawer implements HowToDrawer {

    private final TextPaint mTextPaint;
    private Context mContext;
    private CharSequence mText;
    private Point mTextOrigin = new Point(0, 0);
    private int mTextWidth = 0;
    /**
     * Starts true so that the first draw after text is set builds the layout.
     */
    private boolean mHasBeenAltered = true;
    private DynamicLayout mDynamicTextLayout;
    private Layout.Alignment mAlignment;
    private TextAppearanceSpan mTextSpan;

    public HowToTextDrawer(Context context, int originX, int originY,
                           int width) {
        mContext = context;
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(ViewUtility.sp(18));
        mTextPaint.setTypeface(FontUtility.latoLight());
        mAlignment = Layout.Alignment.ALIGN_NORMAL;

        mTextOrigin = new Point(originX, originY);
        mTextWidth = width;
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Wraps the text in a SpannableString with mTextSpan over its whole length. Null text leaves
     * mText unchanged but still marks the layout for rebuilding.
     */
    public void setText(CharSequence text) {
        if (text != null) {
            SpannableString ssbDetail = new SpannableString(text);

            ssbDetail.setSpan(mTextSpan, 0, ssbDetail.length(), 0);

            mText = ssbDetail;
        }

        mHasBeenAltered = true;
    }

    /**
     * Reapplies the new appearance to the current text through setText. If no text is set yet, the
     * span is only stored and is applied by the next setText.
     */
    public void setTextStyling(int style) {
        mTextSpan = new TextAppearanceSpan(mContext, style);
        setText(mText);
    }

    public void setTextOrigin(Point origin) {
        mTextOrigin = origin;
    }

    public Point getTextOrigin() {
        return mTextOrigin;
    }

    public void setTextWidth(int width) {
        mTextWidth = width;
    }

    public int getTextWidth() {
        return mTextWidth;
    }

    public void setTextSize(int sizeP) {
        mTextPaint.setTextSize(ViewUtility.sp(sizeP));
        mHasBeenAltered = true;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        mHasBeenAltered = true;
    }

    public void setTypeface(Typeface face) {
        mTextPaint.setTypeface(face);
        mHasBeenAltered = true;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
        mHasBeenAltered = true;
    }

    /**
     * Lines wrap at mTextWidth pixels, with a line-spacing multiplier of 1, one extra pixel added
     * per line and font padding included.
     */
    @SuppressWarnings("deprecation")
    private void createDynamicLayout() {
        mDynamicTextLayout = new DynamicLayout(mText, mTextPaint, mTextWidth,
                                               mAlignment, 1, 1, true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until text has been set, which also keeps the layout from being built
        // with null text.
        if (mText != null) {
            canvas.save();

            if (mHasBeenAltered) {
                createDynamicLayout();
                mHasBeenAltered = false;
            }

            // The layout draws from (0,0), so the translation places it at mTextOrigin; save and
            // restore keep that translation from affecting later drawing on the canvas.
            canvas.translate(mTextOrigin.x, mTextOrigin.y);
            mDynamicTextLayout.draw(canvas);
            canvas.restore();
        }
    }

}

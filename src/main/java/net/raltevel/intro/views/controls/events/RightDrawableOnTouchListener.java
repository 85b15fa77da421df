/*
 * Reports touches that land on the right-side compound drawable of a RalteVelTextfield. The
 * drawable is read once, in the constructor. onTouch checks each ACTION_DOWN against a band at the
 * view's right edge, widened by fuzz pixels, and passes hits to onDrawableTouch with the textfield
 * control.
 */
package net.raltevel.intro.views.controls.events;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import net.raltevel.intro.views.controls.RalteVelTextfield;

public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
    Drawable drawable;
    /**
     * Pixels of slack around the drawable's area, so near misses still count.
     */
    private int fuzz = 10;
    RalteVelTextfield mText;

    /**
     * @param view The RalteVelTextfield control
     */
    public RightDrawableOnTouchListener(RalteVelTextfield view) {
        Drawable[] drawables = view.getCompoundDrawables();

        // Index 2 is the right drawable in left, top, right, bottom order; a drawable set after
        // construction is not seen.
        if (drawables != null && drawables.length == 4)
            drawable = drawables[2];

        mText = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            Rect bounds = drawable.getBounds();

            // For example, with getRight 500, drawable width 40 and right padding 20, x counts
            // from 450 to 490.
            if (x >= (v.getRight() - bounds.width() - fuzz) && x <= (v.getRight() - v.getPaddingRight() + fuzz)
                && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                return onDrawableTouch(mText, event);
            }
        }

        // Returning false lets the touch continue to other handlers.
        return false;
    }

    public abstract boolean onDrawableTouch(View view, final MotionEvent event);
}

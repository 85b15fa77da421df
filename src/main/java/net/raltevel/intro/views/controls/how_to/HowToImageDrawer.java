/*
 * Draws one resource drawable into a HowTo overlay, keeping its position and size only in the
 * drawable's bounds. The setters rewrite those bounds, and the getters and edge accessors read
 * them back, so other code can place shapes relative to the image.
 */
package net.raltevel.intro.views.controls.how_to;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HowToImageDrawer implements HowToDrawer {
    private Drawable mDrawable;

    public void setOrigin(int x, int y) {
        setOrigin(new Point(x, y));
    }

    public void setOrigin(Point origin) {
        Rect bounds = mDrawable.getBounds();

        // Moves without resizing: bounds (0, 0, 40, 30) with origin (100, 50) become (100, 50,
        // 140, 80).
        mDrawable.setBounds(origin.x, origin.y, origin.x + bounds.width(), origin.y + bounds.height());
    }

    public Point getOrigin() {
        Rect bounds = mDrawable.getBounds();

        return new Point(bounds.left, bounds.top);
    }

    public void setWidth(int width) {
        Rect bounds = mDrawable.getBounds();

        // Keeps left, top and bottom; only the right edge moves.
        mDrawable.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
    }

    public int getWidth() {
        return mDrawable.getBounds().width();
    }

    public void setHeight(int height) {
        Rect bounds = mDrawable.getBounds();

        // Keeps left, top and right; only the bottom edge moves.
        mDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + height);
    }

    public int getHeight() {
        return mDrawable.getBounds().height();
    }

    public int right() {
        return mDrawable.getBounds().right;
    }

    public int left() {
        return mDrawable.getBounds().left;
    }

    public int top() {
        return mDrawable.getBounds().top;
    }

    public int bottom() {
        return mDrawable.getBounds().bottom;
    }

    /**
     * A drawable freshly loaded from resources has empty bounds, so it draws nothing until its
     * origin and size are set.
     */
    public HowToImageDrawer(Resources res, int drawableResId) {
        init(res, drawableResId);
    }

    public HowToImageDrawer(Resources res, int drawableResId, int xOrigin, int yOrigin) {
        init(res, drawableResId);
        setOrigin(xOrigin, yOrigin);
    }

    public HowToImageDrawer(Resources res, int drawableResId, int xOrigin, int yOrigin, int width, int height) {
        init(res, drawableResId);
        // The origin is set first because setWidth and setHeight measure from the current left and
        // top.
        setOrigin(xOrigin, yOrigin);
        setWidth(width);
        setHeight(height);
    }

    private void init(Resources res, int drawableResId) {
        mDrawable = res.getDrawable(drawableResId);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }
}

/*
 * Default values that HowToBuilder starts from: a 700 ms fade, black at alpha 225 of 255, and an
 * eraser paint.
 */
package net.raltevel.intro.views.controls.how_to;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class HowToDefault {
    final private static long FADE_TIME_DEFAULT = 700;

    public static Paint defaultEraserPaint() {
        Paint eraserPaint = new Paint();

        // CLEAR mode makes every pixel this paint covers transparent, so shapes drawn with it cut
        // holes in the overlay and the paint color does not show.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setAntiAlias(true);
        // A 5-pixel NORMAL blur softens the edges of each hole.
        eraserPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        return eraserPaint;
    }

    public static long defaultFadeTime() {
        return FADE_TIME_DEFAULT;
    }

    public static int defaultBackgroundColor() {
        return Color.argb(225, 0, 0, 0);
    }
}

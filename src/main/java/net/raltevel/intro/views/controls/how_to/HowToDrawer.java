/*
 * One shape painted into the HowTo overlay's bitmap each time the overlay draws.
 */
package net.raltevel.intro.views.controls.how_to;

import android.graphics.Canvas;

public interface HowToDrawer {
    void draw(Canvas canvas);
}

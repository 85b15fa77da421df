/*
 * Builds one closed android.graphics.Path from a rectangle with sharp or rounded corners, an
 * ordered point list, a circle, or a ready-made Path, and fills it on a canvas with the Paint it
 * was given or with HowToDefault.defaultEraserPaint(). Each constructor first sets mPath and then
 * calls init, which closes the path, switches it to even-odd filling and stores the paint. draw
 * then only replays that stored path, so the shape is fixed once the object exists.
 */
package net.raltevel.intro.views.controls.how_to;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class HowToPathDrawer implements HowToDrawer {

    /**
     * Set once per constructor. When a Path is passed in, that same object is stored here, so
     * init's close() and fill-type change also apply to the caller's path.
     */
    private Path mPath;
    private Paint mEraserPaint;

    public HowToPathDrawer(Rect bounds) {
        mPath = pathFromPoints(pointsFromRect(bounds));
        init(HowToDefault.defaultEraserPaint());
    }

    public HowToPathDrawer(Paint eraser, Rect bounds) {
        mPath = pathFromPoints(pointsFromRect(bounds));
        init(eraser);
    }

    public HowToPathDrawer(Rect bounds, int cornerRadius) {
        mPath = pathFromRect(bounds, cornerRadius);
        init(HowToDefault.defaultEraserPaint());
    }

    public HowToPathDrawer(Paint eraser, Rect bounds, int cornerRadius) {
        mPath = pathFromRect(bounds, cornerRadius);
        init(eraser);
    }

    public HowToPathDrawer(List<Point> bounds) {
        mPath = pathFromPoints(bounds);
        init(HowToDefault.defaultEraserPaint());
    }

    public HowToPathDrawer(Paint eraser, List<Point> bounds) {
        mPath = pathFromPoints(bounds);
        init(eraser);
    }

    public HowToPathDrawer(Point center, int radius) {
        mPath = pathWithCircle(center, radius);
        init(HowToDefault.defaultEraserPaint());
    }

    public HowToPathDrawer(Paint eraser, Point center, int radius) {
        mPath = pathWithCircle(center, radius);
        init(eraser);
    }

    public HowToPathDrawer(Path path) {
        mPath = path;
        init(HowToDefault.defaultEraserPaint());
    }

    public HowToPathDrawer(Paint eraser, Path path) {
        mPath = path;
        init(eraser);
    }

    /**
     * Must run after mPath is assigned, since it dereferences it. EVEN_ODD leaves unfilled any
     * region covered an even number of times, so two nested contours fill only the ring between
     * them.
     */
    private void init(Paint eraser) {
        mPath.close();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mEraserPaint = eraser;
    }

    /**
     * Fills the stored path with the stored paint; the canvas transform is left unchanged, so no
     * save or restore is needed here.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mEraserPaint);
    }

    /**
     * Returns the corners in clockwise screen order: 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left. pathFromRect depends on this order when it indexes corners by i/2.
     */
    private List<Point> pointsFromRect(Rect bounds) {
        List<Point> points = new ArrayList<>();

        points.add(new Point(bounds.left, bounds.top));
        points.add(new Point(bounds.right, bounds.top));
        points.add(new Point(bounds.right, bounds.bottom));
        points.add(new Point(bounds.left, bounds.bottom));

        return points;
    }

    /**
     * Builds eight points, two on each edge at cornerRadius from each corner. For bounds
     * (0,0,100,50) and radius 10 they are
     * (0,10),(10,0),(90,0),(100,10),(100,40),(90,50),(10,50),(0,40). With radius 0 every point
     * sits on a corner and the result is the plain rectangle.
     */
    private Path pathFromRect(Rect bounds, int cornerRadius) {
        Path result = new Path();
        List<Point> points = new ArrayList<>();

        points.add(new Point(bounds.left, bounds.top + cornerRadius));
        points.add(new Point(bounds.left + cornerRadius, bounds.top));
        points.add(new Point(bounds.right - cornerRadius, bounds.top));
        points.add(new Point(bounds.right, bounds.top + cornerRadius));
        points.add(new Point(bounds.right, bounds.bottom - cornerRadius));
        points.add(new Point(bounds.right - cornerRadius, bounds.bottom));
        points.add(new Point(bounds.left + cornerRadius, bounds.bottom));
        points.add(new Point(bounds.left, bounds.bottom - cornerRadius));

        result.moveTo(points.get(0).x, points.get(0).y);

        // Each corner of the rect is the control point that rounds the segment across it.
        List<Point> corners = pointsFromRect(bounds);
        // First rounded corner: from (0,10) around top-left (0,0) to (10,0) in the example above.
        result.quadTo(corners.get(0).x, corners.get(0).y, points.get(1).x, points.get(1).y);

        // i takes 3, 5 and 7. Each pass draws a straight edge to point i-1, then a quadratic
        // segment around corner i/2 to point i. close() adds the last edge back to point 0.
        for (int i = 3; i < points.size(); i += 2) {
            result.lineTo(points.get(i - 1).x, points.get(i - 1).y);
            // For i=3 in the example: a line to (90,0), then a curve around top-right corner 1 at
            // (100,0) ending at (100,10).
            result.quadTo(corners.get(i / 2).x, corners.get(i / 2).y, points.get(i).x, points.get(i).y);
        }

        result.close();
        return result;
    }

    /**
     * The first point starts the contour and every later point adds a straight edge; close() adds
     * the edge from the last point back to the first. An empty list yields an empty path.
     */
    private Path pathFromPoints(List<Point> points) {
        Path result = new Path();

        boolean first = true;
        for (Point pt : points) {
            if (first) {
                first = false;
                result.moveTo(pt.x, pt.y);
            } else {
                result.lineTo(pt.x, pt.y);
            }
        }

        result.close();
        return result;
    }

    private Path pathWithCircle(Point center, int radius) {
        Path result = new Path();
        // Adds the circle as a clockwise contour of its own, centred on center with the given
        // radius.
        result.addCircle(center.x, center.y, radius, Path.Direction.CW);
        result.close();

        return result;
    }

}

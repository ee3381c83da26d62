/*
 * A view that draws one barcode's outline as a four-corner path in screen pixels, with an optional
 * numbered badge above the first corner. Each updatePosition call swaps in new points if any
 * differ, requests a redraw and restarts a 2000 ms timer whose PositionTimeoutTask fires on the
 * timer's own thread unless another update arrives first. getRect gives an axis-aligned bounding
 * box that AROverlay uses for tap hit tests.
 */
package app.captureid.captureidlibrary.overlays;

import overlay.support.internal.callbacks.PositionTimeoutTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.captureid.captureidlibrary.listeners.BarcodeFinderEventListener;
import app.captureid.captureidlibrary.result.BarcodeData;
import app.captureid.captureidlibrary.util.SensorControl;

import java.util.Timer;
import java.util.TimerTask;

public class BarcodeFinderView extends View implements Comparable<BarcodeFinderView> {

    public BarcodeData barcodeData;
    public int strokeColor;
    /**
     * Stroke width in pixels.
     */
    public int strokeWidth = 16;
    /**
     * x and y pairs for four corners, eight ints. onDraw and getRect index up to element 7.
     */
    public int[] points;
    public Timer timer;
    public TimerTask timeoutTask;
    public boolean needsRedraw = false;
    /**
     * The delay before PositionTimeoutTask runs after the latest updatePosition.
     */
    public int timeoutMillis = 2000;
    public BarcodeFinderEventListener eventListener;
    public BarcodeFinderView self;
    /**
     * The badge is drawn only when this is above zero.
     */
    public int index;
    /**
     * Yellow at alpha 100 for the badge circle.
     */
    public int circleColor;
    public int textColor;

    static {
        BarcodeFinderView.class.getSimpleName();
    }

    @Override
    public int compareTo(BarcodeFinderView barcodeFinderView) {
        // Every pair compares equal, so a stable sort leaves the views in their existing order.
        return 0;
    }

    public BarcodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * needsRedraw starts true so the first draw counts as a change.
     */
    public BarcodeFinderView(Context context, BarcodeData barcodeData, int[] points, int color) {
        super(context);
        this.strokeColor = color;
        this.points = points;
        this.barcodeData = barcodeData;
        needsRedraw = true;
        self = this;
        index = 0;
        circleColor = Color.argb(100, 255, 255, 0);
        textColor = Color.argb(100, 0, 0, 0);
    }

    public static BarcodeFinderEventListener getEventListener(BarcodeFinderView view) {
        return view.eventListener;
    }

    public static BarcodeFinderView getSelf(BarcodeFinderView view) {
        return view.self;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every pass starts from a blank canvas, so the outline is drawn on each one, changed or
        // not. needsRedraw is cleared once a change has been drawn.
        this.needsRedraw = false;

        canvas.drawColor(Color.TRANSPARENT);

        // With null points, nothing but the transparent fill is drawn.
        if (points == null) {
            return;
        }
        Paint rectPaint = new Paint();

        // The badge is a circle of radius 20 centred 30 px above the first corner. The number's
        // baseline sits 20 px above that corner, shifted 10 px left.
        if (index > 0) {
            rectPaint.setColor(circleColor);
            canvas.drawCircle(points[0], points[1]-30,  20,rectPaint);
            rectPaint.setColor(textColor);
            rectPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            rectPaint.setTextSize(32);
            canvas.drawText(Integer.toString(index), points[0] - 10 , points[1]-20, rectPaint);
        }

        rectPaint.setColor(strokeColor);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(strokeWidth);

        // The path runs through all four corners and ends 5 px above the first one rather than
        // calling close().
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]-5);
        canvas.drawPath(path,rectPaint);
    }

    public BarcodeData getBarcode() {
        return barcodeData;
    }

    public int[] getPoints() {
        return points;
    }

    public void setColor(int color) {
        strokeColor = color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Uses corner order top-left, top-right, bottom-right, bottom-left. Points {10,20, 110,15,
     * 115,60, 12,65} give Rect(10, 15, 115, 65).
     */
    public Rect getRect() {
        int left = points[0] < points[6]?points[0]:points[6];
        int top = points[1] < points[3]?points[1]:points[3];
        int right = points[2] < points[4]?points[4]:points[2];
        int bottom = points[5] < points[7]?points[7]:points[5];
        return new Rect(left, top, right, bottom);
    }

    public void setBarcodeFinderEventListener(BarcodeFinderEventListener listener) {
        eventListener = listener;
    }

    /**
     * Only the first positions.length entries are compared. On the first difference, points
     * becomes the passed array itself.
     */
    public void updatePosition(int[] positions, SensorControl.Coordinates coordinates, long resetDelay) {
        if(positions != null) {
            for(int i=0; i < positions.length; i++) {
                if(points[i] != positions[i]) {
                    needsRedraw = true;
                    points = positions;
                    break;
                }
            }
        }

        // Always requests a redraw, even when no point changed, so it must be called on the UI
        // thread.
        invalidate();

        // Cancelling the old Timer ends its thread and drops its pending task, so each call leaves
        // exactly one fresh Timer and task.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if(timer == null) {
            timer = new Timer();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timer.purge();
        }
        timeoutTask = new PositionTimeoutTask(this);
        timer.schedule(timeoutTask, timeoutMillis);
    }
}

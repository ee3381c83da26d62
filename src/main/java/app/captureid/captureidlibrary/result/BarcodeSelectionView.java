package app.captureid.captureidlibrary.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Marks the barcode the user selected by filling its outline. The points are the eight corner
 * values of a BarcodeFinderView, in screen pixels.
 */
public class BarcodeSelectionView extends View {
    public int[] points;
    /**
     * An alpha of 104 out of 255, about 41% opaque, lets the barcode show through the fill.
     */
    public int fillColor = Color.argb(104, 50, 205, 50);

    public BarcodeSelectionView(Context context, int[] points) {
        super(context);
        this.points = points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // Needs at least eight values, or drawing throws ArrayIndexOutOfBoundsException.
        // {0,0,100,0,100,50,0,50} fills a 100 by 50 rectangle.
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.close();
        canvas.drawPath(path, paint);
    }
}

package app.captureid.captureidlibrary.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.captureid.captureidlibrary.overlays.ControlOverlay;

/**
 * Draws the aim of the given style, centred in the view and scaled to it. Nothing is drawn for
 * AIMSTYLE_NONE, the style it starts with.
 */
public class AimView extends View {
    public ControlOverlay.AimStyle aimStyle = ControlOverlay.AimStyle.AIMSTYLE_NONE;
    public int aimColor = Color.WHITE;
    public int strokeWidth = 4;

    public AimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAimStyle(ControlOverlay.AimStyle aimStyle, int color) {
        this.aimStyle = aimStyle;
        this.aimColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // Short side of the view; the small marks are sized from it.
        float side = Math.min(width, height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(aimColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        switch (aimStyle) {
            case AIMSTYLE_DOT:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, side / 20f, paint);
                break;
            case AIMSTYLE_CROSS:
                canvas.drawLine(cx - side / 8f, cy, cx + side / 8f, cy, paint);
                canvas.drawLine(cx, cy - side / 8f, cx, cy + side / 8f, paint);
                break;
            case AIMSTYLE_EXTCROSS:
                // The cross reaches the edges of the view.
                canvas.drawLine(0, cy, width, cy, paint);
                canvas.drawLine(cx, 0, cx, height, paint);
                break;
            case AIMSTYLE_CORNERS:
                float corner = side / 6f;
                float right = width - strokeWidth / 2f;
                float bottom = height - strokeWidth / 2f;
                float left = strokeWidth / 2f;
                float top = strokeWidth / 2f;
                canvas.drawLine(left, top, left + corner, top, paint);
                canvas.drawLine(left, top, left, top + corner, paint);
                canvas.drawLine(right, top, right - corner, top, paint);
                canvas.drawLine(right, top, right, top + corner, paint);
                canvas.drawLine(left, bottom, left + corner, bottom, paint);
                canvas.drawLine(left, bottom, left, bottom - corner, paint);
                canvas.drawLine(right, bottom, right - corner, bottom, paint);
                canvas.drawLine(right, bottom, right, bottom - corner, paint);
                break;
            case AIMSTYLE_RECTANGLE:
            case AIMSTYLE_REACTANGLE_WO:
                canvas.drawRect(strokeWidth / 2f, strokeWidth / 2f, width - strokeWidth / 2f, height - strokeWidth / 2f, paint);
                break;
            case AIMSTYLE_SQUARE:
                canvas.drawRect(cx - side / 2f + strokeWidth / 2f, cy - side / 2f + strokeWidth / 2f,
                        cx + side / 2f - strokeWidth / 2f, cy + side / 2f - strokeWidth / 2f, paint);
                break;
            case AIMSTYLE_BAR:
                // A scan line across the middle.
                canvas.drawLine(0, cy, width, cy, paint);
                break;
            default:
                break;
        }
    }
}

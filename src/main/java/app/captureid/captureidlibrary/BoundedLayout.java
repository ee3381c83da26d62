package app.captureid.captureidlibrary;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout bounded to a size and a position: it measures to boundedWidth by boundedHeight
 * and sits margin pixels below the top of its parent. A size or margin of 0 leaves that part to
 * the parent, so a layout built with all 0 fills whatever the parent gives it.
 */
public class BoundedLayout extends RelativeLayout {
    public int boundedWidth;
    public int boundedHeight;
    /**
     * In pixels. Applied only when the parent's params are MarginLayoutParams.
     */
    public int margin;

    public BoundedLayout(Context context, int boundedWidth, int boundedHeight, int margin) {
        super(context);
        this.boundedWidth = boundedWidth;
        this.boundedHeight = boundedHeight;
        this.margin = margin;
    }

    /**
     * The bounded height, top padding included.
     */
    public int getBoundedHeight() {
        return boundedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY overrides whatever the parent offers: a boundedWidth of 600 measures 600 px even
        // inside a 1080 px parent.
        if (boundedWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(boundedWidth, MeasureSpec.EXACTLY);
        }
        if (boundedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(boundedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The position is kept as the top margin of the parent's layout params. The parent hands its
     * params over here when the layout is added to it.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // With any other params type, or a margin of 0, the parent's own topMargin is kept.
        if (margin > 0 && params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = margin;
        }
        super.setLayoutParams(params);
    }
}

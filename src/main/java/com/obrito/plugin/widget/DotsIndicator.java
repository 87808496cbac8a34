/*
 * Keeps a page count and a current position, measures a row just wide enough for the dots, and
 * draws them centred. setCount and setPosition keep position inside 0..count-1 and refresh the
 * spoken description; measuring and drawing use the same radius and gap, so the dots fill the
 * width that was measured.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots: one per page, the current page's dot drawn in full colour and the others
 * faded.
 */
public class DotsIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int count = 0;
    /**
     * Stays in 0..count-1, or 0 when count is 0.
     */
    private int position = 0;
    private int color = Color.DKGRAY;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        // Pulls position back in range: with 5 pages at position 4, setCount(3) moves it to 2;
        // setCount(0) moves it to 0.
        if (position >= this.count) {
            position = Math.max(0, this.count - 1);
        }
        updateDescription();
        // The measured width depends on count, so a layout pass is needed; setPosition only
        // redraws.
        requestLayout();
        invalidate();
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void setPosition(int position) {
        // With count 0 every position is rejected.
        if (position < 0 || position >= count) {
            return;
        }
        this.position = position;
        updateDescription();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private void updateDescription() {
        // Position 1 of 3 pages reads "page 2 of 3".
        setContentDescription(count == 0 ? "" : "page " + (position + 1) + " of " + count);
    }

    private float radius() {
        return 4 * density;
    }

    private float gap() {
        return 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0 the radius is 8 and the gap 16, so 3 dots need 3 * 16 + 2 * 16 = 80px
        // plus padding; 0 dots need only the padding.
        int width = (int) (count * 2 * radius() + Math.max(0, count - 1) * gap()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        float total = count * 2 * r + Math.max(0, count - 1) * gap();
        // The row is centred in the whole view width, and x starts at the first dot's centre.
        float x = (getWidth() - total) / 2f + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // setColor also sets the paint's alpha from the colour, so the alpha must be set after
            // it for each dot.
            paint.setColor(color);
            // 97 of 255 is about 38% opacity for the dots that are not current.
            paint.setAlpha(i == position ? 255 : 97);
            canvas.drawCircle(x, y, r, paint);
            x += 2 * r + gap();
        }
    }
}

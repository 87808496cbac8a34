package com.obrito.plugin;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that ignores taps landing beside a line's text instead of on it.
 */
public class EdgeIgnoringLinkMovement extends LinkMovementMethod {

    public static EdgeIgnoringLinkMovement create() {
        return new EdgeIgnoringLinkMovement();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only the release is checked. Other events go straight to LinkMovementMethod.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch to layout coordinates by removing the padding around the text and
            // adding the scroll.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            float lineLeft = layout.getLineLeft(line);
            float lineRight = layout.getLineRight(line);

            // consume taps outside the text of the touched line so no link fires
            if (x > lineRight || (x >= 0 && x < lineLeft)) {
                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

}

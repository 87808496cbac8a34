/*
 * Builds the success page on each createView call and styles it with the profile flow's palette.
 * The title, message and Done button come from the appFeedback success strings. Each build sends
 * the screen view, and a tap on Done sends a labeled event before showing home. The toolbar gets
 * no navigation icon.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The thank-you page at the end of the feedback survey. Done returns to account home, over which
 * the survey was offered.
 */
public class FeedbackSuccessScreen implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager app;

    public FeedbackSuccessScreen(PlugInManager app) {
        this.app = app;
    }

    @Override
    public View createView(Context context) {
        // The view is inflated without a parent, so the fill-parent layout params are set
        // explicitly on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_feedback_success, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StyleService style = app.getProfileFlow();
        PaletteStyler palette = style.getPalette();
        palette.setPageBackground(view);

        ImageView icon = view.findViewById(R.id.ivIcon);
        palette.tintImage(icon, "primary");
        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(style.getRef("appFeedback", "success", "title").getValue());
        palette.styleOnBackgroundText(title);
        TextView message = view.findViewById(R.id.tvMessage);
        message.setText(style.getRef("appFeedback", "success", "message").getValue());
        palette.styleOnBackgroundText(message);
        AppCompatButton done = view.findViewById(R.id.btnDone);
        style.getRef("appFeedback", "success", "doneButton").applyButtonPrimary(done);
        // The tap is tracked before navigating home.
        done.setOnClickListener(v -> {
            app.getEventTracker().buildLabeledEvent("feedback", "feedback submission success", "tap done").send();
            app.getActiveView().showHome();
        });

        // The screen view, with prs set to "5", is sent on every createView call, not only once
        // per visit.
        app.getEventTracker().buildScreenView("feedback submission success").prs("5").send();
        return view;
    }

    @Override
    public void configureToolbar(ToolbarControl bar) {
        // The null is cast so the Drawable overload is chosen, and it clears the navigation icon.
        bar.setNavigationIcon((Drawable) null);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}

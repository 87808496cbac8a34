/*
 * Shows a feedback prompt that cannot be cancelled. setupDialog inflates the layout, wires the two
 * buttons and styles the texts from the profile flow; onResume sizes the window and logs a screen
 * view. Give feedback dismisses and navigates to an NpsSurveyPlugin, while not now saves a dismiss
 * date and dismisses; both send a tap event. The PlugInManager arrives through onResponse and must
 * be set before setupDialog runs, since setupDialog dereferences it.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public class FeedbackDialogFragment extends DialogFragment implements ResponseCallback, TraceFieldInterface {
    public View rootView;
    public ViewGroup container;
    public DismissListener dismissListener;
    public AppCompatButton giveFeedbackButton;
    public TextView notNowButton;
    public TextView headerView;
    public TextView messageView;
    public PlugInManager context;
    /**
     * Holds the New Relic trace handed in through _nr_setTrace; nothing else in this class reads
     * it.
     */
    public Trace _nr_trace;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        rootView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sypi_feedback_popup_view, null);
        container = rootView.findViewById(R.id.container);

        headerView = rootView.findViewById(R.id.tvHeader);
        messageView = rootView.findViewById(R.id.tvMessage);
        giveFeedbackButton = rootView.findViewById(R.id.giveFeedback);

        giveFeedbackButton.setOnClickListener((view) -> {
            // Dismisses before navigating, so the new screen opens while the dialog is already
            // closing.
            dismiss();

            context.getActiveView().navigate(new NpsSurveyPlugin(context));

            context.getEventTracker()
                    .buildEvent()
                    .setEventType(TrackingEvent.EventType.Event)
                    .ec("feedback")
                    .ea("give feedback")
                    .el("tap")
                    .send();
        });

        notNowButton = rootView.findViewById(R.id.notRightNow);

        notNowButton.setOnClickListener((view) -> {
            // Only this button saves the dismiss date; the feedback button does not.
            FeedbackUtils.saveDismissDate();
            dismiss();

            context.getEventTracker()
                    .buildEvent()
                    .setEventType(TrackingEvent.EventType.Event)
                    .ec("feedback")
                    .ea("not give feedback now")
                    .el("tap")
                    .send();
        });


        // Together with setCancelable(false) below, neither an outside touch nor the back key
        // closes the dialog, so only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        // Without a profile flow or session manager the texts cannot be styled, so the dialog
        // closes at once.
        if (context.getProfileFlow() != null && context.getSessionManager() != null) {
            bindPrompt(context.getProfileFlow(), context.getSessionManager());
        } else {
            dismiss();
        }

        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int rounded = (int) getResources().getDimension(R.dimen.sypi_margin_large);
        int padding = (int) getResources().getDimension(R.dimen.sypi_margin_horizontal);
        // Screen width minus both horizontal margins plus the large margin; a 1080 px screen with
        // a 16 px margin and a 24 px large margin gives 1080 - 32 + 24 = 1072 px.
        params.width = (Resources.getSystem().getDisplayMetrics().widthPixels - padding * 2) + rounded;
        getDialog().getWindow().setAttributes(params);

        context.getEventTracker()
                .buildScreenView("account")
                .cd2("feedback")
                .prs("1")
                .send();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing the field makes the callback fire at most once, even if onDismiss runs again.
        if (dismissListener != null) {
            dismissListener.onDismissed();
            dismissListener = null;
        }
    }

    /**
     * Fills the header, message and both buttons from the appFeedback prompt texts and applies the
     * palette's background and link styles.
     */
    public void bindPrompt(StyleService state, ConfigModel config) {
        container.setBackgroundColor(state.getPalette().backgroundColor());

        state.getRef("appFeedback", "prompt", "title").applyText(headerView);
        state.getRef("appFeedback", "prompt", "subtitle").applyText(messageView);
        state.getRef("appFeedback", "prompt", "continueButton").applyButtonPrimary(giveFeedbackButton);
        state.getPalette().setPageBackground(container);

        state.getRef("appFeedback", "prompt", "cancelButton").setTextAndDescription(notNowButton);
        state.getPalette().styleLinkText(notNowButton);
        String text = state.getRef("appFeedback", "prompt", "cancelButton").getValue();
        SpannableString content = new SpannableString(text);
        // Underlines the whole cancel label, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 33);
        notNowButton.setText(content);
    }

    @Override
    public void onResponse(PlugInManager context) {
        this.context = context;
    }

    public static FeedbackDialogFragment newInstance(DismissListener listener) {
        FeedbackDialogFragment frag = new FeedbackDialogFragment();
        frag.dismissListener = listener;
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }
}

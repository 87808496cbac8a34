/*
 * createView builds the screen in code: a vertical layout with an instruction line above a
 * SypiCalendarView fed by a CalendarViewData. The presenter registers itself as the calendar's
 * date listener. onDateSelected writes the date onto the shared PaymentDetails before stepping
 * back through the active navigator. configureToolbar sets the title from config, with a fixed
 * fallback.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.payments.view.SypiCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The payment date picker. It shows a calendar from the first day a payment can still be made,
 * marks the due date and the days that already carry a pending payment from the chosen bank, and
 * writes the picked day into the payment model before returning to the payment screen.
 */
public class PaymentDatePresenter implements ViewProvider, ToolbarConfigurable, SypiCalendarView.DateSelectListener {

    public final PlugInManager app;
    public final PaymentDetails paymentModel;

    public PaymentDatePresenter(PlugInManager app, PaymentDetails paymentModel) {
        this.app = app;
        this.paymentModel = paymentModel;
    }

    @Override
    public View createView(Context context) {
        StyleService styles = app.getProfileFlow();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels; at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        styles.getPalette().setPageBackground(layout);

        TextView hint = new TextView(context);
        FormRef hintRef = styles.getRef("payment", "selectDate", "instructions");
        // Instruction text from config takes priority, and the due date line is the fallback. When
        // neither exists, the hint is still added, but empty.
        if (!TextUtils.isEmpty(hintRef.getValue())) {
            hintRef.applyText(hint);
        } else if (paymentModel.getPaymentDueDate() != null) {
            hint.setText(String.format("Payment due %s", paymentModel.getFormattedPaymentDueDate()));
        }
        styles.getPalette().styleOnBackgroundText(hint);
        layout.addView(hint);

        SypiCalendarView calendar = new SypiCalendarView(context);
        // The first selectable day is the date of the calendar returned by
        // DateUtils.rollToNextDayIfPastCutoff for now.
        Date firstPayable = DateUtils.rollToNextDayIfPastCutoff(Calendar.getInstance()).getTime();
        // The pending payments become the calendar's event markers.
        calendar.setCalendarData(new CalendarViewData(firstPayable, paymentModel.getCalculatedDate(),
                paymentModel.getPaymentDueDate(), new ArrayList<>(), styles, paymentModel.getPendingPayments()));
        calendar.setDateSelectListener(this);
        layout.addView(calendar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (360 * context.getResources().getDisplayMetrics().density)));

        app.getEventTracker().buildScreenView("select payment date").send();
        return layout;
    }

    @Override
    public void onDateSelected(Date date) {
        // The model is updated before goBack, so the screen shown after stepping back reads the
        // chosen date.
        paymentModel.setDueDateCalculatorValue(date);
        app.getEventTracker().buildLabeledEvent("payments", "select payment date", "tap").send();
        app.getActiveView().goBack();
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        FormRef title = app.getProfileFlow().getRef("payment", "selectDate", "screenTitle");
        // An empty config title falls back to "Payment date".
        control.setTitle(TextUtils.isEmpty(title.getValue()) ? "Payment date" : title.getValue());
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}

/*
 * Runs the card-activation screen. The constructor copies activation info, account type, payment
 * reference id and last four from the store returned by host.getIdleTimer(). The activation info's
 * income flag picks between the annual-income view and the plain one, and also picks the analytics
 * names. activateCard submits a request inside runInBackground and hands the result through
 * postToUiThread to handleAttemptResult, which shows an inline error, the max-attempts dialog, or
 * the next presenter. canSubmit is false from submission until the result or a dialog button
 * event, and the close item only navigates while it is true.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class CardActivationPresenter implements ViewProvider, CardActivationView.CardActivationListener,
        ToolbarConfigurable, EventBusHelper.EventSubscriber
{
    public final PlugInManager host;
    public final CardActivation activation;
    public final String accountType;
    public final String paymentRefId;
    public final String lastFour;
    public CardActivationView view;
    /**
     * onEvent matches these keys with == rather than equals, so only the same String instance,
     * such as an equal interned literal, triggers its branch.
     */
    public final String maxAttemptsPositiveEvent = "card.activation.max.attempts.positive";
    public final String maxAttemptsNegativeEvent = "card.activation.max.attempts.negative";
    public boolean canSubmit = true;

    /**
     * Values are read once here, so later changes in the store do not reach this presenter.
     */
    public CardActivationPresenter(final PlugInManager host)
    {
        this.host = host;
        CardAccountStore accountStore = host.getIdleTimer();
        activation = accountStore.getActivationInfo();
        accountType = accountStore.getAccountTypeLower();
        paymentRefId = accountStore.getPaymentInstrumentRefId();
        lastFour = accountStore.getDisplayLastFour();
    }

    public final CardActivationView createActivationView(final Context context)
    {
        // needsAnnualIncome is false when there is no activation info, which gives the plain view.
        return needsAnnualIncome()?new AnnualNetIncomeView(context):new CardActivationView(context);
    }

    @NonNull
    @Override
    public CardActivationView createView(final Context context)
    {
        view = createActivationView(context);
        view.setListener(this);
        view.applyViewStyle(new ActivationCardStrings(host.getProfileFlow(), accountType));
        trackShown();
        // The subscription delivers the dialog's button events to onEvent.
        EventBusHelper.subscribe(this);
        return view;
    }

    public void trackShown()
    {
        if(needsAnnualIncome())
        {
            host.getEventTracker().buildScreenView("activate card verify cvv and annual net income")
                .send();
        }
        else
        {
            host.getEventTracker().buildScreenView("activate card verify cvv")
                    .send();
        }
    }

    @Override
    public boolean isFullWidth()
    {
        return false;
    }

    @Override
    public void activateCard(String code, String annualIncome)
    {
        trackSubmit();
        // Loading is shown and canSubmit is cleared on the calling thread before the request runs.
        host.getActiveView().showLoading();
        canSubmit = false;
        CardActivationRequest request = new CardActivationRequest(host, code, paymentRefId,
                lastFour, annualIncome);
        host.runInBackground(() ->
        {
            CardActivationRequest.Response2 result = request.submit();
            // The result is handled through postToUiThread because hiding loading and updating the
            // view touch the UI.
            host.postToUiThread(() ->
            {
                host.getActiveView().hideLoading();
                handleAttemptResult(result);
            });

        });
    }

    public void trackSubmit()
    {
        if(needsAnnualIncome())
        {
            trackTap("activate card cvv and annual net income");
        }
        else
        {
            trackTap("activate card");
        }
    }

    public void showMaxAttemptsAlert()
    {
        String title = host.getProfileFlow().getRef("activateCard", "postLogin", "maxAttemptTitle")
                .getValue();
        String message = host.getProfileFlow().getRef("activateCard", "postLogin", "maxAttemptSubtitle")
                .getValue();
        String exitText = host.getProfileFlow().getRef("activateCard", "postLogin", "exitButton")
                .getValue();
        String callText = host.getProfileFlow().getRef("activateCard", "postLogin", "callButton")
                .getValue();

        // The exit text becomes the dialog's positive button, tied to maxAttemptsPositiveEvent.
        // The call text is the negative button, tied to maxAttemptsNegativeEvent.
        AnalyticsOverlay.ConfirmDialogBuilder builder = new AnalyticsOverlay.ConfirmDialogBuilder(message,
                exitText);
        builder.setTitle(title);
        builder.setPositiveEvent(maxAttemptsPositiveEvent);
        builder.setNegativeButton(callText);
        builder.setNegativeEvent(maxAttemptsNegativeEvent);
        if(needsAnnualIncome())
        {
            // Each variant is shown with its overlay class's simple name as the tag.
            host.getDataStore().show(builder.build(new CvvAnnualIncomeMaxAttemptsAlert()),
                    CvvAnnualIncomeMaxAttemptsAlert.class.getSimpleName());
        }
        else
        {
            host.getDataStore().show(builder.build(new CvvMaxAttemptsAlert()),
                    CvvMaxAttemptsAlert.class.getSimpleName());
        }
    }

    /**
     * Order matters: isEmbed is checked before isDisplayError, and any other result is treated as
     * success and navigated onward. canSubmit is restored in all three cases, though the
     * max-attempts case also disables the activate button.
     */
    public void handleAttemptResult(CardActivationRequest.Response2 result)
    {
        canSubmit = true;
        if(result.isEmbed())
        {
            String error = result.getDisplayedMessage();
            trackIncorrectCvv(error);
            view.showError(error);
        }
        else if(result.isDisplayError())
        {
            showMaxAttemptsAlert();
            view.setActivateEnabled(false);
        }
        else
        {
            host.getActiveView().navigate(new ActivateCardPresenter(host, result));
        }
    }

    /**
     * Logs the rejected input as an alert, labelled as income or CVV according to the screen
     * variant.
     */
    @Override
    public void onError(String s)
    {
        if(needsAnnualIncome())
        {
            trackAlert("invalid annual income", s);
        }
        else
        {
            trackAlert("invalid cvv", s);
        }
    }

    @Override
    public void onEvent(Object o, Object[] objects)
    {
        // The positive (exit) event returns to the account screen. The negative (call) event dials
        // the customer-service number from the config constants. Both re-enable canSubmit.
        if(o == maxAttemptsPositiveEvent)
        {
            host.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                    .goTo(FlowScreen.ACCOUNT)
                    .build());
            canSubmit = true;
        }
        else if(o == maxAttemptsNegativeEvent)
        {
            canSubmit = true;
            AppUtils.dialPhone(host.getProfileFlow().getConfigReader().getString("constants",
                    "phoneNumber", "customerService"));
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl)
    {
        toolbarControl.setHomeIcon((Drawable) null);
        // Returns true so the tap is consumed even when canSubmit is false and nothing happens.
        toolbarControl.addCloseItem(item ->
        {
            if(canSubmit)
            {
                host.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                    .goTo(FlowScreen.ACCOUNT)
                    .build());
            }
            return true;
        });

        // The title text and its accessibility label come from the same config entry.
        FormRef ref = host.getProfileFlow().getRef("activateCard", "postLogin", "title");
        toolbarControl.setTitle(ref.getValue(), ref.getAccessibilityLabel());
    }

    public final void trackAlert(String context, String message)
    {
        host.getEventTracker().buildLabeledEvent("activate card", context, "alert")
                .cd7(message)
                .send();
    }

    public final void trackTap(String identifier)
    {
        host.getEventTracker().buildLabeledEvent("activate card", identifier, "tap")
                .send();
    }

    public final void trackIncorrectCvv(String message)
    {
        host.getEventTracker().buildLabeledEvent("activate card", "incorrect cvv", "alert")
                .cd7(message)
                .send();
    }

    /**
     * Passes through the income flag from the activation info. Without activation info it returns
     * FALSE.
     */
    public final Boolean needsAnnualIncome()
    {
        if (activation != null)
        {
            return activation.getIncomeRequired();
        }
        else {return Boolean.FALSE;}
    }

    /**
     * Logs the max-attempts dialog's showing and its button taps, attaching the dialog message as
     * cd7. The sibling class below does the same with annual-income wording.
     */
    public static class CvvMaxAttemptsAlert extends AnalyticsOverlay
    {
        @Override
        public void onShown(final AnalyticsTracker tracker)
        {
            tracker.buildScreenView("activate card cvv maximum attempts reached alert")
                    .cd7(message)
                    .send();
        }

        @Override
        public void onPositive(final AnalyticsTracker tracker)
        {
            tracker.buildLabeledEvent("error", "activate card cvv maximum attempts reached alert", "tap call")
                    .cd7(message)
                    .send();
        }

        @Override
        public void onNegative(final AnalyticsTracker tracker)
        {
            tracker.buildLabeledEvent("error", "activate card cvv maximum attempts reached alert", "tap exit")
                    .cd7(message)
                    .send();
        }
    }

    public static class CvvAnnualIncomeMaxAttemptsAlert extends AnalyticsOverlay
    {
        @Override
        public void onShown(final AnalyticsTracker tracker)
        {
            tracker.buildScreenView("activate card cvv and annual net income maximum attempts reached alert")
                    .cd7(message)
                    .send();
        }

        @Override
        public void onPositive(final AnalyticsTracker tracker)
        {
            tracker.buildLabeledEvent("error",
                                      "activate card cvv and annual net income maximum attempts reached alert",
                                      "tap call")
                    .cd7(message)
                    .send();
        }

        @Override
        public void onNegative(final AnalyticsTracker tracker)
        {
            tracker.buildLabeledEvent("error",
                                      "activate card cvv and annual net income maximum attempts reached alert",
                                      "tap exit")
                    .cd7(message)
                    .send();
        }
    }

}

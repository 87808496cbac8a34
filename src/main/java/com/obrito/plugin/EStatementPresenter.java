/*
 * Runs paperless statement enrollment. The constructor registers the presenter for apply events,
 * and handleEvent answers ESTATEMENT_ENROLLMENT by navigating to an enrollment step. createView
 * returns the enrollment screen, or, once completed is set, a themed PaymentErrorScreen whose
 * primary click records success or failure and returns to the account screen. Selection, agreement
 * and submit callbacks track their taps and hand the chosen delivery type to the status model,
 * which also supplies the options, the current status and the load state.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public class EStatementPresenter implements ViewProvider, ToolbarConfigurable, ApplyEventListener
        , EventBusHelper.EventSubscriber, BaseConfirmView.Listener, PaymentErrorView.ContactListener {

    public final PlugInManager host;
    public final AnalyticsTracker analytics;
    public final EStatementManager statusModel;

    /**
     * Null until a radio button is picked after the screen was shown; getSelectedOption then falls
     * back to the status model.
     */
    public Integer selectedOption = null;
    /**
     * Null means no answer yet, and submitEnrollment resets it to null.
     */
    public Boolean agreed = null;
    /**
     * Set by createView; onOptionSelected ignores ids reported before then, so they are neither
     * stored nor tracked.
     */
    public boolean shown;
    public boolean completed = false;
    public boolean failed = false;

    public EStatementPresenter(PlugInManager host) {
        this.host = host;
        this.analytics = host.getEventTracker();
        this.statusModel = host.getLocationManager();

        // Registered at construction, so enrollment events reach handleEvent before any view
        // exists.
        host.registerApplyEventListener(this);
    }

    /*
        Presenter methods
     */

    private void trackEnrollResult() {
        // Any load state other than LOAD_SUCCEED is tracked as a failure, with the enrollment
        // status attached through cd7.
        if (statusModel.getLoadState() == OffersLoadState.LOAD_SUCCEED) {
            analytics.buildScreenView("estatements enrollment success").send();
        } else {
            String cta = host.getLocationManager().getEnrollmentStatus();
            analytics.buildScreenView("estatement enrollment process failure")
                    .cd7(cta)
                    .send();
        }
    }

    public EStatementScreen createScreen(Context context) {
        return new EStatementScreen(context, this);
    }

    public final PaymentErrorScreen createSuccessView(Context ctx) {

        PaymentErrorScreen view = new PaymentErrorScreen(ctx);
        view.applyTheme(host.getProfileFlow());
        view.setListener(this);

        // track view
        String cta = host.getLocationManager().getEnrollmentStatus();
        analytics.buildScreenView("estatements enrollment").cd7(cta).send();

        return view;

    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public StatementDelivery getDefaultOption() {
        return statusModel.getEnrollmentStatusType();
    }

    public Boolean getAgreed() {
        return agreed;
    }

    public List getOptions() {
        return statusModel.getEnrollmentTypes();
    }

    public StatementDelivery getSelectedOption() {
        if (selectedOption != null) {
            // An id that maps to no delivery type returns null here rather than falling back to
            // the model's status.
            return StatementDelivery.fromRadioButtonId(selectedOption);
        }

        return statusModel.getEnrollmentStatusType();
    }

    public void openTerms() {
        String elt = "estatements";
        String ela = "go paperless terms & conditions";

        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec(elt).ea(ela).el("tap").send();

        // launch the terms and conditions
        final StyleService paymentState = host.getProfileFlow();
        final String navTitle = paymentState.getRef("goPaperless", "termsAndConditionsView", "screenTitle").getValue();
        // The terms link is constants.link.goPaperlessTerms, or "" when absent.
        final String termsHtml = paymentState.getConfigReader().getLink("goPaperlessTerms");

        HtmlDocumentProvider doc = new HtmlDocumentProvider(host, navTitle, termsHtml);
        // The document gets its own tracking name before it is pushed onto the ACCOUNT flow.
        doc.setTrackingName("estatements terms & conditions");

        host.getActiveView().navigate(FlowScreen.ACCOUNT, doc);
    }

    @Override
    public void onEvent(Object eventName, Object args[]) {
        // Only the error pop-up dismiss event is acted on; it steps back in the active view.
        if (eventName == null) {
            return;
        }

        if (eventName.equals("estatement_error_pop_up_dismiss")) {
            host.getActiveView().goBack();
        }
    }

    /*
        ViewProvider methods
     */

    @Override
    public View createView(Context viewContext) {

        if (this.completed) {
            // After completion the enrollment screen is skipped entirely: no binding, no tracking
            // and no event bus subscription.
            return createSuccessView(viewContext);
        }

        final EStatementScreen view = createScreen(viewContext);
        final WebServiceApi webServiceApi = new WebServiceApi(host);

        // The screen is bound with the style service plus the web service endpoint and headers.
        view.bind(host.getProfileFlow(), webServiceApi.getEndpoint(), webServiceApi.getHeaders());

        // keep track of whether this view has been shown, this is important for tracking
        this.shown = true;

        // track view
        analytics.buildScreenView("estatements enrollment").send();

        // track the current enrollment
        if (getSelectedOption() != null) {
            // Tracks the status that applies now, the picked option or else the model's current
            // type, lowercased.
            String ela = getSelectedOption().getCode().toLowerCase();
            analytics.buildLabeledEvent("account", "estatement status", ela).send();
        }

        // This subscription is what lets onEvent receive bus events; completed views never
        // subscribe.
        EventBusHelper.subscribe(this);

        return view;
    }

    @Override
    public void onPrimaryClick(View view) {
        trackEnrollResult();

        // The result is tracked before navigating back to the ACCOUNT screen.
        host.getActiveView().navigate(new NavigationEvent.ActionBuilderBase().setScreen(FlowScreen.ACCOUNT).build());
    }

    @Override
    public void onSecondaryClick(View view) {
        // nothing to do here
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {

        OffersLoadState loadState = statusModel.getLoadState();
        if (loadState == OffersLoadState.LOAD_FAILED) {
            // A failed load clears the navigation icon and leaves the title unset; any other state
            // sets the enrollment title.
            toolbar.setNavigationIcon((Drawable) null);
        } else {
            final StyleService state = host.getProfileFlow();
            final String title = state.getRef("goPaperless", "enrollmentView", "screenTitle").getValue();

            toolbar.setTitle(title);
        }
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        if (event == ApplyEvent.ESTATEMENT_ENROLLMENT) {
            // provide the enrollment flow
            EstatementsEnrollmentStep step = new EstatementsEnrollmentStep(host, statusModel.isLoadedWithoutError());
            host.getActiveView().navigate(FlowScreen.ACCOUNT, step);
        }

    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    /*
        Listener methods
     */

    public void submitEnrollment(StatementDelivery selected) {
        // A null selection is ignored entirely: no tracking, no agreement reset and no update.
        if (selected != null) {
            // reset the agreed
            this.agreed = null;

            // track the intent to submit this selection
            final String elt = "estatements";
            final String ela = "enroll " + selected.getCode().toLowerCase();
            analytics.buildLabeledEvent(elt, "submit", ela).send();

            // handle submission
            statusModel.updateStatus(selected);
        }
    }

    public void onAgreeChanged(boolean agreed) {
        this.agreed = agreed;

        // track when the user agrees to the terms and enables the button
        final String elt = "estatements";
        final String ela = "agree to go paperless";
        // agreed true gives "tap enabled", false gives "tap disabled".
        final String eat = agreed ? "tap enabled" : "tap disabled";

        analytics.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec(elt).ea(ela).el(eat).send();
    }

    public void onOptionSelected(int id) {
        // track the selection of a type
        if (shown) {
            // The raw radio button id is stored even when it maps to no delivery type; only mapped
            // ids are tracked.
            selectedOption = id;
            StatementDelivery selected = StatementDelivery.fromRadioButtonId(id);
            if (selected != null) {
                final String elt = "estatements", ela = "tap " + selected.getCode().toLowerCase();
                analytics.buildLabeledEvent(elt, "enroll", ela).send();
            }
        }
    }

    @Override
    public void onCallCustomerService() {
        final String elt = "estatements", ela = "enrollment process failure", eat = "tap call customer service";

        analytics.buildLabeledEvent(elt, ela, eat).send();

        // The number comes from constants.phoneNumber.customerService and is "" when that path is
        // missing.
        AppUtils.dialPhone(host.getProfileFlow().getConfigReader().getStringAt("constants", "phoneNumber", "customerService"));
    }
}

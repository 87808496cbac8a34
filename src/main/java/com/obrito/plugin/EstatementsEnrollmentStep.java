/*
 * Shows the end screen of the paper-statements enrollment flow, records analytics for it, and
 * sends the user back to the account screen. createView picks one of three confirmation views,
 * with useNewFlow choosing both the screen-view event and the layout. It registers this step as
 * the view's listener, so the primary button, back and the customer-service call all route here.
 * The primary button and back share one path: log a close event, then navigate back.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class EstatementsEnrollmentStep
  implements ViewProvider,
  PaymentErrorView.ContactListener,
  BaseConfirmView.Listener,
  ToolbarConfigurable,
  ToolbarAware {
   public final PlugInManager session;
   public final AnalyticsTracker analytics;
   public final Boolean useNewFlow;
 
   public EstatementsEnrollmentStep(PlugInManager session, boolean useNewFlow) {
     this.session = session;
     this.analytics = session.getEventTracker();
     this.useNewFlow = Boolean.valueOf(useNewFlow);
   }
 
   /**
    * On false, the failure screen view carries the location manager's error message as a custom
    * dimension. The argument is unboxed, so a null value throws.
    */
   public final void trackEnrollmentResult(Boolean success) {
     if (success.booleanValue()) {
       this.analytics.buildScreenView("estatements enrollment success").send();
     } else {
       this.analytics
         .buildScreenView("estatement enrollment process failure")
         .cd7(this.session
           .getLocationManager()
           .getErrorMessage())
         .send();
     }
   }
   @Override
   public void onPrimaryClick(View v) {
     onBackPressed();
   }
 
   @Override
   public void onBackPressed() {
     // The close event is sent before navigating, keyed on the same flag that chose the layout.
     trackCloseResult(this.useNewFlow);
     this.session.getActiveView().navigate(new NavigationEvent
       .ActionBuilderBase()
       .backTo(FlowScreen.ACCOUNT)
       .build());
   }
 
   private String getFormattedAccount() {
     return AppUtils.getProductName(this.session);
   }
 
   public BaseConfirmView createContentView(Context context, String messages) {
     BaseConfirmView contentView;
 
     // The new flow builds a paperless confirmation bound to the product name and the given text.
     // Otherwise it shows an error view with the location manager's message if it has one, or else
     // a generic payment error screen, and themes it afterwards.
     if (useNewFlow.booleanValue()) {
       contentView = new PaperlessConfirmView(context);
       String formattedAccount = getFormattedAccount();
       ((PaperlessConfirmView) contentView).bindConfirmation(
         session.getProfileFlow(),
         formattedAccount,
         messages
       );
     } else {
       if (session.getLocationManager().hasErrorMessage()) {
         contentView = new ErrorMessageView(context, session
           .getLocationManager()
           .getErrorMessage());
       } else {
         contentView = new PaymentErrorScreen(context);
       }
       contentView.applyTheme(session.getProfileFlow());
     }
     return contentView;
   }
 
   @Override
   public View createView(Context context) {
     String messages = session.getIdleTimer().getDisplayLastFour();
     trackEnrollmentResult(this.useNewFlow);
     BaseConfirmView contentView = createContentView(context, messages);
     // Setting this step as listener routes the view's buttons to onPrimaryClick and
     // onCallCustomerService.
     contentView.setListener(this);
 
     return contentView;
   }
 
   public final void trackCloseResult(Boolean success) {
     if (success.booleanValue()) {
       this.analytics.buildLabeledEvent("estatements", "close enrollment success", "tap").send();
     } else {
       this.analytics
         .buildLabeledEvent("estatements", "enrollment process failure", "tap close")
         .send();
     }
   }
 
   @Override
   public void onCallCustomerService() {
     this.analytics
       .buildLabeledEvent("estatements", "enrollment process failure", "tap call customer service")
       .send();
     // The number comes from the config under constants/phoneNumber/customerService, and the
     // failure event is sent before dialling.
     String phoneNumber = this.session.getProfileFlow().getConfigReader().getString(
       "constants", "phoneNumber", "customerService"
     );
     AppUtils.dialPhone(phoneNumber);
   }
 
   @Override
   public void configureToolbar(ToolbarControl toolbar) {
     toolbar.setActionIcon((Drawable) null);
   }
 
   @Override
   public boolean handlesBack() {
     // Claims back presses for this step, and onBackPressed then logs and navigates to the account
     // screen.
     return true;
   }
 
   @Override
   public boolean isFullWidth() {
     return false;
   }
 }

/*
 * Drives the new-password screen of the reset-password flow. createView attaches a fresh view,
 * detaches the previous one and subscribes to the event bus. submitNewPassword encrypts the
 * entered password, runs the update request on a background thread and hands the result back on
 * the UI thread to handleResetResponse. Both cancel and the contact dialog's dismiss event end by
 * telling the navigator the reset is done.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class ResetPasswordStep
  implements ViewProvider,
  EventBusHelper.EventSubscriber,
  ToolbarConfigurable {
 
  public final ResetPasswordFlow navigator;
  public final PlugInManager session;
  /**
   * Held weakly so the step does not keep a discarded view alive. It starts empty until createView
   * runs.
   */
  public WeakReference<ResetPasswordView> currentView = new WeakReference<>(null);
 
  public ResetPasswordStep(PlugInManager session, ResetPasswordFlow navigator) {
    this.session = session;
    this.navigator = navigator;
  }
 
  @Override
  public ResetPasswordView createView(Context context) {
    ResetPasswordView view = new ResetPasswordView(context);
    final ResetPasswordView old = currentView.get();
    if (old != null) {
      // Clearing the old view's presenter stops it from calling back into this step after a new
      // view replaces it.
      old.setPresenter(null);
    }
    currentView = new WeakReference<>(view);
 
    view.setPresenter(this);
    view.bind(session.getProfileFlow(), navigator.getItems(), getFlowName());
    EventBusHelper.subscribe(this);
    return view;
  }
 
  public void onCancel() {
    session.getEventTracker()
      .buildLabeledEvent("reset password", "reset password navigation", "tap cancel")
      .send();
    navigator.onPasswordResetSuccess();
  }
 
  public void submitNewPassword() {
    session.getEventTracker()
      .buildLabeledEvent("reset password", "save new password and continue", "tap")
      .send();
    AppUtils.hideKeyboardCurrent();
    session.getActiveView().showLoading();
    try {
      final SypiRequest request = PasswordResetRequests.passwordResetUpdate(
        navigator.getUserId(),
        session.getCredentialCipher().encrypt(currentView.get().getPassword())
      );
      GpShopperSdk.execute(new Runnable() {
        public void run() {
          final ApiResponse response = ApiResponse.fromRequest(request);
          // The response is posted to the UI thread because handleResetResponse updates views and
          // shows dialogs.
          UiThreadUtil.post(new Runnable() {
            public void run() {
              handleResetResponse(response);
            }
          });
        }
      });
    } catch (Exception e) {
      SypiLog.logStackTrace(e);
      session.getActiveView().hideLoading();
      ErrorDialogs.showGenericError(session.getEventTracker(), "enter new password");
    }
  }
 
  public final void handleResetResponse(ApiResponse success) {
    // If the view was collected while the request ran, the screen is gone and the response is
    // dropped.
    if (currentView.get() == null) {
      return;
    }
    session.getActiveView().hideLoading();
    String statusCode = success.getStatusCode();
    switch (statusCode) {
      // "300" goes on to the result dialog, "400" shows the server's message text, and any other
      // code shows the generic error.
      case "300":
        showResetResult(success);
        break;
      case "400":
        ErrorDialogs.showErrorMessage(
          session.getEventTracker(),
          "enter new password",
          success.getMessageText()
        );
        break;
      default:
        ErrorDialogs.showGenericError(session.getEventTracker(), "enter new password");
    }
  }
 
  private void showResetResult(ApiResponse response) {
    // A non-empty customer-service phone turns the result into a contact dialog whose dismissal
    // posts "pw_reset_dismiss", which onEvent handles. Otherwise the success dialog uses title and
    // message texts from the style service.
    if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
      ErrorDialogs.showContactError(
        session.getEventTracker(),
        "enter new password",
        response.getCustomerServicePhone(),
        response.getMessageText(),
        "pw_reset_dismiss"
      );
    } else {
      StyleService state = session.getProfileFlow();
      String title = state
        .getRef("resetPassword", "updatePassword", "successTitle")
        .getValue();
      String message = state
        .getRef("resetPassword", "updatePassword", "successMessage")
        .getValue();
      ErrorDialogs.showDialog(new ResetPasswordFlow.ResetSuccessDialogFactory(title, message));
      session.getEventTracker().buildScreenView("password reset successfully alert").send();
    }
  }
 
  private String getFlowName() {
    return "resetPassword";
  }
 
  @Override
  public boolean isFullWidth() {
    return false;
  }
 
  @Override
  public void onEvent(Object eventKey, Object... params) {
    // Only the contact dialog's dismissal key advances the flow, and other events are ignored.
    if ((eventKey != null) && (eventKey.equals("pw_reset_dismiss"))) {
      navigator.onPasswordResetSuccess();
    }
  }
 
  @Override
  public void configureToolbar(ToolbarControl toolbar) {
    toolbar.setNavigationIcon((Drawable) null);
    StyleService state = session.getProfileFlow();
    state
      .getRef("resetPassword", "header", "screenTitle")
      .applyText(toolbar.getTitleView());
  }
}

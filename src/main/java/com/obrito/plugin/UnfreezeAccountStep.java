/*
 * Verification step for unfreezing a card. It sends the SSN or CVV eligibility request, and on
 * either result asks the freeze controller to recheck status and returns to the account screen
 * tagged "ha". Dismissal hands control back to the freeze flow. It subscribes to the event bus
 * from its constructor.
 */
package com.obrito.plugin;

public class UnfreezeAccountStep
  extends VerificationPresenter
  implements EventBusHelper.EventSubscriber, ToolbarAware {
  public final FreezeCardController freezeHandler;
  public boolean inProgress;
 
  public UnfreezeAccountStep(PlugInManager session, EligibilityService eligibilityService, FreezeCardController freezeHandler, boolean unfreezeAction) {
    super(session, eligibilityService, unfreezeAction);
    this.freezeHandler = freezeHandler;
    EventBusHelper.subscribe(this);
  }
 
  @Override
  public boolean handlesBack() {
    // Back is claimed except while inProgress is set.
    return !this.inProgress;
  }
 
  @Override
  public ApiResponse requestCvvVerification(boolean success, String ssn, String cvv) {
    return ApiResponse.fromRequest(CreditCardRequests.createUnfreezeEligibilityByCvvRequest(ssn, cvv));
  }
 
  @Override
  public ApiResponse requestSsnVerification(boolean success, String ssn, String cvv) {
    return ApiResponse.fromRequest(CreditCardRequests.createUnfreezeEligibilityBySsnRequest(ssn, cvv));
  }
 
  @Override
  public void onCvvResult(ApiResponse response) {
    // Either result finishes the same way, without inspecting the response.
    finishUnfreeze();
  }
 
  @Override
  public void onSsnResult(ApiResponse response) {
    finishUnfreeze();
  }
 
  public final void finishUnfreeze() {
    // The status check is started before navigating back to the account screen.
    this.freezeHandler.runFreezeStatusCheck();
    this.session.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
      .targetWithTag(FlowScreen.ACCOUNT, "ha")
      .build());
  }
 
  @Override
  public void onDismiss() {
    this.freezeHandler.resumeFreezeFlow();
  }
 
  @Override
  public VerificationView.VerificationTexts buildInputOptions() {
    return VerificationView.loadTexts(this.session.getProfileFlow());
  }
 
  @Override
  public String getFlowName() {
    return getDetailName();
  }
 
  // Back handling is suppressed while the dismissal runs.
  @Override
  public void onBackPressed() {
    // The flag is cleared as soon as onDismiss returns, so it covers only work done synchronously
    // inside it.
    this.inProgress = true;
    onDismiss();
    this.inProgress = false;
  }
 
  @Override
  public String getDetailName() {
    return "unfreeze account";
  }
}

/*
 * Presents the payment confirmation screen. createView builds a PaymentConfirmationView, themes
 * it, shows the PaymentDetails and logs a screen view, keeping the view only through a weak
 * reference. A primary click logs a tap and navigates to the account screen, and going back
 * depends on the session's active view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Provider to launch confirmation screen
 *
 */
public class PaymentConfirmationPresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware, BaseConfirmView.Listener
{
  public final PlugInManager session;
  public final PaymentDetails navigator;
  /**
   * Weak, so the presenter does not keep a discarded view alive; it starts empty.
   */
  public WeakReference<PaymentConfirmationView> viewRef = new WeakReference<>( null );

  public PaymentConfirmationPresenter( PlugInManager model, PaymentDetails navigator)
  {
    this.session = model;
    this.navigator = navigator;
  }

  @Override
  public PaymentConfirmationView createView( Context context)
  {
    // Clears the listener on any earlier view first, so only the newest view reports clicks to
    // this presenter.
    PaymentConfirmationView view = viewRef.get();
    if( view != null)
    {
      view.setListener( null);
    }
    view = newView( context);
    viewRef = new WeakReference<>( view);
    view.setListener( this);
    view.applyTheme( session.getProfileFlow());
    view.showPayment( navigator);

    session.getEventTracker()
      .buildEvent()
      .setEventType( TrackingEvent.EventType.ScreenView)
      .cd( "payment confirmation")
      .prs("2")
      .send();
    return view;
  }

  @Override
  public boolean canGoBack()
  {
    return session.getActiveView().canGoBack();
  }

  public PaymentConfirmationView newView( Context context)
  {
    return new PaymentConfirmationView( context);
  }

  @Override
  public void configureToolbar( ToolbarControl toolbarControl)
  {
    toolbarControl.setNavigationIcon( ( Drawable) null);
  }

  @Override
  public void onViewDetached()
  {

  }

  @Override
  public void onPrimaryClick( View view)
  {
    session.getEventTracker()
           .buildLabeledEvent( "payments" ,"payment confirmation" ,"")
           .send();
    session.getActiveView()
           .navigate( new NavigationEvent.ActionBuilderBase().add( FlowScreen.ACCOUNT,
                                                                   new AccountAction( session))
                                                             .build());
  }

  @Override
  public void onSecondaryClick( View view)
  {
  }

  @Override
  public boolean isFullWidth()
  {
    return false;
  }

}

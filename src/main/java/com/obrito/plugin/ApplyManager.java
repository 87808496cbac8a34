/*
 * Coordinates the credit-application flow: it holds the host's pre-fill data and a copied snapshot
 * of the applicant's form, reads apply feature flags from the profile config, and starts, restarts
 * and resets the flow through the core manager. Decisions and close events fan out to a static
 * list of weakly held listeners, each callback handed to UiThreadUtil. Two monitors share the
 * state: lock guards prefillData and cachedState, while the instance monitor guards memberType and
 * banner. The core events NEW_ENVIRONMENT and a logged-in LOGIN_UPDATED reset the apply state. The
 * data-share pre-fill runs its request in the background and reports back through a callback
 * posted to the UI thread.
 */
package com.obrito.plugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.util.Strings;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.apply.networking.DataShareResponse;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyManager implements ApplyEventListener
{
    /**
     * Shared by every ApplyManager instance and locked on itself. It holds WeakReferences, so a
     * listener drops out once nothing else references it, and cleared entries are pruned whenever
     * the list is walked.
     */
    public final static List listeners = new ArrayList();
    /**
     * Starts as an empty reference, so sendSdpResponse does nothing until setSdpCallback stores
     * one; replaced under the listeners monitor.
     */
    public WeakReference sdpCallbackRef = new WeakReference(null);
    public final PlugInManager core;
    /**
     * Guards prefillData and cachedState only; memberType and banner are guarded by the instance
     * monitor instead.
     */
    public final Object lock;
    public ApplyPreFillData prefillData;
    public FormData cachedState;
    /**
     * Empty rather than null after a reset, so loadBanner adds no suffix to the banner key.
     */
    public String memberType;
    public SypiBanner banner;

    public ApplyManager(PlugInManager core)
    {
        this.lock = new Object();
        this.prefillData = null;
        this.cachedState = null;
        this.memberType = "";
        this.banner = null;
        this.core = core;
        // Registers for core events, so handleEvent can reset the state on environment or login
        // changes.
        core.registerApplyEventListener( this );
    }

    /**
     * Starts with no pre-fill and no apply state.
     */
    public void init()
    {
        synchronized( lock )
        {
            prefillData = null;
        }
        resetApplyState();
    }

    /**
     * The applicant's entries so far: the cached form, or an empty one before any.
     */
    public FormData getCurrentFormValues()
    {
        FormData state = getCachedState();
        return ( state != null )? state : new FormData();
    }

    public boolean isApplyEnabled()
    {
        // Needs both a loaded profile and the "apply" flag, which counts as off when the profile
        // lacks it.
        return core.getProfileFlow().isLoaded() &&
                core.getProfileFlow().getConfigReader().isEnabled( "apply", false );
    }

    public boolean isFormMembershipFieldEnabled()
    {
        return core.getProfileFlow().getConfigReader().isEnabled("applyFormMembershipField", false);
    }

    public boolean isApprovedContinueEnabled()
    {
        return core.getProfileFlow().getConfigReader().isEnabled( "applyApprovedContinueButton", false );
    }

    public final boolean isEbillEnabled()
    {
        // Defaults to on when the entry is missing, unlike the apply, membership-field and
        // approved-continue flags.
        return core.getProfileFlow().getConfigReader().isEnabled( "applyEbill", true );
    }

    public boolean isLoginApplyEnabled(){

        return core.getProfileFlow().getConfigReader().isEnabled( "loginApplyButton", true );
    }

    public boolean isPlccPrefill()
    {
        // True only for an AcceptancePreFill that carries an acceptance id; prefillData is read
        // here without taking lock.
        return ( prefillData instanceof AcceptancePreFill ) && ((AcceptancePreFill) prefillData).hasAcceptanceId();
    }

    public void startApply()
    {
        // With e-bill enabled the flow opens on the statement preference step; otherwise it goes
        // straight to the terms screen.
        if( isEbillEnabled() )
            core.getActiveView().navigate( FlowScreen.APPLY, new StatementPreferencePresenter( core ) );
        else
            core.getActiveView().navigate( FlowScreen.APPLY, new TermsViewListener( core ) );
    }

    public void notifyCloseListeners()
    {
        // Each live listener gets onCloseEvent through UiThreadUtil.postToQueue, and cleared
        // references are removed in the same pass.
        synchronized( this.listeners )
        {
            Iterator iterator = this.listeners.iterator();

            while( iterator.hasNext() )
            {
                WeakReference ref = ( WeakReference ) iterator.next();
                SypiApprovalData.DecisionInteractionListener listener = ( SypiApprovalData.DecisionInteractionListener ) ref.get();

                if( listener == null )
                {
                    iterator.remove();
                    continue;
                }

                UiThreadUtil.postToQueue( () -> listener.onCloseEvent() );
            }
        }
    }

    public void clearPrefill()
    {
        // Goes through the PreFillManager rather than writing this class's prefillData field.
        core.getPreFillManager().setPrefillData( (ApplyPreFillData) null );
    }

    /**
     * Holds the instance monitor for memberType and banner and lock for cachedState; prefillData
     * is left alone, so a reset keeps any host pre-fill.
     */
    synchronized public void resetApplyState()
    {
        synchronized( lock )
        {
            cachedState = null;
        }
        memberType = "";
        banner = null;
    }

    public void clearApplyPref()
    {
        // Written with commit(), so the flag is on disk before the method returns.
        PrefsStore.edit().putBoolean( "dbvsut.applyprefkey", false ).commit();
    }

    public void setApplyPref()
    {
        PrefsStore.edit().putBoolean( "dbvsut.applyprefkey", true ).commit();
    }

    public boolean isApplyPrefSet()
    {
        // False whenever apply is disabled, even if the stored flag is true; the flag reads as
        // false until it is first written.
        return isApplyEnabled() && PrefsStore.getPreferences().getBoolean( "dbvsut.applyprefkey", false );
    }

    /**
     * Stores a new FormData built from state, never the caller's instance. Null clears the
     * cache.
     */
    public void setCachedState( FormData state )
    {
        synchronized( lock )
        {
            if( state == null )
                cachedState = null;

            else
                cachedState = new FormData( state );
        }
    }

    public void notifyDecision( final SypiResponse response )
    {
        // Actions other than approval, decline, fraud or referral map to null, and then no
        // listener is told anything.
        final SypiApprovalData.ApplyDecision decision = toDecision( response.getAction() );

        if( decision == null )
            return;

        synchronized( listeners )
        {
            Iterator iterator = listeners.iterator();

            while( iterator.hasNext() )
            {
                WeakReference ref = ( WeakReference ) iterator.next();
                SypiApprovalData.DecisionInteractionListener listener = ( SypiApprovalData.DecisionInteractionListener ) ref.get();

                if( listener == null )
                {
                    iterator.remove();
                    continue;
                }

                // The posted task captures response, so its approval data is read when the task
                // runs, not when it is queued.
                UiThreadUtil.postToQueue( () ->
                        listener.onDecision( decision, response.getApprovalData() ) );
            }
        }
    }

    public FormData getCachedState()
    {
        synchronized( lock )
        {
            // Returns a copy, so callers can edit it without changing the cache; null when nothing
            // is cached.
            return ( cachedState != null )? new FormData( cachedState ) : null;
        }
    }

    /**
     * Precedence: a non-blank AcceptancePreFill terms key is looked up as a localized string. Otherwise a
     * PLCC AcceptancePreFill uses "apply_approval_plcc". Everything else falls back to the profile's
     * "applyTerms" URL, so the result may be text or a URL.
     */
    public String getTermsText()
    {
        if( prefillData instanceof AcceptancePreFill )
        {
            AcceptancePreFill data = (AcceptancePreFill) prefillData;
            String title = data.getTermsKey();

            if( !Strings.isEmptyOrWhitespace( title ) )
                return core.getLocalizedString( title );

            if( data.isPlcc() )
                return core.getLocalizedString( "apply_approval_plcc" );
        }
        return core.getProfileFlow().getConfigReader().getUrl( "applyTerms" );
    }

    public String describeState( FormData state )
    {
        // A null state is reported as "manual"; otherwise the form's own source label is used.
        return( state != null )? state.getSource() : "manual";
    }

    public void setPrefillData( ApplyPreFillData data )
    {
        synchronized( lock )
        {
            this.prefillData = data;
            // Dropping the cached form keeps entries from an earlier application from mixing with
            // the new pre-fill.
            cachedState = null;
        }

        // Dispatched after lock is released, so listeners that react to NEW_APPLY_DATA can call
        // getPreFillData.
        core.dispatchEvent( ApplyEvent.NEW_APPLY_DATA );
    }

    static public String describeStateOf( FormData data )
    {
        return ( data != null )? data.getSource() : "manual";
    }

    @Override
    public void handleEvent( ApplyEvent event )
    {
        // Login state is read from the PlugInManager singleton rather than from the injected core.
        PlugInManager manager = PlugInManager.getInstance();

        switch( event )
        {
            case NEW_ENVIRONMENT:
                resetApplyState();
                break;

            case LOGIN_UPDATED:
                // Only an update that leaves the user logged in clears the stored apply flag and
                // the apply state; otherwise both stay as they are.
                if( manager.getStateMachine().isLoggedIn() )
                {
                    clearApplyPref();
                    resetApplyState();
                }
                break;

            default:
        }
    }

    public void restartApply( SypiResponse.ResponseAction action )
    {
        // Order matters: the state is cleared, logout is sent in the background with failures only
        // logged, listeners hear the decision and the close, and then the user is routed from
        // APPLY to LOGIN.
        resetApplyState();

        core.runInBackground( () ->
        {
            try
            {
                core.newRequest( "logout" ).execute();
            }
            catch( PlugInException e )
            {
                SypiLog.e( "sypi", e.getMessage() );
            }
        } );

        notifyDecisionAndClose( action );

        NavigationEvent request = new NavigationEvent.ActionBuilderBase().from( FlowScreen.APPLY ).to( FlowScreen.LOGIN ).build();

        // With the approved-continue button enabled, the login navigation is parked as pending and
        // the apply view closes; otherwise the active view navigates there directly.
        if( ApplyManager.this.isApprovedContinueEnabled() )
        {
            core.getNavigator().setPendingNavigation(request);
            core.getActiveView().close();
        }
        else
        {
            core.getActiveView().navigate(request);
        }
    }

    public void notifyOfferDecision( final SypiApprovalData.ApplyDecision decision, final AcceptancePreFill data )
    {
        synchronized( listeners )
        {
            Iterator iterator = listeners.iterator();

            while( iterator.hasNext() )
            {
                WeakReference ref = ( WeakReference ) iterator.next();
                SypiApprovalData.DecisionInteractionListener listener = ( SypiApprovalData.DecisionInteractionListener ) ref.get();

                if( listener == null )
                {
                    iterator.remove();
                    continue;
                }

                UiThreadUtil.postToQueue( () ->
                        listener.onOfferDecision( decision, toDecisionData( data ) ) );
            }
        }
    }

    static public boolean hasFlag( FormData state )
    {
        // True only for a non-null form whose prefilled flag is set.
        return ( state != null && state.prefilled );
    }

    public ApplyPreFillData getPreFillData()
    {
        synchronized( lock )
        {
            return prefillData;
        }
    }

    public final void notifyDecisionAndClose( SypiResponse.ResponseAction action )
    {
        // Uses the same mapping as notifyDecision, and an unmapped action returns before any
        // listener is touched.
        final SypiApprovalData.ApplyDecision decision = toDecision( action );

        if( decision == null )
            return;

        synchronized( listeners )
        {
            Iterator iterator = listeners.iterator();

            while( iterator.hasNext() )
            {
                WeakReference ref = ( WeakReference ) iterator.next();
                SypiApprovalData.DecisionInteractionListener listener = ( SypiApprovalData.DecisionInteractionListener ) ref.get();

                if( listener == null )
                {
                    iterator.remove();
                    continue;
                }

                UiThreadUtil.postToQueue( () -> listener.onDecisionAppliedAndClosed( decision ) );
            }
        }
    }

    static public boolean hasDecisionResult( SypiResponse response )
    {
        return ( response != null && response.hasDecision() );
    }

    static public String getStatusName( SypiResponse response )
    {
        // A null response is reported as "manual", matching describeState.
        return ( response != null )? response.getRequestType() : "manual";
    }

    synchronized public SypiBanner getBanner()
    {
        return banner;
    }

    synchronized public void applyPrefill( ApplyPreFillData data )
    {
        // Runs under the instance monitor. resetApplyState re-enters it, setPrefillData takes
        // lock, and the SDK source is then marked as the host app.
        resetApplyState();
        setPrefillData( data );
        SdkState.getInstance().setSource( SdkState.Origin.HOST_APP );
    }

    public final SypiApprovalData.ApplicantDetails toDecisionData( AcceptancePreFill data )
    {
        return new SypiApprovalData.ApplicantDetails( data.getId(), data.getLastName(), data.getFirstName(), data.getPrimaryPhone(), data.isMobilePhone(), data.getAddress1(), data.getAddress2(), data.getZipCode(), data.getProductType(), data.getTermsKey() );
    }

    public void loadBanner( SypiResponse response )
    {
        if( response == null )
            return;

        synchronized( this )
        {
            final String requestType = response.getRequestType();
            // The key is requestType followed by memberType, with a null or empty part left out;
            // for example, requestType "X" with no member type gives "X".
            final String bannerType = String.format( "%s%s",
                    ( TextUtils.isEmpty( requestType ) )? "" : requestType,
                    ( TextUtils.isEmpty( memberType ) )? "" : memberType
            );

            banner = core.getErrorScreenHandler().findBanner( "apply_approval", bannerType );
        }
    }

    public static void addDecisionListener( SypiApprovalData.DecisionInteractionListener listener )
    {
        // A listener already in the list, compared by identity, is not added twice. Only a weak
        // reference is kept, so the caller must hold its own strong reference for the listener to
        // stay registered.
        synchronized( listeners )
        {
            Iterator iterator = listeners.iterator();

            while( iterator.hasNext() )
            {
                WeakReference ref = ( WeakReference ) iterator.next();
                SypiApprovalData.DecisionInteractionListener obj = ( SypiApprovalData.DecisionInteractionListener ) ref.get();

                if( obj == null )
                {
                    iterator.remove();
                    continue;
                }

                if( obj == listener )
                    return;
            }

            listeners.add( new WeakReference( listener ) );
        }
    }

    public void setSdpCallback(SdpCallBack sdpCallback)
    {
        synchronized( listeners )
        {
            sdpCallbackRef = new WeakReference(sdpCallback);
        }
    }

    public static SypiApprovalData.ApplyDecision toDecision( SypiResponse.ResponseAction action )
    {
        // REFERRED maps to APPROVAL_PENDING; every other action gives null, which callers treat as
        // "no decision".
        switch( action )
        {
            case APPROVAL:
                return SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS;

            case DECLINED:
                return SypiApprovalData.ApplyDecision.APPROVAL_DECLINED;

            case FRAUD:
                return SypiApprovalData.ApplyDecision.APPROVAL_FRAUD;

            case REFERRED:
                return SypiApprovalData.ApplyDecision.APPROVAL_PENDING;

            default:
                return null;
        }
    }

    public void setMemberType( FormData applicantData )
    {
        if(applicantData == null)
            return;

        // Any exception thrown during the lookup is swallowed, and the previous memberType stays
        // in place.
        try{
            // The form's own member type wins; an empty one falls back to the "member_type" entry
            // of the SDP data.
            String memberType = applicantData.getMemberType();
            if(TextUtils.isEmpty( memberType ))
            {
                memberType = (String) applicantData.getSdpData().get( "member_type" );
            }
            synchronized( this )
            {
                this.memberType = memberType;
            }
        }catch(Throwable t){

        }

    }

    public String getCarrierName()
    {
        TelephonyManager telephonyManager;
        String carrierName;

        try
        {
            // Any exception while reading the operator gives an empty name; the result is always
            // trimmed.
            telephonyManager = ( TelephonyManager ) core.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE );
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        catch(Exception e)
        {
            carrierName = "";
        }

        return carrierName.trim();
    }

    public void sendSdpResponse(JsonObject data)
    {
        if (data != null)
        {
            final SdpCallBack sdpCallBack;

            // The callback is read under the listeners monitor; a cleared reference means nothing
            // is sent.
            synchronized(listeners)
            {
                sdpCallBack = (SdpCallBack) sdpCallbackRef.get();

                if (sdpCallBack == null)
                {
                    return;
                }
            }

            // Serialised on the calling thread, so the posted task only delivers a string.
            final String finalJsonString = data.toString();

            UiThreadUtil.postToQueue(() ->
            {
                synchronized(listeners)
                {
                    // Delivery also holds the listeners monitor, so it cannot overlap
                    // setSdpCallback or a walk over the listeners.
                    sdpCallBack.onReceive(finalJsonString);
                }
            });
        }
    }

    public void trackClose( String screenName )
    {
        core.getEventTracker().buildLabeledEvent( "apply", "apply navigation", "tap close" )
                .cd1cd2( screenName ).send();
    }

    public void trackBack( FormData state )
    {
        core.getEventTracker().buildLabeledEvent( "apply", "apply navigation", "tap back" )
                .cd1cd2( describeState( state ) ).send();
    }

    public ApplyFlowPresenter createContinuation()
    {
        // A PLCC pre-fill continues into QuickScreen; every other case uses the full flow
        // presenter.
        return isPlccPrefill()? new QuickScreen( core ) : new ApplyFlowPresenter( core );
    }

    public void preFillWithDataShare(final String dsaToken, final SyfCallback callback)
    {

        // Both arguments are checked on the caller's thread, and a bad one throws
        // IllegalArgumentException before any request is built.
        if(TextUtils.isEmpty(dsaToken))
        {
            throw new IllegalArgumentException("dsaToken can not be null or empty");
        }

        if(callback == null)
        {
            throw new IllegalArgumentException("preFillWithDataShare SyfCallback can not be null");
        }

        final SypiRequest request = ApplyRequests.buildApplicationDetailsRequest(dsaToken);

        final PlugInManager manager = PlugInManager.getInstance();
        manager.runInBackground(() ->
                     {
                         final ApiResponse apiResponse = ApiResponse.fromRequest(request);
                         final JsonObject responseBody = apiResponse.getRawJson();

                         final DataShareResponse response;

                         if(null != responseBody) {
                             response = new DataShareResponse(responseBody);
                         }
                         else
                         {
                             response = null;
                         }

                         // Success needs status "200" and a JSON body. The pre-fill is then stored
                         // through the PreFillManager and onComplete runs on the UI thread; any
                         // other result reports a PlugInException through onFailure.
                         if ("200".equalsIgnoreCase(apiResponse.getStatusCode()) && response != null)
                         {
                             manager.getPreFillManager().setPrefillData(response.getApplyPrefillData());
                             UiThreadUtil.post(() -> callback.onComplete(response));
                         }
                         else
                         {
                             UiThreadUtil.post(() ->
                                               {
                                                   callback.onFailure(new PlugInException("Invalid Response"));
                                               });
                         }
                         });
    }

    // Nothing to release.
    public void release()
    {
    }

}

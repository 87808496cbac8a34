/*
 * Tracks automatic-payment state for the account: eligibility, enrollment data, a load state and a
 * locally saved terms PDF. load runs the eligibility call and fetches enrollment data only when
 * the account is eligible. It then publishes all three values together under the instance monitor
 * before dispatching AUTOMATIC_PAYMENT. Terms are fetched separately: fetchTerms downloads the
 * configured URL, and saveTermsFile writes it to app storage, records its Uri and dispatches
 * AUTOPAYMENT_TERMS whether or not a file was saved. enroll and unenroll change the cached state
 * locally and dispatch the same event as load.
 */
package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.AutoPay;
import com.obrito.plugin.utility.SypiLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import kotlin.io.ByteStreamsKt;

public class AutoPayManager
{
    public final PlugInManager core;
    public OffersLoadState loadState;
    public CycleEligibility eligibility;
    public AutoPay autoPay;
    public Uri termsUri;

    public AutoPayManager( PlugInManager core )
    {
        this.loadState = OffersLoadState.NOT_STARTED;
        this.core = core;
    }

    public void loadTermsIfEnabled()
    {
        // load makes blocking network calls, so it is queued on a background thread, and it is
        // skipped entirely when the feature flag is off.
        if( isFeatureEnabled() )
            core.runInBackground( this::load );
    }

    public void loadAutoPay()
    {
        final SypiRequest request = core.newRequest( "" );

        fetchTerms( request );
    }

    synchronized public AutoPay getAutoPay()
    {
        // Returns a copy, so callers cannot change the cached enrollment.
        return new AutoPay( autoPay );
    }

    public Uri getTermsUri()
    {
        return termsUri;
    }

    synchronized public Date getEligibilityDate()
    {
        return ( eligibility != null )? eligibility.getDueDate() : null;
    }

    synchronized public boolean isEligible()
    {
        return eligibility.isEligibleToModify();
    }

    synchronized public boolean isEnrolled()
    {
        return ( autoPay != null && autoPay.isEnrolled() );
    }

    public boolean isFeatureEnabled()
    {
        return core.getProfileFlow().getConfigReader().isEnabled( "autoPayment", false );
    }

    public boolean isAutoPayEligible()
    {
        // Only a finished, successful load counts; during LOADING or after a failure this is
        // false.
        if( OffersLoadState.LOAD_SUCCEED != getLoadState() )
            return false;

        // The field is read once into a local because this method does not hold the monitor.
        final CycleEligibility current = eligibility;

        return ( current != null && current.isEnrollmentEligible() );
    }

    public synchronized void reset()
    {
        loadState = OffersLoadState.NOT_STARTED;
        autoPay = null;
        eligibility = null;
        termsUri = null;
    }

    synchronized public OffersLoadState getLoadState()
    {
        return loadState;
    }

    public final void saveTermsFile( HttpResponseData response )
    {
        final Context appContext = core.getAppContext();
        // Each download overwrites the same file in the app's private files directory.
        final File termsFile = new File( appContext.getFilesDir(), "AutoPayTerms" + ".pdf" );

        if( response != null )
        {
            try( OutputStream output = new BufferedOutputStream( new FileOutputStream( termsFile) ) )
            {
                try( InputStream input = new BufferedInputStream( response.getStreamBody() ) )
                {
                    // Copies in 8 KB chunks. The Uri is set only after the whole body is written,
                    // so an IOException leaves the previous Uri in place.
                    ByteStreamsKt.copyTo( input, output, 8192 );
                    synchronized (this)
                    {
                        termsUri = PdfStatementOpener.getFileUri( appContext, termsFile );
                    }
                }
            }
            catch( IOException e )
            {
                SypiLog.logStackTrace( e );
            }
        }
        else
        {
            SypiLog.d( "", "writeTermsAndConditions response is null" );
        }
        // Dispatched on every path, so listeners hear back even when no file was saved.
        core.dispatchEvent( ApplyEventListener.ApplyEvent.AUTOPAYMENT_TERMS );
    }

    public void load()
    {
        AutoPay autoData;
        CycleEligibility eligibilityData;

        synchronized( this )
        {
            // Clearing under the monitor first means readers see LOADING and no stale data while
            // the network calls run unlocked.
            loadState = OffersLoadState.LOADING;
            autoData = null;
            autoPay = null;
            eligibility = null;
        }

        eligibilityData = fetchEligibility();

        if( eligibilityData.isEnrollmentEligible() )
        {
            SypiRequest request = new SypiRequest( "autopay_get" );

            request.setAuthRequired( true );

            final ApiResponse response = ApiResponse.fromRequest( request );
            final JsonObject data = response.getRawJson();

            if( data != null && "200".equalsIgnoreCase( response.getStatusCode() ) )
                autoData = new AutoPay( data );
        }

        synchronized( this )
        {
            autoPay = autoData;
            eligibility = eligibilityData;
            // LOAD_SUCCEED requires enrollment data, so an ineligible account ends as LOAD_FAILED
            // with its eligibility still stored.
            loadState = ( autoData != null )?
                    OffersLoadState.LOAD_SUCCEED : OffersLoadState.LOAD_FAILED;
        }

        core.dispatchEvent( ApplyEventListener.ApplyEvent.AUTOMATIC_PAYMENT );
    }

    public synchronized void enroll( AutoPay autoPayData, boolean isEligible )
    {

        // Stores a copy marked as enrolled, and the state counts as successfully loaded without a
        // network round trip.
        autoPay = new AutoPay( autoPayData );
        autoPay.setEnrolled( true );
        eligibility.setEligibleToModify( isEligible );
        loadState = OffersLoadState.LOAD_SUCCEED;
        core.dispatchEvent( ApplyEventListener.ApplyEvent.AUTOMATIC_PAYMENT );
    }

    public synchronized void unenroll()
    {
        autoPay = null;
        eligibility.setEligibleToModify( false );
        loadState = OffersLoadState.LOAD_SUCCEED;
        core.dispatchEvent( ApplyEventListener.ApplyEvent.AUTOMATIC_PAYMENT );
    }

    public CycleEligibility fetchEligibility()
    {
        SypiRequest eligibilityRequest = new SypiRequest( "autopay_eligibility" );

        eligibilityRequest.setAuthRequired( true );

        JsonObject json = ApiResponse.fromRequest( eligibilityRequest ).getRawJson();

        return new CycleEligibility( json );
    }

    public final void fetchTerms( SypiRequest request )
    {
        final ConfigReader offerUrl = core.getProfileFlow().getConfigReader();
        final String termsUrl = offerUrl.getUrl( "autopay" );

        try
        {
            // The parser streams the response into saveTermsFile, and the value it returns is not
            // used.
            request.setResponseParser( new ResultCallback()
                        {
                            @Override
                            public Object handle( HttpResponseData response )
                            {
                                saveTermsFile( response );
                                return null;
                            }
                        } );

            request.setMethod( ApiRequest.HttpMethod2.GET );
            request.setUrl( termsUrl );
            request.execute();
        }
        catch( PlugInException e )
        {
            // A failed request still dispatches AUTOPAYMENT_TERMS, as saveTermsFile does on its
            // failure paths.
            SypiLog.logStackTrace( e );
            core.dispatchEvent( ApplyEventListener.ApplyEvent.AUTOPAYMENT_TERMS );
        }
    }
}

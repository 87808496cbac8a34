/*
 * Keeps a visit identifier per service endpoint and persists it in SharedPreferences along with
 * the time of the last activity. At construction the stored id is reused if the last visit was
 * within fifteen minutes; otherwise a new id is made from the environment name and the current
 * time. getVisitId extends or renews the visit only while the app is in the foreground, using the
 * separate 14-minute timeout in visitTimeoutSeconds. Every change to the id happens under lock.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class VisitSession
{
    public final SharedPreferences prefs;
    public final Object lock = new Object();
    public final AtomicLong visitTimeoutSeconds = new AtomicLong( TimeUnit.MINUTES.toSeconds( 14 ) );
    public final String environment;
    public final ServiceEndpoint endpoint;
    public String visitId = null;

    public VisitSession(Context context, ServiceEndpoint serviceEndpoint, String envName) {
        environment = envName;
        endpoint = serviceEndpoint;
        // Each endpoint gets its own preferences file, so visits in different environments never
        // share an id.
        String prefsName = String.format("gpsAppConfigPrefs_%s", serviceEndpoint.toString());
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        loadVisit();
    }

    public final void loadVisit()
    {
        if( prefs == null )
            return;

        final Date now = new Date();
        final long lastTime = prefs.getLong( "lastVisitTime", 0 );

        // A missing lastVisitTime reads as 0, so a first launch always starts a new visit.
        if( (now.getTime() - lastTime) > TimeUnit.MINUTES.toMillis( 15 ) )
        {
            startNewVisit();
            return;
        }

        final String savedID = prefs.getString( "currentVisitId", null );

        if( !TextUtils.isEmpty( savedID ) )
            synchronized( lock )
            {
                visitId = savedID;
            }
        else
            startNewVisit();
    }

    public final void startNewVisit()
    {
        final Date now;
        synchronized( lock )
        {
            now = new Date();
            // The id has the form environment, a colon, then epoch milliseconds; for example,
            // environment "prod" at time 1000 gives "prod:1000".
            visitId = String.format( Locale.US, "%s:%d", environment, now.getTime() );
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString( "currentVisitId", visitId );
            editor.putLong( "lastVisitTime", now.getTime() );
            // apply() writes asynchronously, unlike saveLastVisitTime, which commits.
            editor.apply();
        }
    }

    public void touchVisit()
    {
        saveLastVisitTime( new Date() );
    }

    public String getVisitId()
    {
        synchronized( lock )
        {
            GpShopperSdk sdk = endpoint.getSession();
            // With no session available, the current id is returned unchanged and the visit is
            // neither extended nor renewed.
            if( sdk == null )
                return visitId;

            boolean inBackground = sdk.getLifecycleCallbacks().isInBackground();
            if ( !inBackground )
            {
                extendOrRenew();
            }
            return visitId;
        }
    }

    public void extendOrRenew()
    {
        synchronized( lock )
        {
            // A timeout below one second turns expiry off: the id is kept and the last-visit time
            // is not refreshed.
            if( visitTimeoutSeconds.get() < 1 )
                return;

            Date lastVisit = new Date( prefs.getLong( "lastVisitTime", 0 ) );
            Calendar cal = Calendar.getInstance();

            cal.setTime( lastVisit );
            // With a last visit at 10:00 and the default 840 seconds, the deadline is 10:14. A
            // call at 10:15 starts a new visit, while one at 10:10 only moves the last-visit time
            // forward.
            cal.add( Calendar.SECOND, visitTimeoutSeconds.intValue() );

            Date now = new Date();

            if( now.after( cal.getTime() ) ) // after the timeout
                startNewVisit();
            else
                saveLastVisitTime( now );
        }
    }

    @SuppressLint( "ApplySharedPref" )
    public final void saveLastVisitTime( Date lastTime )
    {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( "lastVisitTime", lastTime.getTime() );
        editor.commit();
    }
}

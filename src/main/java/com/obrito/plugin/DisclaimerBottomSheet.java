/*
 * A bottom sheet that shows one disclaimer string passed in through its arguments Bundle.
 * newInstance stores the text under a fixed key. onCreateView inflates the layout, tints an info
 * icon with the profile's accent color, places it beside the title, and styles the surface and
 * both texts from the profile palette. onStart opens the sheet fully expanded.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DisclaimerBottomSheet extends BaseBottomSheet
{
    public static DisclaimerBottomSheet newInstance(String text)
    {
        DisclaimerBottomSheet instance = new DisclaimerBottomSheet();
        Bundle bundle = new Bundle();

        bundle.putString( "sypi.disclaimer.TEXT_KEY", text );

        instance.setArguments( bundle );

        return instance;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final View container = (View) requireView().getParent();
        final BottomSheetBehavior behavior = BottomSheetBehavior.from( container );

        behavior.setMaxWidth( -1 );
        // Forces the sheet open in its expanded state instead of its collapsed one.
        behavior.setState( BottomSheetBehavior.STATE_EXPANDED );
    }

    @SuppressWarnings( "ConstantConditions" )
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.sypi_verify_bottom_sheet, container, false );

        final PlugInManager manager = PlugInManager.getInstance();
        final Context context = manager.getAppContext();
        final StyleService style = manager.getProfileFlow();
        final Bundle bundle = getArguments();

        // Without arguments the inflated layout is returned unstyled, with its text left as
        // inflated.
        if( bundle != null )
        {
            Drawable icon = ContextCompat.getDrawable( context, R.drawable.sypi_icon_info );

            // mutate() keeps the tint from spreading to other users of the same drawable resource.
            icon.mutate().setTint( style.getPalette().accentColor() );

            TextView disclaimer = view.findViewById( R.id.tvPhoneDisclaimer );
            TextView title = view.findViewById( R.id.tvDisclaimerTitle );

            title.setCompoundDrawablesWithIntrinsicBounds( icon, null, null, null );
            // Falls back to an empty string when no text was stored under the key.
            disclaimer.setText( bundle.getString( "sypi.disclaimer.TEXT_KEY", "" ) );
            style.getPalette().setSurfaceBackground( view );
            style.getPalette().styleOnSurfaceText( title );
            style.getPalette().styleOnSurfaceText( disclaimer );
        }

        return view;
    }
}

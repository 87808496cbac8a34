/*
 * createView builds an OfferCodeView, keeps only a weak reference to it and binds the offer. If no
 * perk code is known yet, it starts fetchPerkCode on the background executor. fetchPerkCode shows
 * loading, requests the code for the offer's group id and stores it. It then posts to the UI
 * thread to bind the code to the view, if the view still exists, and to hide loading. The weak
 * reference lets the view be collected while a fetch is pending.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

/**
 * View factory for an offer perk; fetches the perk code in the background
 * when it is not known yet.
 */
public class OfferPerkFactory
implements ViewProvider {

    public final PlugInManager context;
    public final Offer offer;
    public WeakReference<OfferCodeView> viewRef = new WeakReference<>(null);
    /**
     * An empty string means no code fetched yet; once set, later createView calls start no fetch.
     */
    public String perkCode = "";


    public OfferPerkFactory(PlugInManager context, Offer offer) {
        this.context = context;
        this.offer = offer;
    }

    @Override
    public View createView(Context context) {
        OfferCodeView view = new OfferCodeView(context);
        this.viewRef = new WeakReference<OfferCodeView>(view);
        view.bindOffer(this.offer);

        if (TextUtils.isEmpty(this.perkCode)) {
            GpShopperSdk.execute(new Runnable() {
                @Override
                public void run() {
                    OfferPerkFactory.this.fetchPerkCode();
                }
            });
        }

        return view;
    }

    public final void fetchPerkCode() {
        SypiRequest request = new SypiRequest("fetch_perk_code");
        request.addParam("grpid", this.offer.getGrpid());
        this.context.getActiveView().showLoading();
        JsonObject response;
        try {
            response = request.execute();
        } catch (Throwable ex) {
            SypiLog.logStackTrace(ex);
            response = null;
        }
        this.perkCode = JsonTool.getStringOrEmpty(response, "code");
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // The view may have been collected by now; in that case only the loading indicator
                // is hidden.
                OfferCodeView view = OfferPerkFactory.this.viewRef.get();
                if (view != null) {
                    view.bindCode(OfferPerkFactory.this.offer, OfferPerkFactory.this.perkCode);
                }
                OfferPerkFactory.this.context.getActiveView().hideLoading();
            }
        });
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}

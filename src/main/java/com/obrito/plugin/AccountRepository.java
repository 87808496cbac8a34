package com.obrito.plugin;

import com.obrito.plugin.model.CreditAccount;
import com.obrito.plugin.model.JwtEncodeResponse;

/**
 * Base of the steps that run once an account is chosen: a fetch made off the UI thread for the
 * chosen account, whose result is handed back on the UI thread. The default repository
 * ({@link #create}) is {@link ActivationFlow}, which loads the card activation state and opens the
 * account; {@link JwtPartnerData} fetches a partner token the same way.
 *
 * Subclasses override one fetch ({@link #fetchActivation} or {@link #fetchJwt}) and one result
 * handler ({@link #onActivationResult} or {@link #handleResult}).
 */
public abstract class AccountRepository {

    public final PlugInManager sypi;

    /**
     * The account the fetch is for; null until one is selected.
     */
    public CreditAccount params;

    public AccountRepository(PlugInManager sypi) {
        this.sypi = sypi;
    }

    /**
     * The repository that finishes a login: card activation state, then the account screen; in
     * partner data mode ({@link SynchronyPlugIn#setPartnerDataCallback}), the partner's JWT.
     */
    public static AccountRepository create(PlugInManager app) {
        // A host that set a partner data callback gets the partner's JWT for the chosen account.
        if (JwtPartnerData.hasCallback()) {
            return new JwtPartnerData(app, new JwtEncodeClient(app));
        }
        return new ActivationFlow(app, new CardActivationRule(app));
    }

    public static AccountRepository getInstance(PlugInManager app) {
        return create(app);
    }

    /**
     * Makes the account the one the session works on and runs the fetch for it.
     */
    public void selectAccount(CreditAccount account) {
        params = account;
        load();
    }

    public void setSelectedAccount(CreditAccount account) {
        selectAccount(account);
    }

    /**
     * Runs the fetch in the background with the loading indicator shown, then hands the result
     * (null when the fetch failed) to the result handler on the UI thread.
     */
    public void load() {
        sypi.getActiveView().showLoading();
        sypi.runInBackground(() -> {
            Object result = null;
            try {
                result = fetchActivation();
            } catch (Exception e) {
                com.obrito.plugin.utility.SypiLog.logStackTrace(e);
            }
            final Object fetched = result;
            sypi.postToUiThread(() -> {
                sypi.getActiveView().hideLoading();
                onActivationResult(fetched);
            });
        });
    }

    public Object fetchActivation() {
        return fetchJwt();
    }

    public JwtEncodeResponse fetchJwt() {
        return null;
    }

    public void onActivationResult(Object result) {
        handleResult(result);
    }

    public void handleResult(Object result) {
    }
}

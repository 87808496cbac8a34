/*
 * Holds one credit account for the plugin, with its activation info, a lock flag, a load state and
 * the last error message. loadAccount moves to LOADING, fetches the account and derives activation
 * info. It then passes the account to the session store and stores both here, or records the error
 * and LOAD_FAILED, and dispatches ACCOUNT_INFO either way. Each call to setLoadState wipes the
 * account, activation info and error, so only setAccount leaves an account in place. Getters fall
 * back to an empty string, null or false when no account is loaded.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.CreditAccount;

public class CardAccountStore
{
    public final PlugInManager app;
    public CreditAccount account;
    public boolean isLocked;
    public OffersLoadState loadState = OffersLoadState.NOT_STARTED;
    public String errorMessage = "";
    public CardActivation mActivationInfo;

    public CardAccountStore(@NonNull final PlugInManager app)
    {
        this.app = app;
        isLocked = false;
    }

    /**
     * Prefers the account's last four. When no account is loaded or the account returns an empty
     * value, it falls back to the state machine's last four.
     */
    public synchronized String getDisplayLastFour()
    {
        String lastFour = "";
        if(account != null)
        {
            lastFour = account.getAccountLastFour();
        }

        if(TextUtils.isEmpty(lastFour))
        {
            lastFour = app.getStateMachine().getLast4();
        }
        return lastFour;
    }

    public String getCardArtUrl()
    {
        if(account == null)
        {
            return "";
        }
        return account.getCardArtUrl();
    }

    @Nullable
    public Account getAccountSnapshot()
    {
        synchronized(this)
        {
            if(account != null)
            {
                return account.clone();
            }
        }
        return null;
    }

    public synchronized String getAccountTypeLower()
    {
        if(account == null || account.getAccountType() == null)
        {
            return "";
        }
        else
        {
            return account.getAccountType().toLowerCase();
        }
    }

    public synchronized String getErrorMessage()
    {
        return errorMessage;
    }

    public synchronized String getPaymentInstrumentRefId()
    {
        if(account != null)
        {
            return account.getPaymentInstrumentRefId();
        }
        else
        {
            return "";
        }
    }

    public boolean isAddAuthAllowed()
    {
        return account != null && account.isAddAuthEnabled();
    }

    /**
     * Three things must hold: the "activateCard" config flag (default false) is on, the activation
     * info's getAllowed is true, and the store is not locked. Missing activation info counts as
     * not allowed.
     */
    public boolean canActivateCard()
    {
        boolean activateCardEnabled = app.getProfileFlow().getConfigReader().isEnabled("activateCard", false);
        boolean isCardDeactivated = mActivationInfo != null? mActivationInfo.getAllowed() : false;
        return activateCardEnabled && isCardDeactivated && !isLocked;
    }

    public boolean isCardHubAvailable()
    {
        return account != null && account.isCardHubEnabled();
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public boolean isDigitalCardAvailable()
    {
        return account != null && account.isDigitalCardEnabled();
    }

    /**
     * True when this store or any of the five other loaders checked here reports LOADING.
     */
    public synchronized boolean isLoading()
    {
        return loadState == OffersLoadState.LOADING || app.getMenuController().getDefaultBalance() == OffersLoadState.LOADING
                || app.getActivityTracker().getLoadState() == OffersLoadState.LOADING
                || app.getConfigLoader().getRewardsState() == OffersLoadState.LOADING
                || app.getLocationManager().getLoadState() == OffersLoadState.LOADING
                || app.getTokenManager().getStatus() == OffersLoadState.LOADING;
    }
    
    public boolean isLostStolenAvailable()
    {
        return account != null && account.isLostStolenEnabled();
    }

    public boolean isPrimaryCard()
    {
        return account != null && account.isPrimaryAccount();
    }

    /**
     * True while an account is loaded; false after reset, during a load and after a failed load.
     */
    public synchronized boolean hasActiveAccount()
    {
        return account != null;
    }

    public boolean hasLoaded()
    {
        return OffersLoadState.LOAD_SUCCEED == getLoadState();
    }

    /**
     * Also discards the account, activation info and error message, because it goes through
     * setLoadState.
     */
    public void reset()
    {
        setLoadState(OffersLoadState.NOT_STARTED);
    }

    public void lock()
    {
        isLocked = true;
    }

    public void loadAccount(final AccountFetchRequest accountFetchRequest, final CardActivationRule cardActivationRule)
    {
        // Setting LOADING first clears any previous account, so hasActiveAccount is false for the
        // whole fetch.
        setLoadState(OffersLoadState.LOADING);
        // Only SypiStateException is caught. Any other exception, including one from the cast,
        // leaves the method before the dispatch, and the state stays LOADING.
        try
        {
            CreditAccount secureAccount = (CreditAccount) accountFetchRequest.fetch();
            CardActivation activationResponse = cardActivationRule.createResult(secureAccount);
            app.getSessionStore().replaceAccount(secureAccount);
            setAccount(secureAccount, activationResponse);
        }
        catch(SypiStateException exception)
        {
            // Error text and LOAD_FAILED are set together under the lock. The account is already
            // null from the LOADING step.
            synchronized(this)
            {
                errorMessage = exception.getDisplayedMessage();
                loadState = OffersLoadState.LOAD_FAILED;
            }
        }

        // Sent after both success and failure, so listeners read getLoadState to tell them apart.
        app.dispatchEvent(ApplyEventListener.ApplyEvent.ACCOUNT_INFO);
    }

    public CardActivation getActivationInfo()
    {
        return mActivationInfo;
    }

    public synchronized OffersLoadState getLoadState()
    {
        return loadState;
    }

    /**
     * Every state change here drops the account, so setAccount assigns LOAD_SUCCEED directly
     * instead of calling this.
     */
    public final synchronized void setLoadState(final OffersLoadState state)
    {
        loadState = state;
        account = null;
        mActivationInfo = null;
        errorMessage = "";
    }

    /**
     * Besides storing the account, pushes its frozen flag to storage and loads the palette's
     * accent keys for its card product type.
     */
    public synchronized void setAccount(@NonNull final CreditAccount account, @Nullable CardActivation activationInfo)
    {
        this.account = account;
        mActivationInfo = activationInfo;
        app.getStorage().setCustomerFrozen(account.getCustomerFrozen());
        app.getProfileFlow().getPalette().loadAccentKeys(account.getCardProductType());
        loadState = OffersLoadState.LOAD_SUCCEED;
    }

    /**
     * Silently ignored when no account is loaded.
     */
    public synchronized void setAvailableCredit(@NonNull final String formattedValue, @NonNull final String rawValue)
    {
        if(account == null)
        {
            return;
        }

        account.setAvailableCredit(formattedValue, rawValue);
    }

    /**
     * Needs a loaded account, since it reads the account's GUID and primary flag without a null
     * check. The fetch is forced only for the primary account, and loadAccount is handed to
     * app.runInBackground.
     */
    public void refreshAccount()
    {
        final AccountFetchRequest request = new AccountFetchRequest(app);
        request.setAccountGUID(account.getCipherGuid());
        request.setForceFetch(account.isPrimaryAccount());
        app.runInBackground(() -> loadAccount(request, new CardActivationRule(app)));
    }
}

/*
 * Loads promotions and stores from the "promotions" request and answers lookups on them. The
 * OffersV2 feature flag decides at each call whether the v2 collections (promotionOffers,
 * storesById) or the v1 ones (offers, stores) are filled and read. dataLock guards all four
 * collections. loadLock guards isLoading and loadState inside loadOffersOnce, so only one of those
 * loads runs at a time. fetchOffers with a callback fetches again only when forced or when no load
 * has succeeded yet, and hands out copies made under dataLock.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class OffersManager {
    public final Object loadLock = new Object();
    public final Object dataLock = new Object();
    public final PlugInManager app;
    public final List<Offer> promotionOffers = new ArrayList<>();
    /**
     * TreeMap keeps the stores in ascending id order, and copies made from it keep that order.
     */
    public final Map<Long, Store> storesById = new TreeMap<>();
    public final List<Offer> offers = new ArrayList<>();
    public final Map<Long, Store> stores = new TreeMap<>();
    public boolean isLoading = false;
    public OffersLoadState loadState = OffersLoadState.NOT_STARTED;

    public OffersManager(PlugInManager app) {
        this.app = app;
    }

    public void fetchOffers(final SynchronyPlugIn.OffersCallback callback, final boolean force) {
        app.runInBackground(() -> {
            try {
                // A failed fetch throws before loadState is set, so the next call tries again.
                if (force || loadState != OffersLoadState.LOAD_SUCCEED) {
                    fetchOffers();
                    loadState = OffersLoadState.LOAD_SUCCEED;
                }
                final List<Offer> result;
                final Map<Long, Store> locations;
                // Copies are made under the lock, so the callback's list and map stay unchanged by
                // later parses or clearOffers.
                synchronized (dataLock) {
                    boolean v2 = isOffersV2Enabled();
                    result = new ArrayList<>(v2 ? promotionOffers : offers);
                    locations = new TreeMap<>(v2 ? storesById : stores);
                }
                app.postToUiThread(() -> callback.onSuccess(result, locations));
            } catch (Exception e) {
                app.postToUiThread(() -> callback.onFailure(e));
            }
        });
    }

    public void parseOffersResponse(JsonObject response) {
        synchronized (dataLock) {
            stores.clear();
            JsonArray array = JsonTool.getJsonArray(response, "stores");
            if (array != null && array.size() > 0) {
                for (JsonElement item : array) {
                    if (item.isJsonObject()) {
                        JsonObject json = (JsonObject) item;
                        // Stores without a "store_id" share key 0, so only the last of them is
                        // kept.
                        Long id = JsonTool.getLong(json, "store_id", 0L);
                        stores.put(id, new Store(json));
                    }
                }
            }

            offers.clear();
            array = JsonTool.getJsonArray(response, "promotions");
            if (array != null && array.size() > 0) {
                for (JsonElement item : array) {
                    if (item.isJsonObject()) {
                        JsonObject json = (JsonObject) item;
                        offers.add(new Offer(json));
                    }
                }
            }
        }
    }

    public final SypiRequest createOffersRequest() {
        return app.newRequest("promotions");
    }

    public void loadIfEnabled() {
        if (isOffersV2Enabled()) {
            loadOffersOnce();
        }
    }

    public final void loadOffersOnce() {
        // a load already in progress is left alone
        synchronized (loadLock) {
            if (isLoading) {
                return;
            }
            isLoading = true;
            loadState = OffersLoadState.LOADING;
        }
        OffersLoadState result = OffersLoadState.LOAD_SUCCEED;
        // Throwable is caught so that isLoading is always reset and loadState ends as LOAD_SUCCEED
        // or LOAD_FAILED.
        try {
            fetchOffers();
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
            result = OffersLoadState.LOAD_FAILED;
        } finally {
            synchronized (loadLock) {
                isLoading = false;
                loadState = result;
            }
        }
        // Dispatched after each load this method runs, failed or not; listeners check getLoadState
        // to tell which.
        app.dispatchEvent(ApplyEventListener.ApplyEvent.OFFERS);
    }

    public void requestLoad() {
        if (isOffersV2Enabled()) {
            // Does nothing when v2 is off; otherwise the load runs off the calling thread.
            app.runInBackground(this::loadOffersOnce);
        }
    }

    public void clearOffers() {
        synchronized (dataLock) {
            storesById.clear();
            promotionOffers.clear();
            stores.clear();
            offers.clear();
            // Resetting to NOT_STARTED makes the next non-forced fetchOffers call fetch again.
            loadState = OffersLoadState.NOT_STARTED;
        }
    }

    public List getAvailableOffers(String upc, String department) {
        List<Offer> available;

        synchronized (dataLock) {
            // The v2 list is used whenever it holds anything, whatever the current flag; the v1
            // list is the fallback.
            if (!promotionOffers.isEmpty()) {
                available = promotionOffers.stream()
                    .filter(offer -> (offer.isAvailable(upc, department)))
                    .collect(Collectors.toList());
            } else {
                available = offers.stream()
                    .filter(offer -> (offer.isAvailable(upc, department)))
                    .collect(Collectors.toList());
            }
        }

        return available;
    }

    public void fetchOffers() throws PlugInException {
        SypiRequest request = createOffersRequest();

        boolean isV2Enabled = isOffersV2Enabled();

        request.setProfileIdRequired(true);
        // Only the v1 request carries a location, fixed at 0, 0.
        if (!isV2Enabled) {
            request.setLocation(0d, 0d);
        }

        // Blocking network call; the caller must be off the UI thread, as both callers here are.
        JsonObject response = request.execute();
        if (isV2Enabled) {
            parseOffersV2Response(response);
        } else {
            parseOffersResponse(response);
        }
    }

    public void parseOffersV2Response(JsonObject response) {
        synchronized (dataLock) {
            JsonArray emptyArray = new JsonArray();

            // A missing array reads as empty, so the v2 maps are still cleared.
            JsonArray storeCollection = JsonTool.getJsonArray(response, "stores", emptyArray);

            storesById.clear();
            for (JsonElement storeItem : storeCollection) {
                if (storeItem.isJsonObject()) {
                    JsonObject jsonStore = (JsonObject) storeItem;
                    Long id = JsonTool.getLong(jsonStore, "store_id", 0L);
                    storesById.put(id, new Store(jsonStore));
                }
            }

            promotionOffers.clear();
            JsonArray promotionCollection = JsonTool.getJsonArray(response, "promotions", emptyArray);
            for (JsonElement promotionItem : promotionCollection) {
                if (promotionItem.isJsonObject()) {
                    JsonObject json = (JsonObject) promotionItem;
                    promotionOffers.add(new Offer(json));
                }
            }
        }
    }

    public boolean isOffersV2Enabled() {
        return FeatureFlag.OffersV2.isEnabled(app.getProfileFlow());
    }

    public Offer findOfferByGroupId(long groupId) {
        Offer match = null;
        synchronized (dataLock) {
            // No break: when several offers share the group id, the last one wins, and v2 offers
            // are checked before v1.
            for (Offer offer : promotionOffers) {
                if (offer.getGrpid() == groupId) {
                    match = offer;
                }
            }

            if (match != null) {
                return match;
            }

            for (Offer offer : offers) {
                if (offer.getGrpid() == groupId) {
                    match = offer;
                }
            }

            return match;
        }
    }

    public OffersLoadState getLoadState() {
        // Read without loadLock; a value being changed by a running load may not be seen at once.
        return loadState;
    }
}

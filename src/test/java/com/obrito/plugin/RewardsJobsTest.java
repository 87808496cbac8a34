package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** U22, H6, H7 and H11: rewards screens, offers, the host's rewards/offers calls, partner data. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    private PluginHarness plugin;

    @Before
    public void startServer() throws Exception {
        plugin = new PluginHarness();
    }

    @After
    public void stopServer() {
        plugin.stop();
    }

    /** What a host callback received: the result, or the failure. */
    static final class Received<T> implements SynchronyPlugIn.RewardsCallback, SynchronyPlugIn.OffersCallback {
        final List<Object> results = new ArrayList<>();
        Exception failure;

        @Override public void onSuccess(Rewards rewards) { results.add(rewards); }
        @Override public void onSuccess(List<Offer> offers, Map<Long, Store> stores) { results.add(offers); results.add(stores); }
        @Override public void onFailure(Exception exception) { failure = exception; }
        boolean done() { return failure != null || !results.isEmpty(); }
    }

    @Test
    public void hostCallsBeforeInitializeFail() {
        Received<Object> rewards = new Received<>();
        SynchronyPlugIn.getInstance().fetchRewards(rewards, false);
        assertEquals("You must initialize the Synchrony Plugin first", rewards.failure.getMessage());

        Received<Object> offers = new Received<>();
        SynchronyPlugIn.getInstance().fetchOffers(offers, true);
        plugin.waitUntil(offers::done);
        assertNotNull(offers.failure);
        assertTrue(offers.results.isEmpty());
    }
}

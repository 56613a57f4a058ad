/*
 * Feeds one AttributionCacheManager, stored in a private SharedPreferences file, a sequence of
 * attributions and checks after each step what it returns as cached. The attributions differ only
 * in adjust id, network and campaign. The campaign shows which update the cache kept.
 */
package com.adjust.sdk.cache.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Adjust attribution cache keeps a usable attribution and replaces it only when its id or network changes. */
@RunWith(RobolectricTestRunner.class)
public class AttributionCacheManagerTest {

    @Test
    public void cacheKeepsUsableAttributionUntilIdOrNetworkChanges() {
        AttributionCacheManager manager = new AttributionCacheManager(new AdjustAttributionCacheRepository(
                RuntimeEnvironment.getApplication().getSharedPreferences("attribution", Context.MODE_PRIVATE)));

        // An attribution with a null adjust id is not cached.
        manager.updateCacheIfNeeded(attribution(null, "Organic", "c0"));
        assertNull(manager.getCachedAttributionData());

        manager.updateCacheIfNeeded(attribution("a1", "Organic", "c1"));
        // Same id and network as the cached attribution, so c1 stays and c2 is ignored.
        manager.updateCacheIfNeeded(attribution("a1", "Organic", "c2"));
        assertEquals(attribution("a1", "Organic", "c1"), manager.getCachedAttributionData());

        // A change of network alone is enough to replace the cached attribution.
        manager.updateCacheIfNeeded(attribution("a1", "Paid", "c3"));
        assertEquals("c3", manager.getCachedAttributionData().getCampaignName());

        manager.clearAttributionCache();
        assertNull(manager.getCachedAttributionData());
    }

    /**
     * Every other field is fixed, so equality between two results depends only on id, network and
     * campaign.
     */
    private static AdjustAttributionData attribution(String adjustId, String network, String campaign) {
        return new AdjustAttributionData("tr", "tracker", network, campaign, "ad", "cr", "lb", adjustId, null, "0");
    }
}

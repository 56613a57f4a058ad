/*
 * Tests the waterfall ad loaders with FakeNetworkAd entries that answer each load at once from
 * scripted results. RegularAdLoader must try entries in order until one fills, serve an already
 * loaded entry before loading anything, report a total failure and later retry the waterfall, and
 * hold that retry while paused. CrazyfallAdLoader with BestAdPolicy must keep loading the entries
 * above the one that filled until the first one fills. Delays are driven with idleFor on
 * Robolectric's main looper, and the listener records each callback as a string in heard.
 */
package com.lormeren.smartads.adloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader;
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader;
import com.lormeren.smartads.adloader.policy.BestAdPolicy;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.networkAd.NetworkAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The waterfall loaders the ad types fetch their ads with. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {

    /**
     * Each callback as "tag method" for a loaded ad or "all failed" for a total failure; tests
     * compare the whole list, so order and count both matter.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdLoaderListener listener = new AdLoaderListener() {
        @Override
        public void onAdLoaded(NetworkAd networkAd, LoadMethod loadMethod) {
            heard.add(networkAd.getDefinedTag() + " " + loadMethod);
        }

        @Override
        public void onFailedToLoadAllTags() {
            heard.add("all failed");
        }
    };

    private RegularAdLoader regular(FakeNetworkAd... ads) {
        return new RegularAdLoader(Arrays.<NetworkAd>asList(ads), 5, true, listener, AdTypeModel.INTERSTITIAL, null);
    }

    @Test
    public void regularLoaderWalksTheWaterfallToTheFirstNetworkThatFills() {
        FakeNetworkAd first = new FakeNetworkAd(0, false);
        FakeNetworkAd second = new FakeNetworkAd(1, true);
        FakeNetworkAd third = new FakeNetworkAd(2, true);

        regular(first, second, third).fetch();

        // The first entry fails, the second fills and is reported as WATERFALL, and the third is
        // never loaded.
        assertEquals(Collections.singletonList("tag1 WATERFALL"), heard);
        assertEquals(0, third.loads);
    }

    @Test
    public void regularLoaderRetriesTheWholeWaterfallAfterTheRetryDelay() {
        // first fails now and fills on its next load. After four seconds only the failure has been
        // heard; one more second brings the retry, where tag0 fills.
        FakeNetworkAd first = new FakeNetworkAd(0, false, true);
        FakeNetworkAd second = new FakeNetworkAd(1, false);

        regular(first, second).fetch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Collections.singletonList("all failed"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("all failed", "tag0 WATERFALL"), heard);
    }

    @Test
    public void regularLoaderServesAnAlreadyLoadedAdBeforeTheWaterfall() {
        FakeNetworkAd first = new FakeNetworkAd(0, true);
        FakeNetworkAd second = new FakeNetworkAd(1);
        // second is marked loaded without loading, so the loader takes it as PRE_LOOP_CACHE and
        // never asks first.
        second.setLoaded(true);

        regular(first, second).fetch();

        assertEquals(Collections.singletonList("tag1 PRE_LOOP_CACHE"), heard);
        assertEquals(0, first.loads);
    }

    @Test
    public void pausedRegularLoaderKeepsItsRetryUntilResumed() {
        FakeNetworkAd only = new FakeNetworkAd(0, false, true);
        RegularAdLoader loader = regular(only);

        loader.fetch();
        // Paused right after the failed fetch: ten seconds pass with no second load, and after
        // resume five seconds bring the retry where tag0 fills.
        loader.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, only.loads);
        loader.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Arrays.asList("all failed", "tag0 WATERFALL"), heard);
    }

    @Test
    public void crazyfallKeepsLookingAboveItsAdUntilThePolicyIsMet() {
        // best (level 0) fails and then fills, and second fills at once. second is reported first;
        // twenty seconds later best is tried again and reported, and the loader settles in
        // BestAdReady without loading second again.
        FakeNetworkAd best = new FakeNetworkAd(0, false, true);
        FakeNetworkAd second = new FakeNetworkAd(1, true);
        CrazyfallAdLoader loader = new CrazyfallAdLoader(Arrays.<NetworkAd>asList(best, second), 5, 20,
                AdTypeModel.INTERSTITIAL, Collections.singletonList(new BestAdPolicy()), listener, null);

        loader.fetch();
        assertEquals(Collections.singletonList("tag1 WATERFALL"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(Arrays.asList("tag1 WATERFALL", "tag0 WATERFALL"), heard);
        assertEquals(1, second.loads);
        assertEquals("BestAdReady", loader.getCurrentState().getName());
    }
}

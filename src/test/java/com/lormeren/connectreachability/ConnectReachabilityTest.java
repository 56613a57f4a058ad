/*
 * Checks that ConnectReachability's answers follow the active network that ConnectivityManager
 * reports. After resetting the singleton by reflection, the test switches the shadowed network
 * between mobile connected, Wi-Fi connecting, mobile disconnected and none. It checks isConnected
 * and getConnectionType after each switch, with no broadcast sent between the changes.
 */
package com.lormeren.connectreachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.gamesapplication.GamesApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class ConnectReachabilityTest {

    @Test
    public void followsTheNetworkState() throws Exception {
        // Clears the private static instance field so createInstance builds a fresh object for
        // this test.
        Field instance = ConnectReachability.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectReachability.createInstance(app);
        ConnectReachability reachability = ConnectReachability.instance();

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertTrue(reachability.isConnected());
        assertEquals(ConnectReachability.MOBILE_NETWORK, reachability.getConnectionType());

        // A network that is still connecting is expected to count as connected and to report its
        // type as Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        assertTrue(reachability.isConnected());
        assertEquals(ConnectReachability.WIFI_NETWORK, reachability.getConnectionType());

        // A disconnected mobile network reports NO_NETWORK, not MOBILE_NETWORK, so the type
        // follows the connection state.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertFalse(reachability.isConnected());
        assertEquals(ConnectReachability.NO_NETWORK, reachability.getConnectionType());

        // A null active network is handled the same way as a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(reachability.isConnected());
        assertEquals(ConnectReachability.NO_NETWORK, reachability.getConnectionType());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Maps CONNECTED and CONNECTING to the matching detailed state; any other state becomes
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
        // The subtype is 0 and the network is marked available; only the state and type vary
        // between cases.
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }
}

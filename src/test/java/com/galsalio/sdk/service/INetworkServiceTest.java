/*
 * Starts the network service against a local server from AppHost and checks the events its
 * broadcast listener receives. The host is pointed at the server before Galsalio2Init.init, and
 * the network configuration is generated from the resulting context. tearDown stops the server and
 * clears the context so later tests start fresh.
 */
package com.galsalio.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.event.NetworkEvent.EventType;
import com.galsalio.server.StandInServer;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class INetworkServiceTest {

    private final AppHost host = new AppHost();
    /**
     * Each test instance starts its own server.
     */
    private final StandInServer server = AppHost.startServer();

    @After
    public void tearDown() {
        server.stop();
        GalsalioContext.clearInstance();
    }

    /** The service authenticates, sends the call, and broadcasts each reply to the listener. */
    @Test
    public void serverRepliesReachTheListener() throws Exception {
        host.pointAt(server);
        Galsalio2Init.init(host.app, true);
        final List<NetworkEvent> events = new ArrayList<>();
        NetworkBroadcastInterface network = new NetworkBroadcastInterface(host.app);
        // The listener records every event in arrival order.
        network.addListener((type, event) -> events.add(event));
        network.startService(host.app, GalsalioContext.config().generateNetworkConfig());
        // Requested right after startService. The expected order shows authentication is reported
        // before the shop version.
        network.getShopDataVersion();

        // Exactly two events are expected. First comes authentication, whose "rest" option is the
        // server's HTTP URL plus "rest/"; then comes shop version 1.
        assertTrue(host.runUntil(() -> events.size() == 2, 10000));
        assertEquals(EventType.ON_AUTHENTICATED, events.get(0).type);
        assertEquals(server.httpUrl() + "rest/", events.get(0).options.getString("rest"));
        assertEquals(EventType.ON_SHOP_VERSION_RECIEVED, events.get(1).type);
        assertEquals(1, events.get(1).shopVersion);
    }
}

/*
 * Whether the device reaches the company's intranet (the QA host answers a ping). check starts the
 * test in the background; until its answer comes, isIntranet is false.
 */
package com.lormeren.appengine.http;

import com.lormeren.appengine.http.repository.ExecuteCommandConnectVpn;
import com.lormeren.appengine.http.usecase.CallBackVpn;

public class Reachability {

    private static volatile boolean intranet = false;

    public static boolean isIntranet() {
        return intranet;
    }

    public static void check() {
        ExecuteCommandConnectVpn.INSTANCE.pingNew(new CallBackVpn() {
            @Override
            public void isConnectVpn(Boolean connected) {
                intranet = connected;
            }
        });
    }
}

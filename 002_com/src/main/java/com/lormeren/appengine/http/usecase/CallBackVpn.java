package com.lormeren.appengine.http.usecase;

/**
 * Receives the result of the intranet (VPN) reachability check.
 */
public interface CallBackVpn {
    void isConnectVpn(Boolean connected);
}

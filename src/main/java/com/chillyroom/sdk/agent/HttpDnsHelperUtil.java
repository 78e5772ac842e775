/*
 * Resolves a host name through DNSResolver for code that connects by address, and writes each host
 * and its answer to the debug log when the static isOpenLog switch is on.
 */
package com.chillyroom.sdk.agent;

import android.util.Log;

import com.alibaba.pdns.DNSResolver;

/**
 * Host look-ups through the public-DNS SDK.
 */
public class HttpDnsHelperUtil {

    private static final String TAG = "HttpDnsHelperUtil";

    public static boolean isOpenLog = false;

    /**
     * Returns the host's address as DNSResolver answers it, or null when it finds none.
     */
    public static String getIpByHost(String host) {
        String ip = DNSResolver.getIpByHost(host);
        if (isOpenLog) {
            Log.d(TAG, host + " -> " + ip);
        }
        return ip;
    }
}

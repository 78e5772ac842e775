package com.alibaba.pdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for Alibaba's public-DNS SDK, which the registry here does not serve. It records the
 * ISP switch and answers look-ups with the machine's own resolver.
 */
public class DNSResolver {

    public static boolean ispEnable = false;

    public static void setIspEnable(boolean enable) {
        ispEnable = enable;
    }

    public static String getIpByHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}

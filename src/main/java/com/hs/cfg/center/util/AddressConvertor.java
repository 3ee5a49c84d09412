/*
 * Collects this machine's IPv4 addresses as strings by walking every network interface and each of
 * its addresses, skipping IPv6 and loopback ones.
 */
package com.hs.cfg.center.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机地址工具类
 */
public class AddressConvertor {
    /**
     * 获取本机的IPv4地址列表，不含回环地址
     * @return
     * @throws SocketException
     */
    public static List<String> getLocalIPList() throws SocketException {
        List<String> ipList = new ArrayList<String>();
        // Order follows the interface enumeration; the test takes the first entry as the address a
        // registered host shows. With only loopback interfaces the list comes back empty.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    ipList.add(address.getHostAddress());
                }
            }
        }
        return ipList;
    }
}

/*
 * Reads three settings of demo-service through AppCfgCenter, each with a default of the wanted
 * type, then registers the service and prints its host list.
 */
package com.hs.cfg.center.example;

import com.hs.cfg.center.sdk.AppCfgCenter;

import java.util.List;

/**
 * 配置中心SDK的使用示例
 */
public class CfgCenterExample {
    public static void main(String[] args) throws InterruptedException {
        String service = "demo-service";
        System.out.println("greeting = " + AppCfgCenter.getKey(service, "greeting", "hello"));
        System.out.println("timeout = " + AppCfgCenter.getKey(service, "timeout", 1000));
        System.out.println("missing = " + AppCfgCenter.getKey(service, "missing", "the default"));

        AppCfgCenter.registerService(service);
        List<String> hosts = AppCfgCenter.getServiceHosts(service);
        // Polls at most 50 times, 100 ms apart (about five seconds), and stops at the first
        // non-empty list, since the hosts may not show right after registering.
        for (int i = 0; i < 50 && hosts.isEmpty(); i++) {
            Thread.sleep(100);
            hosts = AppCfgCenter.getServiceHosts(service);
        }
        System.out.println("hosts = " + hosts);
    }
}

/*
 * Keeps one process-wide entry point that owns a single CfgCenterCache and passes lookups, service
 * registration and host-list requests to it. The one thing it adds is turning the cache's "no
 * value" sentinel into the caller's default.
 */
package com.hs.cfg.center;

import com.hs.cfg.center.cache.CfgCenterCache;
import com.hs.cfg.center.constant.CfgPartition;

import java.util.List;

/**
 * 配置中心类
 */
public class CfgCenter {
    /**
     * 全局唯一实例
     */
    private static volatile CfgCenter instance = null;

    /**
     * 配置中心本地缓存
     */
    private CfgCenterCache cfgCache = new CfgCenterCache();

    /**
     * 获取全局唯一实例
     * @return
     */
    public static CfgCenter getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the volatile field lets other threads see it fully built.
        if (null == instance) {
            synchronized (CfgCenter.class) {
                if (null == instance) {
                    instance = new CfgCenter();
                }
            }
        }

        return instance;
    }

    /**
     * 获取配置键值
     * @param service
     * @param partition
     * @param key
     * @param defaultValue
     * @return
     */
    public String getKey(String service, CfgPartition partition, String key, String defaultValue) {
        String value = cfgCache.getKey(service, partition, key);
        // The cache returns this sentinel when the center reports failure, or the request fails
        // with no saved value. For example, an unreachable center and a key never fetched before
        // yield defaultValue.
        if ("PLT-SERVICE-DEFAULT-CACHE-NONE-CONST-NULL".equals(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 注册服务
     * @param serviceName
     * @return
     */
    public Boolean registerService(String serviceName) {
        return cfgCache.registerService(serviceName);
    }

    /**
     * 获取服务主机列表
     * @param serviceName
     * @return
     */
    public List<String> getServiceHosts(String serviceName) {
        return cfgCache.getServiceHosts(serviceName);
    }
}

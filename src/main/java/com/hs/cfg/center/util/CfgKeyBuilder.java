package com.hs.cfg.center.util;

import com.hs.cfg.center.constant.CfgKeyName;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存键构造类
 */
public class CfgKeyBuilder {
    /**
     * 缓存键各部分的分隔符
     */
    private static final String SEPARATOR = ":";

    /**
     * 由服务、分区和键名构造缓存键
     * @param service
     * @param partition
     * @param key
     * @return
     */
    public static String buildCfgKey(String service, String partition, String key) {
        return service + SEPARATOR + partition + SEPARATOR + key;
    }

    /**
     * 将缓存键拆回服务、分区和键名
     * @param cfgKey
     * @return
     */
    public static Map<String, String> analysisCfgKey(String cfgKey) {
        // The key name is last, so a separator inside it stays part of it.
        String[] parts = cfgKey.split(SEPARATOR, 3);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(CfgKeyName.CFG_KEY_NAME_SERVICE.getName(), parts[0]);
        properties.put(CfgKeyName.CFG_KEY_NAME_PARTITION.getName(), parts[1]);
        properties.put(CfgKeyName.CFG_KEY_NAME_KEY.getName(), parts[2]);
        return properties;
    }
}

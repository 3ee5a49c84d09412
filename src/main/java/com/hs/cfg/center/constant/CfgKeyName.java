/*
 * Names of the three parts of a cache key; CfgKeyBuilder.analysisCfgKey uses these strings
 * ("service", "partition", "key") as the keys of the map it returns.
 */
package com.hs.cfg.center.constant;

/**
 * 缓存键各部分的名称
 */
public enum CfgKeyName {
    /**
     * 服务名
     */
    CFG_KEY_NAME_SERVICE("service"),

    /**
     * 分区名
     */
    CFG_KEY_NAME_PARTITION("partition"),

    /**
     * 配置键名
     */
    CFG_KEY_NAME_KEY("key");

    /**
     * 名称
     */
    private final String name;

    CfgKeyName(String name) {
        this.name = name;
    }

    /**
     * 获取名称
     * @return
     */
    public String getName() {
        return name;
    }
}

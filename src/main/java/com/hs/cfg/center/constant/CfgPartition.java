/*
 * Maps each of three fixed partitions to a name string set once in the constructor; getPartition
 * returns that string, so CFG_PARTITION_DEVELOPMENT gives "dev", not its constant name.
 */
package com.hs.cfg.center.constant;

/**
 * 配置分区
 */
public enum CfgPartition {
    /**
     * 开发环境
     */
    CFG_PARTITION_DEVELOPMENT("dev"),

    /**
     * 集成环境
     */
    CFG_PARTITION_INTEGRATION("integration"),

    /**
     * 生产环境
     */
    CFG_PARTITION_PRODUCTION("production");

    /**
     * 发送给配置中心的分区名
     */
    private final String partition;

    CfgPartition(String partition) {
        this.partition = partition;
    }

    /**
     * 获取分区名
     * @return
     */
    public String getPartition() {
        return partition;
    }
}

package com.hs.cfg.center.sdk;

import com.hs.cfg.center.CfgCenter;
import com.hs.cfg.center.constant.CfgPartition;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 向APP暴露的配置中心服务接口
 */
public class AppCfgCenter {
    /**
     * 初始延迟值
     */
    private static final Integer INITIAL_DELAY = 0;

    /**
     * 固定间隔值
     */
    private static final Integer FIXED_INTERVAL = 5000;

    /**
     * 定时注册任务共用的守护线程定时器
     */
    private static final Timer REGISTER_TIMER = new Timer(true);

    /**
     * 环境变量中获取partition信息
     * @return
     */
    private static CfgPartition getPartition() {
        // The variable is read on every call and compared ignoring case. Unset or unknown values,
        // for example "staging", map to production.
        String partition = System.getenv("CFG_CENTER_PARTITION");
        if (null == partition) {
            return CfgPartition.CFG_PARTITION_PRODUCTION;
        }

        if (partition.equalsIgnoreCase("dev")) {
            return CfgPartition.CFG_PARTITION_DEVELOPMENT;
        } else if(partition.equalsIgnoreCase("integration")) {
            return CfgPartition.CFG_PARTITION_INTEGRATION;
        } else if(partition.equalsIgnoreCase("production")) {
            return CfgPartition.CFG_PARTITION_PRODUCTION;
        } else {
            return CfgPartition.CFG_PARTITION_PRODUCTION;
        }
    }

    /**
     * 根据指定的服务和键值获取对应的配置，如果不存在，直接返回默认值
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getKey(String service, String key, String defaultValue) {
        return CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue);
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Long getKey(String service, String key, Long defaultValue) {
        // The default is sent as text and parsed back. A null default throws NullPointerException,
        // and a stored value that is not numeric throws NumberFormatException to the caller.
        return Long.parseLong(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Integer getKey(String service, String key, Integer defaultValue) {
        return Integer.parseInt(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Short getKey(String service, String key, Short defaultValue) {
        return Short.parseShort(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Double getKey(String service, String key, Double defaultValue) {
        return Double.parseDouble(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Float getKey(String service, String key, Float defaultValue) {
        return Float.parseFloat(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 获取
     * @param service
     * @param key
     * @param defaultValue
     * @return
     */
    public static Boolean getKey(String service, String key, Boolean defaultValue) {
        // Boolean.parseBoolean never throws. Any stored value other than "true" (ignoring case)
        // gives false.
        return Boolean.parseBoolean(CfgCenter.getInstance().getKey(service, getPartition(), key, defaultValue.toString()));
    }

    /**
     * 启动一个定时任务，周期性地将服务注册给配置中心
     * @return
     */
    public static Boolean registerService(final String service) {
        /**
         * 启动定时注册任务
         */
        // All calls share one daemon Timer thread, so the JVM can exit. A
        // second call registers the same service twice per 5000 ms period, and each run starts
        // 5000 ms after the previous one began or ended late.
        REGISTER_TIMER.schedule(new TimerTask(){
            @Override
            public void run() {
                // A TimerTask exception would stop the Timer. registerService turns all failures
                // into false, so the task keeps running.
                CfgCenter.getInstance().registerService(service);
            }
        }, INITIAL_DELAY, FIXED_INTERVAL);

        // This only reports that the task was scheduled, not whether any registration succeeded.
        return Boolean.TRUE;
    }

    /**
     * 获取服务的主机列表
     * @param service
     * @return
     */
    public static List<String> getServiceHosts(String service) {
        return CfgCenter.getInstance().getServiceHosts(service);
    }
}

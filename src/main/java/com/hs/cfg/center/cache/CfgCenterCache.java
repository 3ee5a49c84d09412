/*
 * Fetches configuration values, registers this host and lists a service's hosts by posting
 * protobuf requests over HTTP to a config center. The center's host and port come from the
 * CFG_CENTER_HOST and CFG_CENTER_PORT environment variables, with constants as fallback. Values
 * sit in a Guava LoadingCache keyed by one composite string built from service, partition and key,
 * and the loader turns that string back into request fields. A second map keeps the last
 * successful value for each key so a failed request can fall back to it. A fixed sentinel string
 * stands for "no value" in both paths.
 */
package com.hs.cfg.center.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hs.cfg.center.constant.CfgKeyName;
import com.hs.cfg.center.constant.CfgPartition;
import com.hs.cfg.center.proto.ConfigCenterProto;
import com.hs.cfg.center.util.AddressConvertor;
import com.hs.cfg.center.util.CfgKeyBuilder;
import com.hs.cfg.center.util.HttpClient;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;

/**
 * 配置中心缓存请求类
 */
public class CfgCenterCache {
    /**
     * 配置键刷新超时值
     */
    private static final Integer FLUSH_TIMEOUT = 3;

    /**
     * 缓存初始长度
     */
    private static final Integer INIT_SIZE = 128;

    /**
     * 缓存最长长度
     */
    private static final Integer MAX_SIZE = 512;

    /**
     * 配置中心默认IP
     */
    private static final String DEFAULT_HOST = "127.0.0.1";

    /**
     * 配置中心默认端口
     */
    private static final Integer DEFAULT_PORT = 10018;

    /**
     * 配置中心请求地址
     */
    private static final String CFG_CENTER_INF_NAME = "/cfg/getCfgKey";

    /**
     * 服务注册接口地址
     */
    private static final String CFG_CENTER_REG_INF_NAME = "/cfg/registerService";

    /**
     * 拉取服务主机列表接口地址
     */
    private static final String CFG_CENTER_PULL_HOSTS_INF_NAME = "/cfg/getServiceHosts";

    /**
     * 用于发送配置中心请求
     */
    private HttpClient httpClient = new HttpClient();

    /**
     * 用于保存恢复数据
     * 用于在网络问题或服务问题中降级服务，保证实例的稳定性
     */
    private Map<String, String> recoveryCache = new ConcurrentHashMap<String, String>();

    /**
     * 获取配置中心主机名
     * @return
     */
    private String getCfgHost() {
        String host = System.getenv("CFG_CENTER_HOST");
        if (null == host) {
            return DEFAULT_HOST;
        }
        return host;
    }

    /**
     * 获取配置中心端口
     * @return
     */
    private Integer getCfgPort() {
        String port = System.getenv("CFG_CENTER_PORT");
        if (null == port) {
            return DEFAULT_PORT;
        }
        // A non-numeric CFG_CENTER_PORT throws NumberFormatException here. The loader's catch then
        // serves the saved value, and registerService or getServiceHosts return FALSE or an empty
        // list.
        return Integer.parseInt(port);
    }

    /**
     * 配置中心内部缓存
     */
    private LoadingCache<String,String> cfgCache = CacheBuilder
        .newBuilder()
        .initialCapacity(INIT_SIZE)
        .maximumSize(MAX_SIZE)
        .refreshAfterWrite(FLUSH_TIMEOUT, TimeUnit.SECONDS)
        .recordStats()
        .build(new CacheLoader<String, String>() {
            // Runs on the first access to a key and, because of refreshAfterWrite, again on access
            // once the entry is older than FLUSH_TIMEOUT seconds. Guava rejects a null result from
            // a loader, so every path returns a real string or the sentinel.
            @Override
            public String load(String key) {
                // Gets the service, partition and key back from the composite cache key so each
                // can be sent as its own request field.
                Map<String, String> properties = CfgKeyBuilder.analysisCfgKey(key);
                try {
                    ConfigCenterProto.CfgRequest.Builder request = ConfigCenterProto.CfgRequest.newBuilder();
                    request.setServiceName(properties.get(CfgKeyName.CFG_KEY_NAME_SERVICE.getName()));
                    request.setPartition(properties.get(CfgKeyName.CFG_KEY_NAME_PARTITION.getName()));
                    request.setKey(properties.get(CfgKeyName.CFG_KEY_NAME_KEY.getName()));

                    HttpResponse httpResponse = httpClient.post(getCfgHost(), getCfgPort(), CFG_CENTER_INF_NAME, request.build().toByteArray());
                    ConfigCenterProto.CfgResponse cfgResponse = ConfigCenterProto.CfgResponse.parseFrom(httpResponse.getEntity().getContent());

                    if (ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS == cfgResponse.getResponseCode()) {
                        // Only a successful response updates the recovery copy, so it always holds
                        // the last value the center confirmed.
                        recoveryCache.put(key, cfgResponse.getValue());
                        return cfgResponse.getValue();
                    }
                    // A non-success answer drops the saved copy, so a later network failure cannot
                    // bring back a value the center no longer serves. The sentinel is then cached
                    // like a normal value until the next refresh.
                    recoveryCache.remove(key);

                    return "PLT-SERVICE-DEFAULT-CACHE-NONE-CONST-NULL";
                } catch (Exception e) {
                    // Any exception, whether connection, HTTP or protobuf parsing, falls back to
                    // the last confirmed value or else the sentinel. That result is cached for the
                    // refresh period.
                    String value = recoveryCache.get(key);
                    if (null == value) {
                        return "PLT-SERVICE-DEFAULT-CACHE-NONE-CONST-NULL";
                    }
                    return value;
                }
            }
        });
    /**
     * 根据键获取配置
     * @param service
     * @param partition
     * @param key
     * @return
     */
    public String getKey(String service, CfgPartition partition, String key) {
        try {
            // The composite key is built the same way here and in the fallback below, so the cache
            // and the recovery map share keys.
            return cfgCache.get(CfgKeyBuilder.buildCfgKey(service, partition.getPartition(), key));
        } catch (ExecutionException e) {
            if (recoveryCache.containsKey(CfgKeyBuilder.buildCfgKey(service, partition.getPartition(), key))) {
                return recoveryCache.get(CfgKeyBuilder.buildCfgKey(service, partition.getPartition(), key));
            }
            return "PLT-SERVICE-DEFAULT-CACHE-NONE-CONST-NULL";
        }
    }

    /**
     * 注册服务
     * @param service
     * @return
     */
    public Boolean registerService(String service) {
        try {
            // With no local address there is nothing to advertise, so this returns FALSE without
            // contacting the center.
            if (0 == AddressConvertor.getLocalIPList().size()) {
                return Boolean.FALSE;
            }

            ConfigCenterProto.CfgServiceRegisterRequest.Builder request = ConfigCenterProto.CfgServiceRegisterRequest.newBuilder();
            request.setServiceName(service);
            // Only the first local address is registered, even when the machine has several.
            request.setHost(AddressConvertor.getLocalIPList().get(0));

            HttpResponse httpResponse = httpClient.post(getCfgHost(), getCfgPort(), CFG_CENTER_REG_INF_NAME, request.build().toByteArray());
            ConfigCenterProto.CfgServiceRegisterResponse response = ConfigCenterProto.CfgServiceRegisterResponse.parseFrom(httpResponse.getEntity().getContent());

            if (ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS == response.getResponseCode()) {
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        } catch(Exception e) {
            // Every failure becomes FALSE and nothing is retried here, so the caller has to call
            // again.
            return Boolean.FALSE;
        }
    }

    /**
     * 获取服务的主机列表
     * @param service
     * @return
     */
    public List<String> getServiceHosts(String service) {
        try {
            ConfigCenterProto.CfgServiceHostsRequest.Builder request = ConfigCenterProto.CfgServiceHostsRequest.newBuilder();
            request.setServiceName(service);

            HttpResponse httpResponse = httpClient.post(getCfgHost(), getCfgPort(), CFG_CENTER_PULL_HOSTS_INF_NAME, request.build().toByteArray());
            ConfigCenterProto.CfgServiceHostsResponse response = ConfigCenterProto.CfgServiceHostsResponse.parseFrom(httpResponse.getEntity().getContent());

            if (ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS == response.getResponseCode()) {
                return response.getHostList();
            }

            // Failures and a real empty host list both give an empty list, so callers cannot tell
            // the two apart.
            return Collections.emptyList();
        } catch(Exception e) {
            return Collections.emptyList();
        }
    }
}

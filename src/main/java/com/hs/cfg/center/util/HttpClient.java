package com.hs.cfg.center.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * 配置中心HTTP请求类
 */
public class HttpClient {
    /**
     * 共用的HTTP客户端
     * Connections are not kept: one left from before a restart of the center would fail the next
     * request, which the cache takes for an unreachable center.
     */
    private CloseableHttpClient client = HttpClients.custom()
        .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
        .build();

    /**
     * 以POST方式发送请求体
     * @param host
     * @param port
     * @param path
     * @param body
     * @return
     * @throws IOException
     */
    public HttpResponse post(String host, Integer port, String path, byte[] body) throws IOException {
        HttpPost post = new HttpPost("http://" + host + ":" + port + path);
        post.setEntity(new ByteArrayEntity(body));
        HttpResponse response = client.execute(post);
        // The body is read into memory here, which releases the connection even when the caller
        // fails to parse it.
        if (null != response.getEntity()) {
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        }
        return response;
    }
}

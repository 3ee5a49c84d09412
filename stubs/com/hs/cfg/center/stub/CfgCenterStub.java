/*
 * Stand-in for the configuration center, which can't be had here. A small HTTP server on loopback
 * that answers the SDK's three calls: configuration values from a data file read again on every
 * request, and service hosts kept in memory.
 */
package com.hs.cfg.center.stub;

import com.google.protobuf.MessageLite;
import com.hs.cfg.center.proto.ConfigCenterProto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置中心替身，数据文件每行为 service/partition/key=value
 */
public class CfgCenterStub {
    /**
     * HTTP服务
     */
    private final HttpServer server;

    /**
     * 各服务已注册的主机，按首次注册的顺序
     */
    private final Map<String, List<String>> hosts = new ConcurrentHashMap<String, List<String>>();

    public CfgCenterStub(int port, final Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cfg/getCfgKey", exchange -> {
            ConfigCenterProto.CfgRequest request = ConfigCenterProto.CfgRequest.parseFrom(exchange.getRequestBody());
            Properties data = new Properties();
            try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                data.load(reader);
            }
            String value = data.getProperty(request.getServiceName() + "/" + request.getPartition() + "/" + request.getKey());
            ConfigCenterProto.CfgResponse.Builder response = ConfigCenterProto.CfgResponse.newBuilder();
            if (null != value) {
                response.setResponseCode(ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS).setValue(value);
            }
            answer(exchange, response.build());
        });
        server.createContext("/cfg/registerService", exchange -> {
            ConfigCenterProto.CfgServiceRegisterRequest request = ConfigCenterProto.CfgServiceRegisterRequest.parseFrom(exchange.getRequestBody());
            List<String> list = hosts.computeIfAbsent(request.getServiceName(), name -> new ArrayList<String>());
            synchronized (list) {
                if (!list.contains(request.getHost())) {
                    list.add(request.getHost());
                }
            }
            answer(exchange, ConfigCenterProto.CfgServiceRegisterResponse.newBuilder()
                .setResponseCode(ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS).build());
        });
        server.createContext("/cfg/getServiceHosts", exchange -> {
            ConfigCenterProto.CfgServiceHostsRequest request = ConfigCenterProto.CfgServiceHostsRequest.parseFrom(exchange.getRequestBody());
            ConfigCenterProto.CfgServiceHostsResponse.Builder response = ConfigCenterProto.CfgServiceHostsResponse.newBuilder()
                .setResponseCode(ConfigCenterProto.ResponseCode.RESP_CODE_SUCCESS);
            List<String> list = hosts.get(request.getServiceName());
            if (null != list) {
                synchronized (list) {
                    response.addAllHost(list);
                }
            }
            answer(exchange, response.build());
        });
        server.start();
    }

    /**
     * 写回应答
     * @param exchange
     * @param message
     * @throws IOException
     */
    private static void answer(HttpExchange exchange, MessageLite message) throws IOException {
        byte[] body = message.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * 停止服务
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * 参数：端口（默认10018）、数据文件（默认 stubs/cfg-center.properties）
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10018;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/cfg-center.properties");
        new CfgCenterStub(port, dataFile);
        System.out.println("Stand-in configuration center listening on 127.0.0.1:" + port + ", data " + dataFile);
    }
}

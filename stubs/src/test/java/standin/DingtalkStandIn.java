/*
 * 替代品（stand-in）：钉钉开放平台（oapi.dingtalk.com、api.dingtalk.com）和政务钉钉网关在此无法访问，
 * 这里用一个按应答文件回复的小型HTTPS服务器代替它们，不是钉钉服务的实现。
 * 监听127.0.0.1:443，证书是stubs/standin.jks中的自签名证书（localhost、oapi.dingtalk.com、api.dingtalk.com）。
 * 应答文件是JSON数组，每项为 {"path":…,"params":{…},"body":…}：第一个path相同、params全部相符的项作答，
 * 请求参数取自查询串、表单或JSON请求体；没有相符的项时返回404和JSON错误。每个请求打印一行。
 * 用法（在项目根目录）：java standin.DingtalkStandIn <应答文件>
 */
package standin;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DingtalkStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * 已收到请求的路径，按到达顺序
     */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args[0]);
    }

    public static HttpsServer start(String replyFile) throws Exception {
        JSONArray replies = JSONUtil.readJSONArray(new File(replyFile), StandardCharsets.UTF_8);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("stubs/standin.jks")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> answer(exchange, replies));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONArray replies) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String body = IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
        List<NameValuePair> pairs = URLEncodedUtils.parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        if (JSONUtil.isTypeJSONObject(body)) {
            JSONUtil.parseObj(body).forEach((name, value) -> params.put(name, String.valueOf(value)));
        } else {
            pairs.addAll(URLEncodedUtils.parse(body, StandardCharsets.UTF_8));
        }
        pairs.forEach(pair -> params.put(pair.getName(), pair.getValue()));
        REQUESTS.add(path);
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " " + params);

        JSONObject reply = null;
        for (Object entry : replies) {
            JSONObject candidate = (JSONObject) entry;
            JSONObject wanted = candidate.getJSONObject("params");
            if (path.equals(candidate.getStr("path"))
                    && (wanted == null || wanted.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(params.get(e.getKey()))))) {
                reply = candidate;
                break;
            }
        }
        Object replyBody = reply == null ? JSONUtil.createObj().set("errcode", 404).set("errmsg", "stand-in has no reply for " + path) : reply.get("body");
        byte[] bytes = (replyBody instanceof String ? (String) replyBody : JSONUtil.toJsonStr(replyBody)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

/*
 * 替代品（stand-in）：政务钉钉网关SDK的GET请求，只实现GovDingtalk调用的成员。
 */
package com.alibaba.xxpt.gateway.shared.client.http;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GetClient {

    private final CloseableHttpClient httpClient;

    private final String url;

    private final List<NameValuePair> parameters = new ArrayList<>();

    GetClient(CloseableHttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }

    public void addParameter(String name, String value) {
        parameters.add(new BasicNameValuePair(name, value));
    }

    /**
     * 发送请求，返回响应体文本
     */
    public String get() {
        try (CloseableHttpResponse response = getB()) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("GET " + url + " 失败", e);
        }
    }

    /**
     * 发送请求，返回响应本身（由调用方读取并关闭）
     */
    public CloseableHttpResponse getB() {
        try {
            return httpClient.execute(new HttpGet(new URIBuilder(url).addParameters(parameters).build()));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("GET " + url + " 失败", e);
        }
    }
}

/*
 * 替代品（stand-in）：政务钉钉网关SDK不在任何可用的仓库中。此处只实现GovDingtalk调用的成员，
 * 通过Apache HttpClient向 protocal + "://" + domainName + path 发送真实的HTTP请求（不做网关签名）。
 */
package com.alibaba.xxpt.gateway.shared.client.http;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 网关客户端（每个应用一个），创建GET/POST请求
 */
public class ExecutableClient {

    /**
     * Kept but never used in this stub, while the real gateway client signs requests with the
     * keys.
     */
    private String accessKey;

    private String secretKey;

    private String domainName;

    private String protocal;

    private CloseableHttpClient httpClient;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setProtocal(String protocal) {
        this.protocal = protocal;
    }

    public void init() {
        httpClient = HttpClients.createSystem();
    }

    public GetClient newGetClient(String path) {
        return new GetClient(httpClient, protocal + "://" + domainName + path);
    }

    public PostClient newPostClient(String path) {
        return new PostClient(httpClient, protocal + "://" + domainName + path);
    }
}

/*
 * Carries the signature together with the exact nonceStr and timeStamp that were signed, so a page
 * can pass them back unchanged.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * jsapi_ticket签名，前端dd.config所需参数
 */
@Setter
@Getter
public class JsapiTicketSignature {

    private String signature;

    private String agentId;

    private String corpId;

    private String url;

    private String nonceStr;

    /**
     * 秒
     */
    private Long timeStamp;
}

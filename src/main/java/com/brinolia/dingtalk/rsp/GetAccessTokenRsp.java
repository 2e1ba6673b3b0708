/*
 * Adds no fields to AccessToken; the tests cache it as the token type.
 */
package com.brinolia.dingtalk.rsp;

import com.brinolia.dto.AccessToken;

/**
 * 获取access token返回信息
 */
public class GetAccessTokenRsp extends AccessToken {

    private static final long serialVersionUID = 1L;
}

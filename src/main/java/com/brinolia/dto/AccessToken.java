/*
 * Base of cached tokens; RedisCacheAdaptor uses expiresIn as the key's TTL in seconds.
 */
package com.brinolia.dto;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * access token及其有效期
 */
@Setter
@Getter
public class AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;

    /**
     * 有效期（秒）
     */
    private Long expiresIn;
}

package com.brinolia.adaptor;

import com.brinolia.dto.AccessToken;

/**
 * access token缓存接口
 */
public interface CacheAdaptor<T extends AccessToken> {

    /**
     * 获取缓存的access token，不存在时返回null或空串
     */
    String getCacheAccessToken(String key);

    /**
     * 缓存access token
     */
    void cacheAccessToken(String key, T token);
}

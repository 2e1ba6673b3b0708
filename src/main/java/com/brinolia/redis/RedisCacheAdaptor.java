/*
 * Subclasses supply the template; the whole token object is stored, but reads return only its
 * accessToken string.
 */
package com.brinolia.redis;

import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dto.AccessToken;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于Redis的access token缓存，按expiresIn秒过期
 */
public abstract class RedisCacheAdaptor<T extends AccessToken> implements CacheAdaptor<T> {

    public abstract RedisTemplate<String, T> getTemplate();

    @Override
    public String getCacheAccessToken(String key) {
        T token = getTemplate().opsForValue().get(key);
        // A missing or expired key reads as null, which the caller treats as a miss.
        return token == null ? null : token.getAccessToken();
    }

    @Override
    public void cacheAccessToken(String key, T token) {
        // The TTL is expiresIn seconds, so the entry expires with the token; a null expiresIn
        // unboxes to a NullPointerException.
        getTemplate().opsForValue().set(key, token, token.getExpiresIn(), TimeUnit.SECONDS);
    }
}

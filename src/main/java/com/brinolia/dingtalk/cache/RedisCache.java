/*
 * Holds a Spring RedisTemplate that maps String keys to GetAccessTokenRsp values, as a
 * RedisCacheAdaptor for that response type.
 */
package com.brinolia.dingtalk.cache;

import com.brinolia.dingtalk.rsp.GetAccessTokenRsp;
import com.brinolia.redis.RedisCacheAdaptor;

import org.springframework.data.redis.core.RedisTemplate;

public class RedisCache extends RedisCacheAdaptor<GetAccessTokenRsp> {

    private RedisTemplate<String, GetAccessTokenRsp> template;

    public RedisCache(RedisTemplate<String, GetAccessTokenRsp> template){
        this.template = template;
    }

    /**
     * Returns the template given to the constructor, since no shown code reassigns it.
     */
    public RedisTemplate<String, GetAccessTokenRsp> getTemplate() {
        return template;
    }
}

/*
 * Spring configuration that builds the RedisCache bean from the container's RedisTemplate.
 */
package com.brinolia.dingtalk.config;

import com.brinolia.dingtalk.cache.RedisCache;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

@Configuration
public class GovDingtalkConfig {

    @Resource
    private RedisTemplate redisTemplate;

    @Bean
    public RedisCache redisCache(){
        return new RedisCache(redisTemplate);
    }

}

/*
 * Starts a Spring context holding hutool's SpringUtil, GovDingtalkConfig and the host's Redis
 * beans, then calls both DingTalk clients and prints each result as JSON. GovDingtalk is built
 * with no cache argument, yet its tokens land in Redis (GovDingtalkTest reads them there), so the
 * context has to be open before either client is created and stay open while they are used.
 * CliDingtalk has the redisCache bean handed to it explicitly. StandInTest reuses startContext, so
 * this context is also the tests' Redis connection.
 */
package com.brinolia.dingtalk.example;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.CliDingtalk;
import com.brinolia.dingtalk.GovDingtalk;
import com.brinolia.dingtalk.config.GovDingtalkConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 示例：Spring后端接入本库。上下文中有hutool的SpringUtil、GovDingtalkConfig和宿主的redisTemplate（本机Redis），
 * GovDingtalk的缓存取自redisCache bean，CliDingtalk通过withCache使用同一缓存。
 */
public class DingtalkExample {

    /**
     * 宿主的Redis配置
     */
    @Configuration
    public static class HostConfig {

        @Bean
        public LettuceConnectionFactory redisConnectionFactory() {
            // 6379 is Redis's default port; the tests read, expire-check and delete token keys
            // through this connection, so a Redis server must be running locally.
            return new LettuceConnectionFactory("localhost", 6379);
        }

        @Bean
        public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
            RedisTemplate<String, Object> template = new RedisTemplate<>();
            template.setConnectionFactory(redisConnectionFactory);
            // Only keys get the string serializer, so keys such as cli-key@AccessToken stay plain
            // text that the tests can delete by name; values keep the template's default JDK
            // serialization, which needs AccessToken to be Serializable.
            template.setKeySerializer(RedisSerializer.string());
            return template;
        }
    }

    public static AnnotationConfigApplicationContext startContext() {
        // Registering SpringUtil lets code outside the context look beans up statically once this
        // context is refreshed.
        return new AnnotationConfigApplicationContext(SpringUtil.class, GovDingtalkConfig.class, HostConfig.class);
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = startContext()) {
            GovDingtalk govDingtalk = new GovDingtalk("example-gov-key", "example-gov-secret", "localhost");
            System.out.println("政务钉钉用户：" + JSONUtil.toJsonStr(govDingtalk.getUserInfo("example-auth-code")));
            System.out.println("政务钉钉JsApiToken：" + govDingtalk.getJsApiAccessToken());
            // The second call should be answered from Redis without another token request.
            System.out.println("政务钉钉JsApiToken（取自Redis）：" + govDingtalk.getJsApiAccessToken());

            CliDingtalk cliDingtalk = new CliDingtalk("example-app-key", "example-app-secret")
                    .withCache(context.getBean("redisCache", CacheAdaptor.class));
            System.out.println("钉钉用户：" + JSONUtil.toJsonStr(cliDingtalk.getUserInfoByCode("example-login-code")));
            // The URL is decoded before signing, so an encoded or a plain URL gives the same
            // signature.
            System.out.println("JSAPI签名：" + JSONUtil.toJsonStr(cliDingtalk.getJsapiTicketSignature("example-agent", "example-corp", "https://example.com/page")));
        }
    }
}

/*
 * A static initializer starts the HTTPS reply server first and the Spring context second, once per
 * JVM, and every test class that extends this one shares both; the helpers expose Redis and count
 * requests by path.
 */
package com.brinolia.dingtalk;

import com.brinolia.dingtalk.example.DingtalkExample;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;

import standin.DingtalkStandIn;

/**
 * 测试基类：启动stubs/中的替代服务器（src/test/resources/replies.json），以及宿主的Spring上下文（本机Redis）
 */
abstract class StandInTest {

    static final AnnotationConfigApplicationContext CONTEXT;

    static {
        try {
            // Runs before the context so the server is listening when a client sends its first
            // request; a failure here prevents every test class from loading.
            DingtalkStandIn.start("src/test/resources/replies.json");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        CONTEXT = DingtalkExample.startContext();
    }

    @SuppressWarnings("unchecked")
    static RedisTemplate<String, Object> redis() {
        return CONTEXT.getBean("redisTemplate", RedisTemplate.class);
    }

    /**
     * 自第since个请求以来对path的请求次数
     */
    static long requestsSince(int since, String path) {
        // Counting only from a snapshot taken before the call separates one test's requests from
        // earlier ones in the shared list.
        return DingtalkStandIn.REQUESTS.subList(since, DingtalkStandIn.REQUESTS.size()).stream().filter(path::equals).count();
    }

    static int requestCount() {
        return DingtalkStandIn.REQUESTS.size();
    }
}

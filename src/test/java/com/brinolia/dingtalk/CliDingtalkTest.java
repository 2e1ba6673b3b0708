/*
 * Checks CliDingtalk against the reply server with the Redis cache: the access token and JSAPI
 * ticket are fetched once and kept with a TTL, the JSAPI signature is recomputed independently,
 * users are resolved from SNS and login codes, a client without a cache throws before sending a
 * request, and failing replies raise GetResultException. Request counts from StandInTest show
 * which endpoints were hit.
 */
package com.brinolia.dingtalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.rsp.JsapiTicketSignature;
import com.brinolia.dingtalk.rsp.UserInfoRsp;
import com.brinolia.exception.GetResultException;
import com.brinolia.exception.ParameterInvalidException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CliDingtalkTest extends StandInTest {

    private CliDingtalk cliDingtalk;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void newClient() {
        // Clears this app's keys and wrong-key's, so each test must fetch again; a token left by
        // an earlier test would hide the request counts.
        redis().delete(Arrays.asList("cli-key@AccessToken", "cli-key@JsApiAccessToken", "wrong-key@AccessToken"));
        cliDingtalk = new CliDingtalk("cli-key", "cli-secret").withCache(CONTEXT.getBean("redisCache", CacheAdaptor.class));
    }

    @Test
    void accessTokenAndJsapiTicketAreFetchedOnceAndCached() {
        int since = requestCount();
        assertEquals("cli-ticket", cliDingtalk.getJsApiAccessToken());
        assertEquals("cli-ticket", cliDingtalk.getJsApiAccessToken());
        // One request to each endpoint despite two calls shows that the second call was answered
        // from Redis.
        assertEquals(1, requestsSince(since, "/v1.0/oauth2/accessToken"));
        assertEquals(1, requestsSince(since, "/v1.0/oauth2/jsapiTickets"));
        long tokenTtl = redis().getExpire("cli-key@AccessToken");
        long ticketTtl = redis().getExpire("cli-key@JsApiAccessToken");
        // getExpire gives the remaining seconds, so a 7200-second TTL reads just under 7200; the
        // lower bound leaves 100 seconds for the test to run.
        assertTrue(tokenTtl > 7100 && tokenTtl <= 7200, "ttl " + tokenTtl);
        assertTrue(ticketTtl > 6900 && ticketTtl <= 7000, "ttl " + ticketTtl);
    }

    @Test
    void jsapiSignatureIsSha1OfTicketNonceTimestampAndDecodedUrl() throws Exception {
        // The expected plain text below uses the decoded form of this query.
        JsapiTicketSignature signature = cliDingtalk.getJsapiTicketSignature("agent-1", "corp-1", "https://example.com/page?a=%E4%B8%AD");
        String plain = "jsapi_ticket=cli-ticket&noncestr=" + signature.getNonceStr() + "&timestamp=" + signature.getTimeStamp()
                + "&url=https://example.com/page?a=中";
        // Computes SHA-1 without hutool and zero-pads to 40 hex digits, since BigInteger drops
        // leading zeros.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), signature.getSignature());
        // CliDingtalk is expected to ask for a 16-character nonce.
        assertEquals(16, signature.getNonceStr().length());
        assertEquals("agent-1", signature.getAgentId());
        assertEquals("corp-1", signature.getCorpId());
    }

    @Test
    void userOfSnsCode() {
        UserInfoRsp user = cliDingtalk.getUserInfoBySnsCode("sns-1");
        assertEquals("user-1", user.getUserid());
        assertEquals("union-1", user.getUnionid());
        assertEquals("李四", user.getName());
        assertEquals("13900000000", user.getMobile());
    }

    @Test
    void userOfLoginCode() {
        UserInfoRsp user = cliDingtalk.getUserInfoByCode("login-1");
        assertEquals("user-1", user.getUserid());
        assertEquals("李四", user.getName());
    }

    @Test
    void withoutCacheTokenCallsFailBeforeAnyRequest() {
        int since = requestCount();
        // Built without withCache, unlike the client in newClient.
        CliDingtalk noCache = new CliDingtalk("cli-key", "cli-secret");
        assertThrows(ParameterInvalidException.class, () -> noCache.getUserInfoByCode("login-1"));
        assertThrows(ParameterInvalidException.class, noCache::getJsApiAccessToken);
        // An unchanged request count proves that the cache check comes before the HTTP call.
        assertEquals(since, requestCount());
    }

    @Test
    void failedRepliesGiveGetResultException() {
        assertThrows(GetResultException.class, () -> cliDingtalk.getUserInfoByCode("expired-code"));
        // wrong-key is expected to get a failing token reply; newClient deletes its key so no
        // earlier token can mask that.
        CliDingtalk wrongKey = new CliDingtalk("wrong-key", "cli-secret").withCache(CONTEXT.getBean("redisCache", CacheAdaptor.class));
        assertThrows(GetResultException.class, wrongKey::getJsApiAccessToken);
        // Signing needs the ticket, so the same token failure surfaces here.
        assertThrows(GetResultException.class, () -> wrongKey.getJsapiTicketSignature("agent-1", "corp-1", "https://example.com/page"));
    }
}

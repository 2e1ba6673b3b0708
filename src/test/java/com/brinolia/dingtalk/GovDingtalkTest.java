/*
 * Exercises GovDingtalk against replies from replies.json. Tokens are cached in Redis under a
 * per-app key and survive across client instances; a custom cache can replace Redis; clearing the
 * cache makes token calls throw before a request is sent. The remaining tests cover user lookups,
 * location traces, address book scope, media download, employee and organization queries, and the
 * paging helpers that start at page 1 and append into a list the caller passes in, stopping once
 * that list reaches the reply's total. Request counts from StandInTest show which endpoints were
 * hit and how often.
 */
package com.brinolia.dingtalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONUtil;

import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.req.EmployeeQueryReq;
import com.brinolia.dingtalk.req.TraceBaseReq;
import com.brinolia.dingtalk.req.TraceQueryReq;
import com.brinolia.dingtalk.req.TraceReq;
import com.brinolia.dingtalk.rsp.AddressBook;
import com.brinolia.dingtalk.rsp.AddressBookSubOrgs;
import com.brinolia.dingtalk.rsp.EmployeePositionRsp;
import com.brinolia.dingtalk.rsp.GetAccessTokenRsp;
import com.brinolia.dingtalk.rsp.OrganizationEmployeePositionRsp;
import com.brinolia.dingtalk.rsp.OrganizationInfo;
import com.brinolia.dingtalk.rsp.OrganizationRsp;
import com.brinolia.dingtalk.rsp.TraceQueryRsp;
import com.brinolia.dingtalk.rsp.UserInfoRsp;
import com.brinolia.exception.GetResultException;
import com.brinolia.exception.ParameterInvalidException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GovDingtalkTest extends StandInTest {

    private GovDingtalk govDingtalk;

    @BeforeEach
    void newClient() {
        // Deletes both apps' token keys and the JSAPI key, so each test starts with an empty cache
        // and has to fetch.
        redis().delete(Arrays.asList("gov-key@AccessToken", "gov-key@JsApiAccessToken", "other-key@AccessToken"));
        govDingtalk = new GovDingtalk("gov-key", "gov-secret", "localhost");
    }

    @Test
    void accessTokenIsFetchedOnceAndKeptInRedisForItsExpiresIn() {
        int since = requestCount();
        // A second app in the same process, pointed at an unreachable domain, must not change the
        // first app's settings; if it did, the gov-key calls below would go to localhost:1 and
        // fail.
        new GovDingtalk("other-key", "other-secret", "localhost:1"); // 同一进程中的另一个应用
        assertEquals("gov-token", govDingtalk.getAccessToken());
        // A fresh client with the same key reads the token from Redis, so the fetch count stays at
        // one.
        assertEquals("gov-token", new GovDingtalk("gov-key", "gov-secret", "localhost").getAccessToken());
        assertEquals(1, requestsSince(since, "/gettoken.json"));
        long ttl = redis().getExpire("gov-key@AccessToken");
        // Remaining seconds of a TTL taken from expiresIn; the range allows 100 seconds of elapsed
        // test time below 7200.
        assertTrue(ttl > 7100 && ttl <= 7200, "ttl " + ttl);
    }

    @Test
    void withCacheReplacesTheRedisCache() {
        Map<String, GetAccessTokenRsp> tokens = new HashMap<>();
        // An in-memory cache that returns null for unknown keys, which the client treats as a miss
        // and fetches.
        CacheAdaptor<GetAccessTokenRsp> mapCache = new CacheAdaptor<GetAccessTokenRsp>() {
            public String getCacheAccessToken(String key) {
                return tokens.containsKey(key) ? tokens.get(key).getAccessToken() : null;
            }

            public void cacheAccessToken(String key, GetAccessTokenRsp token) {
                tokens.put(key, token);
            }
        };
        // other-key has no token yet, so it must be fetched, and the map receives it under
        // other-key@AccessToken.
        assertEquals("gov-token", new GovDingtalk("other-key", "other-secret", "localhost").withCache(mapCache).getAccessToken());
        // The whole reply object reaches the cache, expiresIn included, so a custom cache can set
        // its own expiry.
        assertEquals(7200L, tokens.get("other-key@AccessToken").getExpiresIn());
        // Redis was not written, so withCache replaces the default cache instead of adding to it.
        assertFalse(redis().hasKey("other-key@AccessToken"));
    }

    @Test
    void withoutCacheEveryTokenCallFailsBeforeAnyRequest() {
        int since = requestCount();
        // Passing null removes the cache the constructor set up.
        govDingtalk.withCache(null);
        assertThrows(ParameterInvalidException.class, () -> govDingtalk.getUserInfo("auth-1"));
        assertThrows(ParameterInvalidException.class, govDingtalk::getJsApiAccessToken);
        // Even with the token supplied, the result has to be cached, so this call fails too.
        assertThrows(ParameterInvalidException.class, () -> govDingtalk.getJsApiByAccessToken("given-token"));
        // No request was sent: the missing cache is detected before any HTTP call.
        assertEquals(since, requestCount());
    }

    @Test
    void userOfLoginFreeAuthCode() {
        UserInfoRsp user = govDingtalk.getUserInfo("auth-1");
        assertEquals(1001L, user.getAccountId());
        assertEquals("张三", user.getNickName());
        assertEquals("GE_1", user.getEmployeeCode());
    }

    @Test
    void userOfQrScanCode() {
        assertEquals("GE_2", govDingtalk.getUserInfoByCode("qr-1").getEmployeeCode());
    }

    @Test
    void jsApiTokenIsCachedUnderItsOwnKey() {
        int since = requestCount();
        // The supplied token is used directly, so /gettoken.json is never requested.
        assertEquals("given-jsapi-token", govDingtalk.getJsApiByAccessToken("given-token"));
        assertEquals(0, requestsSince(since, "/gettoken.json"));
        long ttl = redis().getExpire("gov-key@JsApiAccessToken");
        // The JSAPI token gets its own key and a TTL just under 3600 seconds, separate from the
        // access token's.
        assertTrue(ttl > 3500 && ttl <= 3600, "ttl " + ttl);
        // Served from the key cached above, so /get_jsapi_token.json has been requested only once.
        assertEquals("given-jsapi-token", govDingtalk.getJsApiAccessToken());
        assertEquals(1, requestsSince(since, "/get_jsapi_token.json"));

        redis().delete("gov-key@JsApiAccessToken");
        // With the entry deleted, getJsApiAccessToken fetches with its own access token, and the
        // reply for that request carries a different value.
        assertEquals("gov-jsapi-token", govDingtalk.getJsApiAccessToken());
    }

    @Test
    void locationTraces() {
        TraceBaseReq base = new TraceBaseReq();
        base.setTenantId(1L);
        base.setUserId(1001L);
        base.setEmployeeCode("GE_1");
        base.setAppName("app");
        // The trace id comes back as a plain string.
        assertEquals("trace-1", govDingtalk.generateTraceIdByIsv(base));

        TraceReq collect = new TraceReq();
        collect.setTenantId(1L);
        collect.setTraceId("trace-1");
        collect.setFrequency("HIGH");
        collect.setReportPeriod(60);
        // Start and stop return the reply's boolean outcome.
        assertTrue(govDingtalk.startTraceCollectByIsv(collect));
        assertTrue(govDingtalk.stopTraceCollectByIsv(collect));
        // The collecting trace ids come back as raw JSON array text, not as a list.
        assertEquals("[\"trace-1\"]", govDingtalk.getCollectingTraceId(base));

        TraceQueryReq query = new TraceQueryReq();
        query.setTenantId(1L);
        query.setTraceId("trace-1");
        query.setStartTime(100L);
        query.setEndTime(200L);
        List<TraceQueryRsp> points = govDingtalk.queryUserTraceByIsv(query);
        // The reply holds one point, time 150, inside the 100 to 200 window.
        assertEquals(1, points.size());
        assertEquals(120.1, points.get(0).getLongitude());
        assertEquals(150L, points.get(0).getTime());
    }

    @Test
    void addressBookScope() {
        // getUserList returns JSON text, so the test parses it to reach deptVisibleScopes.
        assertEquals(Arrays.asList("GO_1"), JSONUtil.parseObj(govDingtalk.getUserList("1")).getJSONArray("deptVisibleScopes").toList(String.class));
        // The permissions call returns a typed object holding user scopes and strip-line scopes.
        AddressBook addressBook = govDingtalk.getAddressBookPermissions("1");
        assertEquals(Arrays.asList("GE_1"), addressBook.getUserVisibleScopes());
        assertEquals("D_1", addressBook.getStripLineAddressScopes().get(0).getDomainCode());
        assertEquals(Arrays.asList("S_1"), addressBook.getStripLineAddressScopes().get(0).getStripLineAddressCodes());
    }

    @Test
    void mediaDownloadGivesTheFileBytes() throws Exception {
        // The download is returned as a stream of the file's bytes, read here as UTF-8 text.
        assertEquals("media-bytes", IoUtil.read(govDingtalk.getMediaDownload("m-1"), StandardCharsets.UTF_8));
    }

    @Test
    void employeeCodeOfMobile() {
        EmployeeQueryReq req = new EmployeeQueryReq();
        req.setTenantId(1L);
        req.setMobile("13800000000");
        assertEquals("GE_1", govDingtalk.getByMobile(req).getEmployeeCode());
    }

    @Test
    void positionsOfEmployee() {
        // Each position carries its organization, the main-job flag, the job title and extended
        // properties.
        List<EmployeePositionRsp> positions = govDingtalk.getPositionsByEmployeeCode("1", "GE_1");
        assertEquals(1, positions.size());
        assertEquals("GO_1", positions.get(0).getOrganizationCode());
        assertTrue(positions.get(0).getMainJob());
        assertEquals("科员", positions.get(0).getGovEmpPosJob());
        assertEquals("level", positions.get(0).getPositionExtProperties().get(0).getCode());
    }

    @Test
    void organizationReportingLine() {
        List<OrganizationRsp> path = govDingtalk.getOrganizationPath("1", "GO_2");
        // The reporting line starts at the requested organization and walks up: GO_2 first, then
        // its parent GO_1.
        assertEquals(Arrays.asList("GO_2", "GO_1"), path.stream().map(OrganizationRsp::getOrganizationCode).collect(Collectors.toList()));
        assertEquals("处室", path.get(0).getOrganizationName());
    }

    @Test
    void organizationTypes() {
        assertEquals("GOV_UNIT", govDingtalk.getOrganizationType("1").get(0).getTypeCode());
    }

    @Test
    void employeesOfEveryPage() {
        // Paging starts at 1 and fills the passed list; three employees arrive across the pages.
        List<OrganizationEmployeePositionRsp> employees = govDingtalk.pageOrganizationEmployeePositions("1", "GO_1", 1, new ArrayList<>());
        assertEquals(Arrays.asList("GE_1", "GE_2", "GE_3"), employees.stream().map(OrganizationEmployeePositionRsp::getEmployeeCode).collect(Collectors.toList()));
        assertEquals("GO_1", employees.get(2).getGovEmployeePositions().get(0).getOrganizationCode());
    }

    @Test
    void subOrganizationCodesOfEveryPage() {
        // Page one gives GO_2 and GO_3, and a second page is needed for GO_4 because the empty
        // starting list is still short of the total.
        assertEquals(Arrays.asList("GO_2", "GO_3", "GO_4"), govDingtalk.pageOrganizationLowerInfo("1", "GO_1", 1, new ArrayList<>()));
    }

    @Test
    void pagingStopsOnceTheListReachesTotalSize() {
        int since = requestCount();
        List<String> codes = new ArrayList<>(Arrays.asList("GO_0"));
        // Starting with GO_0 in the list, page one adds GO_2 and GO_3; the size reaches 3, the
        // same total that required a second page above, so no further page is requested.
        assertEquals(Arrays.asList("GO_0", "GO_2", "GO_3"), govDingtalk.pageOrganizationLowerInfo("1", "GO_1", 1, codes));
        assertEquals(1, requestsSince(since, "/mozi/organization/pageSubOrganizationCodes"));
    }

    @Test
    void addressBookSubOrgsOfEveryPage() {
        // Also pages from 1 into the passed list and returns both strip-line organizations.
        List<AddressBookSubOrgs> orgs = govDingtalk.getAddressBookSubOrgs("1", "GO_1", "D_1", true, 1, new ArrayList<>());
        assertEquals(Arrays.asList("条线一", "条线二"), orgs.stream().map(AddressBookSubOrgs::getOrganizationName).collect(Collectors.toList()));
    }

    @Test
    void organizationsByCodes() {
        // Organizations come back in the requested order, each with its parent code.
        List<OrganizationInfo> orgs = govDingtalk.getListOrganizationsByCodes("1", Arrays.asList("GO_1", "GO_2"));
        assertEquals(Arrays.asList("厅", "处室"), orgs.stream().map(OrganizationInfo::getOrganizationName).collect(Collectors.toList()));
        assertEquals("GO_1", orgs.get(1).getParentCode());
    }

    @Test
    void replyWithSuccessFalseGivesGetResultException() {
        // A reply reporting failure raises GetResultException instead of returning a user.
        assertThrows(GetResultException.class, () -> govDingtalk.getUserInfo("expired-code"));
        TraceBaseReq unknownTenant = new TraceBaseReq();
        unknownTenant.setTenantId(2L);
        // The exception message is the reply's own message text.
        assertEquals("租户不存在", assertThrows(GetResultException.class, () -> govDingtalk.generateTraceIdByIsv(unknownTenant)).getMessage());
        // The address book call for tenant 2 fails in the same way.
        assertThrows(GetResultException.class, () -> govDingtalk.getAddressBookPermissions("2"));
    }
}

/*
 * Wraps DingTalk server calls for one app, identified by its key and secret: it gets and caches
 * the app access token and the JS-API ticket, signs pages for JS-API use, and turns a login code
 * into user details. Both token methods read a CacheAdaptor first, under a key made of appKey plus
 * a suffix. On a miss they fetch through a fresh SDK Client and store the token with its expiry.
 * User lookups run as a chain, either code to userid or SNS code to unionid to userid, then userid
 * to details, which are copied into UserInfoRsp. Each failure is logged and rethrown as
 * GetResultException.
 */
package com.brinolia.dingtalk;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.aliyun.dingtalkoauth2_1_0.Client;
import com.aliyun.dingtalkoauth2_1_0.models.CreateJsapiTicketHeaders;
import com.aliyun.dingtalkoauth2_1_0.models.CreateJsapiTicketRequest;
import com.aliyun.dingtalkoauth2_1_0.models.CreateJsapiTicketResponse;
import com.aliyun.dingtalkoauth2_1_0.models.CreateJsapiTicketResponseBody;
import com.aliyun.dingtalkoauth2_1_0.models.GetAccessTokenRequest;
import com.aliyun.dingtalkoauth2_1_0.models.GetAccessTokenResponse;
import com.aliyun.dingtalkoauth2_1_0.models.GetAccessTokenResponseBody;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;
import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.rsp.GetAccessTokenRsp;
import com.brinolia.dingtalk.rsp.JsapiTicketSignature;
import com.brinolia.dingtalk.rsp.UserInfoRsp;
import com.brinolia.dingtalk.util.DdConfigSignUtil;
import com.brinolia.dto.AccessToken;
import com.brinolia.exception.GetResultException;
import com.brinolia.exception.ParameterInvalidException;
import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.request.OapiSnsGetuserinfoBycodeRequest;
import com.dingtalk.api.request.OapiUserGetbyunionidRequest;
import com.dingtalk.api.request.OapiV2UserGetRequest;
import com.dingtalk.api.request.OapiV2UserGetuserinfoRequest;
import com.dingtalk.api.response.OapiSnsGetuserinfoBycodeResponse;
import com.dingtalk.api.response.OapiUserGetbyunionidResponse;
import com.dingtalk.api.response.OapiV2UserGetResponse;
import com.dingtalk.api.response.OapiV2UserGetuserinfoResponse;
import com.taobao.api.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 钉钉客户端
 *
 */
public class CliDingtalk {

    private static final Logger logger = LoggerFactory.getLogger(CliDingtalk.class);


    /**
     * Sent as credentials to the token and SNS endpoints; appKey also prefixes every cache key, so
     * two instances with different keys never share cached tokens.
     */
    private String appKey;
    private String appSecret;

    /**
     * Shared by getAccessToken and getJsApiAccessToken. While it is null, both of them throw
     * ParameterInvalidException before any remote call is made.
     */
    private CacheAdaptor<AccessToken> cacheAdaptor;


    private static final String GET_JSAPI_TOKEN = "https://oapi.dingtalk.com/get_jsapi_ticket";
    private static final String GET_TOKEN = "https://oapi.dingtalk.com/gettoken";
    private static final String GETUSERINFO_BYSNSCODE = "https://oapi.dingtalk.com/sns/getuserinfo_bycode";
    private static final String GETBYUNIONID = "https://oapi.dingtalk.com/topapi/user/getbyunionid";
    private static final String GET_USER = "https://oapi.dingtalk.com/topapi/v2/user/get";
    private static final String GETUSERINFO_BYCODE ="https://oapi.dingtalk.com/topapi/v2/user/getuserinfo";

    /**
     * Builds a new Config on each call with the https protocol and the "central" region; every
     * oauth2 Client in this class is built from it.
     */
    public static Config createConfig() {
        Config config = new Config();
        config.protocol = "https";
        config.regionId = "central";
        return config;
    }

    /**
     * 初始化
     */
    public CliDingtalk(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;

        // Runs during construction, so a Spring context must already be up for the "localCache"
        // bean to be found; otherwise the cache stays null until withCache is called.
        initCache();
    }

    /**
     * 使用缓存
     */
    public CliDingtalk withCache(CacheAdaptor<AccessToken> cacheAdaptor){
        // Replaces any adaptor found by initCache and returns this, so it can be chained as new
        // CliDingtalk(key, secret).withCache(adaptor).
        this.cacheAdaptor = cacheAdaptor;
        return this;
    }

    /**
     * Any exception from the bean lookup is caught and only logged as a warning, so construction
     * never fails because of the cache.
     */
    private void initCache(){
        try {
            cacheAdaptor = SpringUtil.getBean("localCache");
        }
        catch (Exception ee){
            logger.warn("local缓存初始化失败，失败原因：{}",ee.getMessage(),ee);
        }
    }

    /**
     * 获取accessToken
     */
    private String getAccessToken(){
        // Checked before the try block, so ParameterInvalidException reaches the caller directly
        // rather than being wrapped as GetResultException.
        if(cacheAdaptor == null){
            //没有缓存，需要自行实现密钥存储
            logger.error("请实现com.cbpc.adaptor.CacheAdaptor接口，并调用CliDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }

        // For appKey "abc" the key is "abc@AccessToken", distinct from "abc@JsApiAccessToken", so
        // one adaptor can hold both tokens without collision.
        String key = appKey + "@AccessToken";
        String accessToken = cacheAdaptor.getCacheAccessToken(key);

        // With a single argument this is true only for a non-null, non-blank value; a null or
        // blank cache entry falls through to a remote fetch.
        if(StrUtil.isAllNotBlank(accessToken)){
            return accessToken;
        }
        GetAccessTokenRequest request = new GetAccessTokenRequest()
                .setAppKey(appKey)
                .setAppSecret(appSecret);
        try {
            // A new Client is created on every cache miss; nothing is kept between calls.
            Client client = new Client(createConfig());
            GetAccessTokenResponse response = client.getAccessToken(request);
            GetAccessTokenResponseBody body = response.getBody();

            // The expiry travels to the adaptor together with the token, so how long the entry
            // lives is decided by the adaptor.
            Long expireIn = body.getExpireIn();
            accessToken = body.getAccessToken();

            GetAccessTokenRsp accessTokenRsp = new GetAccessTokenRsp();
            accessTokenRsp.setExpiresIn(expireIn);
            accessTokenRsp.setAccessToken(accessToken);

            // Stored before returning, so the next call is served from the cache until the adaptor
            // drops the entry.
            cacheAdaptor.cacheAccessToken(key,accessTokenRsp);

            return accessTokenRsp.getAccessToken();
        } catch (TeaException te) {
            logger.error("钉钉AccessToken获取异常，异常code:{}，异常原因：{}",te.getCode(),te.getMessage());
            throw new GetResultException("钉钉AccessToken获取异常");
        }
        catch (Exception e) {
            // Other exceptions are wrapped in a TeaException only so they can be logged in the
            // same format; the caller still gets GetResultException.
            TeaException err = new TeaException(e.getMessage(), e);
            logger.error("钉钉AccessToken获取异常，异常code:{}，异常原因：{}",err.getCode(),err.getMessage());
            throw new GetResultException("钉钉AccessToken获取异常");
        }
    }

    /**
     * 获取jsApiAccessToken
     */
    public String getJsApiAccessToken(){
        if(cacheAdaptor == null){
            //没有缓存，需要自行实现密钥存储
            logger.error("请实现com.cbpc.adaptor.CacheAdaptor接口，并调用CliDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }

        String key = appKey + "@JsApiAccessToken";
        String jsApiAccessToken = cacheAdaptor.getCacheAccessToken(key);

        if(StrUtil.isAllNotBlank(jsApiAccessToken)){
            return jsApiAccessToken;
        }

        // This call sits outside the try, so a miss on the ticket may also trigger an access-token
        // fetch, and any failure there propagates unchanged.
        String accessToken = getAccessToken();

        CreateJsapiTicketHeaders createJsapiTicketHeaders = new CreateJsapiTicketHeaders();
        try {
            // The access token goes in a request header; the request itself is empty.
            createJsapiTicketHeaders.setXAcsDingtalkAccessToken(accessToken);
            Client client = new Client(createConfig());
            CreateJsapiTicketResponse response = client.createJsapiTicketWithOptions(new CreateJsapiTicketRequest(), createJsapiTicketHeaders, new RuntimeOptions());

            CreateJsapiTicketResponseBody body = response.getBody();

            GetAccessTokenRsp accessTokenRsp = new GetAccessTokenRsp();

            jsApiAccessToken = body.getJsapiTicket();
            accessTokenRsp.setAccessToken(jsApiAccessToken);
            // The ticket is cached in the same response type as the access token and keeps its own
            // expiry.
            accessTokenRsp.setExpiresIn(body.getExpireIn());

            cacheAdaptor.cacheAccessToken(key,accessTokenRsp);

            return accessTokenRsp.getAccessToken();
        } catch (TeaException te) {
            logger.error("钉钉JsApiAccessToken获取异常，异常code:{}，异常原因：{}",te.getCode(),te.getMessage());
            throw new GetResultException("钉钉JsApiAccessToken获取异常");
        }
        catch (Exception e) {
            TeaException err = new TeaException(e.getMessage(), e);
            logger.error("钉钉JsApiAccessToken获取异常，异常code:{}，异常原因：{}",err.getCode(),err.getMessage());
            throw new GetResultException("钉钉JsApiAccessToken获取异常");
        }
    }



    /**
     * 获取jsapi_ticket签名
     */
    public JsapiTicketSignature getJsapiTicketSignature(String agentId,String corpId,String url){
        try {
            // This call is inside the try, so every failure here, including a missing cache
            // adaptor, reaches the caller as GetResultException.
            String jsApiTicket = getJsApiAccessToken();
            // A fresh 16-character nonce is made for each signature, so two calls for the same url
            // give different signatures.
            String nonceStr = DdConfigSignUtil.getRandomStr(16);
            // Whole seconds are used, for example 1700000000123 ms becomes 1700000000.
            long timeStamp = System.currentTimeMillis() / 1000;
            // Only the ticket, nonce, timestamp and url are signed; agentId and corpId are passed
            // through to the result unchanged.
            String signature = DdConfigSignUtil.sign(jsApiTicket, nonceStr, timeStamp, url);

            JsapiTicketSignature jsapiTicketSignature = new JsapiTicketSignature();
            jsapiTicketSignature.setSignature(signature);
            jsapiTicketSignature.setAgentId(agentId);
            jsapiTicketSignature.setCorpId(corpId);
            jsapiTicketSignature.setUrl(url);
            // The exact nonce and timestamp used in signing are returned so the page can supply
            // the same values alongside the signature.
            jsapiTicketSignature.setNonceStr(nonceStr);
            jsapiTicketSignature.setTimeStamp(timeStamp);
            return jsapiTicketSignature;
        }
        catch (Exception ee){
            logger.error("钉钉JsApiTicket异常，异常原因：{}",ee.getMessage(),ee);
            throw new GetResultException("钉钉JsApiTicket签名异常");
        }

    }

    /**
     * 通过oauth2.0授权码获取用户信息
     */
    public UserInfoRsp getUserInfoBySnsCode(String code) {
        // The access token is fetched first and reused for the unionid and detail lookups. The SNS
        // step signs with appKey and appSecret instead.
        String accessToken = getAccessToken();
        OapiSnsGetuserinfoBycodeResponse.UserInfo userInfo = getOApiSnsUserInfo(code);

        // Each step feeds the next: the unionid from the SNS result selects the userid, and the
        // userid selects the details. A failure at any step throws, so later steps are never run
        // with missing data.
        OapiUserGetbyunionidResponse.UserGetByUnionIdResponse unionIdResponse = getUserIdByUnionId(userInfo.getUnionid(), accessToken);

        OapiV2UserGetResponse.UserGetResponse userGetResponse = getUserDetailByUserId(unionIdResponse.getUserid(), accessToken);

        // Copies properties whose names match from the SDK response into UserInfoRsp; fields with
        // no match are left at their defaults.
        return BeanUtil.copyProperties(userGetResponse, UserInfoRsp.class);
    }

    /**
     * 根据用户userid获取用户信息
     */
    private OapiV2UserGetResponse.UserGetResponse getUserDetailByUserId(String userId, String accessToken) {
        // A new client is built for each call. A success flag returns the result, and both a
        // non-success response and an ApiException are logged with the userid and thrown as
        // GetResultException.
        DefaultDingTalkClient client = new DefaultDingTalkClient(GET_USER);
        OapiV2UserGetRequest req = new OapiV2UserGetRequest();
        req.setUserid(userId);

        try {
            OapiV2UserGetResponse response = client.execute(req, accessToken);
            if(response.isSuccess()) {
                return response.getResult();
            }
            else{
                logger.error("钉钉用户详情获取异常，UserId：{}，异常code:{}，异常原因：{}",userId, response.getErrorCode(), response.getErrmsg());
                throw new GetResultException("钉钉用户获取异常");
            }
        } catch (ApiException e) {
            logger.error("钉钉用户详情获取异常，UserId：{}，异常code:{}，异常原因：{}",userId, e.getErrCode(), e.getMessage());
            throw new GetResultException("钉钉用户获取异常");
        }
    }

    /**
     * 根据unionId获取用户userid
     */
    private OapiUserGetbyunionidResponse.UserGetByUnionIdResponse getUserIdByUnionId(String unionId,String accessToken) {
        // Follows the same success or error pattern as the detail lookup, logging the unionid so
        // the failing user can be traced.
        DefaultDingTalkClient client = new DefaultDingTalkClient(GETBYUNIONID);
        OapiUserGetbyunionidRequest req = new OapiUserGetbyunionidRequest();
        req.setUnionid(unionId);
        try {
            OapiUserGetbyunionidResponse response = client.execute(req, accessToken);
            if(response.isSuccess()) {
                return response.getResult();
            }
            else{
                logger.error("钉钉用户UserId获取异常，UnionId：{}，异常code:{}，异常原因：{}",unionId,response.getErrorCode(), response.getErrmsg());
                throw new GetResultException("钉钉用户获取异常");
            }

        } catch (ApiException e) {
            logger.error("钉钉用户UserId获取异常，UnionId：{}，异常code:{}，异常原因：{}",unionId,e.getErrCode(), e.getMessage());
            throw new GetResultException("钉钉用户获取异常");
        }
    }

    /**
     * 通过免登授权码获取用户信息
     */
    public UserInfoRsp getUserInfoByCode(String code){
        // Shorter than the SNS path: the code resolves straight to a userid with the access token,
        // and no unionid step is needed.
        String accessToken = getAccessToken();
        OapiV2UserGetuserinfoResponse.UserGetByCodeResponse userInfo = getUserIdByCode(code, accessToken);

        OapiV2UserGetResponse.UserGetResponse userGetResponse = getUserDetailByUserId(userInfo.getUserid(), accessToken);

        return BeanUtil.copyProperties(userGetResponse, UserInfoRsp.class);
    }

    /**
     * 通过免登授权码获取用户详情中的用户ID
     */
    private OapiV2UserGetuserinfoResponse.UserGetByCodeResponse getUserIdByCode(String code,String accessToken) {
        // A failed response and a transport exception are logged with the code itself, then both
        // become the same GetResultException.
        DefaultDingTalkClient client = new DefaultDingTalkClient(GETUSERINFO_BYCODE);
        OapiV2UserGetuserinfoRequest req = new OapiV2UserGetuserinfoRequest();
        req.setCode(code);

        try {
            OapiV2UserGetuserinfoResponse response = client.execute(req, accessToken);
            if(response.isSuccess()) {
                return response.getResult();
            }
            else{
                logger.error("钉钉用户UserId获取异常，免登码：{}，异常code:{}，异常原因：{}",code,response.getErrorCode(), response.getErrmsg());
                throw new GetResultException("钉钉用户获取异常");
            }
        } catch (ApiException e) {
            logger.error("钉钉用户UserId获取异常，免登码：{}，异常code:{}，异常原因：{}",code,e.getErrCode(), e.getMessage());
            throw new GetResultException("钉钉用户获取异常");
        }
    }

    /**
     * 通过临时授权码获取用户信息（含UnionId）
     */
    private OapiSnsGetuserinfoBycodeResponse.UserInfo getOApiSnsUserInfo(String code) {
        DefaultDingTalkClient client = new DefaultDingTalkClient(GETUSERINFO_BYSNSCODE);
        OapiSnsGetuserinfoBycodeRequest req = new OapiSnsGetuserinfoBycodeRequest();
        req.setTmpAuthCode(code);
        try {
            // Authenticated with the app key and secret instead of an access token, which is why
            // getUserInfoBySnsCode does not pass its token here.
            OapiSnsGetuserinfoBycodeResponse response = client.execute(req, appKey, appSecret);
            if(response.isSuccess()) {
                return response.getUserInfo();
            }
            else{
                logger.error("钉钉用户UnionId获取异常，临时码：{}，异常code:{}，异常原因：{}",code,response.getErrorCode(), response.getErrmsg());
                throw new GetResultException("钉钉用户获取异常");
            }
        } catch (ApiException e) {
            logger.error("钉钉用户UnionId获取异常，临时码：{}，异常code:{}，异常原因：{}",code,e.getErrCode(), e.getMessage());
            throw new GetResultException("钉钉用户获取异常");
        }
    }

}

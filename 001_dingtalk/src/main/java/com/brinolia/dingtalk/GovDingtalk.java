package com.brinolia.dingtalk;

import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.xxpt.gateway.shared.client.http.ExecutableClient;
import com.alibaba.xxpt.gateway.shared.client.http.GetClient;
import com.alibaba.xxpt.gateway.shared.client.http.PostClient;
import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.rsp.GetAccessTokenRsp;
import com.brinolia.dingtalk.rsp.GovDingtalkBaseRsp;
import com.brinolia.dingtalk.rsp.UserInfoRsp;
import com.brinolia.exception.GetResultException;
import com.brinolia.exception.ParameterInvalidException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 政务钉钉
 */
public class GovDingtalk {

    private static final String GET_TOKEN = "/gettoken.json";

    private static final String GET_JSAPI_TOKEN = "/get_jsapi_token.json";

    private static final String DINGTALK_APP_USER = "/rpc/oauth2/dingtalk_app_user.json";

    private ExecutableClient executableClient;

    private String appKey;

    private String appSecret;

    private String domain;

    /**
     * The cache is looked up by bean name when the object is built, so a Spring context with a
     * bean named "redisCache" must already exist; withCache replaces it afterwards.
     */
    private CacheAdaptor cacheAdaptor = SpringUtil.getBean("redisCache");

    private static final Logger logger = LoggerFactory.getLogger(GovDingtalk.class);

    public GovDingtalk withCache(CacheAdaptor cacheAdaptor){
        this.cacheAdaptor = cacheAdaptor;
        return this;
    }

    public GovDingtalk(String appKey, String appSecret, String domain){
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.domain = domain;
        initClient();
    }

    private void initClient(){
        // The client comes from getInstance, so every GovDingtalk in the process may share and
        // reconfigure the same client; the last constructed key, secret and domain would then
        // apply to all.
        executableClient = ExecutableClient.getInstance();
        executableClient.setAccessKey(appKey);
        executableClient.setSecretKey(appSecret);
        executableClient.setDomainName(domain);
        executableClient.setProtocal("https");
        executableClient.init();
    }

    /**
     * 获取AccessToken
     */
    private String getAccessToken() {
        if (cacheAdaptor == null) {
            logger.error("请实现com.envcloud.ebpc.gov.dingtalk.cache.CacheAdaptor接口,并调用GovDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }
        // The key is scoped by appKey, so several apps can share one cache without overwriting
        // each other's token.
        String key = appKey + "@" + "AccessToken";
        String accessToken = cacheAdaptor.getCacheAccessToken(key);
        // A blank or null cached value counts as a miss and triggers a fresh request.
        if (StrUtil.isAllNotBlank(accessToken)) {
            return accessToken;
        }else{
            GetClient getClient = executableClient.newGetClient(GET_TOKEN);
            String apiResult = getClient.get();
            // The final true makes the JSON mapping ignore conversion errors rather than throw.
            GovDingtalkBaseRsp<GetAccessTokenRsp> tokenRsp = JSONUtil.toBean(apiResult, new TypeReference<GovDingtalkBaseRsp<GetAccessTokenRsp>>() {}, true);
            if(tokenRsp.getSuccess()){
                GetAccessTokenRsp accessTokenRsp = tokenRsp.getData();
                // The whole response object is cached, not just the token string, so the adaptor
                // can read whatever expiry data it carries.
                cacheAdaptor.cacheAccessToken(key, accessTokenRsp);
                return accessTokenRsp.getAccessToken();
            }else{
                logger.error("浙政钉返回信息：{}", apiResult);
                throw new GetResultException("政务钉钉AccessToken获取异常");
            }
        }
    }

    /**
     * 通过code获取用户信息
     */
    public UserInfoRsp getUserInfo(String authCode){
        // A cached token is reused here, so a token the cache still holds after it has expired
        // upstream yields a failed lookup, not a retry.
        String accessToken = getAccessToken();
        PostClient postClient = executableClient.newPostClient(DINGTALK_APP_USER);
        postClient.addParameter("access_token", accessToken);
        postClient.addParameter("auth_code", authCode);
        String result = postClient.post();
        GovDingtalkBaseRsp<UserInfoRsp> govDingtalkBaseRsp = JSONUtil.toBean(result, new TypeReference<GovDingtalkBaseRsp<UserInfoRsp>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }else{
            // The auth code is logged on failure; it is single-use input from the client.
            logger.error("用户信息获取失败，authCode:{},返回信息：{}", authCode, JSONUtil.toJsonStr(govDingtalkBaseRsp));
            throw new GetResultException("用户信息查询失败");
        }
    }

    /**
     * 获取JsApi的AccessToken，优先从缓存读取
     */
    public String getJsApiAccessToken() {
        if (cacheAdaptor == null) {
            logger.error("请实现com.envcloud.ebpc.gov.dingtalk.cache.CacheAdaptor接口,并调用GovDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }
        // The suffix differs from the one used for the plain access token, so the two tokens never
        // share an entry.
        String key = appKey + "@" + "JsApiAccessToken";
        String jsApiAccessToken = cacheAdaptor.getCacheAccessToken(key);
        if (StrUtil.isAllNotBlank(jsApiAccessToken)) {
            return jsApiAccessToken;
        }else{
            // A JsApi token can only be obtained with a valid access token, which may itself
            // trigger a request.
            String accessToken = getAccessToken();
            GetClient getClient = executableClient.newGetClient(GET_JSAPI_TOKEN);
            getClient.addParameter("accessToken", accessToken);
            String apiResult = getClient.get();
            GovDingtalkBaseRsp<GetAccessTokenRsp> tokenRsp = JSONUtil.toBean(apiResult, new TypeReference<GovDingtalkBaseRsp<GetAccessTokenRsp>>() {}, true);
            if(tokenRsp.getSuccess()){
                GetAccessTokenRsp accessTokenRsp = tokenRsp.getData();
                cacheAdaptor.cacheAccessToken(key, accessTokenRsp);
                return accessTokenRsp.getAccessToken();
            }else{
                logger.error("浙政钉返回信息：{}", apiResult);
                throw new GetResultException("政务钉钉JsApiAccessToken获取异常");
            }
        }
    }

}

/*
 * Wraps the government DingTalk open platform gateway. Most public methods build a GET or POST
 * request on one shared ExecutableClient, send it, and turn the JSON reply into a typed result, or
 * throw GetResultException when the reply's success flag is not set. The constructor sets up the
 * client over https with the app key, secret and domain, then tries to load a Spring bean named
 * redisCache as the token cache; withCache can replace it afterwards. Methods that need an access
 * token call getAccessToken first, which reads the cache and asks the server only on a miss, so a
 * cache must be in place before any of them run. The paged queries ask for 100 items per request
 * and recurse into the next page, appending to a list the caller passes in until its size reaches
 * the total the reply reports.
 */
package com.brinolia.dingtalk;

import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alibaba.xxpt.gateway.shared.client.http.ExecutableClient;
import com.alibaba.xxpt.gateway.shared.client.http.GetClient;
import com.alibaba.xxpt.gateway.shared.client.http.PostClient;
import com.brinolia.adaptor.CacheAdaptor;
import com.brinolia.dingtalk.req.EmployeeQueryReq;
import com.brinolia.dingtalk.req.TraceBaseReq;
import com.brinolia.dingtalk.req.TraceQueryReq;
import com.brinolia.dingtalk.req.TraceReq;
import com.brinolia.dingtalk.rsp.AddressBook;
import com.brinolia.dingtalk.rsp.AddressBookSubOrgs;
import com.brinolia.dingtalk.rsp.EmployeePositionRsp;
import com.brinolia.dingtalk.rsp.EmployeeRsp;
import com.brinolia.dingtalk.rsp.GetAccessTokenRsp;
import com.brinolia.dingtalk.rsp.GovDingtalkAddressBookRsp;
import com.brinolia.dingtalk.rsp.GovDingtalkBaseRsp;
import com.brinolia.dingtalk.rsp.OrganizationEmployeePositionRsp;
import com.brinolia.dingtalk.rsp.OrganizationInfo;
import com.brinolia.dingtalk.rsp.OrganizationRsp;
import com.brinolia.dingtalk.rsp.OrganizationTreeRsp;
import com.brinolia.dingtalk.rsp.TraceQueryRsp;
import com.brinolia.dingtalk.rsp.UserInfoRsp;
import com.brinolia.exception.GetResultException;
import com.brinolia.exception.ParameterInvalidException;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 政务钉钉
 */

public class GovDingtalk {
    private static final String GET_TOKEN = "/gettoken.json"; //获取政务自用型应用access_token

    private static final String GET_JSAPI_TOKEN = "/get_jsapi_token.json"; //获取政务钉钉jsapi_token

    private static final String DINGTALK_APP_USER = "/rpc/oauth2/dingtalk_app_user.json"; //根据免登授权码获取用户信息

    private static final String QR_DINGTALK_APP_USER = "/rpc/oauth2/getuserinfo_bycode.json"; //政务钉钉扫码登录授权码获取用户信息

    private static final String GEN_TRACE_ID = "/gbs/trace/generateTraceIdByIsv"; //ISV向钉钉申请轨迹ID

    private static final String START_TRACE_COLLECT = "/gbs/trace/startTraceCollectByIsv"; //开启轨迹获取

    private static final String STOP_TRACE_COLLECT = "/gbs/trace/stopTraceCollectByIsv"; //停止轨迹获取

    private static final String QUERY_USER_TRACE = "/gbs/traceQuery/queryUserTraceByIsv"; //根据轨迹ID获取轨迹信息

    private static final String GET_TRACE_ID = "/gbs/traceQuery/getCollectingTraceId"; //根据用户ID和组织ID获取用户某个组织下所有轨迹ID列表

    private static final String MEDIA_DOWNLOAD = "/media/download"; //文件管理之文件下载

    private static final String GET_USER_LIST = "/auth/scopesV2"; //获取用户被授权的通讯录范围

    private static final String GET_BY_MOBILE = "/mozi/employee/get_by_mobile"; //根据手机号码获取人编码

    private static final String GET_POSITIONS_BY_EMPLOYEE_CODE = "/mozi/employee/listEmployeePositionsByEmployeeCode"; //根据员工code获取员工的任职

    private static final String GET_ORGANIZATION_PATH = "/mozi/organization/getOrganizationPath"; //获取组织汇报线

    private static final String PAGE_ORGANIZATION_EMPLOYEE_POSITIONS = "/mozi/organization/pageOrganizationEmployeePositions"; //查询组织下人员详情

    private static final String GET_ORGANIZATION_TYPE = "/mozi/fusion/getOrganizationTypes"; //获取通讯录组织类型

    private static final String PAGE_ORGANIZATION_LOWER_LEVEL = "/mozi/organization/pageSubOrganizationCodes"; //查询下级组织信息

    /**
     * This is the same path as GET_USER_LIST. getAddressBookPermissions sends no access token and
     * parses the reply into a typed AddressBook. getUserList sends a token and returns the raw
     * content text.
     */
    private static final String ADDRESS_BOOK_PERMISSIONS = "/auth/scopesV2"; //通讯录权限对象

    private static final String ADDRESS_BOOK_PAGE_SUBORGS = "/mozi/stripLineAddressOrg/pageSubOrgs"; //通讯录组织详情查询

    private static final String LIST_ORGANIZATION_CODES = "/mozi/organization/listOrganizationsByCodes"; //根据组织Code列表查询组织详情

    /**
     * Created and configured once in the constructor. Each method asks it for a fresh GetClient or
     * PostClient bound to one path, so request parameters are never carried from one call to the
     * next.
     */
    private ExecutableClient executableClient;

    /**
     * Serves both as the gateway access key and as the prefix of every cache key. Two instances
     * with the same app key that use the same cache therefore share cached tokens.
     */
    private String appKey;

    private String appSecret;

    private String domain;

    /**
     * Stays null when the redisCache bean failed to load and withCache was never called. Every
     * token-reading method then throws ParameterInvalidException instead of calling the server.
     */
    private CacheAdaptor<GetAccessTokenRsp> cacheAdaptor;

    private static final Logger logger = LoggerFactory.getLogger(GovDingtalk.class);

    /*
     * 开启asscess token缓存
     *
     * @param cacheAdaptor 缓存实现类
     */
    public GovDingtalk withCache(CacheAdaptor<GetAccessTokenRsp> cacheAdaptor){
        // Replaces whatever initCache loaded. Returning this lets the call be chained straight
        // after the constructor, as in new GovDingtalk(key, secret, domain).withCache(cache).
        this.cacheAdaptor=cacheAdaptor;
        return this;
    }

    public GovDingtalk(String appKey, String appSecret, String domain){
        this.appKey=appKey;
        this.appSecret=appSecret;
        this.domain=domain;
        // The client is built before the cache lookup. A failed lookup only logs, so the instance
        // can still make the calls that need no token.
        initClient();
        initCache();
    }

    /**
     * 初始化缓存实现
     * 从Spring容器中加载beanName为redisCache的com.cbpc.adaptor.CacheAdaptor实现；
     * 可以通过调用withCache方法指定缓存实现，此操作会覆盖已加载的缓存实现
     */
    private void initCache(){
        //加载beanName为redisCache的缓存实现
        try {
            // Unchecked: the bean named redisCache is assumed to cache GetAccessTokenRsp. A
            // bean of another generic type is not caught here.
            this.cacheAdaptor=SpringUtil.getBean("redisCache");
        }catch (Exception ee){
            //加载失败时仅记录日志，缓存保持未设置
            logger.warn("redis缓存初始化失败,失败原因：{}",ee);
        }
    }

    /**
     * 初始化HttpClient
     */
    private void initClient(){
        this.executableClient=new ExecutableClient();
        executableClient.setAccessKey(appKey);
        executableClient.setSecretKey(appSecret);
        executableClient.setDomainName(domain);
        executableClient.setProtocal("https");
        // init runs last, after the key, secret, domain and protocol have all been set on the
        // client.
        executableClient.init();
    }

    /**
     * 获取政务自用型产品access token
     */
    public String getAccessToken() {
        // This check runs before any cache or network access, so a missing cache fails fast with
        // no request sent.
        if(cacheAdaptor==null) {
            logger.error("请实现com.cbpc.adaptor.CacheAdaptor接口,并调用GovDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }
        //从缓存中获取AccessToken
        String key=appKey+"@"+"AccessToken";
        // Only the token string is read back, while cacheAccessToken below stores the whole
        // GetAccessTokenRsp. This class passes no expiry of its own, so the adaptor decides how
        // long an entry lives.
        String  accessToken=cacheAdaptor.getCacheAccessToken(key);
        // With a single argument isAllNotBlank is a plain not-blank test. A null, empty or
        // whitespace-only cached value counts as a miss and triggers a fresh request.
        if(StrUtil.isAllNotBlank(accessToken)){
            return accessToken;
        }
        //从服务端获取access token，并更新缓存
        GetClient getClient = executableClient.newGetClient(GET_TOKEN);
        String apiResult=getClient.get();
        // The true flag tells Hutool to ignore conversion errors, so reply fields that do not map
        // onto the type are skipped rather than failing the parse.
        GovDingtalkBaseRsp<GetAccessTokenRsp> tokenRsp=JSONUtil.toBean(apiResult,
                        new TypeReference<GovDingtalkBaseRsp<GetAccessTokenRsp>>() {}, true);
        if(tokenRsp.getSuccess()){
            GetAccessTokenRsp accessTokenRsp=tokenRsp.getData();
            // The full response object goes into the cache under the key, and only the token
            // string is handed back to this caller.
            cacheAdaptor.cacheAccessToken(key,accessTokenRsp);
            return accessTokenRsp.getAccessToken();
        }
        // The raw reply is logged here because the exception message below carries none of the
        // server's error detail.
        logger.error("浙政钉返回信息：{}",apiResult);
        throw new GetResultException("政务钉钉AccessToken获取异常");
    }

    /**
     * 根据免登授权码获取用户信息
     *
     * @param authCode 免登授权码
     */
    public UserInfoRsp getUserInfo(String authCode) {
        //获取AccessToken
        String accessToken=getAccessToken();
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(DINGTALK_APP_USER);
        // The token is sent as the form parameter access_token. The jsapi token calls send it
        // under the name accessToken instead.
        postClient.addParameter("access_token",accessToken);
        // The code is forwarded as auth_code. getUserInfoByCode sends the same kind of value under
        // the name code, to a different path.
        postClient.addParameter("auth_code",authCode);
        String result=postClient.post();
        GovDingtalkBaseRsp<UserInfoRsp> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<UserInfoRsp>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        // The failure log includes the auth code and the parsed reply re-serialised to JSON, not
        // the raw text.
        logger.error("用户信息获取失败，authCode:{},返回信息：{}",authCode,JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("用户信息查询失败");
    }

    /**
     * 根据临时授权码获取用户信息
     *
     * @param authCode 授权码
     */
    public UserInfoRsp getUserInfoByCode(String authCode) {
        //获取AccessToken
        String accessToken=getAccessToken();
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(QR_DINGTALK_APP_USER);
        postClient.addParameter("access_token",accessToken);
        // Apart from the path and this parameter name, the flow is identical to getUserInfo,
        // including the same error message.
        postClient.addParameter("code",authCode);
        String result=postClient.post();
        GovDingtalkBaseRsp<UserInfoRsp> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<UserInfoRsp>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        logger.error("用户信息获取失败，authCode:{},返回信息：{}",authCode,JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("用户信息查询失败");
    }

    /*
     * 获取政务自用型产品jsApi access token
     */
    public String getJsApiAccessToken() {
        if(cacheAdaptor==null) {
            logger.error("请实现com.cbpc.adaptor.CacheAdaptor接口,并调用GovDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }
        //从缓存中获取AccessToken
        String key=appKey+"@"+"JsApiAccessToken";
        // This key is shared with getJsApiByAccessToken, so a jsapi token cached by either method
        // is returned by both.
        String  jsApiAccessToken=cacheAdaptor.getCacheAccessToken(key);
        if(StrUtil.isAllNotBlank(jsApiAccessToken)){
            return jsApiAccessToken;
        }
        //获取AccessToken
        String accessToken=getAccessToken();
        //调用服务端接口，并更新缓存
        GetClient getClient = executableClient.newGetClient(GET_JSAPI_TOKEN);
        // On a cache miss, the ordinary access token fetched above may itself come from the cache
        // or cost one more server request before this one is sent.
        getClient.addParameter("accessToken",accessToken);
        String apiResult=getClient.get();
        GovDingtalkBaseRsp<GetAccessTokenRsp> tokenRsp=JSONUtil.toBean(apiResult,
                new TypeReference<GovDingtalkBaseRsp<GetAccessTokenRsp>>() {}, true);
        if(tokenRsp.getSuccess()){
            GetAccessTokenRsp accessTokenRsp=tokenRsp.getData();
            // Caches the whole response under the jsapi key, separate from the access token entry.
            cacheAdaptor.cacheAccessToken(key,accessTokenRsp);
            return accessTokenRsp.getAccessToken();
        }
        logger.error("浙政钉返回信息：{}",apiResult);
        throw new GetResultException("政务钉钉JsApiAccessToken获取异常");
    }

    /*
     * 根据token获取政务自用型产品jsApi access token
     *
     * @param accessToken accessToken
     */
    public String getJsApiByAccessToken(String accessToken) {
        if(cacheAdaptor==null) {
            logger.error("请实现com.cbpc.adaptor.CacheAdaptor接口,并调用GovDingtalk的withCache方法，用户缓存access token");
            throw new ParameterInvalidException("未实现CacheAdaptor接口");
        }
        //从缓存中获取AccessToken
        String key=appKey+"@"+"JsApiAccessToken";
        // The cache is checked before the argument is looked at. A cached jsapi token is returned
        // even when the caller passes a different access token, and the argument is then never
        // used.
        String  jsApiAccessToken=cacheAdaptor.getCacheAccessToken(key);
        if(StrUtil.isAllNotBlank(jsApiAccessToken)){
            return jsApiAccessToken;
        }
        // StrUtil.isEmpty treats only null and "" as missing, so a whitespace-only token is sent
        // as given rather than replaced.
        if(StrUtil.isEmpty(accessToken)) {
            //获取AccessToken
            accessToken=getAccessToken();
        }
        //调用服务端接口，并更新缓存
        GetClient getClient = executableClient.newGetClient(GET_JSAPI_TOKEN);
        getClient.addParameter("accessToken",accessToken);
        String apiResult=getClient.get();
        GovDingtalkBaseRsp<GetAccessTokenRsp> tokenRsp=JSONUtil.toBean(apiResult,
                new TypeReference<GovDingtalkBaseRsp<GetAccessTokenRsp>>() {}, true);
        if(tokenRsp.getSuccess()){
            GetAccessTokenRsp accessTokenRsp=tokenRsp.getData();
            // A token obtained with the caller's access token is cached under the shared key and
            // served to later callers of either jsapi method.
            cacheAdaptor.cacheAccessToken(key,accessTokenRsp);
            return accessTokenRsp.getAccessToken();
        }
        logger.error("浙政钉返回信息：{}",apiResult);
        throw new GetResultException("政务钉钉JsApiAccessToken获取异常");
    }

    /*
     * ISV向钉钉申请轨迹ID
     *
     * @param req
     */
    public String generateTraceIdByIsv(TraceBaseReq req) {
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(GEN_TRACE_ID);
        // String.valueOf turns a null tenant or user id into the text "null" instead of throwing.
        // None of the trace calls send an access token.
        postClient.addParameter("tenantId",String.valueOf(req.getTenantId()));
        postClient.addParameter("userId",String.valueOf(req.getUserId()));
        postClient.addParameter("employeeCode",req.getEmployeeCode());
        postClient.addParameter("sp$AppName",req.getAppName());
        // The realm parameter repeats the tenant id.
        postClient.addParameter("sp$RealmId",String.valueOf(req.getTenantId()));
        String result=postClient.post();
        // The reply is read as a loose JSONObject rather than a typed response. success, content
        // and errorMsg are looked up by name.
        JSONObject jsonObject=JSONUtil.parseObj(result);
        // equals(true) compares against Boolean.TRUE, so a success value that arrives as the
        // string "true" does not count as success.
        if(jsonObject.get("success").equals(true)){
            // content is returned as a string, whatever JSON type it holds in the reply.
            return jsonObject.getStr("content");
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        // errorMsg becomes the exception message, and is null when the reply has no such field.
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 开启轨迹获取
     *
     * @param req
     */
    public Boolean startTraceCollectByIsv(TraceReq req) {
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(START_TRACE_COLLECT);
        // The trace id from an earlier generateTraceIdByIsv call is needed here, along with the
        // collection timings.
        postClient.addParameter("traceId",req.getTraceId());
        postClient.addParameter("tenantId",String.valueOf(req.getTenantId()));
        postClient.addParameter("userId",String.valueOf(req.getUserId()));
        postClient.addParameter("employeeCode",req.getEmployeeCode());
        // frequency is sent as given. The three period values go through String.valueOf, so a
        // missing period is sent as "null".
        postClient.addParameter("frequency",req.getFrequency());
        postClient.addParameter("reportPeriod",String.valueOf(req.getReportPeriod()));
        postClient.addParameter("collectPeriod",String.valueOf(req.getCollectPeriod()));
        postClient.addParameter("pushPeriod",String.valueOf(req.getPushPeriod()));
        postClient.addParameter("sp$AppName",req.getAppName());
        // toString throws NullPointerException when the tenant id is null, so the request fails
        // before it is sent, even though the tenantId line above would have sent "null".
        postClient.addParameter("sp$RealmId",req.getTenantId().toString());
        String result=postClient.post();
        JSONObject jsonObject=JSONUtil.parseObj(result);
        if(jsonObject.get("success").equals(true)){
            // getBool converts content to a Boolean. A reply without content gives null, which the
            // Boolean return type passes on to the caller.
            return jsonObject.getBool("content");
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 停止轨迹获取
     *
     * @param req
     */
    public Boolean stopTraceCollectByIsv(TraceReq req) {
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(STOP_TRACE_COLLECT);
        // Only identifying fields are sent; unlike starting, stopping takes no period settings.
        postClient.addParameter("traceId",req.getTraceId());
        postClient.addParameter("tenantId",String.valueOf(req.getTenantId()));
        postClient.addParameter("employeeCode",req.getEmployeeCode());
        postClient.addParameter("userId",String.valueOf(req.getUserId()));
        postClient.addParameter("sp$AppName",req.getAppName());
        // As in startTraceCollectByIsv, a null tenant id fails here with NullPointerException.
        postClient.addParameter("sp$RealmId",req.getTenantId().toString());
        String result=postClient.post();
        JSONObject jsonObject=JSONUtil.parseObj(result);
        if(jsonObject.get("success").equals(true)){
            return jsonObject.getBool("content");
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 根据轨迹ID获取轨迹信息
     *
     * @param req
     */
    public List<TraceQueryRsp> queryUserTraceByIsv(TraceQueryReq req) {
        //调用服务端接口
        PostClient postClient = executableClient.newPostClient(QUERY_USER_TRACE);
        postClient.addParameter("traceId",req.getTraceId());
        postClient.addParameter("tenantId",String.valueOf(req.getTenantId()));
        // The time bounds go through String.valueOf, so they are sent in the text form of their
        // type, and null becomes "null".
        postClient.addParameter("startTime",String.valueOf(req.getStartTime()));
        postClient.addParameter("endTime",String.valueOf(req.getEndTime()));
        postClient.addParameter("userId",String.valueOf(req.getUserId()));
        postClient.addParameter("employeeCode",req.getEmployeeCode());
        postClient.addParameter("sp$AppName",req.getAppName());
        postClient.addParameter("sp$RealmId",req.getTenantId().toString());
        String result=postClient.post();
        JSONObject jsonObject=JSONUtil.parseObj(result);
        if(jsonObject.get("success").equals(true)){
            // content is turned into a JSON array and each element is mapped to a TraceQueryRsp,
            // keeping the server's order.
            return JSONUtil.toList(JSONUtil.parseArray(jsonObject.get("content")),TraceQueryRsp.class);
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 根据用户ID和组织ID获取用户某个组织下所有轨迹ID列表（轨迹获取中）
     *
     * @param req
     */
    public String getCollectingTraceId(TraceBaseReq req) {
        // Sends the same parameters as generateTraceIdByIsv to a different path. The trace ids
        // come back as one content string that the caller must parse.
        PostClient postClient = executableClient.newPostClient(GET_TRACE_ID);
        postClient.addParameter("tenantId",String.valueOf(req.getTenantId()));
        postClient.addParameter("userId",String.valueOf(req.getUserId()));
        postClient.addParameter("employeeCode",req.getEmployeeCode());
        postClient.addParameter("sp$AppName",req.getAppName());
        postClient.addParameter("sp$RealmId",String.valueOf(req.getTenantId()));
        String result=postClient.post();
        JSONObject jsonObject=JSONUtil.parseObj(result);
        if(jsonObject.get("success").equals(true)){
            return jsonObject.getStr("content");
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 获取用户被授权的通讯录范围
     *
     * @param tenantId 租户id
     */
    public String getUserList(String tenantId) {
        //调用服务端接口
        String accessToken=getAccessToken();
        // The access token is sent as access_token, and content is returned as raw JSON text
        // rather than a typed object.
        GetClient getClient = executableClient.newGetClient(GET_USER_LIST);
        getClient.addParameter("access_token",accessToken);
        getClient.addParameter("tenantId",tenantId);
        String result=getClient.get();
        JSONObject jsonObject=JSONUtil.parseObj(result);
        if(jsonObject.get("success").equals(true)){
            return jsonObject.getStr("content");
        }
        logger.error("浙政钉返回信息：{}",jsonObject.getStr("errorMsg"));
        throw new GetResultException(jsonObject.getStr("errorMsg"));
    }

    /*
     * 文件管理之文件下载
     *
     * @param mediaId 媒体id
     */
    public InputStream getMediaDownload(String mediaId)  throws Exception {
        // Requires a cache like the other token calls, since getAccessToken throws without one.
        String accessToken=getAccessToken();
        GetClient getClient = executableClient.newGetClient(MEDIA_DOWNLOAD);
        getClient.addParameter("access_token",accessToken);
        getClient.addParameter("media_id",mediaId);
        // getB returns the raw HTTP response instead of a body string, so binary file content is
        // not decoded as text.
        CloseableHttpResponse response=getClient.getB();
        HttpEntity entity = response.getEntity();
        // No status or success check is made; whatever body the server sends is returned. The
        // response is not closed here, so the caller owns the stream and must close it.
        return entity.getContent();
    }

    /*
     * 根据手机号码获取人编码
     *
     * @param req 查询方法req
     */
    public EmployeeRsp getByMobile(EmployeeQueryReq req) {
        // No access token is sent; only the four lookup fields go in the request.
        PostClient postClient = executableClient.newPostClient(GET_BY_MOBILE);
        postClient.addParameter("areaCode",req.getAreaCode());
        // toString throws NullPointerException for a null tenant id before anything is sent.
        postClient.addParameter("tenantId",req.getTenantId().toString());
        postClient.addParameter("namespace",req.getNamespace());
        postClient.addParameter("mobile",req.getMobile());
        String result=postClient.post();
        GovDingtalkBaseRsp<EmployeeRsp> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<EmployeeRsp>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        logger.error("根据手机号码获取人员编码失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        // The parsed reply is logged above; the exception carries only a fixed message.
        throw new GetResultException("据手机号码获取人员编码失败");
    }

    /*
     * 获取通讯录对象的组织的类型(用于前端上下级组织关系展示)
     *
     * @param tenantId 租户id
     */
    public List<OrganizationTreeRsp> getOrganizationType(String tenantId) {
        PostClient postClient = executableClient.newPostClient(GET_ORGANIZATION_TYPE);
        // The tenant id is the only parameter, and it is sent as given, null included.
        postClient.addParameter("tenantId",tenantId);
        String result=postClient.post();
        GovDingtalkBaseRsp<List<OrganizationTreeRsp>> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<OrganizationTreeRsp>>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        logger.error("获取通讯录组织类型失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("获取通讯录组织类型失败");
    }

    /*
     * 根据员工code获取员工的任职
     *
     * @param tenantId 租户id
     * @param employeeCode 员工code
     */
    public List<EmployeePositionRsp> getPositionsByEmployeeCode(String tenantId,String employeeCode) {
        PostClient postClient = executableClient.newPostClient(GET_POSITIONS_BY_EMPLOYEE_CODE);
        postClient.addParameter("employeeCode",employeeCode);
        postClient.addParameter("tenantId",tenantId);
        // Both filter values are fixed here, so callers cannot narrow the query by position status
        // or type.
        postClient.addParameter("employeePositionStatus","TOTAL");
        postClient.addParameter("employeePositionType","EMPLOYEE_POSITION_ALL");
        String result=postClient.post();
        GovDingtalkBaseRsp<List<EmployeePositionRsp>> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<EmployeePositionRsp>>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        logger.error("根据员工code获取员工的任职失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("根据员工code获取员工的任职失败");
    }


    /**
     * Posts the organization code and tenant id to the reporting-line path and returns the
     * organizations in the order the server lists them. It throws GetResultException when success
     * is not set.
     */
    public List<OrganizationRsp> getOrganizationPath(String tenantId,String organizationCode) {
        PostClient postClient = executableClient.newPostClient(GET_ORGANIZATION_PATH);
        postClient.addParameter("organizationCode",organizationCode);
        postClient.addParameter("tenantId",tenantId);
        String result=postClient.post();
        GovDingtalkBaseRsp<List<OrganizationRsp>> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<OrganizationRsp>>>() {}, true);
        if(govDingtalkBaseRsp.getSuccess()){
            return govDingtalkBaseRsp.getData();
        }
        logger.error("根据组织Code获取组织汇报线失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("根据组织Code获取组织汇报线失败");
    }

    /**
     * Collects every employee position of an organization page by page. Call it with pageNo 1 and
     * an empty mutable list; the same list is filled and returned. Entries already in the list
     * count toward the total, so a non-empty start list stops paging early, and a null pageNo or
     * list throws.
     */
    public List<OrganizationEmployeePositionRsp> pageOrganizationEmployeePositions(String tenantId,String organizationCode,Integer pageNo,List<OrganizationEmployeePositionRsp> list) {
        PostClient postClient = executableClient.newPostClient(PAGE_ORGANIZATION_EMPLOYEE_POSITIONS);
        postClient.addParameter("organizationCode",organizationCode);
        postClient.addParameter("tenantId",tenantId);
        postClient.addParameter("pageNo",pageNo.toString());
        // pageSize is fixed at 100, so one request returns at most 100 entries.
        postClient.addParameter("pageSize","100");
        String result=postClient.post();
        GovDingtalkBaseRsp<List<OrganizationEmployeePositionRsp>> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<OrganizationEmployeePositionRsp>>>() {}, true);
        // Every reply is logged at error level before the success check, whether it succeeded or
        // not.
        logger.error("返回体为：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        if(govDingtalkBaseRsp.getSuccess()){
            // When a later page fails, the exception propagates while the caller's list keeps the
            // entries from earlier pages.
            list.addAll(govDingtalkBaseRsp.getData());
            //未取完全部数据时继续查询下一页
            if(list.size()<govDingtalkBaseRsp.getContent().getTotalSize()){
                // With a total of 250, page 1 leaves 100 in the list and page 2 leaves 200. Page 3
                // adds 50, and 250 is no longer below the total, so the recursion stops. The inner
                // return value is ignored because it is the same list, and each page adds one
                // stack frame.
                pageOrganizationEmployeePositions(tenantId,organizationCode,pageNo + 1,list);
            }
            return list;
        }
        logger.error("查询组织下人员详情失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("查询组织下人员详情失败");
    }

    /**
     * Pages through sub-organization codes the same way as pageOrganizationEmployeePositions, 100
     * codes per request. It expects pageNo 1 and an empty mutable list, which it fills and
     * returns.
     */
    public List<String> pageOrganizationLowerInfo(String tenantId, String organizationCode, Integer pageNo, List<String> list) {
        PostClient postClient = executableClient.newPostClient(PAGE_ORGANIZATION_LOWER_LEVEL);
        postClient.addParameter("organizationCode",organizationCode);
        postClient.addParameter("tenantId",tenantId);
        postClient.addParameter("pageNo",pageNo.toString());
        postClient.addParameter("pageSize","100");
        // The total size is always requested here, since the stop test below compares the list
        // size with it.
        postClient.addParameter("returnTotalSize",String.valueOf(true));
        String result=postClient.post();
        GovDingtalkBaseRsp<List<String>> govDingtalkBaseRsp=JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<String>>>() {}, true);
        logger.error("返回体为：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        if(govDingtalkBaseRsp.getSuccess()){
            list.addAll(govDingtalkBaseRsp.getData());
            //未取完全部数据时继续查询下一页
            if(list.size()<govDingtalkBaseRsp.getContent().getTotalSize()){
                // Every page uses the same organization and tenant; only pageNo moves on.
                pageOrganizationLowerInfo(tenantId,organizationCode,pageNo + 1,list);
            }
            return list;
        }
        logger.error("查询下级组织信息失败,返回信息：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("查询下级组织信息失败");
    }

    /**
     * 通讯录权限对象
     *
     * @param tenantId 租户id
     * @return 通讯录权限对象
     */
    public AddressBook getAddressBookPermissions(String tenantId) {
        // Unlike getUserList on the same path, no access token is added, so this method works
        // without a cache.
        GetClient getClient = executableClient.newGetClient(ADDRESS_BOOK_PERMISSIONS);
        getClient.addParameter("tenantId", tenantId);
        String result = getClient.get();
        // The raw reply is logged before parsing, so it is kept even when the typed view drops
        // fields.
        logger.error("原返回体为：{}",result);
        // Uses GovDingtalkAddressBookRsp rather than GovDingtalkBaseRsp, and the result is taken
        // from its content, not its data.
        GovDingtalkAddressBookRsp<AddressBook> govDingtalkBaseRsp = JSONUtil.toBean(result,
                new TypeReference<GovDingtalkAddressBookRsp<AddressBook>>() {
                }, true);
        logger.error("返回体为：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        if (govDingtalkBaseRsp.getSuccess()) {
            return govDingtalkBaseRsp.getContent();
        }
        logger.error("根据通讯录失败,返回信息：{}", JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("根据通讯录失败");
    }

    /**
     * Pages through the sub-organizations of one organization within the given domain, 100 per
     * request, appending to the caller's list and returning it. Start with pageNo 1 and an empty
     * mutable list. The stop test reads the total size from each reply.
     */
    public List<AddressBookSubOrgs> getAddressBookSubOrgs(String tenantId, String organizationCode, String domainCode, Boolean returnTotalSize, Integer pageNo, List<AddressBookSubOrgs> list) {
        PostClient postClient = executableClient.newPostClient(ADDRESS_BOOK_PAGE_SUBORGS);
        postClient.addParameter("organizationCode", organizationCode);
        postClient.addParameter("tenantId", tenantId);
        postClient.addParameter("pageNo", pageNo.toString());
        postClient.addParameter("pageSize", "100");
        postClient.addParameter("domainCode", domainCode);
        // The caller's returnTotalSize flag is sent as text on every page request, and null
        // becomes "null".
        postClient.addParameter("returnTotalSize", String.valueOf(returnTotalSize));
        String result = postClient.post();
        logger.error("原返回体为：{}",result);
        GovDingtalkBaseRsp<List<AddressBookSubOrgs>> govDingtalkBaseRsp = JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<AddressBookSubOrgs>>>() {
                }, true);
        logger.error("返回体为：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        if (govDingtalkBaseRsp.getSuccess()) {
            list.addAll(govDingtalkBaseRsp.getData());
            //未取完全部数据时继续查询下一页
            if (list.size() < govDingtalkBaseRsp.getContent().getTotalSize()) {
                // All arguments except pageNo are passed on unchanged, so every page uses the same
                // domain and flag.
                getAddressBookSubOrgs(tenantId, organizationCode, domainCode, returnTotalSize, pageNo + 1, list);
            }
            return list;
        }
        logger.error("查询通讯录组织详情失败,返回信息：{}", JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("查询通讯录组织详情失败");
    }

    public List<OrganizationInfo> getListOrganizationsByCodes(String tenantId, List<String> organizationCodes) {
        PostClient postClient = executableClient.newPostClient(LIST_ORGANIZATION_CODES);
        // String.valueOf uses the list's toString. With an ArrayList, the codes A1 and B2 are sent
        // as "[A1, B2]", and a null list is sent as "null".
        postClient.addParameter("organizationCodes", String.valueOf(organizationCodes));
        postClient.addParameter("tenantId", tenantId);
        String result = postClient.post();
        logger.error("原返回体为：{}",result);
        GovDingtalkBaseRsp<List<OrganizationInfo>> govDingtalkBaseRsp = JSONUtil.toBean(result,
                new TypeReference<GovDingtalkBaseRsp<List<OrganizationInfo>>>() {
                }, true);
        logger.error("返回体为：{}",JSONUtil.toJsonStr(govDingtalkBaseRsp));
        if (govDingtalkBaseRsp.getSuccess()) {
            // The organizations come back as the server lists them, with no check against the
            // requested codes.
            return govDingtalkBaseRsp.getData();
        }
        logger.error("查询组织详情失败,返回信息：{}", JSONUtil.toJsonStr(govDingtalkBaseRsp));
        throw new GetResultException("查询组织详情失败");
    }
}

/*
 * Shared by both platforms: the tests read accountId, nickName and employeeCode from government
 * DingTalk, and userid, unionid, name and mobile from DingTalk.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户信息（政务钉钉与钉钉）
 */
@Setter
@Getter
public class UserInfoRsp {

    /**
     * 政务钉钉账号id
     */
    private Long accountId;

    /**
     * 政务钉钉账号
     */
    private String account;

    private String nickName;

    private String lastName;

    /**
     * 政务钉钉人员编码
     */
    private String employeeCode;

    private Long tenantId;

    private String openid;

    /**
     * 钉钉用户id
     */
    private String userid;

    private String unionid;

    private String name;

    private String mobile;
}

/*
 * Passed to GovDingtalk.getByMobile; the tests set only tenantId and mobile.
 */
package com.brinolia.dingtalk.req;

import lombok.Getter;
import lombok.Setter;

/**
 * 根据手机号码查询人员参数
 */
@Setter
@Getter
public class EmployeeQueryReq {

    private String areaCode;

    private Long tenantId;

    private String namespace;

    private String mobile;
}

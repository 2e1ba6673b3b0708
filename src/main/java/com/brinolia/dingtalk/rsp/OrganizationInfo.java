package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 组织详情
 */
@Setter
@Getter
public class OrganizationInfo {

    /**
     * 组织编码
     */
    private String organizationCode;

    /**
     * 组织名称
     */
    private String organizationName;

    /**
     * 上级组织编码
     */
    private String parentCode;
}

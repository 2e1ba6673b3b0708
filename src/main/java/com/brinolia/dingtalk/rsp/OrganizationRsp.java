package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 组织汇报线中的组织
 */
@Setter
@Getter
public class OrganizationRsp {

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

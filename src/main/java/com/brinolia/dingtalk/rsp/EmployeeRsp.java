/*
 * Result of the mobile lookup; the tests read only employeeCode.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 根据手机号码获取的人员信息
 */
@Setter
@Getter
public class EmployeeRsp {

    private Long accountId;

    /**
     * 人员编码
     */
    private String employeeCode;
}

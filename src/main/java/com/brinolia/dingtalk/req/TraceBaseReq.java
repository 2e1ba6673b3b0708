/*
 * Common fields inherited by TraceReq and TraceQueryReq; the trace-id and collecting-trace calls
 * take it directly.
 */
package com.brinolia.dingtalk.req;

import lombok.Getter;
import lombok.Setter;

/**
 * 轨迹接口基础参数
 */
@Setter
@Getter
public class TraceBaseReq {

    /**
     * 租户id
     */
    private Long tenantId;

    private Long userId;

    private String employeeCode;

    private String appName;
}

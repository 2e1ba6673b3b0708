/*
 * Adds the trace id and the time window for fetching points.
 */
package com.brinolia.dingtalk.req;

import lombok.Getter;
import lombok.Setter;

/**
 * 轨迹查询参数
 */
@Setter
@Getter
public class TraceQueryReq extends TraceBaseReq {

    private String traceId;

    private Long startTime;

    private Long endTime;
}

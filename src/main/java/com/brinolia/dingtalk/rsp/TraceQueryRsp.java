/*
 * One collected point of a trace; queryUserTraceByIsv returns a list of these.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 轨迹点
 */
@Setter
@Getter
public class TraceQueryRsp {

    private String traceId;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 采集时间（毫秒）
     */
    private Long time;
}

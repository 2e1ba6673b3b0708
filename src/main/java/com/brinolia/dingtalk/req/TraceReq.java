/*
 * Adds the trace id and collection settings used to start or stop collection; unset periods stay
 * null.
 */
package com.brinolia.dingtalk.req;

import lombok.Getter;
import lombok.Setter;

/**
 * 开启/停止轨迹获取参数
 */
@Setter
@Getter
public class TraceReq extends TraceBaseReq {

    private String traceId;

    /**
     * 采集频率
     */
    private String frequency;

    private Integer reportPeriod;

    private Integer collectPeriod;

    private Integer pushPeriod;
}

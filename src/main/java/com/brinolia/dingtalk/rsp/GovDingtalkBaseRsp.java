/*
 * Two-level reply wrapper: an outer success flag, then content with its own success flag, the
 * data, the paging total and a response code and message.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 政务钉钉接口返回信息：{"success":true,"content":{"success":true,"data":…,"totalSize":…}}
 */
@Setter
@Getter
public class GovDingtalkBaseRsp<T> {

    private Boolean success;

    private Content<T> content;

    /**
     * content中的data
     */
    public T getData() {
        // A reply without content yields null data instead of a NullPointerException.
        return content == null ? null : content.getData();
    }

    @Setter
    @Getter
    public static class Content<T> {

        private Boolean success;

        private T data;

        /**
         * 分页查询时的总条数
         */
        private Long totalSize;

        private String responseCode;

        private String responseMessage;
    }
}

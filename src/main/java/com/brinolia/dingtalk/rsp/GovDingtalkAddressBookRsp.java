/*
 * Unlike GovDingtalkBaseRsp, content is the payload itself, with no inner data wrapper.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 政务钉钉通讯录接口返回信息：{"success":true,"content":{…}}
 */
@Setter
@Getter
public class GovDingtalkAddressBookRsp<T> {

    private Boolean success;

    private T content;
}

/*
 * Holds one domain code together with the employee codes listed under it.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 条线通讯录中可见的人员范围
 */
@Setter
@Getter
public class AddressBookChildTwo {

    private String domainCode;

    private List<String> employeeCodes;
}

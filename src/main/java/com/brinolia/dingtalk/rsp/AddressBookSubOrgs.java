/*
 * One sub-organization entry; getAddressBookSubOrgs gathers these across pages into a list.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

/**
 * 通讯录下级组织
 */
@Setter
@Getter
public class AddressBookSubOrgs {

    private String domainCode;

    private String organizationCode;

    private String organizationName;
}

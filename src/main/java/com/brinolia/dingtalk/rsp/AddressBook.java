/*
 * Holds four lists of scope entries, two of plain strings and two of nested scope objects, and
 * renders all four in a hand-written toString.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class AddressBook {

    /**
     * domainCode+OrgCode
     */
    private List<String> userVisibleScopes;

    /**
     * 所有(domainCode+OrgCode)
     */
    private List<String> deptVisibleScopes;

    /**
     * Each element groups address codes under one domain code, as AddressBookChildOne shows; a
     * null list prints as null in toString.
     */
    private List<AddressBookChildOne> stripLineAddressScopes;

    private List<AddressBookChildTwo> stripLineAddressEmployeeScopes;

    @Override
    public String toString() {
        return "AddressBook{" +
                "userVisibleScopes=" + userVisibleScopes +
                ", deptVisibleScopes=" + deptVisibleScopes +
                ", stripLineAddressScopes=" + stripLineAddressScopes +
                ", stripLineAddressEmployeeScopes=" + stripLineAddressEmployeeScopes +
                '}';
    }
}

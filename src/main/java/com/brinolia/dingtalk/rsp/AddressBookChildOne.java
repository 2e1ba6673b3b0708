/*
 * Pairs one domain code with a list of strip-line address codes, exposing both through
 * hand-written getters and setters and printing them together in toString.
 */
package com.brinolia.dingtalk.rsp;

import java.util.List;

public class AddressBookChildOne {

    private String domainCode;

    private List<String> stripLineAddressCodes;

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<String> getStripLineAddressCodes() {
        return stripLineAddressCodes;
    }

    public void setStripLineAddressCodes(List<String> stripLineAddressCodes) {
        this.stripLineAddressCodes = stripLineAddressCodes;
    }

    @Override
    public String toString() {
        return "AddressBookChildOne{" +
                "domainCode='" + domainCode + '\'' +
                ", stripLineAddressCodes=" + stripLineAddressCodes +
                '}';
    }
}

/*
 * Carries one employee position record: a main-job flag, two ordering numbers, codes for unit,
 * department, role, rank and visibility, contact details, and extension properties held in the
 * nested PositionExtProperty type. The outer class spells out every getter and setter by hand and
 * none of them checks or converts a value. OrganizationEmployeePositionRsp keeps a list of these
 * records. Their toString methods chain, so printing one person prints every position and every
 * extension property inside it.
 */
package com.brinolia.dingtalk.rsp;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Every field is a reference type, so an unset flag or ordering value stays null rather than false
 * or zero; unboxing such a null into boolean or int throws NullPointerException.
 */
public class EmployeePositionRsp {

    /**
     * 是否主职岗位
     */
    private Boolean mainJob;

    /**
     * 记录创建时间
     */
    private String gmtCreate;

    /**
     * 岗位对应的人员编码
     */
    private String employeeCode;

    /**
     * 岗位归属组织编码
     */
    private String organizationCode;

    /**
     * 状态
     */
    private String status;

    /**
     * 岗位排序值
     */
    private Integer order;

    /**
     * 岗位在组织内的排序
     */
    private Integer orderInOrganization;

    /**
     * Unlike its neighbours this field has no note, but it is stored and printed the same way, as
     * a raw string with no format check.
     */
    private String govEmpPosAddress;

    /**
     * 办公电话号
     */
    private String govEmpPosPhoneNo;

    /**
     * 职务
     */
    private String govEmpPosJob;

    /**
     * 所属单位编码
     */
    private String empPosUnitCode;

    /**
     * 所属内设机构编码
     */
    private String empPosInnerInstitutionCode;

    /**
     * 所属部门编码
     */
    private String empPosDepartmentCode;

    /**
     * 虚拟组织编码
     */
    private String empPosVirtualOrganizationCode;

    /**
     * 传真号
     */
    private String empPosFaxNo;

    /**
     * 岗位所属角色编码
     */
    private String empPosEmployeeRoleCode;


    /**
     * 岗位属性编码
     */
    private String jobAttributesCode;

    /**
     * 岗位级别编码
     */
    private String posJobRankCode;

    /**
     * 可见标志编码
     */
    private String visibilityIndicatorCode;

    /**
     * Null until a setter runs; toString then prints positionExtProperties=null rather than an
     * empty list.
     */
    private List<PositionExtProperty> positionExtProperties;

    /**
     * Returns the Boolean wrapper, which may be null; testing it directly in an if statement
     * throws NullPointerException in that case.
     */
    public Boolean getMainJob() {
        return mainJob;
    }

    public void setMainJob(Boolean mainJob) {
        this.mainJob = mainJob;
    }

    /**
     * The creation time stays a raw string; nothing in this class parses it into a date.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the Integer wrapper, where null means no value was set, which is distinct from an
     * order of 0.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Separate from order: per the field notes, order ranks the position overall while this ranks
     * it inside its organization.
     */
    public Integer getOrderInOrganization() {
        return orderInOrganization;
    }

    public void setOrderInOrganization(Integer orderInOrganization) {
        this.orderInOrganization = orderInOrganization;
    }

    public String getGovEmpPosAddress() {
        return govEmpPosAddress;
    }

    public void setGovEmpPosAddress(String govEmpPosAddress) {
        this.govEmpPosAddress = govEmpPosAddress;
    }

    public String getGovEmpPosPhoneNo() {
        return govEmpPosPhoneNo;
    }

    public void setGovEmpPosPhoneNo(String govEmpPosPhoneNo) {
        this.govEmpPosPhoneNo = govEmpPosPhoneNo;
    }

    public String getGovEmpPosJob() {
        return govEmpPosJob;
    }

    public void setGovEmpPosJob(String govEmpPosJob) {
        this.govEmpPosJob = govEmpPosJob;
    }

    public String getEmpPosUnitCode() {
        return empPosUnitCode;
    }

    public void setEmpPosUnitCode(String empPosUnitCode) {
        this.empPosUnitCode = empPosUnitCode;
    }

    public String getEmpPosInnerInstitutionCode() {
        return empPosInnerInstitutionCode;
    }

    public void setEmpPosInnerInstitutionCode(String empPosInnerInstitutionCode) {
        this.empPosInnerInstitutionCode = empPosInnerInstitutionCode;
    }

    public String getEmpPosDepartmentCode() {
        return empPosDepartmentCode;
    }

    public void setEmpPosDepartmentCode(String empPosDepartmentCode) {
        this.empPosDepartmentCode = empPosDepartmentCode;
    }

    public String getEmpPosVirtualOrganizationCode() {
        return empPosVirtualOrganizationCode;
    }

    public void setEmpPosVirtualOrganizationCode(String empPosVirtualOrganizationCode) {
        this.empPosVirtualOrganizationCode = empPosVirtualOrganizationCode;
    }

    public String getEmpPosFaxNo() {
        return empPosFaxNo;
    }

    public void setEmpPosFaxNo(String empPosFaxNo) {
        this.empPosFaxNo = empPosFaxNo;
    }

    public String getEmpPosEmployeeRoleCode() {
        return empPosEmployeeRoleCode;
    }

    public void setEmpPosEmployeeRoleCode(String empPosEmployeeRoleCode) {
        this.empPosEmployeeRoleCode = empPosEmployeeRoleCode;
    }

    public String getJobAttributesCode() {
        return jobAttributesCode;
    }

    public void setJobAttributesCode(String jobAttributesCode) {
        this.jobAttributesCode = jobAttributesCode;
    }

    public String getPosJobRankCode() {
        return posJobRankCode;
    }

    public void setPosJobRankCode(String posJobRankCode) {
        this.posJobRankCode = posJobRankCode;
    }

    public String getVisibilityIndicatorCode() {
        return visibilityIndicatorCode;
    }

    public void setVisibilityIndicatorCode(String visibilityIndicatorCode) {
        this.visibilityIndicatorCode = visibilityIndicatorCode;
    }

    /**
     * Returns the stored list itself, so adding to it changes this record.
     */
    public List<PositionExtProperty> getPositionExtProperties() {
        return positionExtProperties;
    }

    public void setPositionExtProperties(List<PositionExtProperty> positionExtProperties) {
        this.positionExtProperties = positionExtProperties;
    }

    /**
     * Lombok generates the accessors; the class is public and static, so a mapper can create it
     * and callers outside the package can read it.
     */
    @Getter
    @Setter
    public static class PositionExtProperty {
        private String code;

        private String type;

        /**
         * A list, so one property code can carry several values, for example value=[x, y].
         */
        private List<String> value;

        @Override
        public String toString() {
            // code and type are quoted but value is not, since the list prints through its own
            // toString, giving for instance PositionExtProperty{code='a', type='b', value=[x, y]}.
            return "PositionExtProperty{" +
                    "code='" + code + '\'' +
                    ", type='" + type + '\'' +
                    ", value=" + value +
                    '}';
        }
    }


    @Override
    public String toString() {
        // String fields are wrapped in single quotes while Boolean and Integer fields are not, so
        // an unset status prints status='null' but an unset order prints order=null.
        return "EmployeePositionRsp{" +
                "mainJob=" + mainJob +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", employeeCode='" + employeeCode + '\'' +
                ", organizationCode='" + organizationCode + '\'' +
                ", status='" + status + '\'' +
                ", order=" + order +
                ", orderInOrganization=" + orderInOrganization +
                ", govEmpPosAddress='" + govEmpPosAddress + '\'' +
                ", govEmpPosPhoneNo='" + govEmpPosPhoneNo + '\'' +
                ", govEmpPosJob='" + govEmpPosJob + '\'' +
                ", empPosUnitCode='" + empPosUnitCode + '\'' +
                ", empPosInnerInstitutionCode='" + empPosInnerInstitutionCode + '\'' +
                ", empPosDepartmentCode='" + empPosDepartmentCode + '\'' +
                ", empPosVirtualOrganizationCode='" + empPosVirtualOrganizationCode + '\'' +
                ", empPosFaxNo='" + empPosFaxNo + '\'' +
                ", empPosEmployeeRoleCode='" + empPosEmployeeRoleCode + '\'' +
                ", jobAttributesCode='" + jobAttributesCode + '\'' +
                ", posJobRankCode='" + posJobRankCode + '\'' +
                ", visibilityIndicatorCode='" + visibilityIndicatorCode + '\'' +
                ", positionExtProperties=" + positionExtProperties +
                '}';
    }
}

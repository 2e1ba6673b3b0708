/*
 * Describes one person, with name, gender, creation time, status and several classification codes,
 * plus the EmployeePositionRsp records for the positions that person holds. Each field has a plain
 * getter and setter with no validation, and toString prints the whole record, handing the nested
 * list to each position's own toString.
 */
package com.brinolia.dingtalk.rsp;

import java.util.List;

public class OrganizationEmployeePositionRsp {

    private String employeeName;

    private String gmtCreate;

    private String empGender;

    /**
     * Each EmployeePositionRsp in govEmployeePositions carries its own employeeCode as well;
     * nothing here checks that the two match.
     */
    private String employeeCode;

    private String empPoliticalStatusCode;

    /**
     * May be null or empty, and the class places no limit on how many entries have mainJob set to
     * true.
     */
    private List<EmployeePositionRsp> govEmployeePositions;

    private String empJobLevelCode;

    private String empBudgetedPostCode;

    private String status;

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getEmpGender() {
        return empGender;
    }

    public void setEmpGender(String empGender) {
        this.empGender = empGender;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getEmpPoliticalStatusCode() {
        return empPoliticalStatusCode;
    }

    public void setEmpPoliticalStatusCode(String empPoliticalStatusCode) {
        this.empPoliticalStatusCode = empPoliticalStatusCode;
    }

    /**
     * Returns the stored list itself rather than a copy, so callers that modify it modify this
     * object.
     */
    public List<EmployeePositionRsp> getGovEmployeePositions() {
        return govEmployeePositions;
    }

    public void setGovEmployeePositions(List<EmployeePositionRsp> govEmployeePositions) {
        this.govEmployeePositions = govEmployeePositions;
    }

    public String getEmpJobLevelCode() {
        return empJobLevelCode;
    }

    public void setEmpJobLevelCode(String empJobLevelCode) {
        this.empJobLevelCode = empJobLevelCode;
    }

    public String getEmpBudgetedPostCode() {
        return empBudgetedPostCode;
    }

    public void setEmpBudgetedPostCode(String empBudgetedPostCode) {
        this.empBudgetedPostCode = empBudgetedPostCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // With two positions the output nests as govEmployeePositions=[EmployeePositionRsp{...},
        // EmployeePositionRsp{...}], while a null list prints govEmployeePositions=null and an
        // unset name prints employeeName='null'.
        return "OrganizationEmployeePositionRsp{" +
                "employeeName='" + employeeName + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", empGender='" + empGender + '\'' +
                ", employeeCode='" + employeeCode + '\'' +
                ", empPoliticalStatusCode='" + empPoliticalStatusCode + '\'' +
                ", govEmployeePositions=" + govEmployeePositions +
                ", empJobLevelCode='" + empJobLevelCode + '\'' +
                ", empBudgetedPostCode='" + empBudgetedPostCode + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}

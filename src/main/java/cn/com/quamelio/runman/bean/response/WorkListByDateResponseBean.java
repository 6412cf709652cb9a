/*
 * Holds one work order entry from a list for a chosen date: identifiers, type and state codes, a
 * check-in flag, start and end times, name, location, department and employee number. Each field
 * has a plain getter and setter pair. Nothing is validated or converted in this class, so int
 * fields read 0 and String fields read null until their setter runs, and the times stay as the
 * strings received.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

/**
 * 工单列表项Bean
 */
public class WorkListByDateResponseBean implements Serializable {

    /**
     * A fixed version id means Java serialization does not derive one from the class shape, so
     * harmless edits do not break reading older serialized entries.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    private String id;

    /**
     * 类型
     */
    private int type;

    /**
     * 状态
     */
    private int state;

    /**
     * 是否已签到(1 是)
     */
    private int attendance;

    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 工作名称
     */
    private String work_name;

    /**
     * 地点
     */
    private String location;

    /**
     * 所在部门ID
     */
    private String deptid;

    /**
     * 员工号
     */
    private String employees;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAttendance() {
        return attendance;
    }

    /**
     * Stores any int as given; only 1 is documented as checked in, and no other value is
     * interpreted here.
     */
    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getEmployees() {
        return employees;
    }

    public void setEmployees(String employees) {
        this.employees = employees;
    }

}

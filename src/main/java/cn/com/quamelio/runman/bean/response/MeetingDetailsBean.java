/*
 * Holds the details of a meeting: the organizer, name, address, begin and end times as text, the
 * attendee names and the minutes. Each getter returns its field directly and each setter replaces
 * it.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 会议详情Bean
 */
public class MeetingDetailsBean implements Serializable {

    /**
     * Explicit so serialized instances stay compatible across field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发起人
     */
    private String operator;

    /**
     * 会议名称
     */
    private String type;

    /**
     * 地址
     */
    private String address;

    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 参会人员
     */
    private List<String> employees;

    /**
     * 会议纪要
     */
    private String extra;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The times are plain strings; no format is enforced or parsed here.
     */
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

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes
     * attendees edits this bean; it is null until set.
     */
    public List<String> getEmployees() {
        return employees;
    }

    public void setEmployees(List<String> employees) {
        this.employees = employees;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}

/*
 * Holds a token plus a begin date and an end date that bound a calendar query.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 工单日历请求Bean
 */
public class WorkOrderCalendarRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 开始日期(yyyy-MM-dd)
     */
    private String begin_date;

    /**
     * 结束日期(yyyy-MM-dd)
     */
    private String end_date;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Neither date is parsed, and nothing here checks that begin precedes end; zero-padded
     * yyyy-MM-dd strings compare lexicographically in calendar order, so a String comparison is
     * enough for that check.
     */
    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

}

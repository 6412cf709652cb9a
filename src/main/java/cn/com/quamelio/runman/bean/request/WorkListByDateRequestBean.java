/*
 * Pairs the user token with one date for a query of a single day's order list.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 按日期获取工单列表请求Bean
 */
public class WorkListByDateRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 日期(yyyy-MM-dd)
     */
    private String date;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The date is kept as text and is not checked against the yyyy-MM-dd pattern here.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}

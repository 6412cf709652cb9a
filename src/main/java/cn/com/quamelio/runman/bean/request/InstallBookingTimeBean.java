/*
 * Serializable request holder for setting an order's booking time, with the token, the order id
 * and the time.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 预约时间请求Bean
 */
public class InstallBookingTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 工单ID
     */
    private String order_id;

    /**
     * 预约时间
     */
    private String booking_time;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Here the order id is a String, while the other request beans use int.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

}

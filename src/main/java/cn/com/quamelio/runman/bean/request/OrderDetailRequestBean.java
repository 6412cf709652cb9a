/*
 * Serializable request holding a token and an int order id, used both for fetching order details
 * and for grabbing an order.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 工单详情(及抢单)请求Bean
 */
public class OrderDetailRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 工单ID
     */
    private int order_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

}

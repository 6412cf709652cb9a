/*
 * Holds the token, int order id, int construction id and text coordinates of a check-in call, with
 * plain get and set access.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 红线抢修(机房维护)签到请求Bean
 */
public class RushRepairCheckInRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 工单ID
     */
    private int order_id;

    /**
     * 工区ID
     */
    private int construction_id;

    /**
     * 纬度
     */
    private String lat;

    /**
     * 经度
     */
    private String lng;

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

    /**
     * This id is an int, while RushRepairBean reports construction_id as a String, so a value read
     * from that bean must be parsed before it is set here; when unset, it reads 0.
     */
    public int getConstruction_id() {
        return construction_id;
    }

    public void setConstruction_id(int construction_id) {
        this.construction_id = construction_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

}

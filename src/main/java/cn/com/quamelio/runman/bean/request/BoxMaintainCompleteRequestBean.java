/*
 * Serializable request holder for marking one box's maintenance complete. It carries the token,
 * order and community ids, the box number and a latitude and longitude. It only stores values and
 * does no checks.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 单元维护完成请求Bean
 */
public class BoxMaintainCompleteRequestBean implements Serializable {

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
     * 信箱编号
     */
    private String box_no;

    /**
     * 小区ID
     */
    private int community_id;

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

    /**
     * An int, unlike the String order id in the booking request; reads 0 if unset.
     */
    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getBox_no() {
        return box_no;
    }

    public void setBox_no(String box_no) {
        this.box_no = box_no;
    }

    public int getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(int community_id) {
        this.community_id = community_id;
    }

    /**
     * Latitude and longitude are Strings, so the caller's own number format is kept as given.
     */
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

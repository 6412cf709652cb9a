/*
 * Holds the data of a repair-completion call: the token, order id, text coordinates, an int fault
 * code, walked distance, step count and a free-text fault note. It performs no checks, and each
 * accessor reads or writes one field directly.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 维修完成请求Bean
 */
public class RepairCompeleteBean implements Serializable {

    /**
     * The explicit id keeps serialized instances compatible across field changes.
     */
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
     * 纬度
     */
    private String lat;

    /**
     * 经度
     */
    private String lng;

    /**
     * 故障类型
     */
    private int fault;

    /**
     * 行走距离
     */
    private float distance;

    /**
     * 行走步数
     */
    private int step;

    /**
     * 故障备注
     */
    private String fault_extra;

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

    /**
     * The fault code is a bare int with no range check here, and an unset bean reports 0.
     */
    public int getFault() {
        return fault;
    }

    public void setFault(int fault) {
        this.fault = fault;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Bean introspection turns getFault_extra into the property name fault_extra, which matches
     * the field.
     */
    public String getFault_extra() {
        return fault_extra;
    }

    public void setFault_extra(String fault_extra) {
        this.fault_extra = fault_extra;
    }

}

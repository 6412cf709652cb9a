/*
 * Serializable request holder for reporting the device, with the token, IMEI, SIM serial, OS
 * version and phone model, all as Strings. It does no checks, so any field left unset is null.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 上报手机型号请求Bean
 */
public class PhoneModelRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户token
     */
    private String token;

    /**
     * 手机IMEI
     */
    private String imei;

    /**
     * SIM卡序列号
     */
    private String sim_card;

    /**
     * 系统版本
     */
    private String os_version;

    /**
     * 手机型号
     */
    private String phone_model;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Identifiers are kept as Strings, so leading zeros or letters pass through unchanged.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSim_card() {
        return sim_card;
    }

    public void setSim_card(String sim_card) {
        this.sim_card = sim_card;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getPhone_model() {
        return phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

}

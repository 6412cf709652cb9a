/*
 * Serializable request holder for reporting one uploaded install photo. It names the order, the
 * stored file, the picture category, the position, an extra note and a capture timestamp, and does
 * no checks on them.
 */
package cn.com.quamelio.runman.bean.request;

import java.io.Serializable;

/**
 * 新装图片上传请求Bean
 */
public class InstallPicUploadRequestBean implements Serializable {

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
     * 七牛文件名
     */
    private String file_name;

    /**
     * 图片类别
     */
    private int category;

    /**
     * 经度
     */
    private String lng;

    /**
     * 纬度
     */
    private String lat;

    /**
     * 备注
     */
    private String extra;

    /**
     * 拍照时间戳
     */
    private int timestamp;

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
     * The name under which the file was stored, as distinct from a local path.
     */
    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    /**
     * The category is an int code, and an unset category reads as 0.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * An int, so the value must fit 32 bits, up to 2147483647; seconds since the epoch fit,
     * millisecond counts do not.
     */
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

}

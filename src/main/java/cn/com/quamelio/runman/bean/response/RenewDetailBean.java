/*
 * Holds the detail view of an order: customer phone, booking time, contact, address, note,
 * community path and three int ids. InstallParentBean nests it under details, so the same type
 * serves both install and renew orders.
 */
package cn.com.quamelio.runman.bean.response;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 续费(新装)工单详情Bean
 */
public class RenewDetailBean implements Serializable {

    /**
     * Explicit so serialized instances stay compatible across field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 客户电话
     */
    private String phone;

    /**
     * 预约时间
     */
    private String booking_time;

    /**
     * 联系人
     */
    private String contact;

    /**
     * 地址
     */
    private String address;

    /**
     * 备注
     */
    private String extra;

    /**
     * 小区路径
     */
    private JSONArray path;

    /**
     * 工单ID
     */
    private int order_id;

    /**
     * 小区ID
     */
    private int community_id;

    /**
     * ID
     */
    private int id;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The path stays a raw fastjson JSONArray with untyped elements, and the getter hands back the
     * stored array, not a copy.
     */
    public JSONArray getPath() {
        return path;
    }

    public void setPath(JSONArray path) {
        this.path = path;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(int community_id) {
        this.community_id = community_id;
    }

    /**
     * The id is a separate int from order_id; all three int ids read 0 until set, which cannot be
     * told apart from a real 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}

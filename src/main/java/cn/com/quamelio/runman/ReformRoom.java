/*
 * Holds one row of the reform_room table: a Long key, text fields from order_id through picpath
 * (including timestamp), and three Boolean flags. ReformRoomDao builds it through the
 * thirteen-argument constructor when reading a cursor row and fills an existing instance through
 * the setters. After an insert, the DAO writes the assigned row id back with setId.
 */
package cn.com.quamelio.runman;

/**
 * Entity mapped to table "reform_room".
 */
public class ReformRoom {

    /**
     * Left null for a new row so that the DAO's insert obtains a row id from SQLite and stores it
     * here.
     */
    private Long id;
    private String order_id;
    private String file_name;
    private String community_id;
    private String category;
    private String lng;
    private String lat;
    /**
     * Kept as text, not a number; its column sits at ordinal 7, before extra and picpath, and the
     * constructor's parameter order mirrors that position.
     */
    private String timestamp;
    private String extra;
    private String picpath;
    /**
     * The three flags are Boolean objects so they can be null; the DAO stores true as 1, false as
     * 0 and null as NULL.
     */
    private Boolean isupload;
    private Boolean response_success;
    private Boolean is_finish;

    public ReformRoom() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public ReformRoom(Long id) {
        this.id = id;
    }

    /**
     * Parameter order equals the reform_room column order, since ReformRoomDao.readEntity passes
     * cursor columns positionally; reordering the String parameters here would still compile but
     * swap fields.
     */
    public ReformRoom(Long id, String order_id, String file_name, String community_id, String category, String lng, String lat, String timestamp, String extra, String picpath, Boolean isupload, Boolean response_success, Boolean is_finish) {
        this.id = id;
        this.order_id = order_id;
        this.file_name = file_name;
        this.community_id = community_id;
        this.category = category;
        this.lng = lng;
        this.lat = lat;
        this.timestamp = timestamp;
        this.extra = extra;
        this.picpath = picpath;
        this.isupload = isupload;
        this.response_success = response_success;
        this.is_finish = is_finish;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public Boolean getIsupload() {
        return isupload;
    }

    public void setIsupload(Boolean isupload) {
        this.isupload = isupload;
    }

    public Boolean getResponse_success() {
        return response_success;
    }

    public void setResponse_success(Boolean response_success) {
        this.response_success = response_success;
    }

    public Boolean getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(Boolean is_finish) {
        this.is_finish = is_finish;
    }

}

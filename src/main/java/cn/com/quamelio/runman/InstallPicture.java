/*
 * Mutable record for one installation photo. It holds an optional Long id, an order id, a file
 * name and category, longitude and latitude as text, an extra text field, a local picture path, a
 * text timestamp and three nullable Boolean flags. Constructors allow an empty object, one with
 * only the id, or one with every field in declaration order; getters and setters just read and
 * write the fields.
 */
package cn.com.quamelio.runman;

public class InstallPicture {

    /**
     * Long rather than long so an object can leave its id null.
     */
    private Long id;
    private String order_id;
    private String file_name;
    private String category;
    /**
     * Coordinates are stored as strings, so callers must parse them before doing any arithmetic.
     */
    private String lng;
    private String lat;
    private String extra;
    private String picpath;
    /**
     * Boolean wrappers allow a third, null state besides true and false; unboxing one directly
     * while it is unset throws a NullPointerException.
     */
    private Boolean isupload;
    private String timestamp;
    private Boolean response_success;
    private Boolean is_finish;

    public InstallPicture() {
    }

    public InstallPicture(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order; adjacent String pairs such as lng and lat can be swapped
     * without any compile error.
     */
    public InstallPicture(Long id, String order_id, String file_name, String category, String lng, String lat, String extra, String picpath, Boolean isupload, String timestamp, Boolean response_success, Boolean is_finish) {
        this.id = id;
        this.order_id = order_id;
        this.file_name = file_name;
        this.category = category;
        this.lng = lng;
        this.lat = lat;
        this.extra = extra;
        this.picpath = picpath;
        this.isupload = isupload;
        this.timestamp = timestamp;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

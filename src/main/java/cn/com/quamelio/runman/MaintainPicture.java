/*
 * Mutable data holder for one picture record, bundling its order and location identifiers, a
 * category, coordinates kept as text, a local path and three status flags. It has no logic: three
 * constructors fill none, only the id, or every field, and each field has one plain getter and
 * setter. Flags use Boolean wrappers, so they start as null rather than false until something sets
 * them.
 */
package cn.com.quamelio.runman;

public class MaintainPicture {
	/**
	 * Nullable wrapper; the no-argument constructor leaves it null until setId is called.
	 */
	private Long id;
	private String order_id;
	private String file_name;
	private String box_no;
	private String community_id;
	private String category;
	/**
	 * Longitude and latitude are stored as text exactly as given; nothing here parses or
	 * range-checks them.
	 */
	private String lng;
	private String lat;
	private String extra;
	private String picpath;
	/**
	 * Boolean wrapper: a record built with the no-argument or id-only constructor holds null here,
	 * so unboxing it into a primitive boolean throws NullPointerException.
	 */
	private Boolean isupload;
	private String timestamp;
	private Boolean response_success;
	private Boolean is_finish;
	public MaintainPicture() {
	}
	public MaintainPicture(Long id) {
		super();
		this.id = id;
	}
	
	/**
	 * Parameters must be passed in this exact order; most are Strings or Booleans, so swapping two
	 * neighbours still compiles and silently stores values in the wrong fields.
	 */
	public MaintainPicture(Long id, String order_id, String file_name,
			String box_no, String community_id, String category, String lng,
			String lat, String extra, String picpath, Boolean isupload,
			String timestamp, Boolean response_success, Boolean is_finish) {
		super();
		this.id = id;
		this.order_id = order_id;
		this.file_name = file_name;
		this.box_no = box_no;
		this.community_id = community_id;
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
	public String getBox_no() {
		return box_no;
	}
	public void setBox_no(String box_no) {
		this.box_no = box_no;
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
	/**
	 * Returns the wrapper as stored, which may be null if never set.
	 */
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

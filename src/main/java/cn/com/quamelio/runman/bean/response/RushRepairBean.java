/*
 * Holds the details of one rush-repair order: begin and end times, community name and id, work
 * name and type, construction id and area path. Every id here is a String, and the path is a raw
 * JSONArray.
 */
package cn.com.quamelio.runman.bean.response;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 红线抢修详情Bean
 */
public class RushRepairBean implements Serializable {

    /**
     * Explicit so serialized instances stay compatible across field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 小区名
     */
    private String community_name;

    /**
     * 工作名称
     */
    private String work_name;

    /**
     * 片区路径
     */
    private JSONArray path;

    /**
     * 工区ID
     */
    private String construction_id;

    /**
     * 小区ID
     */
    private String community_id;

    /**
     * 工作类型
     */
    private String work_type;

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    /**
     * Returns the stored array itself, so any edits a caller makes show up in this bean.
     */
    public JSONArray getPath() {
        return path;
    }

    public void setPath(JSONArray path) {
        this.path = path;
    }

    /**
     * The construction id is a String here but an int in RushRepairCheckInRequest, so passing it
     * on means parsing it, and Integer.parseInt throws NumberFormatException for non-numeric text.
     */
    public String getConstruction_id() {
        return construction_id;
    }

    public void setConstruction_id(String construction_id) {
        this.construction_id = construction_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

}

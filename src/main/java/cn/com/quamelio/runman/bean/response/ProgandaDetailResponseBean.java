/*
 * Describes one publicity work item. Its name, community group id and name, begin and end times
 * and work type are plain strings, the path is left as a fastjson JSONArray, and the images are a
 * list of ImageInfoBean. All fields start null and are filled through setters. Nothing is parsed
 * or checked here, so the times stay as text and the path elements keep whatever shape they
 * arrived in.
 */
package cn.com.quamelio.runman.bean.response;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.List;

public class ProgandaDetailResponseBean implements Serializable {
    /**
     * 宣传工作详情响应bean
     */
    private static final long serialVersionUID = 1L;

    /**
     * 工作名称
     */
    private String work_name;

    /**
     * 小区组id
     */
    private String community_group_id;

    /**
     * 小区群名
     */
    private String community_group_name;

    /**
     * 开始时间
     */
    private String begin_time;

    /**
     * 结束时间
     */
    private String end_time;

    /**
     * 工作类型
     */
    private String work_type;


    /**
     * 巡查路径
     */
    private JSONArray path;

    /**
     * 图片信息
     */
    private List<ImageInfoBean> image_list;


    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public String getCommunity_group_id() {
        return community_group_id;
    }

    public void setCommunity_group_id(String community_group_id) {
        this.community_group_id = community_group_id;
    }

    /**
     * Returns the stored text as it is. Nothing in this class parses either time or checks that
     * begin_time comes before end_time.
     */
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

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    /**
     * Returns the stored JSONArray reference itself, so changes made through the returned array
     * show up in this bean.
     */
    public JSONArray getPath() {
        return path;
    }

    public void setPath(JSONArray path) {
        this.path = path;
    }

    public List<ImageInfoBean> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<ImageInfoBean> image_list) {
        this.image_list = image_list;
    }

    public String getCommunity_group_name() {
        return community_group_name;
    }

    public void setCommunity_group_name(String community_group_name) {
        this.community_group_name = community_group_name;
    }

}

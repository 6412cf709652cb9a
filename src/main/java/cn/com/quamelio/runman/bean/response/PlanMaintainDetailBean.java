/*
 * Gathers the data for one maintenance plan. It holds a list of PlanMaintainDetailBoxBean boxes, a
 * path kept as an unparsed fastjson JSONArray, a separate integer box count and a list of
 * BoxImageInfoBean images.
 */
package cn.com.quamelio.runman.bean.response;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.List;

public class PlanMaintainDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PlanMaintainDetailBoxBean> box_list;
    private JSONArray path;
    /**
     * box_cnt is set on its own and is not derived from box_list, so the two can disagree. Use
     * box_list.size() when the actual number of entries matters.
     */
    private int box_cnt;
    private List<BoxImageInfoBean> image_list;

    public List<PlanMaintainDetailBoxBean> getBox_list() {
        return box_list;
    }

    public void setBox_list(List<PlanMaintainDetailBoxBean> box_list) {
        this.box_list = box_list;
    }

    public JSONArray getPath() {
        return path;
    }

    public void setPath(JSONArray path) {
        this.path = path;
    }

    public int getBox_cnt() {
        return box_cnt;
    }

    public void setBox_cnt(int box_cnt) {
        this.box_cnt = box_cnt;
    }

    public List<BoxImageInfoBean> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<BoxImageInfoBean> image_list) {
        this.image_list = image_list;
    }

}

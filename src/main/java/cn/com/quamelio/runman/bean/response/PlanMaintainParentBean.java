/*
 * One-field wrapper that nests a PlanMaintainDetailBean under the name detail. getDetail returns
 * null until setDetail is called.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class PlanMaintainParentBean implements Serializable {

    /**
     * 计划维护详情父Bean
     */
    private static final long serialVersionUID = 1L;

    private PlanMaintainDetailBean detail;

    public PlanMaintainDetailBean getDetail() {
        return detail;
    }

    public void setDetail(PlanMaintainDetailBean detail) {
        this.detail = detail;
    }

}

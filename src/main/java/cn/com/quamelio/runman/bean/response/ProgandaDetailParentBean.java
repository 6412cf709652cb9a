/*
 * Wraps a ProgandaDetailResponseBean under the name details, which is plural, unlike the detail
 * field in PlanMaintainParentBean. The field is null until set.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class ProgandaDetailParentBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private ProgandaDetailResponseBean details;

    public ProgandaDetailResponseBean getDetails() {
        return details;
    }

    public void setDetails(ProgandaDetailResponseBean details) {
        this.details = details;
    }

}

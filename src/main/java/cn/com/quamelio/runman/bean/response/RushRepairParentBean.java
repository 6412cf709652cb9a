/*
 * Wraps one RushRepairBean under details. Like the other parent beans, it only adds one level of
 * nesting.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class RushRepairParentBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private RushRepairBean details;

    public RushRepairBean getDetails() {
        return details;
    }

    public void setDetails(RushRepairBean details) {
        this.details = details;
    }
}

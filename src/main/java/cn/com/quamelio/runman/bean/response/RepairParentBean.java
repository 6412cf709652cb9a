/*
 * Wraps one RepairDetailBean under details. It holds no other state and reads null until set.
 */
package cn.com.quamelio.runman.bean.response;

import java.io.Serializable;

public class RepairParentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private RepairDetailBean details;

    public RepairDetailBean getDetails() {
        return details;
    }

    public void setDetails(RepairDetailBean details) {
        this.details = details;
    }

}
